package com.solvatia;

/**
 * Purchase callback; every branch ends with notifyPurchaseFinished.
 */
class PurchaseFinishedListener  implements com.a.a.a.p {
	
	final IabActivity billingHelper;
	PurchaseFinishedListener( IabActivity billingHelper ) {
		this.billingHelper = billingHelper;
	}
	
	@Override
	public void a( com.a.a.a.s result, com.a.a.a.u purchase )
    {            
		if( result.d() ) {
      // Code 7 only adds a log line; handling then continues like any other error.
      if (result.a() == 7) {
        billingHelper.logMessage(result.b() + ": " +
                  "should not happen in production," +
                  "seems to be related to a previous failed consume request");
      }

			billingHelper.logMessage( "Error purchasing: " + result ); 	                           
			
			
			billingHelper.onPurchaseResult( result, purchase, billingHelper.pendingSku );
        } 
        else if( purchase.b().equals( billingHelper.pendingSku )) {                  
	        billingHelper.logMessage( "Purchasing: " + billingHelper.pendingSku + " " + result ); 
	        
	        // The consume handler runs before the SKU is marked purchased and the list refreshed.
	        billingHelper.onConsumeResult( result, purchase, billingHelper.pendingSku );
	        billingHelper.markPurchased( billingHelper.pendingSku );
	        billingHelper.refreshList();
        }
        
        billingHelper.notifyPurchaseFinished();
    }
	
}
