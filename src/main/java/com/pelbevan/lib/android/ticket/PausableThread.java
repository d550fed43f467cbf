package com.pelbevan.lib.android.ticket;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Worker that runs onLoop repeatedly while looping is set, and once otherwise. Pause and resume
 * take effect only at the top of an iteration, never in the middle of onLoop.
 */
public abstract class PausableThread extends Thread {
	
	private WeakReference activityRef;
	private Object lock;
	private boolean logEnabled = false;
	private boolean looping = false;
	private boolean ranOnce = false;
	private boolean finishing = false;
	private boolean paused = false;
	private boolean pauseRequested = false;
	private boolean resumeRequested = false;

	public PausableThread(String name) {
		super(name);
		initLock();
	}

	private void initLock() {
		lock = new Object();
		activityRef = null;
		
	}

	/**
	 * The flag is cleared before onPaused runs, so several pause requests made before the worker
	 * gets here produce one onPaused.
	 */
	private void dispatchPause() {
		if(pauseRequested) {
			pauseRequested = false;
			onPaused();
		}
	}
	
	/**
	 * Runs outside lock, so onResumed never holds the lock the wait loop uses.
	 */
	private void dispatchResume() {
		if(resumeRequested) {
			resumeRequested = false;
			onResumed();
		}
	}

	/**
	 * use this to watch the thread's lifecycle and init things if needed. 
	 * onPaused() and onResumed() occur at loop points and as such
	 * should not require thread synchronization
	 *
	 */
	protected abstract void onStart();
	protected abstract void onPaused();
	protected abstract void onResumed();
	
	
	/**
	 * A looping thread runs onLoop repeatedly until forceFinish; set it before start.
	 */
	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/**
	 * The activity is held weakly so this thread does not keep it alive. getActivity returns null
	 * once it has been collected.
	 */
	public synchronized void setActivity(Activity activity) {
		if (activityRef != null)
			activityRef.clear();
		this.activityRef = new WeakReference(activity);
	}

	public void log(String logMsg) {
		if (logEnabled)
			Log.d(getName(), logMsg);
	}

	/**
	 * run once threads will call this once, and expect it to exit. 
	 * looping threads will call this repeatedly until they exit. 
	 *
	 */
	protected abstract void onLoop();
	/**
	 * this is called just before run exits.
	 */
	protected abstract void onFinish();

	
	public void pauseThread() {
		synchronized (lock) {
			// Both flags are set under lock, and notifyAll wakes a worker that is already parked
			// in the wait loop.
			this.pauseRequested = true;
			this.paused = true;
			lock.notifyAll();
			log("pauseThread called");
		}
	}

	public void resumeThread() {
		synchronized (lock) {
			this.resumeRequested = true;
			paused = false;
			lock.notifyAll();
			log("resumeThread called");
		}
	}

	public void forceFinish() {
		// finishing makes run skip onLoop. The resume call wakes a paused worker so it can reach
		// onFinish.
		looping = false;
		finishing = true;
		resumeThread();
		log("forceFinish() called");
	}

	
	public synchronized Activity getActivity() {
		if (activityRef == null)
			return null;
		return (Activity)activityRef.get();
	}

	@Override
	public void run() {
		onStart();
		
		if (looping)
			log("looping thread started... ");
		else
			log("thread started... ");

		// ranOnce guarantees the body runs at least once, even when looping is false.
		while (looping || !ranOnce) {
			if (finishing) {
				// ignore the loop
			} else {
				synchronized (lock) {
					// A while rather than an if, so a spurious wakeup or an interrupt re-checks
					// paused and waits again.
					while (paused) {
						try {
							// Runs inside the synchronized block, so onPaused executes while lock
							// is held.
							dispatchPause();
							lock.wait();
						} catch (InterruptedException ie) {
							log("interrupted in lockPause");
						}
					}
				}
				// forceFinish may have woken a paused worker: it then skips onResumed and onLoop.
				if (!finishing) {
					dispatchResume();
					onLoop();
				}
			}
			ranOnce = true;
		}
		log("calling threadFinished()...");
		onFinish();

		log("thread finished !");

	}
	
	@Override
	public String toString() {
		StringBuilder infoBuilder = new StringBuilder();
		Activity activity = getActivity();
		infoBuilder.append(getName()).append(" is ").append(getState().toString()).
			append(" of type: ").
			append(looping ? "looping" : "run once, ").append(finishing ? "is finishing/finished" : "is not finishing").
			append(activity == null ? "none" : ", weak ref to activity: " + activity.getLocalClassName());
		return infoBuilder.toString();
	}
}
