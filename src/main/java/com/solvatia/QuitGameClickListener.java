/*
 * Forwards any click on its view to quitGame on the GameMenu2 given at construction.
 */
package com.solvatia;

import android.view.View;

class QuitGameClickListener implements View.OnClickListener
{
	final GameMenu2 menu;
	QuitGameClickListener( GameMenu2 menu )
	{
		this.menu = menu;
	}
	/**
	 * Only calls quitGame; no stats are shown here.
	 */
	public void onClick(View v) {
	    menu.quitGame();
	}
}
