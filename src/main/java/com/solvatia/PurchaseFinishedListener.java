/*
 * Routes a purchase result back to the IabActivity. On failure, it logs the result, adds an extra
 * note for response code 7, and reports through onPurchaseResult with pendingSku. On success, it
 * acts only when the purchased SKU equals pendingSku: it logs, calls onConsumeResult, marks the
 * SKU purchased and refreshes the list. A success for a different SKU only hides loading.
 */
package com.solvatia;

/**
 * Purchase callback; every branch ends by hiding the loading overlay.
 */
class PurchaseFinishedListener  implements com.inapp.billing.util.OnPurchaseFinishedListener {
	
	final IabActivity billingHelper;
	PurchaseFinishedListener( IabActivity billingHelper ) {
		this.billingHelper = billingHelper;
	}
	
	@Override
	public void onIabPurchaseFinished( com.inapp.billing.util.BillingResult result, com.inapp.billing.util.Purchase purchase )
    {            
		if( result.isFailure() ) {
      if (result.getResponse() == 7) {
        billingHelper.logMessage(result.getMessage() + ": " +
                  "should not happen in production," +
                  "seems to be related to a previous failed consume request");
      }

			billingHelper.logMessage( "Error purchasing: " + result ); 	                           
			
			
			billingHelper.onPurchaseResult( result, purchase, billingHelper.pendingSku );
        } 
        else if( purchase.getSku().equals( billingHelper.pendingSku )) {                  
	        billingHelper.logMessage( "Purchasing: " + billingHelper.pendingSku + " " + result ); 
	        
	        billingHelper.onConsumeResult( result, purchase, billingHelper.pendingSku );
	        billingHelper.markPurchased( billingHelper.pendingSku );
	        billingHelper.refreshList();
        }
        
        billingHelper.hideLoading();
    }
	
}
