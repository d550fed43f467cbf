/*
 * Click handler that opens the full-version store through the menu, then dismisses dialog 6.
 */
package com.solvatia;

import android.view.View;

class ExitDialogClickListener implements View.OnClickListener
{
	final GameMenu2 menu;
	ExitDialogClickListener( GameMenu2 menu )
	{
		this.menu = menu;
	}
	public void onClick(View v) {
    	menu.openFullVersionStore();
    	menu.dismissDialog(6);
	}
}
