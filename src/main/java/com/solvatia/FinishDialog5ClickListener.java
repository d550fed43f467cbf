/*
 * Click handler that finishes the menu activity, then dismisses dialog 5.
 */
package com.solvatia;

import android.view.View;

class FinishDialog5ClickListener implements View.OnClickListener
{	
	final GameMenu2 menu;		
	FinishDialog5ClickListener( GameMenu2 menu )
	{		
		this.menu = menu;
	}
	public void onClick(View v) {
		menu.finish();
		menu.dismissDialog( 5 );
	}
}
