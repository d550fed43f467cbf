package com.pelbevan.lib.android.ticket;

import android.app.Activity;

/**
 * This bridges background task management to the activity's
 * runInBackground method. This is needed in order to keep
 * background jobs separate from all the rest of the parts that
 * are needed to support the background jobs. 
 *
 */
public class ActivityTaskBridge extends AsyncTaskFragment {

	/**
	 * The creating activity, whose runInBackground is called on the worker thread.
	 */
	AsyncTaskActivity activity;
	
	/**
	 * Used by the fragment manager when it restores the fragment; onAttach sets the activity.
	 */
	public ActivityTaskBridge() {
	}

	ActivityTaskBridge(AsyncTaskActivity parent) {
		activity = parent;
	}
	@Override
	public void onAttach(Activity parent) {
		super.onAttach(parent);
		activity = (AsyncTaskActivity) parent;
	}
	@Override
	public Object runInBackground(Object... params){
		return this.activity.runInBackground(params);
	}
}
