/*
 * Runs in-app billing setup and inventory sync on a PausableThread for an IabActivity. onStart
 * posts FlushRunnable to the UI thread. onLoop starts setup when it is not done, then waits for
 * the owner's syncEnabled flag before querying and syncing the inventory. onFinish posts
 * ReloadRunnable. A BillingException during the query sets setupFailed instead of propagating.
 */
package com.solvatia;

import com.pelbevan.lib.android.ticket.PausableThread;

class IabSetupTask extends PausableThread
{      
	final IabActivity owner; 
	boolean setupFailed = false;	
	IabSetupTask( IabActivity owner, String taskName ) {
		super(taskName);
		this.owner = owner;		
	}
	@Override
	protected void onStart() {		    	
    	log( "start async IaB setup and inventory syncrho" );
    	
		if( getActivity() != null ) {
			getActivity().runOnUiThread( new FlushRunnable( this ) );
		}
    }	
	
	@Override
	protected void onLoop() {
		// When billingHelper.isSetupDone() is already true, onLoop does nothing.
		if(!owner.billingHelper.isSetupDone() ) {				
			// Cleared before setup starts, so the wait loop below proceeds only once syncEnabled
			// is set again after this call.
			owner.syncEnabled = false;
			owner.billingHelper.startSetup( new BillingSetupListener( this ) );
			// Spins without sleeping until syncEnabled turns true, or the owner activity is
			// finishing.
			while( true ) {
					if( owner.syncEnabled ) {
							if( owner.billingHelper.isSetupDone() ) {
								try {
								owner.inventory = owner.billingHelper.queryInventory( true, null );		    					    					
								owner.syncInventory( this );		    					
								}
								catch( com.inapp.billing.util.BillingException e  ) {
									setupFailed = true;
									e.printStackTrace();
									log( "Problem query In-app Billing: " +  (e.getMessage()!=null?e.getMessage():"") );
								}		    				
							}
							// Returns on the first pass that sees syncEnabled, whether or not
							// setup finished. When setup is not done, the inventory query is
							// skipped.
							return;
					}
					else if( owner.isFinishing() || owner.billingHelper == null ) {
						return;
					}
			}							
		}
	}
	@Override
	protected void onFinish() {
		 if( getActivity() != null ) {
			 getActivity().runOnUiThread( new ReloadRunnable( this ) );
		 }			    	 
		 log( "finished async IaB setup and inventory syncrho" );
	}
	
	@Override
	protected void onPaused() {
			 
	}		
			
	@Override
	protected void onResumed() {
			 
	}

}
