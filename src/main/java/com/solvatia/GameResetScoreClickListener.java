/*
 * Handles a click that resets game settings through gameSettings.resetGame, shows a confirmation
 * toast from string resources, then dismisses dialog 8.
 */
package com.solvatia;

import android.content.res.Resources;
import android.view.View;

class GameResetScoreClickListener implements View.OnClickListener {
	
	final game game;
	
	GameResetScoreClickListener(final game game) {
		this.game = game;
	}
	
	/**
	 * Resets the score, confirms with a toast, then closes dialog 8, the same dialog
	 * CancelDialogClickListener closes.
	 */
	@Override
	public void onClick(final View v) {
		// Clear Score data
		game.gameSettings.resetGame(game.context);
		final MessageToast toast = MessageToast.getInstance(game.context);
		// Resources are read at click time, so the message follows the device's current language
		// setting.
		final Resources resources = game.context.getResources();
		toast.showMessage(resources.getString(R.string.message_gamescore_reset));
		game.dismissDialog(8);
	}

}
