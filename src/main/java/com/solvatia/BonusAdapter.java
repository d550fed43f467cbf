/*
 * Renders each row of the bonus list from the bonus_row layout, the row's map and the activity's
 * bonusManager. For each position it reads the row map and uses its "key" to look up the Bonus and
 * whether it is active. From that it picks the frame, the toggle state and the score text. An
 * active bonus gets a golden frame and a checked toggle, an inactive one a grey frame and an
 * unchecked toggle, and the row at the activity's selectedPosition is then drawn with a black
 * background.
 */
package com.solvatia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.List;

class BonusAdapter extends SimpleAdapter {
		final BonusListActivity2 activity;
		
		BonusAdapter(BonusListActivity2 activity, Context context, List data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.activity = activity; 
		}
		public View getView(int position, View convertview, ViewGroup parent) {
			// A recycled row is reused as is and only a null convertview is inflated; every branch
			// below resets the frame, toggle and texts, so nothing from the row's earlier position
			// stays.
			if (convertview == null) {
				LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertview = inflater.inflate(R.layout.bonus_row, null);
			}
			
			HashMap row = (HashMap) activity.bonusAdapter.getItem(position);
			// Interface
			LinearLayout layout = (LinearLayout) convertview.findViewById(R.id.linearLayoutBonusRow);
			ToggleButton toggle = (ToggleButton) convertview.findViewById(R.id.ToggleButton01);
			TextView textViewName = (TextView) convertview.findViewById(R.id.TextViewLabelScore);
			TextView textViewLabel = (TextView) convertview.findViewById(R.id.TextView02);
			TextView textViewScore = (TextView) convertview.findViewById(R.id.TextView03);
			
			
			String bonus_key = (String) row.get("key");
			// Bonus are saved as a map
			Bonus bonus = activity.bonusManager.getBonuses().get(bonus_key);

			// Bonus already unlocked.
			if (activity.bonusManager.isBonusActive(bonus_key)) {
			    toggle.setChecked(true);
			    layout.setBackgroundResource(R.drawable.frame_white_golden_drawable);
			    
			    textViewName.setText((String)row.get(activity.bonusManager.getTrophyFieldNames()[1]));
			    textViewLabel.setText((String)row.get(activity.bonusManager.getTrophyFieldNames()[2]));
			    
			    // Field 4 is the cost: 0 or less shows the free message, so 0 prints that text
			    // while 150 prints "150".
			    if (((Integer)row.get(activity.bonusManager.getTrophyFieldNames()[4])).intValue() <=0) {
			        textViewScore.setText(activity.context.getString(R.string.message_bonus_free));
			    } else {
			    	textViewScore.setText(Integer.toString(((Integer)row.get(activity.bonusManager.getTrophyFieldNames()[4])).intValue()));
			    }
			    
			}
			// Bonus not unlocked.
			else {
				layout.setBackgroundResource(R.drawable.frame_grey_drawable);
				toggle.setChecked(false);
				
				textViewName.setText((String)row.get(activity.bonusManager.getTrophyFieldNames()[1]));
				textViewLabel.setText((String)row.get(activity.bonusManager.getTrophyFieldNames()[2]));

				// Free is checked before isNoUnlockRequired, so a bonus that is both shows the
				// free message.
				if (bonus.isFree()) { // Free, so available
					textViewScore.setText(activity.context.getString(R.string.message_bonus_free));
				}
				else if (bonus.isNoUnlockRequired()) {
					textViewScore.setText(activity.context.getString(R.string.message_available_in_full_game));
				}
				else {
					textViewScore.setText(Integer.toString(((Integer)row.get(activity.bonusManager.getTrophyFieldNames()[4])).intValue()));
					// A parent key of boost_0 adds nothing; any other parent appends a space, the
					// message_and text, a space and the parent's name after the cost.
					if (!bonus.getParentBonusKey().equals("boost_0")) {
						textViewScore.setText(textViewScore.getText() + " " + GameActivity.getContext().getString(R.string.message_and) + " " + activity.bonusManager.getBonuses().get(bonus.getParentBonusKey()).getName());
					}
					
				}
			}
			
			// Set last so the selection highlight replaces whichever frame was chosen above.
			if (position == activity.selectedPosition) convertview.findViewById(R.id.linearLayoutBonusRow).setBackgroundResource(R.drawable.button_black);
			
			return convertview;
		}
	}
