/*
 * Runs the menu's startup load as an AsyncTask. onPreExecute sets loading and shows the overlay;
 * doInBackground runs loadData on a worker thread; onPostExecute hands the result to
 * onLoadFinished on the UI thread. The worker waits in busy loops on ready, and each loop returns
 * 0 if the task is cancelled.
 */
package com.solvatia;

import android.os.AsyncTask;

/**
 * On a worker thread, waits for writable storage, billing setup and the premium check, then for game
 * data.
 */
class LoadDataTask extends AsyncTask<Integer, Void, Integer> {			
	final GameMenu2 menu;
	/**
	 * Written both by the worker and by SetupFinishedListener's callback; volatile so the spin
	 * loops see the change from the other thread.
	 */
	volatile boolean ready = false;
	
	private boolean loading = false;		
	LoadDataTask( GameMenu2 menu ) {
		this.menu = menu;
	} 
	
	private synchronized void setLoading( boolean loading ) {
		this.loading = loading;
	}
	
	
	protected Integer loadData( Integer... args ) {
		 
		ready = menu.ensureStorageWritable();
		// Spins until ready is true or the task is cancelled.
		while( !ready ) {
			if( isCancelled() ) {
				return 0;
			}
		}
		if(!menu.purchaseHelper.isSetupDone() ) {
			
			// Cleared so that the next loop waits for SetupFinishedListener, which sets ready
			// whether or not setup succeeded.
			ready = false;
			menu.purchaseHelper.startSetup( new SetupFinishedListener( this ) );
			while( ready == false ) {
				if( isCancelled() || menu.isFinishing() || menu.purchaseHelper == null ) {
					return 0;
				}	
			}
					
			ready = false;
			// The premium state is written to settings as true or false from the inventory. A
			// BillingException posts dialog 8 and leaves ready false.
			if(menu.appContext!=null && menu.purchaseHelper.isSetupDone() ) {
				 try {
					menu.helper = menu.purchaseHelper.queryInventory( true, null, null );
					if( menu.helper.hasPurchase( "level.premium_pack" )) {
			           GameActivity.putSettingBoolean("level.premium_pack",true);
			           GameActivity.trackScreen( "IS PREMIUM" );
			        }
					else {
						GameActivity.putSettingBoolean("level.premium_pack",false);
						GameActivity.trackScreen( "IS NOT PREMIUM" );
						if( GameActivity.isAdSupported() ) {
							GameActivity.trackScreen( "IS AD SUPPORTED" );
					    }
					}
					ready = true;
				} 
				catch (com.inapp.billing.util.BillingException e) {
					
					ready = false;
					menu.handler.post(new ShowDialog8ErrorRunnable( this ) );
					GameActivity.trackScreen( e.getMessage()!=null?e.getMessage():"error during loading check" );
				}
			}
			else {
				menu.handler.post(new ShowDialog8NoContextRunnable( this ) );
			}				
			
			// After a failed query or a missing context, ready stays false here, so the worker
			// spins until the task is cancelled.
			while( ready == false ) {				
				 
				 if( isCancelled() ) {
					return 0;
				 }
			}				
		}
		menu.newGameAllowed = true;
		// Only the DATA_EMPTY state triggers a load and a wait for DATA_LOADED. Any other state
		// returns 1 at once.
		if(menu.gameController.isSaveState( DataState.DATA_EMPTY ) ) {
			menu.gameController.startLoadingIfEmpty();	
			menu.gameController.markStartTime();
			
		    while( !menu.gameController.isSaveState( DataState.DATA_LOADED ) ) {			    	
		    	if( isCancelled() ) {
					return 0;
				}
		    }	
			return 1;
		}
		return 1;
    }
    
    /**
     * Runs on the UI thread and ignores result. Dialog 1 is shown first and dismissed after the
     * menu buttons are rebuilt.
     */
    protected void onLoadFinished( Integer result) {
    	menu.showDialog( 1 );
    	menu.progressDialog.dismiss();
    	menu.initMenuButtons();
        menu.refreshMenuButtons();
        // loading is true from onPreExecute until here.
        setLoading( false );
        GameActivity.getInstance().onStop();
        menu.dismissDialog( 1 );
        menu.loadingOverlay.hide();
        menu.showEulaIfNeeded();
    }
    
    /**
     * Synchronized with setLoading, so a read from another thread sees the latest write.
     */
    public synchronized boolean isLoading() {
    	return loading;
    }
    
	@Override
	protected Integer doInBackground(Integer... args) {		
		return loadData( args );
	}
	
	protected void onPostExecute( Integer result ) {            
		onLoadFinished( result );
	}

	@Override
	protected void onPreExecute() {
		GameActivity.getInstance().markEndTime();			 
		setLoading( true );	
		menu.loadingOverlay.show();
	   }

}
