/*
 * Checks ThreadPool against the ExecutorService contract. execute and the three submit forms run
 * tasks on named worker threads, failures and cancellations come out through Future.get, and
 * shutdown and shutdownNow handle running and queued work. Blocker holds the only worker so that
 * later tasks stay queued, and it ends only when the test counts down release. It records
 * interrupts without stopping, which lets the tests show that cancel(true), shutdown and
 * shutdownNow interrupt the worker.
 */
package com.cyroza.engine.framework.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The engine's pool (ThreadPool) as its comments describe it.
 */
public class ThreadPoolTest {

	/** A task that waits until released; it notes an interrupt and goes on waiting. */
	static class Blocker implements Runnable {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		/**
		 * volatile so the test thread sees the value the worker wrote.
		 */
		volatile boolean interrupted;

		@Override
		public void run() {
			started.countDown();
			// Loops after an interrupt, so the task keeps the worker busy until it is released,
			// however often it is interrupted.
			while (true) {
				try {
					release.await();
					return;
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
		}
	}

	/** Expects the future's get to end with that exception type, and returns its cause. */
	static Throwable failure(Future future, Class<? extends Exception> type) throws Exception {
		try {
			// The 100 ms wait bounds the check: a task that is still blocked gives
			// TimeoutException, whose cause is null.
			future.get(100, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			// Compares exact classes, so a subclass of the expected type fails.
			assertEquals(type, e.getClass());
			return e.getCause();
		}
		// Reached only if get returned normally, which this helper treats as a failure.
		fail("get returned");
		return null;
	}

	static Runnable flag(final AtomicBoolean ran) {
		return new Runnable() {
			@Override
			public void run() {
				ran.set(true);
			}
		};
	}

	@Test
	public void executeAndSubmitRunOnWorkers() throws Exception {
		// Two worker threads; the last argument is the name prefix checked below.
		ThreadPool pool = new ThreadPool(2, 1000, "test");
		final CountDownLatch executed = new CountDownLatch(1);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				executed.countDown();
			}
		});
		assertTrue(executed.await(5, TimeUnit.SECONDS));

		AtomicBoolean ran = new AtomicBoolean();
		Future plain = pool.submit(flag(ran));
		// submit with a plain Runnable completes with a null result.
		assertNull(plain.get());
		assertTrue(ran.get() && plain.isDone() && !plain.isCancelled());
		assertEquals("result", pool.submit(flag(new AtomicBoolean()), "result").get());
		Future named = pool.submit(new Callable() {
			@Override
			public Object call() {
				return Thread.currentThread().getName();
			}
		});
		// Worker threads are named with the constructor's prefix followed by a dash.
		assertTrue(((String) named.get(5, TimeUnit.SECONDS)).startsWith("test-"));

		// a failing task completes its future with its exception
		Runnable throwing = new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("expected by the test");
			}
		};
		// One failing task for each submit form: Callable, Runnable, and Runnable with a result.
		Future[] failed = { pool.submit(new Callable() {
			@Override
			public Object call() throws Exception {
				throw new Exception("expected by the test");
			}
		}), pool.submit(throwing), pool.submit(throwing, "result") };
		for (Future future : failed) {
			// get wraps the task's exception in ExecutionException, and its cause keeps the
			// original message.
			assertEquals("expected by the test", failure(future, ExecutionException.class).getMessage());
			assertTrue(future.isDone());
		}
		pool.shutdown();
	}

	@Test
	public void cancelDequeuesOrInterrupts() throws Exception {
		// With one worker, the second task waits in the queue behind the Blocker.
		ThreadPool pool = new ThreadPool(1, 1000, "test");
		Blocker running = new Blocker();
		Future first = pool.submit(running);
		assertTrue(running.started.await(5, TimeUnit.SECONDS));
		AtomicBoolean ran = new AtomicBoolean();
		Future queued = pool.submit(flag(ran));

		// The running task hasn't finished, so get times out.
		failure(first, TimeoutException.class);
		// cancel(false) on a queued task succeeds, and the task is dropped before it runs.
		assertTrue(queued.cancel(false));
		assertTrue(queued.isCancelled() && queued.isDone());
		failure(queued, CancellationException.class);
		// cancel(true) interrupts the worker. Blocker keeps waiting, but the future already
		// reports cancelled.
		assertTrue(first.cancel(true));
		assertTrue(first.isCancelled());
		failure(first, CancellationException.class);
		running.release.countDown();

		// the pool goes on: a later task runs, the cancelled one never does
		assertEquals("later", pool.submit(flag(new AtomicBoolean()), "later").get(5, TimeUnit.SECONDS));
		// Blocker saw the interrupt from cancel(true) before it was released.
		assertTrue(running.interrupted);
		assertFalse(ran.get());
		// A second cancel on a done future returns false, and the future stays cancelled.
		assertFalse(queued.cancel(false));
		assertTrue(queued.isCancelled());
		pool.shutdown();
	}

	@Test(timeout = 20000)
	public void shutdownRunsQueuedTasksAndRejectsNewOnes() throws Exception {
		ThreadPool pool = new ThreadPool(1, 1000, "test");
		Blocker running = new Blocker();
		pool.execute(running);
		assertTrue(running.started.await(5, TimeUnit.SECONDS));
		AtomicBoolean ran = new AtomicBoolean();
		Future queued = pool.submit(flag(ran));

		pool.shutdown();
		assertTrue(pool.isShutdown());
		assertFalse(pool.isTerminated());
		// Both short waits return false while the Blocker holds the only worker, including a
		// timeout given in microseconds.
		assertFalse(pool.awaitTermination(100, TimeUnit.MICROSECONDS));
		assertFalse(pool.awaitTermination(100, TimeUnit.MILLISECONDS));
		running.release.countDown();
		// A task queued before shutdown still runs to completion.
		assertNull(queued.get(5, TimeUnit.SECONDS));
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		assertTrue(running.interrupted);
		assertTrue(pool.isTerminated());
		assertTrue(ran.get());

		// Each lambda tries one way of handing in work after shutdown, and both must throw
		// RejectedExecutionException.
		for (Runnable late : new Runnable[] { () -> pool.execute(flag(ran)), () -> pool.submit(flag(ran)) }) {
			try {
				late.run();
				fail("a task after shutdown");
			} catch (RejectedExecutionException expected) {
			}
		}
		assertTrue(pool.isTerminated());
	}

	@Test
	public void shutdownNowReturnsQueuedTasks() throws Exception {
		ThreadPool pool = new ThreadPool(1, 1000, "test");
		Blocker running = new Blocker();
		pool.execute(running);
		assertTrue(running.started.await(5, TimeUnit.SECONDS));
		AtomicBoolean ran = new AtomicBoolean();
		Runnable second = flag(ran);
		Runnable third = flag(ran);
		pool.execute(second);
		pool.execute(third);

		// shutdownNow returns the queued tasks, which never ran, in queue order and as the same
		// Runnable objects passed to execute.
		assertEquals(Arrays.asList(second, third), pool.shutdownNow());
		running.release.countDown();
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		assertTrue(running.interrupted);
		assertFalse(ran.get());
	}
}
