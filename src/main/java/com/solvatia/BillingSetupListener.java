package com.solvatia;

class BillingSetupListener implements com.inapp.billing.util.OnSetupFinishedListener {

	final IabSetupTask owner;
	
	BillingSetupListener(IabSetupTask caller) {
		this.owner = caller;
	}

	@Override
	public void onIabSetupFinished(com.inapp.billing.util.BillingResult result) {
		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			this.owner.log("Problem setting up In-app Billing: " + result);
		} else {
			// Hooray, IAB is fully set up.
			this.owner.log("Setting up In-app Billing: " + result);
		}
		// Set on both outcomes, so it marks that setup finished, not that it succeeded.
		this.owner.owner.syncEnabled = true;
	}
	
}
