package com.solvatia;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
	
	final game game;
	
	ResetClickListener(final game game) {
		this.game = game;
	}
	
	@Override
	public void onClick(final View v) {
		// Resets the loading screen before the paused game thread resumes.
		game.loadingScreen.reset();
		game.gameThread.unpause();
	}
}
