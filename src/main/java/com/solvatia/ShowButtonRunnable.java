/*
 * Makes a view visible and starts the show_button animation, setting it over any current animation
 * without clearing it first.
 */
package com.solvatia;

import android.view.View;
import android.view.animation.AnimationUtils;

class ShowButtonRunnable
  implements Runnable
{
	private final View view;
	final game game;

	ShowButtonRunnable(game game, View view)
	{
		this.game = game;
		this.view = view;
	}

	public void run() {
	this.view.setVisibility(View.VISIBLE);
	this.view.setAnimation(AnimationUtils.loadAnimation(this.game.context,
			R.anim.show_button));
	this.view.getAnimation().startNow();
	}
}
