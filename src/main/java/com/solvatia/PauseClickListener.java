/*
 * Click handler that toggles the game's pause state through game.togglePause.
 */
package com.solvatia;

import android.view.View;

class PauseClickListener implements View.OnClickListener {
	
	final game game;
	
	PauseClickListener(final game game) {
		this.game = game;
	}
	
	@Override
	public void onClick(final View v) {
		game.togglePause();
	}
}
