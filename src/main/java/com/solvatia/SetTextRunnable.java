/*
 * Copies texts[0] into firstText and texts[1] into secondText when run, so the array needs at
 * least two entries or run throws ArrayIndexOutOfBoundsException.
 */
package com.solvatia;

import android.widget.TextView;

class SetTextRunnable implements Runnable {

	final game game;
	private final TextView firstText;
	private final String[] texts;
	private final TextView secondText;
	
	SetTextRunnable(final game game, final TextView firstText, final String[] texts, final TextView secondText) {
		this.game = game;
		this.firstText = firstText;
		this.texts = texts;
		this.secondText = secondText;
	}
	
	@Override
	public void run() {
		firstText.setText(texts[0]);
		secondText.setText(texts[1]);
	}
}
