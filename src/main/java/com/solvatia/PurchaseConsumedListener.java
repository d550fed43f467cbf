/*
 * Consume callback for the premium pack. Whatever the BillingResult, it stores level.premium_pack
 * as false, rebuilds the shelf through GameActivity, then rebuilds and refreshes the menu buttons
 * and dismisses dialog 1.
 */
package com.solvatia;

class PurchaseConsumedListener implements com.inapp.billing.util.OnConsumeFinishedListener {
	final InventoryLoadedListener parent;
	PurchaseConsumedListener( InventoryLoadedListener parent ) {
		this.parent = parent;
	}
	
	@Override
	public void onConsumeFinished( com.inapp.billing.util.Purchase purchase, com.inapp.billing.util.BillingResult result) 
	{            
		//we put the result of the purchase in the settings
	    GameActivity.putSettingBoolean("level.premium_pack",false);   
	    GameActivity.getInstance().rebuildShelf();
	    parent.menu.initMenuButtons();
	    parent.menu.refreshMenuButtons();
	    parent.menu.dismissDialog( 1 );
	}
}
