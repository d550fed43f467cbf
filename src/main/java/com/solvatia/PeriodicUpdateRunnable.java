/*
 * Runs a game tick and a notification refresh, then reposts itself on the game's handler after 500
 * ms, so one post keeps it repeating.
 */
package com.solvatia;

class PeriodicUpdateRunnable implements Runnable {
	
	final game game;
	
	PeriodicUpdateRunnable(final game game) {
		this.game = game;
	}
	
	@Override
	public void run() {
		game.onGameTick(GameClock.getGameTime());
		game.updateNotifications(GameClock.getGameTime());
		// Schedule itself for the next update
		game.handler.postDelayed(this, 500L);
	}
}
