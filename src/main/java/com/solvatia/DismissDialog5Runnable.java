package com.solvatia;

/**
 * Wraps dismissDialog(5) so it can be run later as a Runnable.
 */
class DismissDialog5Runnable implements Runnable {
	final game game;
	DismissDialog5Runnable( game game ) {
		this.game = game;
	}
	public void run() {
		game.dismissDialog(5);
	}
}
