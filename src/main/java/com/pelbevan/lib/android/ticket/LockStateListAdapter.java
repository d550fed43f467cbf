package com.pelbevan.lib.android.ticket;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelbevan.resources.ViewIds;

/**
 * adapts the locks and values for the locked item list
 * 
 *
 */
public class LockStateListAdapter extends IconListAdapter {

	private boolean[] locks;
	private int[] values;
	private String[] keys;
	
	public LockStateListAdapter(Context ctx, int resId, CharSequence[] items,
			int[] iconIds, int selected, int[] values, boolean[] locks, String[] keys) {
		super(ctx, resId, items, iconIds, selected);
		// Keeps the caller's array itself, so setLocked also changes the activity's locks.
		this.locks = locks;
		this.values = values;
		this.keys = keys;
	}
	
	/**
	 * sets locked/unlocked state of item list item
	 * @param index
	 * @param setTo
	 */
	public void setLocked(int index, boolean setTo) {
		this.locks[index] = setTo;
		this.notifyDataSetChanged();
	}
	
	public boolean isLocked(int index) {
		// An out-of-range index reads as unlocked instead of throwing.
		if (index < 0 || index >= locks.length) {
			return false;
		}
		return locks[index];
	}
	
	public String[] getKeys() {
		return keys;
	}
	
	/**
	 *
	 *	 @param position - the index inside the list adapter
	 *	 @param convertView - the view to convert
	 *	 @param parent - the view containing the convert view
	 *   @return a view to display at the appropriate row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent inflates a fresh row every time, so both branches set the lock view's
		// visibility explicitly.
		convertView = super.getView(position, convertView, parent);
		if (locks[position]) {
			// show this lock icon
			convertView.findViewById(ViewIds.linearLayoutLockState).setVisibility(View.VISIBLE);
		} else {
			// hide this lock icon.
			convertView.findViewById(ViewIds.linearLayoutLockState).setVisibility(View.GONE);
			
			
		}
		return convertView;
	}
}
