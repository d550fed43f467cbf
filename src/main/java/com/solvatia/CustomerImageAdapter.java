/*
 * Supplies customer images to a list or grid view from a list of HashMap items. getCount and
 * getItem read the list directly, getItemId reads each item's "id" entry, and getView inflates
 * customer_row when no view is recycled and shows the item's "image" drawable.
 */
package com.solvatia;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

class CustomerImageAdapter extends BaseAdapter {
	final BonusListActivity2 activity;
	
	/**
	 * Kept by reference, not copied, so later changes to the caller's list show up on the next
	 * getCount and getView.
	 */
	private final ArrayList items;
		
	CustomerImageAdapter(BonusListActivity2 activity, ArrayList list) {
		this.activity = activity;
		items = list;
	}
	
	public int getCount() {
		return items.size();
	}
	public Object getItem(int index) {
		return items.get(index);
	}
	public long getItemId(int index) {
		HashMap item = (HashMap) items.get(index);
		// The "id" entry must hold a Long, or the cast throws.
		return ((Long)item.get("id")).longValue();
	}
	public View getView(int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertview = inflater.inflate(R.layout.customer_row, null);
			final ImageView imageView = (ImageView) convertview.findViewById(R.id.imageViewCustomer);
			// Both branches set the image, so a recycled view never keeps the previous item's
			// picture.
			imageView.setImageDrawable((LayerDrawable) ((HashMap) items.get(position)).get("image"));
		}
		else {
			final ImageView imageView = (ImageView) convertview.findViewById(R.id.imageViewCustomer);
			imageView.setImageDrawable((LayerDrawable) ((HashMap) items.get(position)).get("image"));
		}
		return convertview;
	}
}
