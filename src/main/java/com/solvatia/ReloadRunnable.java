package com.solvatia;

class ReloadRunnable implements Runnable {

	final IabSetupTask gameLoop;
	
	ReloadRunnable(final IabSetupTask gameLoop) {
		this.gameLoop = gameLoop;
	}
	
	@Override
	public void run() {
		gameLoop.owner.clear();
		gameLoop.owner.reload();
		// Reselects owner.selection as read after clear and reload have run.
		gameLoop.owner.select(gameLoop.owner.selection);
	}

}
