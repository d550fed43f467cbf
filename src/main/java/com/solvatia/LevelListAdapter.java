/*
 * Builds the view for each level row. Unlocked rows reuse a recycled view when it carries a
 * LevelRowHolder tag, then fill in the high score, star level, title and a description that
 * depends on the level's bonus. Locked rows always inflate one of two locked layouts, without a
 * holder, chosen by whether the bonus needs an unlock. Row values are read through
 * getTrophyFieldNames(): index 0 is the unlock flag, 1 the title, 2 the description, 3 the star
 * level and 4 the high score.
 */
package com.solvatia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

class LevelListAdapter extends SimpleAdapter {
	final LevelListActivity activity;
       
    				LevelListAdapter(LevelListActivity activity, Context context, List data, int resource, String[] from, int[] to) {
    					super(context, data, resource, from, to);
    					this.activity = activity;
    				}
    				
    				@Override
    				public View getView(int position, View convertView, ViewGroup parent) {
    					// view starts as the recycled view and is replaced each time a fresh
    					// layout is inflated.
    					View view = convertView;
    					LevelRowHolder holder = null;
    					HashMap<String, Object> row = (HashMap<String, Object>) activity.adapter.getItem(position);
    					// unlock status of the row
    					boolean unlocked = (Boolean)row.get(activity.gameData.getTrophyFieldNames()[0]);
    					if (unlocked) {
    						TextView labelText = null;
    						TextView labelDescription = null;
    						TextView highScoreText = null;
    						ImageView rateImage = null; 
        					// Inflating with a null parent ignores the layout parameters of the
        					// layout's root element.
        					if (convertView == null) {
   								LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    					        view = inflater.inflate(R.layout.level_row, null);
        						holder = new LevelRowHolder(activity);
        						holder.labelText = (TextView)view.findViewById(R.id.TextViewLabelScore);
        						holder.labelDescription = (TextView)view.findViewById(R.id.TextView02);
        						holder.highScore = (TextView)view.findViewById(R.id.textViewHighScore);
        						holder.starImage = (ImageView)view.findViewById(R.id.starRateImageView);
        						labelText = holder.labelText;
        						labelDescription = holder.labelDescription;
        						highScoreText = holder.highScore;
        						rateImage = holder.starImage;
        						view.setTag(holder);
        					} else {
   								// Locked rows are returned without a tag, so a recycled view can
   								// lack a holder; in that case a fresh unlocked layout is inflated
   								// instead of reusing it.
   								holder = (LevelRowHolder)convertView.getTag();
   								if (holder != null) {
   									labelText = holder.labelText;
   									labelDescription = holder.labelDescription;
   									highScoreText = holder.highScore;
   									rateImage = holder.starImage;
   								} else {
   		   					        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   		    					    view = inflater.inflate(R.layout.level_row, null);
   		   							holder = new LevelRowHolder(activity);
   		    						holder.labelText = (TextView)view.findViewById(R.id.TextViewLabelScore);
   		    						holder.labelDescription = (TextView)view.findViewById(R.id.TextView02);
   		    						holder.highScore = (TextView)view.findViewById(R.id.textViewHighScore);
   		    						holder.starImage = (ImageView)view.findViewById(R.id.starRateImageView);
   		    						labelText = holder.labelText;
   		    						labelDescription = holder.labelDescription;
   		    						highScoreText = holder.highScore;
   		    						rateImage = holder.starImage;
   		    						view.setTag(holder);
   								}
        					}
        					// "%,d" groups digits with the default locale's separator, e.g. 12345
        					// becomes "12,345" in an English locale.
        					highScoreText.setText(String.format("%,d", (Integer)row.get(activity.gameData.getTrophyFieldNames()[4])));
        					// The row's integer is used as the drawable level of the star image,
        					// which selects the star rating shown.
        					rateImage.getDrawable().setLevel((Integer)row.get(activity.gameData.getTrophyFieldNames()[3]));
        					labelText.setText((String)row.get(activity.gameData.getTrophyFieldNames()[1]));
        					// The row flag picks the layout, while the bonus state decides whether
        					// the real description or the locked text is shown.
        					boolean levelUnlocked = activity.gameData.isBonusActive((String)row.get("key"));
        					if (levelUnlocked)
        						labelDescription.setText((CharSequence)row.get(activity.gameData.getTrophyFieldNames()[2]));
        					else
        						labelDescription.setText(activity.context.getString(R.string.message_level_description_locked));
        				} else {
        					// Locked rows ignore convertView and inflate a new view on every call.
        					Bonus bonus = activity.gameData.getBonuses().get(row.get("key"));
        					if (bonus.isNoUnlockRequired()) {
        						LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							    view = inflater.inflate(R.layout.level_row_locked_release, null);
        					} else {
        						LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        					    view = inflater.inflate(R.layout.level_row_locked, null);
        					}
        				}
        				return view;
    				}  
}
