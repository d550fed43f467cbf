package com.solvatia;

/**
 * Holds only its Customer owner and declares no methods of its own.
 */
class ControllerCallbackTwo implements TimerCallback {
	final Customer owner;
	ControllerCallbackTwo(final Customer owner) {
		this.owner = owner;
	}
}
