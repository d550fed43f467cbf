package com.solvatia;

import android.content.Intent;

/**
 * Shows the progress dialog, starts GameMenu2 and finishes the trophy list activity.
 *
 */
class LaunchGameMenuTask implements Runnable 
{

	final TrophyListActivity activity;
	
	/**
	 * Basic constructor
	 * 
	 * @param owner
	 */
	LaunchGameMenuTask(TrophyListActivity owner) 
	{
		
		this.activity = owner;
	}

	/**
	 * Starts the game menu while the progress dialog is shown, then finishes the activity.
	 * 
	 */
	@Override
	public void run()
	{
    	// The dialog is shown and dismissed within this one run.
    	this.activity.progressDialog.show();
		Intent intent = new Intent(this.activity, GameMenu2.class);
        // A failure to start the menu is swallowed, and the activity finishes regardless.
        try 
        {
    		this.activity.startActivity(intent);
        } 
        catch (Exception e) 
        {
        }
		this.activity.progressDialog.dismiss();
		this.activity.finish();
	}
}
