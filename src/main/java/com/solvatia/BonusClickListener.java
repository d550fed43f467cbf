/*
 * Handles the unlock button for the row held in activity.selectedItem, which
 * BonusItemClickListener sets. An inactive, affordable bonus is bought and the screen, list and
 * adapter are refreshed. Any other case only shows a toast and plays a sound.
 */
package com.solvatia;

import android.view.View;

class BonusClickListener implements View.OnClickListener {

	final BonusListActivity2 activity;
	
	BonusClickListener(BonusListActivity2 activity) {
		this.activity = activity; 
	}

	public void onClick(View view) {
		if (!activity.bonusManager.isBonusActive((String)activity.selectedItem.get("key"))) {
			if (activity.bonusManager.canBuyBonus((String)activity.selectedItem.get("key"))) {
				activity.bonusManager.buyBonus((String)activity.selectedItem.get("key"));
				
				// The purchase comes first so that refreshViews, getBonusList and the adapter
				// redraw all see the bonus as active.
				activity.refreshViews();
				activity.bonusList = activity.bonusManager.getBonusList(1);
				activity.bonusAdapter.notifyDataSetChanged();
				
				activity.toast.showMessage(activity.context.getString(R.string.message_bonus_unlocked));
				GameActivity.playSound(20);
			}
			else {
				activity.toast.showMessage(activity.context.getString(R.string.message_bonus_not_enough_point));
				GameActivity.playSound(6);
			}
		}
		else {
			activity.toast.showMessage(activity.context.getString(R.string.message_bonus_already_unlocked));
			GameActivity.playSound(6);
		}
	}
}
