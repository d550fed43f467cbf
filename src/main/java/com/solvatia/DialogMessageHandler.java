/*
 * Handler that drives the menu's progress dialog. Message what 1 dismisses it, what 2 shows it,
 * and other codes are ignored. Any exception thrown by the dialog calls is swallowed.
 */
package com.solvatia;

import android.os.Handler;
import android.os.Message;

class DialogMessageHandler extends Handler{
	
	final GameMenu2 menu;
	DialogMessageHandler( GameMenu2 menu ) {
		super();
		this.menu = menu;
	}
	
    public void handleMessage( Message msg ) {	    	
    	try {
	    	switch ( msg.what ) {
		    	case 1:
		    		menu.progressDialog.dismiss();
		    		break;
		    	case 2:
		    		menu.progressDialog.show();
		    		break;
		    	
	    	}
    	}
    	catch(Exception exc) {}
    }
};
