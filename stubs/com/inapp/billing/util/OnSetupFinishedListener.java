// Stand-in: the in-app billing helper's setup callback.
package com.inapp.billing.util;

public interface OnSetupFinishedListener {
	void onIabSetupFinished(BillingResult result);
}
