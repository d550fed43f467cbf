/*
 * Click handler for the fast-forward toggle. It reads the toggle's checked state after the click
 * and sends the game thread's handler an empty message. The alphablinking animation is loaded
 * again from the game's context each time fast-forward turns on.
 */
package com.solvatia;

import android.view.View;
import android.view.animation.AnimationUtils;

class FastForwardClickListener implements View.OnClickListener {
	
	final game game;
	
	FastForwardClickListener(final game game) {
		this.game = game;
	}
	
	@Override
	public void onClick(final View v) {
		// Acts on fastForwardToggle: checked sends message 5 and blinks the toggle, unchecked
		// sends 4 and stops the blinking.
		if (game.fastForwardToggle.isChecked()) {
			game.gameThread.getHandler().sendEmptyMessage(5);
			game.fastForwardToggle.setAnimation(AnimationUtils.loadAnimation(game.context, R.anim.alphablinking));
			game.fastForwardToggle.getAnimation().startNow();
		} else {
			game.gameThread.getHandler().sendEmptyMessage(4);
			game.fastForwardToggle.clearAnimation();
		}
	}
}
