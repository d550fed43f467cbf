/*
 * Exit handler that closes dialog 3, marks the game as no longer running, then finishes the
 * activity.
 */
package com.solvatia;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
	
	final game game;
	
	ExitClickListener(final game game) {
		this.game = game;
	}
	
	@Override
	public void onClick(final View v) {
		game.dismissDialog(3);
		game.gameSettings.setGameRunning(false);
		game.finish();
	}

}
