/*
 * The final owner field ties each instance to the Customer given at construction.
 */
package com.solvatia;

/**
 * Holds only its Customer owner and declares no methods of its own.
 */
class CustomerTimerCallback implements TimerCallback {
	final Customer owner;
	CustomerTimerCallback(final Customer owner) {
		this.owner = owner;
	}
}
