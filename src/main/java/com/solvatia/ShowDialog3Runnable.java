/*
 * Runnable that shows the menu's dialog 3 when run.
 */
package com.solvatia;

class ShowDialog3Runnable implements Runnable {
	final GameMenu2 menu;
	ShowDialog3Runnable( GameMenu2 menu ) {
		this.menu = menu;
	}
	public void run() {
		menu.showDialog(3);
	}
}
