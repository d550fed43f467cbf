package com.solvatia;

import android.view.View;

class BuyItem64ClickListener implements View.OnClickListener {
	
	final game game;
	
	BuyItem64ClickListener(final game game) {
		this.game = game;
	}

	@Override
	public void onClick(final View v) {
		final int bv = 64;
		// Buys only when money covers the whole sum; otherwise nothing happens and no message
		// shows.
		int plr = ShelfLoader.sumShelfValue(game.placedTiles, bv, 0.25F);
		if (game.gameSettings.getProfit() >= plr) {
			ShelfLoader.setShelvesActive(game.placedTiles, bv, false);
			game.gameSettings.addExpense(plr);
			game.gameSettings.addExpenseTotal(plr);
		}
	}
}
