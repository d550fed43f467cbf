/*
 * A billing screen that lists bonus point packs from resource arrays and credits points for them,
 * built on IabActivity callbacks. Clicking a locked item launches a purchase. When the inventory
 * arrives, owned packs are consumed and the premium pack's owned state is mirrored into the
 * settings. The premium pack is never consumed, while other packs go through consumePurchase.
 */
package com.solvatia;

import android.content.Intent;

import com.inapp.billing.util.BillingResult;
import com.inapp.billing.util.Inventory;
import com.inapp.billing.util.Purchase;

public class BonusPointIaB extends IabActivity {

	private static String selectionKey = "SP_KEY_SELECTION";
	
	@Override
	protected String getPreferenceKey() {
		return selectionKey;
	}
	

	@Override
	protected void onStart(){
		super.onStart();
    	AnalyticsTracker.getInstance().onActivityStart(this);
	}
	
    @Override
	protected void onStop(){
    	super.onStop();
    	AnalyticsTracker.getInstance().onActivityStop(this);	
    }

	
	@Override
	protected void setupViews() {
		super.setupViews();
		// Starts with no selection (-1) and selection disabled before the items load.
		setSelectedValue(-1);
		setSelectable(false);
		loadItems(R.array.bonuspoint_entry_name, R.array.bonuspoint_entry_value, R.array.bonuspoint_entry_icon, R.array.bonuspoint_entry_lock, R.array.bonuspoint_entry_pack_key);
	}



	@Override
	protected String getLocks() {
		return GameActivity.getInstance().getLicenseKey();
	}

	//credits the bonus points of a consumed pack
	private void isPurchased(String item){
		
		// Matching ignores case and an unknown id credits nothing; for example
		// "BONUS.BONUS_POINT_PACK_2" adds 500000.
		if(item.equalsIgnoreCase("bonus.bonus_point_pack_1")){
			GameActivity.getInstance().addBonusPoints(100000);
		}
		if(item.equalsIgnoreCase("bonus.bonus_point_pack_2")){
			GameActivity.getInstance().addBonusPoints(500000);
		}
		if(item.equalsIgnoreCase("bonus.bonus_point_pack_3")){
			GameActivity.getInstance().addBonusPoints(1000000);
		}
		if(item.equalsIgnoreCase("bonus.bonus_point_pack_4")){
			GameActivity.getInstance().addBonusPoints(5000000);
		}
	}

	@Override
	protected void onPurchaseFailed(BillingResult result, Purchase info, String item) {
		// This callback credits the pack's points through isPurchased and then closes the screen.
		logMessage("succeed to consume "+item);
		isPurchased(item);
		finish();
	}

	@Override
	protected void onPurchaseResult(BillingResult result, Purchase info, String item) {
		// A null result is tracked with response -1.
		GameActivity.getInstance().trackButtonClick(item, (result!=null?result.getResponse():-1));				
	}

	@Override
	protected void onRestoreResult(BillingResult result, Purchase info, String item) {
		logMessage("failed to consume "+item);
	}

	@Override
	protected void onConsumeResult(BillingResult result, Purchase info, String item) {
		logMessage(item+"purchase done... should consume");
		// The premium pack is kept owned; any other id is sent for consumption.
		consumePurchase2(info);
		GameActivity.getInstance().trackPurchase(item);
	}

	@Override
	protected void onInventoryReceived(Inventory result) {
		// Pending packs are consumed first, then the premium setting is set or cleared, so it
		// follows what the inventory reports either way.
		consumePendingPurchases(result);
		if(result.hasPurchase("level.premium_pack")){
			markPurchased("level.premium_pack");
			GameActivity.putSettingBoolean("level.premium_pack", true);
		}else{
			markNotPurchased("level.premium_pack");
			GameActivity.putSettingBoolean("level.premium_pack", false);
		}

	}

	@Override
	protected void onItemSelected(CharSequence id, int amount, int currency,
			String item) {
		logMessage("unlocked item "+id+" :"+Integer.toString(amount)+" @position:"+Integer.toString(currency));
	}

	@Override
	protected void onLockedItemClicked(CharSequence id, int amount,
			int currency, String item) {
		launchPurchase(item);
		logMessage("locked item "+id+" :"+Integer.toString(amount)+" @position:"+Integer.toString(currency));
	}



	@Override
	protected void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		
	}
	
	private void consumePendingPurchases(Inventory result) {
		String[] history=getKeys();
		
		logMessage("consume pending purchase...");
		for(String item:history){
			// The premium pack is skipped; only packs the inventory still holds are consumed.
			if(item.equalsIgnoreCase("level.premium_pack")){
				logMessage("skip local item");
			}else{
				if(result.hasPurchase(item)){
					Purchase info=result.getPurchase(item);
					consumePurchase2(info);
				}
			}
		}
		logMessage("consume pending done.");
	}
	
	//the premium pack stays owned, every other pack is consumed
	private void consumePurchase2(Purchase info){
		String item=info.getSku();
		
		if(item.equalsIgnoreCase("level.premium_pack")){
			logMessage("premium pack, no consume");
			// Records ownership and calls onAdRemoved, then closes the screen; no consume call is
			// made for this pack.
			GameActivity.putSettingBoolean("level.premium_pack", true);
			GameActivity.getInstance().onAdRemoved();
			finish();
		}else{
			consumePurchase(info);
			logMessage("start consume " + item);			
		}
	}
}
