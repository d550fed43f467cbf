/*
 * Shows a view and plays the show_button animation from its start, dropping any earlier animation
 * such as a running hide.
 */
package com.solvatia;

import android.view.View;
import android.view.animation.AnimationUtils;

class ShowViewResetRunnable
  implements Runnable
{
	private final View view;
	final game game;

	ShowViewResetRunnable(game game, View view)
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
