package com.solvatia;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
	
	final game game;
	
	ResetClickListener(final game game) {
		this.game = game;
	}
	
	@Override
	public void onClick(final View v) {
		// Resets and hides the loading screen before the paused game thread resumes; state 9
		// waits for it to be gone.
		game.loadingScreen.reset();
		game.loadingScreen.hide();
		game.gameThread.unpause();
	}
}
