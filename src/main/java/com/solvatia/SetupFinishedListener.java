/*
 * Billing-setup callback for LoadDataTask. On failure it posts dialog 8 to the menu handler and
 * tracks the message. In every case it sets the task's ready flag, releasing its wait loop.
 */
package com.solvatia;

class SetupFinishedListener  implements com.inapp.billing.util.OnSetupFinishedListener {
	final LoadDataTask parent;
	SetupFinishedListener( LoadDataTask parent ) {
		this.parent = parent;
	}
	@Override
	public void onIabSetupFinished( com.inapp.billing.util.BillingResult result )  {
		if(!result.isSuccess()) 
		{                
			parent.menu.handler.post(new ShowDialog8Runnable( this ));                
			GameActivity.trackScreen( "Problem setting up In-app Billing: " +  result.getMessage() );            
		}
        parent.ready = true;
	}
}
