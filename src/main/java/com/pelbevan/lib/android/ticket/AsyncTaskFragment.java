package com.pelbevan.lib.android.ticket;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Abstract class to encapsulate the use of AsyncTask.
 * Subclass to control behavior in runInBackground.
 * Use execute call to actually perform a background job.
 * Continues to model AsyncTask class' callback methods.
 * onTaskStarted cooperates with the process that would actually
 * create a running indicator for the task to the user. 
 * onTaskComplete lets the UI know that the background job has completed. 
 *
 */
public abstract class AsyncTaskFragment extends Fragment {
	private AsyncTask task;
	TaskCallbacks callbacks;
	// this holds onto the lock object used by fragment
	private Object lock;
	// tracks whether or not this fragment is attached to its parent activity in the foreground. 
	boolean attached = false;
	
	private void notifyLock() {
		synchronized(lock) {
			lock.notifyAll();
		}
	}
	
	// blocks the worker thread once if the fragment is not attached and resumed yet
	void waitUntilReady() {
		// notifyLock in onResume wakes this wait. An interrupt is printed and the worker
		// continues.
		// The check is made under lock, so a notify from onResume cannot fall between it and the wait.
		synchronized(lock){
			if (callbacks == null || !attached) {
				try {
					lock.wait();
				} catch (InterruptedException ie){
					ie.printStackTrace();
				}
			}
		}
	}
	/*
	 * Performs the background work on the worker thread. 
	 */
	public abstract Object runInBackground(Object... params);
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
		// Cleared first, so an activity that does not implement TaskCallbacks leaves callbacks
		// null rather than keeping the old activity.
		this.callbacks = null;
		if (getActivity() instanceof TaskCallbacks) {
			this.callbacks = (TaskCallbacks) getActivity();
		} else { 
			Log.w("AsyncTaskFragment", 
					"Activity " +
					" must implements AsyncTaskFragment.Callbacks<S, V> " +
							"or use setListener ");
		}
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so the task and lock survive recreation. lock exists only after this runs, so
		// execute must come later.
		setRetainInstance(true);
		lock = new Object();
	}

	public void execute(Object... params) {
		task = new FragmentTask(this);
		task.execute(params);
	}

	public void onDetach() {
		callbacks = null;
		super.onDetach();
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	// attached is set before notifyLock, so a woken worker's result finds the fragment ready.
    	attached = true;
    	notifyLock();
    }

	@Override
    public void onPause() {
    	super.onPause();
    	// While paused, onPostExecute drops the result because it checks attached.
    	attached = false;
    }
	
}
