/*
 * Loads the translate-to-left layout animation into notifyLayout1 and starts it, so its children
 * animate each time this runs.
 */
package com.solvatia;

import android.view.animation.AnimationUtils;

class LayoutAnimationRunnable implements Runnable {
	
	final game game;
	
	LayoutAnimationRunnable(final game game) {
		this.game = game;
	}

	@Override
	public void run() {
		game.notifyLayout1.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(game.context, R.anim.layout_translate_to_left));
		game.notifyLayout1.startLayoutAnimation();
	}
}
