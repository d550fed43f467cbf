/*
 * Charges a quarter of the summed value of all placed tiles carrying flag 64, then sets those
 * shelves inactive. The price is booked twice: once as an expense that lowers profit, once in the
 * running expense total.
 */
package com.solvatia;

import android.view.View;

class RestockAllClickListener implements View.OnClickListener {
	
	final game game;
	
	RestockAllClickListener(final game game) {
		this.game = game;
	}

	@Override
	public void onClick(final View v) {
		final int shelfFlag = 64;
		// Buys only when money covers the whole sum; otherwise nothing happens and no message
		// shows.
		int price = ShelfLoader.sumShelfValue(game.placedTiles, shelfFlag, 0.25F);
		if (game.gameSettings.getProfit() >= price) {
			ShelfLoader.setShelvesActive(game.placedTiles, shelfFlag, false);
			game.gameSettings.addExpense(price);
			game.gameSettings.addExpenseTotal(price);
		}
	}
}
