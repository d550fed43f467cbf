/*
 * Click handler that closes the game's dialog with id 8 when its view is tapped.
 */
package com.solvatia;

import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {
	
	final game game;
	
	CancelDialogClickListener(final game game) {
		this.game = game;
	}
	
	@Override
	public void onClick(final View v) {
		game.dismissDialog(8);
	}
}
