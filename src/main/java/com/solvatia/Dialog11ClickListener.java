/*
 * Click handler that dismisses the menu's dialog 11.
 */
package com.solvatia;

import android.view.View;

class Dialog11ClickListener implements View.OnClickListener
{
	final GameMenu2 menu;
	
	Dialog11ClickListener(GameMenu2 menu )
	{		
		this.menu = menu;
	}
	public void onClick(View v) {
		menu.dismissDialog( 11 );
	}
}
