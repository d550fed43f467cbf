/*
 * Sets the game's zoom from seek bar progress, using the same factor on both axes.
 */
package com.solvatia;

import android.widget.SeekBar;

class ScaleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final game game;
	
	ScaleSeekBarListener(final game game) {
		this.game = game;
	}
	
	@Override
	public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromTouch) {
		// Progress 0 gives 0.25 and progress 5 gives 0.75; the clamp keeps the zoom at least 0.25.
		final float scale = 0.25F + bar.getProgress() / 10.0F;
		final float x = scale <= 0.25F ? 0.25F : scale;
		game.gameThread.setZoom(x, x);
	}
	
	@Override
	public void onStartTrackingTouch(final SeekBar bar) {
		// N/A
	}
	
	@Override
	public void onStopTrackingTouch(final SeekBar bar) {
		// N/A
	}
}
