package com.solvatia;

import android.view.animation.AnimationUtils;
import android.widget.Button;

class HideButtonRunnable
  implements Runnable
{
	private final Button button;
	private final int visibility;
	final game game;

	HideButtonRunnable(game paramgame, Button localButton, int paramInt)
	{
		this.game = paramgame;
		this.button = localButton;
		this.visibility = paramInt;
	}

	/**
	 * Applies the given visibility first, then plays hide_button. The old animation is cleared so
	 * the new one starts from the beginning.
	 */
	public void run() {
	this.button.setVisibility(this.visibility);
	this.button.setAnimation(null);
	this.button.setAnimation(AnimationUtils.loadAnimation(this.game.context,
			R.anim.hide_button));
	this.button.getAnimation().startNow();
	}
}
