/*
 * Inventory-query callback. If the inventory holds the level.premium_pack purchase, it starts an
 * asynchronous consume, and PurchaseConsumedListener later dismisses dialog 1. Otherwise it
 * dismisses dialog 1 directly; the BillingResult is not checked.
 */
package com.solvatia;

class InventoryLoadedListener  implements com.inapp.billing.util.QueryInventoryFinishedListener {
	final GameMenu2 menu;
	InventoryLoadedListener( GameMenu2 menu ) {
		this.menu = menu;
	}
	@Override
    public void onQueryInventoryFinished(com.inapp.billing.util.BillingResult result, com.inapp.billing.util.Inventory inventory )
    {
        if( inventory.hasPurchase( "level.premium_pack" )) {
            //we start consuming the item 
            menu.purchaseHelper.consumeAsync( inventory.getPurchase( "level.premium_pack" ), new PurchaseConsumedListener( this ));
        }
        else {
        	menu.dismissDialog( 1 );
        }
    }
}
