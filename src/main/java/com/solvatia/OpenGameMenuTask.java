/*
 * A task that shows the progress dialog, launches the GameMenu2 screen, dismisses the dialog and
 * finishes the level list, all within one run call.
 */
package com.solvatia;

import android.content.Intent;

class OpenGameMenuTask implements Runnable { 
	final LevelListActivity activity;
       
	OpenGameMenuTask(LevelListActivity activity) {
       	this.activity = activity;
    	}
		
		@Override
		public void run() {
			// start the game menu screen
    		activity.progressDialog.show();
    		Intent i = new Intent(activity, GameMenu2.class);
			// A failed launch is swallowed, so the dialog is still dismissed and the level list
			// still finishes.
			try {
				activity.startActivity(i);
			} catch (Exception e) {
			}
			activity.progressDialog.dismiss();
    		activity.finish();
		}		
	}
