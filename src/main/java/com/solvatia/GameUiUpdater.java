/*
 * Refreshes the in-game HUD from shared game state. It first sets the gauge and the turnover,
 * balance, combo and wave labels, then the price labels on the restock, add-shelf, add-security,
 * add-furniture and remove frames. Every read and write happens inside game.lock, so other code
 * that locks it sees no half-done refresh. A price above current profit turns red and gets a
 * looping heart-beat zoom, and an affordable one drops the animation and turns white. Labels tied
 * to the touched furniture are filled only when gameThread reports one and are blanked otherwise.
 */
package com.solvatia;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

class GameUiUpdater implements Runnable
{
  final game game;

  GameUiUpdater(game game)
  {
    this.game = game;
  }

	public void run() {
		// Held for the whole refresh, so the settings, placed tiles and touched furniture read
		// below stay consistent with one another.
		synchronized (game.lock) {
			game.turnoverGauge.setBarValue(game.gameSettings.getProgress());
			game.turnOverText.setText(game.gameSettings.getTurnoverText());
			game.turnOverText.setTextColor(game.getDifficultyColor());

			// Below minimum income the turnover label pulses; the animation is attached only when
			// none is present, so later runs leave it alone.
			if (!game.gameSettings.isMinIncomeReached()) {
				if (game.turnOverText.getAnimation() == null) {
					Animation heartBeat = AnimationUtils.loadAnimation(
							game.context, R.anim.zoom_heart_beat);
					heartBeat.setRepeatCount(Animation.INFINITE);
					heartBeat.setRepeatMode(Animation.REVERSE);
					game.turnOverText.setAnimation(heartBeat);
				}
			} else {
				// Once minimum income is reached the pulse is removed on every run, while the
				// colour still comes from getDifficultyColor.
				game.turnOverText.setAnimation(null);
			}
			game.balanceText.setText(game.gameSettings.getBalanceText());
			game.balanceText.setTextColor(game.getStatusColor());
			game.comboText.setText(game.gameSettings.getComboBlackcardText());
			game.waveText.setText(game.waveManager.getProgressLabel());

			TextView restockAllPriceTV = (TextView) game.restockAllFrame
					.findViewById(R.id.textViewRestockAllPrice);
			// Cost of restocking everything, as summed by ShelfLoader.sumShelfValue.
			int restockAllPrice = ShelfLoader.sumShelfValue(
					game.placedTiles, 64, 0.25f);
			restockAllPriceTV.setText(game.gameSettings
					.formatMoney(restockAllPrice));
			// The comparison is strict: a price equal to profit counts as affordable, so a price
			// of 500 with a profit of 500 takes the white branch.
			if (restockAllPrice > game.gameSettings.getProfit()) {
				restockAllPriceTV.setTextColor(GameActivity.colorRed);
				// Checking for an existing animation keeps repeated refreshes from restarting the
				// pulse from its beginning.
				if (restockAllPriceTV.getAnimation() == null) {
					Animation heartBeat = AnimationUtils.loadAnimation(
							game.context, R.anim.zoom_heart_beat);
					heartBeat.setRepeatCount(Animation.INFINITE);
					heartBeat.setRepeatMode(Animation.REVERSE);
					restockAllPriceTV.startAnimation(heartBeat);
				}
			} else {
				// Clearing both the animation and the colour returns the label to normal as soon
				// as profit catches up with the price.
				restockAllPriceTV.setAnimation(null);
				restockAllPriceTV.setTextColor(Color.WHITE);
			}

			TextView restockPriceTV = (TextView) game.restockFrame
					.findViewById(R.id.textViewReStock);
			// The per-item restock price covers only the touched furniture and uses the same 0.25f
			// factor as the restock-all sum.
			if (game.gameThread.getTouchedFurniture() != null) {
				int restockPrice = ShelfLoader.shelfValue(
						game.placedTiles, game.gameThread.getTouchedFurniture(), 0.25f);

				restockPriceTV
						.setText(game.gameSettings.formatMoney(restockPrice));
				if (restockPrice > game.gameSettings.getProfit()) {
					restockPriceTV.setTextColor(GameActivity.colorRed);
					if (restockPriceTV.getAnimation() == null) {

						Animation heartBeat = AnimationUtils.loadAnimation(
								game.context, R.anim.zoom_heart_beat);
						heartBeat.setRepeatCount(Animation.INFINITE);
						heartBeat.setRepeatMode(Animation.REVERSE);
						restockPriceTV.startAnimation(heartBeat);
					}
				} else {
					restockPriceTV.setAnimation(null);
					restockPriceTV.setTextColor(Color.WHITE);
				}

			} else {
				// Only the text is cleared; the colour and any animation from an earlier selection
				// are left on the view.
				restockPriceTV.setText("");
			}

			TextView addShelfPriceTV = (TextView) game.addShelfFrame
					.findViewById(R.id.textViewAddShelf);
			// The shown price comes from a fixed catalog entry, looked up by its key in
			// ShelfLoader's index map.
			int addShelfPrice = game.shelfCatalog.getShelves().get(
					(Integer) ShelfLoader.getInstance().getIndexMap()
							.get("27_shelf_candy")).price;
			addShelfPriceTV.setText(game.gameSettings
					.formatMoney(addShelfPrice));
			// Same affordability rule as the restock labels: strictly above profit means red and
			// pulsing, anything else means white and still.
			if (addShelfPrice > game.gameSettings.getProfit()) {
				addShelfPriceTV.setTextColor(GameActivity.colorRed);
				if (addShelfPriceTV.getAnimation() == null) {
					Animation heartBeat = AnimationUtils.loadAnimation(
							game.context, R.anim.zoom_heart_beat);
					heartBeat.setRepeatCount(Animation.INFINITE);
					heartBeat.setRepeatMode(Animation.REVERSE);
					addShelfPriceTV.startAnimation(heartBeat);
				}
			} else {
				addShelfPriceTV.setAnimation(null);
				addShelfPriceTV.setTextColor(Color.WHITE);
			}

			TextView addSecurityPriceTV = (TextView) game.addSecurityFrame
					.findViewById(R.id.textViewAddSecurity);
			// The security button's price comes from the catalog entry keyed
			// "22_security_rat_trap" and is checked against profit like the add-shelf price.
			int addSecurityPrice = game.shelfCatalog.getShelves().get(
					(Integer) ShelfLoader.getInstance().getIndexMap()
							.get("22_security_rat_trap")).price;
			addSecurityPriceTV.setText(game.gameSettings
					.formatMoney(addSecurityPrice));
			if (addSecurityPrice > game.gameSettings.getProfit()) {
				addSecurityPriceTV.setTextColor(GameActivity.colorRed);
				if (addSecurityPriceTV.getAnimation() == null) {
					Animation heartBeat = AnimationUtils.loadAnimation(
							game.context, R.anim.zoom_heart_beat);
					heartBeat.setRepeatCount(Animation.INFINITE);
					heartBeat.setRepeatMode(Animation.REVERSE);
					addSecurityPriceTV.startAnimation(heartBeat);
				}
			} else {
				addSecurityPriceTV.setAnimation(null);
				addSecurityPriceTV.setTextColor(Color.WHITE);
			}

			TextView addFurniturePriceTV = (TextView) game.addFurnitureFrame
					.findViewById(R.id.textViewAddFurniture);
			// The furniture button uses the "18_furniture_plant" entry in the same way.
			int addFurniturePrice = game.shelfCatalog.getShelves().get(
					(Integer) ShelfLoader.getInstance().getIndexMap()
							.get("18_furniture_plant")).price;
			addFurniturePriceTV.setText(game.gameSettings
					.formatMoney(addFurniturePrice));
			if (addFurniturePrice > game.gameSettings.getProfit()) {
				addFurniturePriceTV.setTextColor(GameActivity.colorRed);
				if (addFurniturePriceTV.getAnimation() == null) {

					Animation heartBeat = AnimationUtils.loadAnimation(
							game.context, R.anim.zoom_heart_beat);
					heartBeat.setRepeatCount(Animation.INFINITE);
					heartBeat.setRepeatMode(Animation.REVERSE);
					addFurniturePriceTV.startAnimation(heartBeat);
				}
			} else {
				addFurniturePriceTV.setAnimation(null);
				addFurniturePriceTV.setTextColor(Color.WHITE);
			}

			TextView removePriceTV = (TextView) game.removeFrame
					.findViewById(R.id.textViewRemove);
			// The remove label is always green and never pulses, because its amount is not
			// compared with profit.
			if (game.gameThread.getTouchedFurniture() != null) {

				int removePrice = game.gameSettings
						.scaleHalf(game.gameThread.getTouchedFurniture()
								.price);
				removePriceTV.setText(game.gameSettings
						.formatMoney(removePrice));
				// When hasFlag2(4194304) is true, the scaled amount just written is replaced by a
				// shown amount of zero.
				if (game.gameThread.getTouchedFurniture().hasFlag2(4194304))
					removePriceTV.setText(game.gameSettings
							.formatMoney(0));
				removePriceTV.setTextColor(GameActivity.colorGreen);

			} else {
				// As with restock, nothing touched means an empty label.
				removePriceTV.setText("");
			}

		}
	}
}
