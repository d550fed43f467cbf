/*
 * Builds each bonus row by reusing or inflating the bonus_row layout and reading the row's map
 * from the activity's adapter. The map's "key" value selects the bonus in the activity's game
 * data, which sets the toggle, the frame and the note. The label and description come from the map
 * entries named by trophy field names 1 and 2.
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

class BonusRowAdapter extends SimpleAdapter
{
	final TrophyListActivity activity;

	BonusRowAdapter(TrophyListActivity owner, Context context, List data,
			int layoutId, String[] from, int[] to)
	{
		super(context, data, layoutId, from, to);
		this.activity = owner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		// A row is inflated only when no recycled view is given, so every widget below is reset
		// each time to keep a reused row from showing an earlier bonus.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.bonus_row, null);
		}

		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) this.activity.adapter
				.getItem(position);
		LinearLayout layout = (LinearLayout) vi
				.findViewById(R.id.linearLayoutBonusRow);
		ToggleButton cb = (ToggleButton) vi
				.findViewById(R.id.ToggleButton01);
		TextView label = (TextView) vi
				.findViewById(R.id.TextViewLabelScore);
		TextView descriptionText = (TextView) vi.findViewById(R.id.TextView02);
		TextView noteText = (TextView) vi.findViewById(R.id.TextView03);
		noteText.setText("");

		if (this.activity.gameData.isBonusActive((String) map.get("key")))
		{
			cb.setChecked(true);

			layout.setBackgroundResource(R.drawable.frame_white_golden_drawable); // fond très clair
		}
		else
		{
			layout.setBackgroundResource(R.drawable.frame_grey_drawable);
			cb.setChecked(false);
			// If this lookup returns null for the key, the isNoUnlockRequired call below throws.
			Bonus relatedBonus = this.activity.gameData.getBonuses().get(
					(String) map.get("key"));

			if (relatedBonus.isNoUnlockRequired())
			{
				noteText
						.setText(this.activity.context
								.getString(R.string.message_available_in_full_game));
			}
			else
			{
				noteText.setText("");
			}
		}

		label.setText((CharSequence) map.get(this.activity.gameData
				.getTrophyFieldNames()[1]));
		descriptionText.setText((CharSequence) map.get(this.activity.gameData
				.getTrophyFieldNames()[2]));
		return vi;
	}

}
