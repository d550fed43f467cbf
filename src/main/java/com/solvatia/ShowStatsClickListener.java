package com.solvatia;

import android.view.View;

class ShowStatsClickListener implements View.OnClickListener
{
	final GameMenu2 menu;
	ShowStatsClickListener( GameMenu2 menu )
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
