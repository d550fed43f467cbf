/*
 * Tests PausableThread through a subclass that counts loop and resume callbacks and signals its
 * first pause. A looping thread must keep calling onLoop until forceFinish ends it. A thread
 * paused before start and then finished must never loop or resume. Each test has a 10 s timeout,
 * so a thread that never ends fails the test instead of hanging it.
 */
package com.pelbevan.lib.android.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class PausableThreadTest {

	/** Counts its loops and resumes. */
	private static final class Counting extends PausableThread {
		/**
		 * Atomic counters, because the worker thread writes them while the test thread reads them.
		 */
		final AtomicInteger loops = new AtomicInteger();
		final AtomicInteger resumes = new AtomicInteger();
		/**
		 * Released by the first onPaused call, so the test can wait until the thread has really
		 * reached its paused state.
		 */
		final CountDownLatch paused = new CountDownLatch(1);

		Counting() {
			super("counting");
		}

		protected void onStart() {
		}

		protected void onPaused() {
			paused.countDown();
		}

		protected void onResumed() {
			resumes.incrementAndGet();
		}

		protected void onLoop() {
			loops.incrementAndGet();
		}

		protected void onFinish() {
		}
	}

	@Test(timeout = 10000)
	public void aLoopingThreadLoopsUntilItIsFinished() throws InterruptedException {
		Counting thread = new Counting();
		thread.setLooping(true);
		thread.start();
		// Busy-waits until three loops have run, which proves looping continues past the first
		// pass.
		while (thread.loops.get() < 3)
			Thread.sleep(1);
		thread.forceFinish();
		thread.join();
		assertFalse(thread.isAlive());
	}

	@Test(timeout = 10000)
	public void aThreadFinishedWhilePausedSkipsItsLoop() throws InterruptedException {
		Counting thread = new Counting();
		// Paused before start, so the thread should go straight into its paused state.
		thread.pauseThread();
		thread.start();
		// The await result is not checked; forceFinish follows either way.
		thread.paused.await(10, TimeUnit.SECONDS);
		thread.forceFinish();
		thread.join();
		assertEquals(0, thread.loops.get());
		assertEquals(0, thread.resumes.get());
	}
}
