/*
 * Click handler that finishes the menu activity, then dismisses dialog 8.
 */
package com.solvatia;

import android.view.View;

class FinishDialogClickListener implements View.OnClickListener
{
	final GameMenu2 menu;
	FinishDialogClickListener( GameMenu2 menu )
	{
		this.menu = menu;
	}
	public void onClick(View v) {
		menu.finish();
		menu.dismissDialog(8);
	}
}
