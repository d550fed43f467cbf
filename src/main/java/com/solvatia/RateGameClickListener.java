/*
 * Click handler that closes dialog 10 on the stored GameMenu2 and then calls openLiteStore on the
 * same menu.
 */
package com.solvatia;

import android.view.View;

class RateGameClickListener  implements View.OnClickListener
{
	final GameMenu2 menu;
	RateGameClickListener( GameMenu2 menu )
	{
		this.menu = menu;
	}
	/**
	 * Dialog 10 is dismissed first, then the lite store opens.
	 */
	public void onClick(View v) {
		menu.dismissDialog(10);
		menu.openLiteStore();
	}
}
