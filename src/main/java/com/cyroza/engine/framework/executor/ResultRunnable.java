package com.cyroza.engine.framework.executor;

class ResultRunnable
    implements Runnable
{

    ResultRunnable( ThreadPool pool, Runnable runnable, TaskFuture future, Object result )
    {
        this.pool = pool;
        this.runnable = runnable;
        this.future = future;
        this.result = result;
    }

    /**
     * The result is fixed at submit time. If run throws, the future completes with that exception.
     */
    public void run()
    {
        try
        {
            runnable.run();
            future.setResult( result );
        }
        catch( Exception ex )
        {
            future.setException( ex );
        }
    }

    final ThreadPool pool;
    final Runnable runnable;
    final TaskFuture future;
    final Object result;
}
