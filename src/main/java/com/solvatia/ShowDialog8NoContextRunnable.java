/*
 * Posted by LoadDataTask when the menu has no context or billing setup is not done. It shows
 * dialog 8 and tracks the error.
 */
package com.solvatia;

class ShowDialog8NoContextRunnable implements Runnable {
	final LoadDataTask parent;
	ShowDialog8NoContextRunnable( LoadDataTask parent ) {
		this.parent = parent;
	}
	
	public void run() {
		parent.menu.showDialog(8);
		GameActivity.trackScreen( "error iab not setup correctly or null context" );
	}
}
