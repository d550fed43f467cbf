/*
 * Outside game state 3, this opens dialog 5, refreshes the add and restock-all frames, hides the
 * upgrade, remove and restock controls, and resets touch mode to 0.
 */
package com.solvatia;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
	
	final game game;
	
	ShowDialogClickListener(final game game) {
		this.game = game;
	}
	
	@Override
	public void onClick(final View v) {
		if (game.gameThread.getGameState() != 3) {
			game.showDialog(5);
			game.updateViews(game.addShelfFrame, game.addSecurityFrame, game.addFurnitureFrame);
			game.updateViews(game.restockAllFrame, null, null);
			game.setViewsVisibility(game.upgradeButton, game.removeFrame, game.restockFrame, View.GONE);
			game.gameThread.setTouchMode(0);	//Clears the interact state.
		}
	}
}
