/*
 * Click handler that finishes the GameMenu2, cycles GameActivity through onPause and onResume,
 * closes dialog 10, and resets the rating countdown.
 */
package com.solvatia;

import android.view.View;

class RateLaterClickListener  implements View.OnClickListener
{
	final GameMenu2 menu;
	RateLaterClickListener( GameMenu2 menu )
	{
		this.menu = menu;
	}
	/**
	 * Game state is paused then resumed before the rating countdown resets.
	 */
	public void onClick(View v) {
		menu.finish();
		GameActivity.getInstance().onPause();
		GameActivity.getInstance().onResume();
		menu.dismissDialog(10);
		GameActivity.getInstance().resetRatingCountdown();
	}
}
