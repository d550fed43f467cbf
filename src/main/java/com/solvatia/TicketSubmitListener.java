package com.solvatia;

import android.view.View;

class TicketSubmitListener implements View.OnClickListener { 
	final MyTicketActivity activity; 
    
	TicketSubmitListener(MyTicketActivity activity) {
    	this.activity = activity;
    }
	  	
	@Override
	public void onClick(View v) {
		// The key is checked untrimmed, but a trimmed copy is submitted, and only when storing
		// succeeds.
		if (activity.storePackKey(activity.codeInput.getText().toString())) {
			activity.codeHolder[0] = activity.codeInput.getText().toString().trim();
			activity.execute(activity.codeHolder);
		}
		
	}		
}
