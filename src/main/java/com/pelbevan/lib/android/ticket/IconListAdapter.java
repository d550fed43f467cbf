/*
 * Shows each string item in a row with an icon from a parallel resource-id array, and checks the
 * row at the selected position.
 */
package com.pelbevan.lib.android.ticket;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.pelbevan.resources.LayoutIds;
import com.pelbevan.resources.ViewIds;

/**
 * Converts array of strings to the list presented on screen.
 * the pref_item layout has the appropriate elements that this
 * code is assuming. 
 */
public class IconListAdapter extends ArrayAdapter {
	/**
	 * A position outside the items, such as -1, leaves every row unchecked.
	 */
	private int selected = 0;
	/**
	 * Must hold at least as many entries as there are items, because getView indexes it by
	 * position.
	 */
	private int[] iconResIds = null;
	
	public IconListAdapter(Context ctx, int resId, CharSequence[] items, 
			int[] ids, int selected) {
		super(ctx, resId, items);
		this.selected = selected;
		this.iconResIds = ids;
	}
	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
		// Redraws the rows so the check moves to the new position.
		notifyDataSetChanged();
	}

	public View getView(int pos, View v, ViewGroup vg) {
			// A fresh row is inflated on every call and the passed view is ignored, so no check
			// state carries over between rows. The context must be an Activity.
			v = ((Activity)getContext()).getLayoutInflater().inflate(
					LayoutIds.icon_pref_item, vg, false);
		ImageView im = (ImageView)v.findViewById(ViewIds.imageViewIcon);
		im.setImageResource(iconResIds[pos]);
		
		CheckedTextView tx = (CheckedTextView)v.findViewById(ViewIds.checkedTextView);
		tx.setText((CharSequence) getItem(pos));
		if (pos == selected) {
			tx.setChecked(true);
		}
		return v;
	}
}
