/*
 * Runs a fragment's runInBackground on an AsyncTask. Start and finish are reported to its
 * callbacks only while it is attached and resumed.
 */
package com.pelbevan.lib.android.ticket;

import android.os.AsyncTask;

class FragmentTask extends AsyncTask {
  final AsyncTaskFragment fragment;

    FragmentTask(AsyncTaskFragment f) {
      fragment = f;
    }
    
    
    protected Object doInBackground(Object... data) {
      Object ret = fragment.runInBackground(data);
      // Blocking until onResume lets a result finished during a rotation reach the new activity.
      fragment.waitUntilReady(); // wait for the fragment to be attached and resumed
      return ret;
    }
	protected void onPostExecute(Object result) {
      if (fragment.callbacks != null && fragment.attached) {
          fragment.callbacks.onTaskComplete(result);
      }
    }
    protected void onPreExecute(){
      if (fragment.callbacks != null && fragment.attached) {
    	  fragment.callbacks.onTaskStarted();
      }
    }	

}
