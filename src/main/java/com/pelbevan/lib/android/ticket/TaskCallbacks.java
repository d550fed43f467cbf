package com.pelbevan.lib.android.ticket;

/**
 * Interface for creating an object that can participate willingly in the AsyncTask 
 * based background job method. These callbacks are used by activities who might want 
 * to do something special when one of these events occurs. 
 *
 */
interface TaskCallbacks {
	/**
	 * onTaskStarted is sent just before the background job is sent to the executor.
	 * Since most activities automatically will present a progress indicator while the 
	 * background worker runs, such as a dialog or an animation, AsyncTaskActivity abstracts away
	 * the use of a dialog, and thus this event is more used for when a user has their 
	 * own animation class. 
	 *
	 */
	void onTaskStarted();
	
	/**
	 * onTaskComplete is sent when the background job has completed. this is where the activity
	 * can respond to some action taking done and do something with the result. 
	 * @param result
	 */
	void onTaskComplete(Object result);
}
