/*
 * A landscape, full-screen screen that lists bonuses from GameData and shows details for the
 * selected one, with an unlock button. onCreate wires the views and adapters, and refreshViews
 * redraws the list, details and button from selectedItem. It runs in both onStart and onResume, so
 * the screen reflects the latest GameData. For shelf bonuses, the selected row's "Rating" value
 * indexes the shelf list and picks the customers shown as framed icons in a grid. Pausing saves
 * state, and stopping reopens GameMenu2 when the game menu is no longer alive.
 */
package com.solvatia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BonusListActivity2 extends Activity {

	GameData bonusManager;
	Context context;
	private TextView bonusPointText;
	private TextView bonusNameText;
	private TextView bonusDescriptionText;
	private TextView stockMaxText;
	private TextView itemPriceText;
	private LinearLayout customerListLayout;
	private LinearLayout shelfInfoLayout;
	private Button unlockButton;
	SimpleAdapter bonusAdapter;
	HashMap selectedItem;
	private ListView bonusListView;
	private SoundEngine soundEngine;
	ArrayList bonusList;
	long selectedPosition = 0;
	MessageToast toast;
	ProgressDialog progressDialog;
	
	private BaseAdapter createCustomerAdapter(ArrayList customerList){
		return new CustomerImageAdapter(this, customerList);
	}

	final void refreshViews() {
		bonusListView.invalidateViews();
		updateDetails();
		updateUnlockButton();
	}	
	
	/**
	 * Every pass first hides the shelf image and parameter panel and re-shows the price views, so
	 * a previous selection's layout never carries over; the branches below then show only what the
	 * current bonus needs.
	 */
	private void updateDetails() {
		ImageView shelfImage = (ImageView) findViewById(R.id.imageViewShelf);
		LinearLayout detailLayout = (LinearLayout) findViewById(R.id.linearLayoutBonusDetail);
		LinearLayout shelfParamLayout = (LinearLayout) findViewById(R.id.linearLayoutShelfParam);
		shelfImage.setVisibility(View.GONE);
		shelfParamLayout.setVisibility(View.GONE);
		shelfParamLayout.findViewById(R.id.imageViewItemPrice).setVisibility(View.VISIBLE);
		shelfParamLayout.findViewById(R.id.textViewItemPrice).setVisibility(View.VISIBLE);
		// Grouping follows the default locale, e.g. 1234567 becomes "1,234,567" in English.
		bonusPointText.setText(String.format("%,d", bonusManager.getBonusPoint()));
		if (selectedItem != null)
			bonusManager.isBonusAvailable((String) selectedItem.get("key"));
		if (selectedItem != null)
			bonusManager.isBonusActive((String) selectedItem.get("key"));
		if (selectedItem != null) {

				
			Bonus bonus = bonusManager.getBonuses().get(selectedItem.get("key"));


			// For flag 1 the row's "Rating" string is parsed as an index into ShelfLoader's
			// shelves, so it must be an integer within that list.
			if (bonus.hasFlag(1)) {
				Integer position = Integer.parseInt((String) selectedItem.get("Rating"));
				shelfInfoLayout.setVisibility(View.VISIBLE);
				// Shelves with flag 0x000040 show stock and price; shelves with any of the other
				// listed flags show the panel but hide the price views.
				if(ShelfLoader.getInstance().getShelves().get(position).hasFlag2(0x000040)){
					shelfParamLayout.setVisibility(View.VISIBLE);
				}else if(ShelfLoader.getInstance().getShelves().get(position).hasFlag2(0x100000)||
						ShelfLoader.getInstance().getShelves().get(position).hasFlag2(0x200000)||
						ShelfLoader.getInstance().getShelves().get(position).hasFlag2(0x040000)||
						ShelfLoader.getInstance().getShelves().get(position).hasFlag2(0x02000000)||
						ShelfLoader.getInstance().getShelves().get(position).hasFlag2(0x400000)||
						ShelfLoader.getInstance().getShelves().get(position).hasFlag2(0x4000000)){
					shelfParamLayout.setVisibility(View.VISIBLE);
					shelfParamLayout.findViewById(R.id.imageViewItemPrice).setVisibility(View.GONE);
					shelfParamLayout.findViewById(R.id.textViewItemPrice).setVisibility(View.GONE);
				
				}

				bonusNameText.setText((CharSequence) selectedItem.get(bonusManager.getTrophyFieldNames()[1]));
				bonusDescriptionText.setText((CharSequence) selectedItem.get(bonusManager.getTrophyFieldNames()[2]));

				if (position != null) {
					ShelfItem selectedShelf = ShelfLoader.getInstance().getShelves().get(position);
					shelfImage.setVisibility(View.VISIBLE);
					shelfImage.setImageDrawable(buildFrameIcon(Integer.parseInt((String) selectedItem.get("Rating")),
							R.drawable.frame_white_golden_drawable));
					if(selectedShelf.hasFlag2(0x000040)){
					stockMaxText.setText(Integer.toString(selectedShelf.getMaxStock()));
					itemPriceText.setText(bonusManager.getCurrency() + String.format("%,d", selectedShelf.unitPrice));
					}else if(selectedShelf.hasFlag2(0x100000)||selectedShelf.hasFlag2(0x040000)||
							selectedShelf.hasFlag2(0x200000)||selectedShelf.hasFlag2(0x02000000)||
									selectedShelf.hasFlag2(0x4000000)||selectedShelf.hasFlag2(0x400000)){
						// These shelves show getStockCapacity instead of getMaxStock.
						stockMaxText.setText(Integer.toString(selectedShelf.getStockCapacity()));
					}

					updateCustomerGrid();
				}

			}else if (bonus.hasFlag(0x10)){
				shelfImage.setVisibility(View.GONE);
				shelfParamLayout.setVisibility(View.GONE);
				bonusNameText.setText((CharSequence) selectedItem.get(bonusManager.getTrophyFieldNames()[1]));
				bonusDescriptionText.setText((CharSequence) selectedItem.get(bonusManager.getTrophyFieldNames()[2]));
				shelfInfoLayout.setVisibility(View.INVISIBLE);

			}			
		} else {
			shelfImage.setVisibility(View.GONE);
			shelfParamLayout.setVisibility(View.GONE);
			bonusNameText.setText("");
			bonusDescriptionText.setText("");
			shelfInfoLayout.setVisibility(View.INVISIBLE);

		}
		
		// The visibility changes above alter sizes, so the detail panel is asked to lay out again.
		detailLayout.requestLayout();
	}

	private void updateUnlockButton() {
		if (selectedItem != null) {
			// Shown only when the bonus is available and not yet active; with no selection it
			// stays invisible.
			if (!bonusManager.isBonusActive((String) selectedItem.get("key")) && bonusManager.isBonusAvailable((String) selectedItem.get("key")))
				unlockButton.setVisibility(View.VISIBLE);
			else
				unlockButton.setVisibility(View.INVISIBLE);
		} else {
			unlockButton.setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	private void updateCustomerGrid(){

		GridView customerGrid=(GridView)findViewById(R.id.gridViewCustomer);
		customerGrid.setBackgroundResource(R.drawable.rounded_window_black);
		ArrayList customerList=buildCustomerList();
		customerGrid.setAdapter(createCustomerAdapter(customerList));
	}
	
	/**
	 * Stacks the frame sprite beneath the customer image at the given index, since LayerDrawable
	 * draws the first array entry at the bottom.
	 */
	private LayerDrawable buildLayeredIcon(int index, int sprite){
		Drawable secondary_drawable = (Drawable) SpriteDrawableCache.getInstance().getCustomerDrawables().get(index);
		Drawable primary_drawable = context.getResources().getDrawable(sprite);
		return new LayerDrawable( new Drawable[] { primary_drawable, secondary_drawable } );
	}

	private ArrayList buildCustomerList() {
		ArrayList list=new ArrayList();
		// The selected row's "Rating" index picks the game units; each one is cast to Customer.
		ArrayList gameUnits=GameActivity.getInstance().getUnitsMatching(Integer.parseInt((String) selectedItem.get("Rating")));
		HashMap index_map=CustomerLoader.getInstance().getIndexMap();
		long i=0;
		for(Iterator it=gameUnits.iterator();it.hasNext();){
			Customer someone=(Customer)it.next();
			// Customers with type 5 are left out, and ids count only added entries, so they run 0,
			// 1, 2 without gaps.
			if(!someone.hasType(5)){
				// Each included customer's name must be in the index map, or unboxing the missing
				// value throws.
				int offset=((Integer)index_map.get(someone.getName())).intValue();
				HashMap imageMap=new HashMap();
				imageMap.put("image", buildLayeredIcon(offset, R.drawable.frame_white_golden_drawable));
				imageMap.put("id", i++);
				list.add(imageMap);
			}
		}
		return list;
	}
	
	/**
	 * Same stacking as buildLayeredIcon: the frame sprite is the bottom layer and the shelf image
	 * at index is drawn over it.
	 */
	private LayerDrawable buildFrameIcon(int index, int sprite) {
		Drawable primary_drawable = (Drawable) SpriteDrawableCache.getInstance().getShelfDrawables().get(index);
		Drawable secondary_drawable = context.getResources().getDrawable(sprite);
		return new LayerDrawable( new Drawable[] { secondary_drawable, primary_drawable } );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// When checkAndOpenMenu returns true, onCreate returns before any view or GameData is set
		// up.
		if (GameActivity.checkAndOpenMenu(this)){
			return;
		}

		// Window features must be requested before setContentView, so this precedes it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		context = GameActivity.getContext();
		this.soundEngine = SoundEngine.getInstance();
		
		// Without an existing GameData the screen closes instead of creating one.
		if(GameData.hasInstance()){
			bonusManager = GameData.getInstance(context);
		}else{
			finish();
			return;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setMessage("Loading...");
	    progressDialog.setCancelable(false);
	    progressDialog.setOwnerActivity(this);
		toast=MessageToast.getInstance(context);

		setContentView(R.layout.bonus_list);
		
		bonusListView = (ListView) this.findViewById(R.id.listView1);
		bonusPointText = (TextView) findViewById(R.id.textViewBonusPoint);
		// Unformatted here; refreshViews in onStart rewrites it with grouping.
		bonusPointText.setText(Integer.toString(bonusManager.getBonusPoint()));
		bonusNameText = (TextView) findViewById(R.id.textViewBonusName);
		bonusDescriptionText = (TextView) findViewById(R.id.textViewBonusDescription);
		unlockButton = (Button) findViewById(R.id.buttonUnlockBonus);
		customerListLayout = (LinearLayout) findViewById(R.id.linearLayoutCustomerList);
		shelfInfoLayout = (LinearLayout) findViewById(R.id.linearLayoutShelfInfo);
		stockMaxText = (TextView) findViewById(R.id.textViewStockMax);
		itemPriceText = (TextView) findViewById(R.id.textViewItemPrice);
		unlockButton.setOnClickListener(new BonusClickListener(this));

		bonusList = bonusManager.getBonusList(17);
		bonusAdapter = new BonusAdapter(BonusListActivity2.this, this, bonusList, R.layout.bonus_row, bonusManager
				.getTrophyFieldNames(), new int[] { R.id.ToggleButton01, R.id.TextViewLabelScore, R.id.TextView02 });
		bonusListView.setAdapter(bonusAdapter);
		bonusListView.setOnItemClickListener(new BonusItemClickListener(this));
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		if(soundEngine != null){
			soundEngine.pauseAll();
		}
		// Saving on every pause stores changes made here each time the screen leaves the
		// foreground.
		bonusManager.saveState(null, null);
	}



	@Override
	protected void onResume() {
		super.onResume();
		refreshViews();
		if(soundEngine != null){
			soundEngine.resumeAll();
		}
	}

	@Override
	public void onBackPressed(){
		// Replaces the default back behaviour, which would just finish the activity, with
		// ReturnToMenuTask.
		runOnUiThread(new ReturnToMenuTask(this));
	}
	
    @Override
	protected void onStart(){
    	super.onStart();
    	refreshViews();
    	// refreshViews runs before this check, so it still needs bonusManager even when the screen
    	// then finishes.
    	if(!bonusManager.isGameMenuAlive()) finish();
    	AnalyticsTracker.getInstance().onActivityStart(this);
    }
    
    @Override
	protected void onStop(){
    	super.onStop();
    	// If the menu is gone, GameMenu2 is started; any failure to start it is swallowed so the
    	// analytics stop call below still runs.
    	if(!bonusManager.isGameMenuAlive()){
    		Intent intent = new Intent(this,GameMenu2.class);
    		try {
		    		startActivity(intent);
    		}
	    	catch (Exception e1) {
			}
    	}
    	AnalyticsTracker.getInstance().onActivityStop(this);
    }
}
