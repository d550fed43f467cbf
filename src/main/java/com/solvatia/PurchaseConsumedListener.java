package com.solvatia;

class PurchaseConsumedListener implements com.a.a.a.n {
	final InventoryLoadedListener parent;
	PurchaseConsumedListener( InventoryLoadedListener parent ) {
		this.parent = parent;
	}
	
	/**
	 * Runs whatever the result: clears the premium flag, rebuilds the shelf and buttons, then
	 * closes dialog 1.
	 */
	@Override
	public void a( com.a.a.a.u purchase, com.a.a.a.s result) 
	{            
		//we put the result of the purchase in the settings
	    GameState.putSettingBoolean("level.premium_pack",false);   
	    GameState.getInstance().rebuildShelf();
	    parent.menu.initMenuButtons();
	    parent.menu.refreshMenuButtons();
	    parent.menu.dismissDialog( 1 );
	}
}
