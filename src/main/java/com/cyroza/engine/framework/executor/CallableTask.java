/*
 * Adapts a Callable into a Runnable whose run hands the call's value, or the Exception it throws,
 * to a TaskFuture that waiters read.
 */
package com.cyroza.engine.framework.executor;

import java.util.concurrent.Callable;

class CallableTask
    implements Runnable
{

    CallableTask( ThreadPool pool, Callable callable, TaskFuture future )
    {
        this.pool = pool;
        this.callable = callable;
        this.future = future;
    }

    /**
     * The future completes with call's result, or with the exception that call throws.
     */
    public void run()
    {
        try
        {
            Object result = callable.call();
            future.setResult( result );
        }
        catch( Exception ex )
        {
            // Only Exception is caught; an Error from call leaves run without completing the
            // future.
            future.setException( ex );
        }
    }

    final ThreadPool pool;
    final Callable callable;
    final TaskFuture future;
}
