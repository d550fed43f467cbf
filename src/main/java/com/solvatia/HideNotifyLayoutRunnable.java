/*
 * Runnable that hides the game's notifyLayout1 view; it touches only that one view and keeps no
 * state of its own.
 */
package com.solvatia;

import android.view.View;

class HideNotifyLayoutRunnable implements Runnable {
	
	final game game;
	
	HideNotifyLayoutRunnable(final game game) {
		this.game = game;
	}
	
	@Override
	public void run() {
		// Uses GONE, not INVISIBLE, so notifyLayout1 also gives up its layout space.
		game.notifyLayout1.setVisibility(View.GONE);
	}
}
