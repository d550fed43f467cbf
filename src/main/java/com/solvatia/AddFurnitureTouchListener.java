/*
 * Relays touches on one HUD control to the game thread through the shared game object: every
 * event, moves included, reaches handleTouch first, and only down, up and cancel also change touch
 * mode or frames. On press the restock frame gets View.GONE and the add frames View.INVISIBLE,
 * which keeps their layout space.
 */
package com.solvatia;

import android.view.MotionEvent;
import android.view.View;

class AddFurnitureTouchListener implements View.OnTouchListener {
	
	final game game;
	
	AddFurnitureTouchListener(final game game) {
		this.game = game;
	}
	
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Run state 3 blocks input, but the event is still consumed.
		if (game.gameThread.getGameState() != 3) {
			game.gameThread.handleTouch(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Interact state 7 on down; frames are hidden while pressed and restored on up or cancel.
				game.gameThread.setTouchMode(7);
				game.setViewsVisibility(game.addShelfFrame, game.addSecurityFrame, game.addFurnitureFrame, View.INVISIBLE);
				game.setViewsVisibility(game.restockAllFrame, null, null, View.GONE);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				game.updateViews(game.addShelfFrame, game.addSecurityFrame, game.addFurnitureFrame);
				game.updateViews(game.restockAllFrame, null, null);
				break;
			}
		}
		return true;
	}
}
