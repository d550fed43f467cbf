/*
 * Posted by LoadDataTask when the inventory query throws; shows dialog 8.
 */
package com.solvatia;

class ShowDialog8ErrorRunnable implements Runnable {
	final LoadDataTask parent;
	ShowDialog8ErrorRunnable( LoadDataTask parent ) {
		this.parent = parent;
	}
	public void run() {
		parent.menu.showDialog(8);
	}
}
