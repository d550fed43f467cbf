/*
 * Click handler for a dialog button that reaches the game thread and the dialog only through the
 * game object it holds.
 */
package com.solvatia;

import android.view.View;

class ContinueClickListener implements View.OnClickListener {
	
	final game game;
	
	ContinueClickListener(final game game) {
		this.game = game;
	}
	
	@Override
	public void onClick(final View v) {
		// Sets run state 0 before closing dialog 3.
		game.gameThread.setState(0);
		game.dismissDialog(3);
	}
}
