/*
 * Handles taps on the level list. If the row's bonus key is active, it plays a sound, selects that
 * level, and then either shows an interstitial or starts the game straight away. If the key is not
 * active, it shows a toast explaining why the level is locked.
 */
package com.solvatia;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class LevelItemClickListener implements AdapterView.OnItemClickListener { 	
	final LevelListActivity activity;
      
    	LevelItemClickListener(LevelListActivity activity) {
        	this.activity = activity;
    	}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, Object> row = (HashMap<String, Object>) activity.adapter.getItem(position);
			
			// Each row's "key" names the bonus that gates the level and also identifies the level
			// for getLevelIndex.
			boolean listUnlocked = activity.gameData.isBonusActive((String)row.get("key"));
			if (listUnlocked) {
				// player can select level
				
				// play the sfx
				GameActivity.playSound(14);
				
				// select the map to play
				activity.gameData.setCurrentLevel(activity.gameData.getLevelIndex((String)row.get("key")));
				
				try {
					// Players without the premium pack get an interstitial on a random half of
					// selections, with request code 101. Any exception is swallowed, so a failed
					// launch leaves the list on screen.
					if (!GameActivity.hasPremiumPack() && GameActivity.getInstance().randomBoolean()) {
						GameActivity.getInstance().showInterstitial(activity, 101);
					} else {
						activity.startGame();					
					}
				} catch (Exception e) {
				}				
				
			} else {
				// level is locked, tell the player why
				Bonus bonus = activity.gameData.getBonuses().get(row.get("key"));
				// The key must be present in getBonuses(); the message depends on whether the
				// bonus needs an unlock.
				if (bonus.isNoUnlockRequired()) {
					activity.toast.showMessage(activity.context.getString(R.string.message_level_locked_release));
				} else {
					activity.toast.showMessage(activity.context.getString(R.string.message_level_locked));
				}
				GameActivity.playSound(6);
			}
			
		}		
}
