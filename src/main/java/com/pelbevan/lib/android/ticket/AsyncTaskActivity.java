package com.pelbevan.lib.android.ticket;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

/**
 * Abstract parent activity for activities that run background jobs
 * through a retained AsyncTaskFragment. Subclasses implement
 * runInBackground for the work and onResult for its outcome.
 *
 */
public abstract class AsyncTaskActivity<Params, Progress, Result> extends FragmentActivity implements TaskCallbacks {
	private AsyncTaskFragment taskFragment;
	
	private ProgressDialogFragment progressDialog;
	private MessageDialogFragment messageDialog;
	/**
	 * background job calls back here to let UI thread know that the work has completed. 
	 * @param input is the object resulting from the background job.
	 */
	public abstract void onResult(Result input);
	public abstract Result runInBackground(Params... params);

	/**
	 * The tag must match the findFragmentByTag lookup in onCreate.
	 */
	private void showProgressDialog() {
		progressDialog.show(getSupportFragmentManager(), "progress_dialog");
	}
	private void hideProgressDialog() {
		progressDialog.dismiss();
	}
	/**
	 * The progress dialog is hidden before the result is handed to onResult.
	 */
	@Override
	public void onTaskComplete(Object result) {
		hideProgressDialog();
		onResult((Result) result);
	}
	public void showMessage(String msg) {
		messageDialog.setMessage(msg);
		messageDialog.show(getSupportFragmentManager(), "message_dialog");
	}
	/**
	 * shows the given progress values to the user as one message
	 */
	public void reportProgress(Progress... values) {
		showMessage(TextUtils.join("\n", values));
	}
	
	/**
	 * call this to execute a background job
	 * @param params will be passed directly to runInBackground
	 */
	public void execute(Params... params) {
		taskFragment.execute(params);
	}
	@Override
	public void onTaskStarted() {
		showProgressDialog();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		messageDialog = new MessageDialogFragment();
		
		int progStyle = 0;
		boolean indeterminate = true;
		String title = "";
		String msg = "";
		int max = 10;
		 progressDialog = (ProgressDialogFragment) this.
		 		getSupportFragmentManager().
		 		findFragmentByTag("progress_dialog");
		 // Reuses a dialog left by the previous instance after a restart, so a second one is not
		 // stacked on top.
		 if(progressDialog == null) {
			 progressDialog = 
				 ProgressDialogFragment.newInstance(progStyle, 
						 indeterminate, title, msg, max);
		 }
		
		
		// get the retained task fragment.
		taskFragment = (AsyncTaskFragment) getSupportFragmentManager().findFragmentByTag("asynctask");
		if (taskFragment == null) {
			// The bridge sends runInBackground back to this activity. The "asynctask" tag must
			// match the lookup above, or every recreation adds another fragment.
			taskFragment = new ActivityTaskBridge(this);
			// Add the fragment
	    	FragmentTransaction fragmentTransaction = 
	    	 this.getSupportFragmentManager().beginTransaction();
	    	fragmentTransaction.add(taskFragment, "asynctask");
	    	fragmentTransaction.commit();
	    	// Runs the add immediately, so the fragment's onCreate has created its lock before
	    	// execute can be called.
	    	getSupportFragmentManager().executePendingTransactions();
		}
	}

}
