/*
 * Shows a seek bar's current progress as plain integer text in the given label on every change,
 * whether it comes from touch or from code; the start and stop of tracking are ignored.
 */
package com.solvatia;

import android.widget.SeekBar;
import android.widget.TextView;

class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
	
	final game game;
	private final TextView label;
	
	SeekBarLabelListener(final game game, final TextView label) {
		this.game = game;
		this.label = label;
	}
	
	@Override
	public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromTouch) {
		label.setText(Integer.toString(bar.getProgress()));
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
