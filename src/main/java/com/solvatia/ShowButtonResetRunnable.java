/*
 * Makes a view visible and restarts the show_button animation on it, first clearing any animation
 * attached before.
 */
package com.solvatia;

import android.view.View;
import android.view.animation.AnimationUtils;

class ShowButtonResetRunnable
  implements Runnable
{
	private final View view;
	final game game;

	ShowButtonResetRunnable(game game, View view)
	{
		this.game = game;
		this.view = view;
	}

	public void run() {
	this.view.setVisibility(View.VISIBLE);
	this.view.setAnimation(null);
	this.view.setAnimation(AnimationUtils.loadAnimation(this.game.context,
			R.anim.show_button));
	this.view.getAnimation().startNow();
	}
}
