package com.cyroza.engine.framework.executor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Future completed once through a one-shot latch; every get after completion returns the same
 * result.
 */
final class TaskFuture
    implements Future
{
    private Runnable task;

    final ThreadPool pool;

    private Object result;
    private final CountDownLatch doneLatch;
    private boolean cancelled;
    
    TaskFuture( ThreadPool pool )
    {
        this.pool = pool;
        doneLatch = new CountDownLatch( 1 );
    }

    void setResult( Object result )
    {
        this.result = result;
        doneLatch.countDown();
    }

    void setTask( Runnable task )
    {
        this.task = task;
    }

    public boolean cancel( boolean mayInterruptIfRunning )
    {
        // Cancelled reflects only whether removeTask interrupted or dequeued the task. It does not
        // complete the latch.
        return cancelled = pool.removeTask( task, mayInterruptIfRunning );
    }

    public Object get()
        throws InterruptedException
    {
        doneLatch.await();
        return result;
    }

    public Object get( long timeout, TimeUnit timeUnit )
        throws InterruptedException
    {
        // If the timeout elapses first, this returns the current result, which is null before
        // completion, rather than throwing.
        doneLatch.await( timeout, timeUnit );
        return result;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public boolean isDone()
    {
        return doneLatch.getCount() == 0L;
    }
}
