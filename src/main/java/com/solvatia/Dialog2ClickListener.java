/*
 * Click handler that dismisses the menu's dialog 2.
 */
package com.solvatia;

import android.view.View;

class Dialog2ClickListener  implements View.OnClickListener
{
	final GameMenu2 menu;
	
	Dialog2ClickListener( GameMenu2 menu )
	{
		this.menu = menu;
	}
	public void onClick(View v) {
		menu.dismissDialog( 2 );
	}
}
