/*
 * Runnable that sets the owning toast's text view to a message captured at construction.
 */
package com.solvatia;

class SetMessageTask implements Runnable {
	final MessageToast owner;
	SetMessageTask(final MessageToast owner, final String message) {
		this.owner = owner;
		this.message = message;
	}

	private final String message;

	@Override
	public void run() {
		owner.messageView.setText(message);
	}
}
