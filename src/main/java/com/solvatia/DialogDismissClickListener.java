/*
 * Click handler that closes the game's dialog with id 2 when its view is tapped.
 */
package com.solvatia;

import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
	
	final game game;
	
	DialogDismissClickListener(final game game) {
		this.game = game;
	}
	
	@Override
	public void onClick(final View v) {
		game.dismissDialog(2);
	}
}
