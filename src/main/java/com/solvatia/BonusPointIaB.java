package com.solvatia;

import android.content.Intent;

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
		setSelectedIndex(-1);
		setSelectable(false);
		loadItems(R.array.bonuspoint_entry_name, R.array.bonuspoint_entry_value, R.array.bonuspoint_entry_icon, R.array.bonuspoint_entry_lock, R.array.bonuspoint_entry_pack_key);
	}



	@Override
	protected String getLocks() {
		return GameState.getInstance().getLicenseKey();
	}

	//credits the bonus points of a consumed pack
	private void isPurchased(String item){
		
		if(item.equalsIgnoreCase("bonus.bonus_point_pack_1")){
			GameState.getInstance().addBonusPoints(100000);
		}
		if(item.equalsIgnoreCase("bonus.bonus_point_pack_2")){
			GameState.getInstance().addBonusPoints(500000);
		}
		if(item.equalsIgnoreCase("bonus.bonus_point_pack_3")){
			GameState.getInstance().addBonusPoints(1000000);
		}
		if(item.equalsIgnoreCase("bonus.bonus_point_pack_4")){
			GameState.getInstance().addBonusPoints(5000000);
		}
	}

	@Override
	protected void onPurchaseFailed(com.a.a.a.s result, com.a.a.a.u info, String item) {
		log("succeed to consume "+item);
		isPurchased(item);
		finish();
	}

	@Override
	protected void onPurchaseResult(com.a.a.a.s result, com.a.a.a.u info, String item) {
		GameState.getInstance().trackButtonClick(item, (result!=null?result.a():-1));				
	}

	@Override
	protected void onRestoreResult(com.a.a.a.s result, com.a.a.a.u info, String item) {
		log("failed to consume "+item);
	}

	@Override
	protected void onConsumeResult(com.a.a.a.s result, com.a.a.a.u info, String item) {
		log(item+"purchase done... should consume");
		consumePurchase2(info);
		GameState.getInstance().trackPurchase(item);
	}

	@Override
	protected void onInventoryReceived(com.a.a.a.t result) {
		consumePendingPurchases(result);
		if(result.b("level.premium_pack")){
			markPurchased("level.premium_pack");
			GameState.putSettingBoolean("level.premium_pack", true);
		}else{
			markNotPurchased("level.premium_pack");
			GameState.putSettingBoolean("level.premium_pack", false);
		}

	}

	@Override
	protected void onItemSelected(CharSequence id, int amount, int currency,
			String item) {
		log("unlocked item "+id+" :"+Integer.toString(amount)+" @position:"+Integer.toString(currency));
	}

	@Override
	protected void onLockedItemClicked(CharSequence id, int amount,
			int currency, String item) {
		launchPurchase(item);
		log("locked item "+id+" :"+Integer.toString(amount)+" @position:"+Integer.toString(currency));
	}



	@Override
	protected void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		
	}
	
	private void consumePendingPurchases(com.a.a.a.t result) {
		String[] history=getItemKeys();
		
		log("consume pending purchase...");
		for(String item:history){
			if(item.equalsIgnoreCase("level.premium_pack")){
				log("skip local item");
			}else{
				if(result.b(item)){
					com.a.a.a.u info=result.a(item);
					consumePurchase2(info);
				}
			}
		}
		log("consume pending done.");
	}
	
	//the premium pack stays owned, every other pack is consumed
	private void consumePurchase2(com.a.a.a.u info){
		String item=info.b();
		
		if(item.equalsIgnoreCase("level.premium_pack")){
			log("premium pack, no consume");
			GameState.putSettingBoolean("level.premium_pack", true);
			GameState.getInstance().onAdRemoved();
			finish();
		}else{
			consumePurchase(info);
			log("start consume " + item);			
		}
	}
}
