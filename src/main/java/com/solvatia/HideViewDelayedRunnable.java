/*
 * Applies the given visibility to any View and starts the hide_button animation on it at once,
 * after dropping whatever animation was set.
 */
package com.solvatia;

import android.view.View;
import android.view.animation.AnimationUtils;

class HideViewDelayedRunnable
  implements Runnable
{
	private final View view;
	private final int visibility;

	final game game;

	HideViewDelayedRunnable(game game, View view, int visibility)
	{
		this.game = game;
		this.view = view;
		this.visibility = visibility;
	}

	public void run() {
	this.view.setVisibility(this.visibility);
	this.view.setAnimation(null);
	this.view.setAnimation(AnimationUtils.loadAnimation(this.game.context,
			R.anim.hide_button));
	// startNow sets the animation's start time to the current moment instead of waiting for the
	// next draw.
	this.view.getAnimation().startNow();
	}
}
