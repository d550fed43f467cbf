/*
 * Spawns a customer wave from a dialog. The spinner's chosen name becomes a customer type index
 * through CustomerLoader's index map, and the seek bar gives the other spawnWave argument. Dialog
 * 7 is dismissed afterwards.
 */
package com.solvatia;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

class SpawnCustomersClickListener implements View.OnClickListener {
	
	final game game;
	private final Spinner spinner;
	private final SeekBar seekBar;
	
	SpawnCustomersClickListener(final game game, final Spinner spinner, final SeekBar seekBar) {
		this.game = game;
		this.spinner = spinner;
		this.seekBar = seekBar;
	}
	
	@Override
	public void onClick(final View v) {
		// A null selection falls back to the first customer type. The chosen name must be a key of
		// the index map, or intValue fails.
		String string = (String) spinner.getSelectedItem();
		if (string == null) {
			// Picks first on list
			string = ((Customer) game.customerRegistry.getCustomers().get(0)).getName();
		}
		// Spawn wave
		final CustomerLoader custMgr = CustomerLoader.getInstance();
        // The map lookup returns the boxed index. An unknown name yields null here.
        final Integer customType = (Integer) custMgr.getIndexMap().get(string);
        final GameActivity gameState = GameActivity.getInstance();
        // The seek bar progress is passed unchanged as the second spawnWave argument.
        gameState.spawnWave(customType.intValue(), seekBar.getProgress());
        // Dismissed only after spawnWave returns, so an exception above leaves the dialog open.
        game.dismissDialog(7);
	}

}
