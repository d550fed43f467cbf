/*
 * Click handler for the combo button. It reads the black-card combo counter, applies the reward
 * for the level that counter maps to, then always hides the button and resets the counter. The
 * cash and limit-raise rewards show their text by storing it with setMessage and then sending code
 * 26 to the game's handler, which GameMessageHandler turns into a toast.
 */
package com.solvatia;

import android.view.View;

class ComboClickListener implements View.OnClickListener {
	
	final game game;
	
	ComboClickListener(final game game) {
		this.game = game;
	}
	
	@Override
	public void onClick(final View v) {
		// Activate the pending combo
		int maxCombo = game.gameSettings.getVariable("VAR_COMBO_BLACKCARD_MAX");
		// A counter of zero or less skips every reward, but the hide and reset below still run.
		if (maxCombo > 0) {
			switch (game.gameSettings.getComboLevel(maxCombo)) {
			case GameData.COMBO_LEVEL_IMAGE_2:
				final int amount = game.gameSettings.addBoost(500);
				GameActivity.playSound(0);
				game.gameSettings.addIncome(amount);
				game.gameSettings.addIncomeTotal(amount);
				game.setMessage(String.format(game.context.getResources().getString(R.string.message_combo_cash), game.gameSettings.getComboCount(), amount));
				game.handler.sendEmptyMessage(26);
				break;
			case GameData.COMBO_LEVEL_IMAGE_3:
				GameActivity.getInstance().refillShelves();
				break;
			case GameData.COMBO_LEVEL_IMAGE_4:
				GameActivity.getInstance().collectCustomerMoney();
				break;
			case GameData.COMBO_LEVEL_IMAGE_5:
				GameActivity.getInstance().startShoppingSpree();
				break;
			case GameData.COMBO_LEVEL_IMAGE_MAX:
				GameActivity.getInstance().startSurvivalWave();
				game.gameSettings.increaseComboOffset();
				final int upLimit = game.gameSettings.getComboThreshold();
				game.setMessage(String.format(game.context.getResources().getString(R.string.message_combo_limit_rised), upLimit));
				game.handler.sendEmptyMessage(26);
				break;
			}
		}
		// Hide button and reset variables
		game.setButtonVisibility(game.comboButton, View.GONE);
		game.gameSettings.resetComboBlackcard();
	}
}
