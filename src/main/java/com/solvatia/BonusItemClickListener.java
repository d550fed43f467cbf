/*
 * Records the tapped row as the current selection and redraws the activity.
 */
package com.solvatia;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class BonusItemClickListener implements AdapterView.OnItemClickListener  {
	final BonusListActivity2 activity;
	
	BonusItemClickListener(BonusListActivity2 activity) {
		this.activity = activity; 
	}

	public void onItemClick(AdapterView av, View view, int position, long id) {
		// BonusAdapter compares this position to draw the highlight, and BonusClickListener reads
		// selectedItem when the unlock button is pressed.
		activity.selectedPosition = position;
		activity.selectedItem = (HashMap) activity.bonusAdapter.getItem(position);
		
		activity.refreshViews();
	}
}
