package com.cyroza.engine.framework.executor;

import java.util.concurrent.TimeUnit;

/**
 * Worker thread that polls the pool's shared queue until the queue stays empty, or is empty after
 * shutdown.
 */
final class PoolWorker extends Thread
{
    /**
     * The thread pool that owns this worker
     */
    final ThreadPool pool;

    /**
     * The task that this worker is currently executing.
     */
    private Runnable currentTask;

    /**
     * Creates a worker for the specified thread pool.
     *
     * @param pool the thread pool in which this thread is a part of.
     */
    PoolWorker( ThreadPool pool )
    {
        super();
        this.pool = pool;
    }


    /**
     * Creates a named worker for the specified thread pool.
     *
     * @param pool the thread pool in which this thread is a part of.
     * @param name A name to apply to this thread.
     */
    PoolWorker( ThreadPool pool, String name )
    {
        super( name );
        this.pool = pool;
    }

    /**
     * Gets the task that this worker is currently executing, or null if it is not currently executing a task.
     */
    final Runnable getCurrentTask()
    {
        return currentTask;
    }


    @Override
    public void run()
    {


        while( !pool.shutdownFlag || !pool.taskQueue.isEmpty() )
        {
            try
            {
                // Clear any pending interrupt before waiting for the next task.
                Thread.interrupted();
                // With a positive keep-alive, an idle worker waits that long for work. Otherwise
                // it polls once and returns at once.
                if( pool.keepAliveMillis > 0 )
                {
                    currentTask = (Runnable) pool.taskQueue.poll( pool.keepAliveMillis, TimeUnit.MILLISECONDS );
                }
                else
                {
                    currentTask = (Runnable) pool.taskQueue.poll();
                }

                // An empty poll ends the worker. With no keep-alive, a worker exits as soon as the
                // queue is momentarily empty.
                if( currentTask == null )
                    break;
                // currentTask is set while the task runs, which lets removeTask find and interrupt
                // this thread.
                currentTask.run();
                currentTask = null;
            }
            catch( InterruptedException ex )
            {
                ex.printStackTrace();
            }
        }

        // Removal happens under the workers lock, and the last worker out wakes awaitTermination.
        synchronized( pool.workers )
        {
            pool.workers.remove( this );
            if( pool.workers.isEmpty() )
            {
                pool.workers.notifyAll();
            }
        }
    }


}
