/*
 * Handles taps on a tap-driven ticker's container; each tap advances one entry through skip, whose
 * result is ignored.
 */
package com.solvatia;

import android.view.View;

class TickerTapListener implements View.OnClickListener {
		final TextTicker ticker;
        
    	TickerTapListener(TextTicker ticker) {
        	this.ticker = ticker;
        }
		
		@Override
		public void onClick(View view) {
			ticker.skip();
			
		}		
	}
