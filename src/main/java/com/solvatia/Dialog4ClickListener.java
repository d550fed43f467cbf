/*
 * Click handler that dismisses the menu's dialog 4.
 */
package com.solvatia;

import android.view.View;

class Dialog4ClickListener implements View.OnClickListener
{
	final GameMenu2 menu;
	Dialog4ClickListener( GameMenu2 menu )
	{
		this.menu=menu;
	}
	
	public void onClick( View v ) {
		menu.dismissDialog( 4 );
	}
}
