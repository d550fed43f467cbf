/*
 * Sells the touched tile when the game thread is not in state 3, then refreshes the add and
 * restock views, hides the upgrade, remove and restock controls and returns touch mode to 0.
 */
package com.solvatia;

import android.view.View;

class RemoveClickListener implements View.OnClickListener {
	
	final game game;
	
	RemoveClickListener(final game game) {
		this.game = game;
	}
	
	@Override
	public void onClick(final View v) {
		// Ignored in run state 3; after applyCard the HUD returns to its idle layout.
		if (game.gameThread.getGameState() != 3) {
			GameActivity.getInstance().sellTouchedTile();
			game.updateViews(game.addShelfFrame, game.addSecurityFrame, game.addFurnitureFrame);
			game.updateViews(game.restockAllFrame, null, null);
			game.setViewsVisibility(game.upgradeButton, game.removeFrame, game.restockFrame, View.GONE);
			game.gameThread.setTouchMode(0);	//Clears the interact state.
		}
	}
}
