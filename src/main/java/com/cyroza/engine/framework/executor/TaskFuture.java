/*
 * Carries the outcome of one task through a CountDownLatch of count one: setResult, setException
 * or a successful cancel counts it down, after which both get methods stop waiting and read the
 * stored fields. cancel asks the owning ThreadPool to remove the task given earlier to setTask,
 * and counts down only when the pool reports success.
 */
package com.cyroza.engine.framework.executor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future completed once through a one-shot latch, by a result, an exception or a cancel; every
 * get after completion gives the same outcome.
 */
final class TaskFuture
    implements Future
{
    private Runnable task;

    final ThreadPool pool;

    private Object result;
    private Exception exception;
    /**
     * A latch never resets, so extra countDown calls after completion change nothing and isDone
     * stays true.
     */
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

    void setException( Exception exception )
    {
        this.exception = exception;
        doneLatch.countDown();
    }

    void setTask( Runnable task )
    {
        this.task = task;
    }

    public boolean cancel( boolean mayInterruptIfRunning )
    {
        // Cancelled means removeTask interrupted or dequeued the task; that completes the latch.
        if( pool.removeTask( task, mayInterruptIfRunning ) )
        {
            cancelled = true;
            doneLatch.countDown();
            return true;
        }
        return false;
    }

    public Object get()
        throws InterruptedException, ExecutionException
    {
        doneLatch.await();
        return outcome();
    }

    public Object get( long timeout, TimeUnit timeUnit )
        throws InterruptedException, ExecutionException, TimeoutException
    {
        // await returns false if the timeout passes before the count reaches zero.
        if( !doneLatch.await( timeout, timeUnit ) )
            throw new TimeoutException();
        return outcome();
    }

    private Object outcome()
        throws ExecutionException
    {
        // Checks run cancelled, then exception, then result; with no cancel and no exception, a
        // null result is returned as null.
        if( cancelled )
            throw new CancellationException();
        if( exception != null )
            throw new ExecutionException( exception );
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
