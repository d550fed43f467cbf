package com.pelbevan.lib.android.ticket;

import android.app.ListActivity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pelbevan.resources.LayoutIds;
import com.pelbevan.resources.ViewIds;

/*
An activity that enumerates selectable items, with the option of showing an image
thumbnail and/or locked status for each item. Locked items remain on screen, but clicking
one is reported through onLockedItemClicked instead of selecting it. Upon exiting, the
subclass gets notified of the item that has been selected by the user.
*/
public abstract class LockedItemListActivity extends ListActivity {
	/**
	 * names, values, locks, keys and icons are parallel arrays indexed by list position and must
	 * all have the same length.
	 */
	private CharSequence[] names; // for listener and selection index 
	private int[] values;
	private boolean[] locks;
	private String[]  keys; // key into app preferenced store 
	// add image/icon resource to list (keeping synced) to show
	// a thumbnail to the users. 
	private CharSequence[] icons;
	private int selectedValue = 0;
	private int[] iconIds = null;
	private boolean selectable = false;
	/**
	 * Created in onCreate. Methods that use it must not be called before then.
	 */
	LockStateListAdapter  adapter; 
	private Context context;
	
	
	private boolean[] getLocks() {
		return locks;
	}

	public void showLoading() {
		this.findViewById(ViewIds.frameLayoutLoading).setVisibility(View.VISIBLE);
	}
	
	public void setSelectedValue(int value) {
		selectedValue = value;
	}
	
	/** load the items from the given array resources. 
	 */
	public void loadItems(int namesId, 
			              int valuesId,
			              int iconsId, 
			              int locksId,
			              int keysId) {
		 
		// Must be called from setupViews, because onCreate reads icons and builds the adapter
		// right after setupViews returns.
		Resources res = this.getResources();
		this.setNames(res.getStringArray(namesId));
		this.setValues(res.getIntArray(valuesId));
		this.setIcons(res.getStringArray(iconsId));
		this.setKeys(res.getStringArray(keysId));
		TypedArray resArr = res.obtainTypedArray(locksId);
		int len = resArr.length();
		boolean[] locks = new boolean[len];
		for (int i = 0; i < len; i++) {
			// An entry that is not defined counts as locked.
			locks[i] = resArr.getBoolean(i, true);
		}
		this.setLocks(locks);
		// Recycled after the last read. The TypedArray must not be used after this.
		resArr.recycle();
	}
	
	/**
	 * 
	 * @param name - selected name when things finish, "no selection" if nothing is selected.
	 * @param value - value of the selected item, -1 if nothing is selected.
	 * @param position - the position of the selected item. 
	 */
	protected abstract void onSelectionOnExit(CharSequence name, int value, int position, String key);
	
	/**
	 * @param name - name locked item 
	 * @param value - value of locked item 
	 * @param position - index of locked item
	 */
	protected abstract void onLockedItemClicked(CharSequence name, int value, int position, String key);
	
	
	/**
	 * Keys may repeat, so every row with this key changes. An unknown key changes nothing. The
	 * adapter holds this same locks array, so both see the new state.
	 */
	protected void setLockForKey(String key, boolean setTo) {
		int[] indices = this.findPositions(key);
		if(indices != null) {
			for (int i = 0; i < indices.length;i++) {
				this.adapter.setLocked(indices[i], setTo);
			}
			this.adapter.notifyDataSetChanged();
		}
	}
	
	protected boolean isLocked(int index) {
		
	    return this.adapter.isLocked(index);
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	protected abstract void onItemSelected(CharSequence name, int value, int position, String key);
	
	public void setValues(int[] values) {
		this.values = values;
	}

	public void setNames(CharSequence[] names) {
		this.names = names;
	}
	public void setKeys(String[] keysIn) {
		this.keys = keysIn;
	}
	public void setLocks(boolean[] locks) {
		this.locks = locks;
	}
	
	/**
	 * Two passes: the first counts matches to size the array exactly, the second fills it. Returns
	 * null rather than an empty array when nothing matches. A null key matches only null entries.
	 */
	public int[] findPositions(String key) {
		int numMatches = 0;
		for (int i = 0; i < this.keys.length; i++) {
			if(TextUtils.equals(key, keys[i])) {
				numMatches++;
			}
		}
		if(numMatches == 0) 
			return null;
		
		int[] indices = new int[numMatches];
		numMatches = 0;
		for (int i = 0; i < this.keys.length; i++) {
			if(TextUtils.equals(key, keys[i])) {
				indices[numMatches++] = i;
			}
		}
	    return indices;
	}
	
	/**
	 * Returns the first position holding val, or -1 if no position does.
	 */
	public int indexOfValue(int val) {
		int len = values.length;
		for (int x = 0; x < len; x++) {
			if (val == values[x]) {
				return x;
			}
		}
		return -1;
	}
	
	public void hideLoading() {
		findViewById(ViewIds.frameLayoutLoading).setVisibility(View.GONE);
	}
	
	public void logMessage(String msg) {
		Log.d(getLocalClassName(), msg);
	}
	public void setIcons(CharSequence[] icons) {
		this.icons = icons;
	}
	public int[] getValues() {
		 return this.values;
	 }
	public CharSequence[] getNames() {
		 return this.names;
	 }
	public String[] getKeys() {
		 return this.keys;
	 }
	 public long getSelectedItemId() {
		 return super.getSelectedItemId();
	 }
	public int getSelectedItemPosition() {
		return adapter.getSelected();
	}
	
	protected abstract void setupViews();
	
      @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        setContentView(LayoutIds.lockeditemlistmain);
       
        
        // Runs after setContentView so it can find views, and before icons is read below, so it
        // must load the arrays.
        this.setupViews();
        
      // A loading overlay over the whole content area. It is hidden at the end of onCreate, and
      // showLoading brings it back.
      addContentView(this.getLayoutInflater().
    		  inflate(LayoutIds.loading_layout, null),
    		  new FrameLayout.LayoutParams(
    				  FrameLayout.LayoutParams.MATCH_PARENT,
    				  FrameLayout.LayoutParams.MATCH_PARENT)
    				  );


      this.iconIds = new int[icons.length];
      for (int i = 0; i < icons.length; i++) {
    	  String dirName[] = icons[i].toString().split("/");
    	  // parses for /url/foo/parent.jpg and finds the final component after slash
    	  String fileNameNoExt = dirName[dirName.length - 1].substring(0,dirName[dirName.length - 1].lastIndexOf('.'));
    	  // getIdentifier returns 0 when no drawable has that name. Each icon's last path part
    	  // needs a dot, or substring throws.
    	  iconIds[i] = context.getResources().getIdentifier(fileNameNoExt, "drawable", context.getPackageName());
      }

	  // selectedValue is looked up as a value, not as a position. With values {5, 10} and
	  // selectedValue 10, row 1 starts checked. No match gives -1, and no row is checked.
	  adapter = new LockStateListAdapter(context, 
			  LayoutIds.icon_pref_item, 
			  this.getNames(),
			  this.iconIds, 
			  this.indexOfValue(this.selectedValue), 
			  this.getValues(),
			  this.getLocks(), 
			  this.getKeys());

      setListAdapter(adapter);
      hideLoading();
     
    }

      
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Uses id for the log and the lock check but position for the callbacks. ArrayAdapter
    	// returns the position as the id, so the two agree.
    	logMessage("id:" + Long.toString(id) + 
    			" Name:" + names[(int)id].toString() + 
    			"  Value:" + Integer.toString(values[(int)id]) +
    			"  lock:" + Boolean.toString(locks[(int)id]));
    	// A locked row returns before setSelection, so the current selection stays as it was.
    	if(this.isLocked((int)id)) {
    		onLockedItemClicked(
    				this.getNames()[position], 
    				this.getValues()[position], 
    				position,
    				this.getKeys()[position]
    				);
    		return;
    	}
    	setSelection(position);
    	logMessage(Integer.toString(getSelectedItemPosition()));
        	onItemSelected(
        		this.getNames()[position], 
        		this.getValues()[position], 
        		position,
        		this.getKeys()[position]
        		);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	if(!this.isFinishing()) {
    		

    	} else {
    		// Reports only when finishing, not on every pause. A position of -1 or out of range
    		// reports "no selection" with value -1.
    		int selPos = this.getSelectedItemPosition();
    		if(selPos >= 0 && 
    				selPos < this.getNames().length) {
    	    	onSelectionOnExit(this.getNames()[selPos], this.getValues()[selPos], selPos, this.getKeys()[selPos]);
    		} else {
    			onSelectionOnExit("no selection", -1, selPos, "no selection");
    		}
      }
    }
    
    /**
     * The selection lives in the adapter, not the ListView, and getSelectedItemPosition reads it
     * back from there.
     */
    @Override
    public void setSelection(int position) {
    	this.adapter.setSelected(position); 
    	
    }
}
