/*
 * Posted by SetupFinishedListener after a failed billing setup; shows the menu's dialog 8.
 */
package com.solvatia;

class ShowDialog8Runnable implements Runnable {
	final SetupFinishedListener parent;
	ShowDialog8Runnable( SetupFinishedListener parent ) {
		this.parent = parent;
	}
	public void run() {
		parent.parent.menu.showDialog(8);
	}
}
