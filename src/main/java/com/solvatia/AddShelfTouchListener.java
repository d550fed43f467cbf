/*
 * Passes every touch on its control to the game thread's handleTouch, then on press switches the
 * touch mode and hides the HUD frames through the shared game object. Release passes the restock
 * frame to updateViews before the three add frames; moves and cancels do nothing beyond the
 * handleTouch call.
 */
package com.solvatia;

import android.view.MotionEvent;
import android.view.View;

class AddShelfTouchListener implements View.OnTouchListener {
	
	final game game;
	
	AddShelfTouchListener(final game game) {
		this.game = game;
	}
	
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Run state 3 blocks input, but true is still returned, so the touch is consumed.
		if (game.gameThread.getGameState() != 3) {
			game.gameThread.handleTouch(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				game.gameThread.setTouchMode(1);
				// Down sets interact state 1 and hides the HUD frames; up restores them.
				game.setViewsVisibility(game.addShelfFrame, game.addSecurityFrame, game.addFurnitureFrame, View.INVISIBLE);
				game.setViewsVisibility(game.restockAllFrame, null, null, View.GONE);
				break;
			case MotionEvent.ACTION_UP:
				game.updateViews(game.restockAllFrame, null, null);
				game.updateViews(game.addShelfFrame, game.addSecurityFrame, game.addFurnitureFrame);
				break;
			}
		}
    	return true;
	}
}
