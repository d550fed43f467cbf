/*
 * Dispatches integer message codes sent to the game's handler onto UI work on the game object.
 * That work includes showing or dismissing dialogs 2 and 3, toggling frame visibility, running
 * ticks, swapping the combo button's image and showing queued toast text. Other classes drive it
 * only by sending codes, so each code's meaning is fixed by this switch. Codes without a case,
 * such as 2, are ignored. Any exception thrown while handling is printed and swallowed, so one
 * failing update does not escape the handler.
 */
package com.solvatia;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class GameMessageHandler extends Handler {
	
	final game game;
	
	GameMessageHandler(final game game) {
		this.game = game;
	}
	
	/**
	 * Handler for incoming game messages.
	 */
	@Override
	public void handleMessage(final Message msg) {
		try {
			switch (msg.what) {
			case 0:
				// Codes 0 and 1 do nothing once loadingScreen is null.
				if (game.loadingScreen != null) {
					game.loadingScreen.showCursor();
				}
				break;
			case 1:
				if (game.loadingScreen != null) {
					game.gameThread.resumeLoop();
					// Resumes the loop first, then fades in the start-level button, makes it
					// clickable and clears the info text.
					game.startLevelButton.setVisibility(View.VISIBLE);
					final Animation fade = AnimationUtils.loadAnimation(game.context, R.anim.fade_in);
					game.startLevelButton.startAnimation(fade);
					game.startLevelButton.setClickable(true);
					game.infoMessageText.setText(R.string.blank);
				}
				break;
			case 3:
				game.showDialog(2);
				break;
			case 4:
				game.dismissDialog(2);
				break;
			case 5:
				game.showDialog(3);
				break;
			case 6:
				game.dismissDialog(3);
				break;
			case 7:
				game.refreshShelfGrid();
				break;
			case 8:
				game.dismissNotifyLayout2();
				break;
			case 9:
				// Code 9 runs a tick and a notification refresh at the current game time, the same
				// pair PeriodicUpdateRunnable runs; code 27 runs the tick alone.
				game.onGameTick(GameClock.getGameTime());
				game.updateNotifications(GameClock.getGameTime());
				break;
			case 10:
				game.updateViews(game.addShelfFrame, game.addSecurityFrame, game.addFurnitureFrame);
				break;
			case 11:
				game.setViewsVisibility(game.addShelfFrame, game.addSecurityFrame, game.addFurnitureFrame, View.GONE);
				game.setViewsVisibility(game.restockAllFrame, null, null, View.GONE);
				break;
			case 12:
				game.updateViews(game.upgradeButton, game.removeFrame, null);
				break;
			case 13:
				game.setViewsVisibility(game.upgradeButton, game.removeFrame, null, View.GONE);
				break;
			case 14:
				game.hideButtonBar();
				game.showFinalSummary();
				break;
			case 15:
				game.dismissNotifyLayout1();
				break;
			case 16:
				game.scheduleNotifyHide();
				break;
			case 17:
				game.updateViews(game.removeFrame, null, null);
				break;
			case 18:
				// Codes 18 and 19 mirror each other: each shows one of restockFrame and
				// restockAllFrame through updateViews and hides the other.
				game.updateViews(game.restockFrame, null, null);
				game.setViewsVisibility(game.restockAllFrame, null, null, View.GONE);
				break;
			case 19:
				game.setViewsVisibility(game.restockFrame, null, null, View.GONE);
				game.updateViews(game.restockAllFrame, null, null);
				break;
			// Combo ids 20 to 24 match getComboLevel in ComboClickListener. Only 20 plays no zoom
			// animation.
			case GameData.COMBO_LEVEL_IMAGE_2:
				// Each combo code picks the button image for the reward ComboClickListener applies
				// at that level.
				game.comboButton.setBackgroundResource(R.drawable.button_hud_combo_money);
				game.showButton(game.comboButton);
				break;
			case GameData.COMBO_LEVEL_IMAGE_3:
				game.comboButton.setBackgroundResource(R.drawable.button_hud_combo_refill);
				game.showButton(game.comboButton);
				game.setComboCount(GameData.COMBO_LEVEL_IMAGE_3);
				break;
			case GameData.COMBO_LEVEL_IMAGE_4:
				game.comboButton.setBackgroundResource(R.drawable.button_hud_combo_black_card);
				game.showButton(game.comboButton);
				game.setComboCount(GameData.COMBO_LEVEL_IMAGE_4);
				break;
			case GameData.COMBO_LEVEL_IMAGE_5:
				game.comboButton.setBackgroundResource(R.drawable.button_hud_combo_shopping_spree);
				game.showButton(game.comboButton);
				game.setComboCount(GameData.COMBO_LEVEL_IMAGE_5);
				break;
			case GameData.COMBO_LEVEL_IMAGE_MAX:
				game.comboButton.setBackgroundResource(R.drawable.button_hud_combo_sales);
				game.showButton(game.comboButton);
				game.setComboCount(GameData.COMBO_LEVEL_IMAGE_MAX);
				break;
			case 25:
				game.resetFastForward();
				break;
			case 26:
				// Shows the messageBuilder text; ComboClickListener calls setMessage before
				// sending 26.
				if (game.messageBuilder != null) {
					final MessageToast toast = MessageToast.getInstance(game.context);
					toast.showMessage(game.messageBuilder.toString());
				}
				break;
			case 27:
				game.onGameTick(GameClock.getGameTime());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
