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
     * The future completes with null when run returns normally, else with the exception it throws.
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
            future.setException( ex );
        }
    }
}
