/*
 * Sets a button's visibility to the value given at construction and plays the hide_button
 * animation on it. Any animation already attached is replaced.
 */
package com.solvatia;

import android.view.animation.AnimationUtils;
import android.widget.Button;

class HideButtonRunnable
  implements Runnable
{
	private final Button button;
	private final int visibility;
	final game game;

	HideButtonRunnable(game game, Button button, int visibility)
	{
		this.game = game;
		this.button = button;
		this.visibility = visibility;
	}

	public void run() {
	this.button.setVisibility(this.visibility);
	// Clearing first detaches any running show or hide animation before the new one is set.
	this.button.setAnimation(null);
	this.button.setAnimation(AnimationUtils.loadAnimation(this.game.context,
			R.anim.hide_button));
	this.button.getAnimation().startNow();
	}
}
