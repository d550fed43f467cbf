/*
 * Caches the four child views of an unlocked level row, so the adapter can refill a recycled row
 * without calling findViewById.
 */
package com.solvatia;

import android.widget.ImageView;
import android.widget.TextView;

public class LevelRowHolder {
			public TextView labelText;
			public TextView labelDescription;
			public TextView highScore;
			public ImageView starImage;
			final LevelListActivity activity;
       
    				public LevelRowHolder(LevelListActivity activity) {
    					this.activity = activity;
    				}
}
