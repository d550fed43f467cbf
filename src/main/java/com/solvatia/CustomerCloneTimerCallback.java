/*
 * The owner reference is final, so each instance stays tied to one Customer.
 */
package com.solvatia;

/**
 * Holds only its Customer owner and declares no methods of its own.
 */
class CustomerCloneTimerCallback implements TimerCallback {
	final Customer owner;
	CustomerCloneTimerCallback(final Customer owner) {
		this.owner = owner;
	}
}
