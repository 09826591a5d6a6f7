package com.cyroza.engine.framework.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Job 19: the engine's pool (ThreadPool) as its comments describe it.
 */
public class ThreadPoolTest {

	/** A task that waits until released; it notes an interrupt and goes on waiting. */
	static class Blocker implements Runnable {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		volatile boolean interrupted;

		@Override
		public void run() {
			started.countDown();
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
		assertNull(plain.get());
		assertTrue(ran.get() && plain.isDone() && !plain.isCancelled());
		assertEquals("result", pool.submit(flag(new AtomicBoolean()), "result").get());
		Future named = pool.submit(new Callable() {
			@Override
			public Object call() {
				return Thread.currentThread().getName();
			}
		});
		assertTrue(((String) named.get(5, TimeUnit.SECONDS)).startsWith("test-"));

		// a failing callable leaves its future open: a timed get gives null
		Future failed = pool.submit(new Callable() {
			@Override
			public Object call() throws Exception {
				throw new Exception("expected by the test");
			}
		});
		assertNull(failed.get(100, TimeUnit.MILLISECONDS));
		assertFalse(failed.isDone());
		pool.shutdown();
	}

	@Test
	public void cancelDequeuesOrInterrupts() throws Exception {
		ThreadPool pool = new ThreadPool(1, 1000, "test");
		Blocker running = new Blocker();
		Future first = pool.submit(running);
		assertTrue(running.started.await(5, TimeUnit.SECONDS));
		AtomicBoolean ran = new AtomicBoolean();
		Future queued = pool.submit(flag(ran));

		assertTrue(queued.cancel(false));
		assertTrue(queued.isCancelled());
		assertTrue(first.cancel(true));
		assertTrue(first.isCancelled());
		running.release.countDown();
		assertNull(first.get(5, TimeUnit.SECONDS));
		assertTrue(running.interrupted);

		// the pool goes on: a later task runs, the cancelled one never does
		assertEquals("later", pool.submit(flag(new AtomicBoolean()), "later").get(5, TimeUnit.SECONDS));
		assertFalse(ran.get() || queued.isDone());
		assertFalse(queued.cancel(false));
		pool.shutdown();
	}

	@Test
	public void shutdownDropsQueuedTasksAndRejectsSubmit() throws Exception {
		ThreadPool pool = new ThreadPool(1, 1000, "test");
		Blocker running = new Blocker();
		pool.execute(running);
		assertTrue(running.started.await(5, TimeUnit.SECONDS));
		AtomicBoolean ran = new AtomicBoolean();
		pool.execute(flag(ran));

		pool.shutdown();
		assertTrue(pool.isShutdown());
		assertTrue(pool.shutdownNow().isEmpty());
		assertFalse(pool.isTerminated());
		assertFalse(pool.awaitTermination(100, TimeUnit.MILLISECONDS));
		running.release.countDown();
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		assertTrue(running.interrupted);
		assertTrue(pool.isTerminated());
		assertFalse(ran.get());

		pool.execute(flag(ran));
		assertTrue(pool.isTerminated());
		try {
			pool.submit(flag(ran));
			fail("submit after shutdown");
		} catch (RejectedExecutionException expected) {
		}
		assertFalse(ran.get());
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

		assertEquals(Arrays.asList(second, third), pool.shutdownNow());
		running.release.countDown();
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		assertTrue(running.interrupted);
		assertFalse(ran.get());
	}
}
