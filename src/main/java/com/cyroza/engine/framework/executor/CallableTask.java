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
     * The future completes only when call returns normally. An exception is printed and the latch
     * stays open, so an untimed get keeps waiting.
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
            ex.printStackTrace();
        }
    }

    final ThreadPool pool;
    final Callable callable;
    final TaskFuture future;
}
