/*
 * Sets the view to VISIBLE, clears its current animation and immediately starts a freshly loaded
 * show_button animation.
 */
package com.solvatia;

import android.view.View;
import android.view.animation.AnimationUtils;

class ShowViewRunnable
  implements Runnable
{
	private final View view;
	final game game;

	ShowViewRunnable(game game, View view)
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
