package com.solvatia;

/**
 * Holds only its Customer owner and declares no methods of its own.
 */
class ControllerCallbackOne implements TimerCallback {
	final Customer owner;
	ControllerCallbackOne(final Customer owner) {
		this.owner = owner;
	}
}
