package com.cyroza.engine.framework.executor;

class RunnableTask
    implements Runnable
{
	final ThreadPool pool;
	final Runnable runnable;
	final TaskFuture future;
	
    RunnableTask( ThreadPool pool, Runnable runnable, TaskFuture future )
    {
        this.pool = pool;
        this.runnable = runnable;
        this.future = future;
    }

    /**
     * The future completes with null only when run returns normally.
     */
    public void run()
    {
        try
        {
            runnable.run();
            future.setResult( null );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }
}
