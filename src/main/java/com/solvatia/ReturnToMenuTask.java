/*
 * Runnable that shows the activity's progress dialog, starts GameMenu2, then dismisses the dialog
 * and finishes the activity.
 */
package com.solvatia;

import android.content.Intent;

class ReturnToMenuTask implements Runnable {
	final BonusListActivity2 activity;
	
    ReturnToMenuTask(BonusListActivity2 activity) {
    	this.activity = activity; 
    }

    public void run()   {
    	activity.progressDialog.show();
    	Intent intent = new Intent(activity, GameMenu2.class);
    	// Any exception from startActivity is ignored, so the dialog is still dismissed and the
    	// activity still finished.
    	try {
    		activity.startActivity(intent);
		} catch (Exception e) {
			
		}
		
    	activity.progressDialog.dismiss();
    	
	   	activity.finish();
		
    }
}
