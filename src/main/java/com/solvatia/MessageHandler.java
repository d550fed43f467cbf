/*
 * Translates message codes 0 to 7 into calls on a GameThread; any other code does nothing, and any
 * exception thrown by a call is swallowed.
 */
package com.solvatia;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
	final GameThread controller;

	MessageHandler(final GameThread controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void handleMessage(final Message msg) {
		try {
			// Codes 2 and 6 both pause the game; codes 4 and 5 set the time scale to 1.0 and 4.0.
			switch (msg.what) {
			case 0:
				controller.onResume();
				controller.setState(5);
				break;
			case 1:
				controller.setState(0);
				break;
			case 2:
				controller.pauseGame();
				break;
			case 3:
				controller.unpause();
				controller.drawEntrySpots(15000.0F);
				break;
			case 4:
				controller.setTimeScale(1.0F);
				break;
			case 5:
				controller.setTimeScale(4.0F);
				break;
			case 6:
				controller.pauseGame();
				break;
			case 7:
				controller.resume();
				break;
			}
		} catch (final Exception e) {
		}
	}
}
