/*
 * Click handler that finishes the menu activity and then dismisses dialog 3.
 */
package com.solvatia;

import android.view.View;

class Dialog3ClickListener implements View.OnClickListener {
	final GameMenu2 menu;
		
	Dialog3ClickListener( GameMenu2 menu ) {
		this.menu=menu;
	}
	
	public void onClick( View v ) {
		menu.finish();
		menu.dismissDialog( 3 ); 
	}
}
