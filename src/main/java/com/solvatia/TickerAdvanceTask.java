/*
 * Posted by TextTicker: it advances one entry and reschedules itself through start until the
 * ticker reports it is at the end.
 */
package com.solvatia;

class TickerAdvanceTask implements Runnable {
		final TextTicker ticker; 
        
    	TickerAdvanceTask(TextTicker ticker) {
        	this.ticker = ticker;
        }
		
		@Override
		public void run() {
			ticker.advance();
			if (!ticker.isAtEnd())
				ticker.start();
		}		
	}
