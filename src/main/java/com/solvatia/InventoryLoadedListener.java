package com.solvatia;

class InventoryLoadedListener  implements com.a.a.a.r {
	final GameMenu2 menu;
	InventoryLoadedListener( GameMenu2 menu ) {
		this.menu = menu;
	}
	@Override
    public void a(com.a.a.a.s result, com.a.a.a.t inventory )
    {
        // If b reports the premium pack, dialog 1 closes later in PurchaseConsumedListener;
        // otherwise it closes now.
        if( inventory.b( "level.premium_pack" )) {
            //we start consuming the item 
            menu.purchaseHelper.a( inventory.a( "level.premium_pack" ), new PurchaseConsumedListener( this ));
        }
        else {
        	menu.dismissDialog( 1 );
        }
    }
}
