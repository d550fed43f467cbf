/*
 * Follows the same relay pattern as the other add listeners and differs only in touch mode. Each
 * event goes to handleTouch before the switch, so moves reach the game thread even though only
 * down and up are acted on here. Frames are hidden with View.INVISIBLE or View.GONE on press and
 * passed to updateViews on release.
 */
package com.solvatia;

import android.view.MotionEvent;
import android.view.View;

class AddSecurityTouchListener implements View.OnTouchListener {
	
	final game game;
	
	AddSecurityTouchListener(final game game) {
		this.game = game;
	}
	
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Run state 3 blocks input, but the event is still consumed.
		if (game.gameThread.getGameState() != 3) {
			game.gameThread.handleTouch(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Interact state 6 on down; frames are hidden while pressed and restored on up.
				game.gameThread.setTouchMode(6);
				game.setViewsVisibility(game.addShelfFrame, game.addSecurityFrame, game.addFurnitureFrame, View.INVISIBLE);
				game.setViewsVisibility(game.restockAllFrame, null, null, View.GONE);
				break;
			case MotionEvent.ACTION_UP:
				game.updateViews(game.addShelfFrame, game.addSecurityFrame, game.addFurnitureFrame);
				game.updateViews(game.restockAllFrame, null, null);
				break;
			}
		}
		return true;
	}
}
