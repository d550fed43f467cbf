/*
 * Click handler that dismisses the menu's dialog 5.
 */
package com.solvatia;

import android.view.View;

class Dialog5ClickListener  implements View.OnClickListener
{
	final GameMenu2 menu;
	
	Dialog5ClickListener( GameMenu2 menu )
	{
		this.menu = menu;
	}
	public void onClick(View v) {
		menu.dismissDialog( 5 );
	}
}
