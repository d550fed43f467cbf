package com.solvatia;

class ReloadRunnable implements Runnable {

	final IabSetupTask gameLoop;
	
	ReloadRunnable(final IabSetupTask gameLoop) {
		this.gameLoop = gameLoop;
	}
	
	@Override
	public void run() {
		gameLoop.owner.hideLoading();
		gameLoop.owner.refreshList();
		// Reselects the selected position as read after hiding and refreshing have run.
		gameLoop.owner.setSelection(gameLoop.owner.getSelectedItemPosition());
	}

}
