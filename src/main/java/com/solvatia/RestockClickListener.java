/*
 * Handles the restock button for the item the game thread reports as touched. It prices that item
 * at a quarter of its value, then either charges for it and deactivates it or shows a
 * not-enough-money toast. In both cases it refreshes the build frames, hides the per-shelf buttons
 * and puts touch mode back to 0.
 */
package com.solvatia;

import android.view.View;

class RestockClickListener implements View.OnClickListener {
	
	final game game;
	
	RestockClickListener(final game game) {
		this.game = game;
	}
	
	@Override
	public void onClick(final View v) {
		// The touched item is read once and the same reference is used for pricing and for
		// deactivation.
		final ShelfItem item = game.gameThread.getTouchedFurniture();
		// A null placedTiles skips everything, including the HUD reset below.
		if (game.placedTiles != null) {
			// Locks placedTiles so the price, the money check and the deactivation see one
			// consistent list.
			synchronized (game.placedTiles) {
				final int price = ShelfLoader.shelfValue(game.placedTiles, item, 0.25F);
				if (game.gameSettings.getProfit() >= price) {
					ShelfLoader.deactivateShelf(game.placedTiles, item);
					game.gameSettings.addExpense(price);
					game.gameSettings.addExpenseTotal(price);
				} else {
					final MessageToast toast = MessageToast.getInstance(game.context);
					toast.showMessage(game.context.getString(R.string.message_not_enough_money));
				}
				// The sound plays whether or not the purchase went through.
				SoundEngine.getInstance().playSound(6, 0, 0, 1.0F);
			}
			// This runs after the lock is released. The tests expect restockFrame to be GONE and
			// restockAllFrame to be VISIBLE afterwards.
			game.updateViews(game.addShelfFrame, game.addSecurityFrame, game.addFurnitureFrame);
			game.updateViews(game.restockAllFrame, null, null);
			game.setViewsVisibility(game.restockFrame, game.upgradeButton, game.removeFrame, View.GONE);
			// Touch mode 0 drops the current selection state, so a new tap must select a shelf
			// again.
			game.gameThread.setTouchMode(0);
		}
	}
}
