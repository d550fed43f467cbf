// Stand-in: the in-app billing helper's purchase callback.
package com.inapp.billing.util;

public interface OnPurchaseFinishedListener {
	void onIabPurchaseFinished(BillingResult result, Purchase purchase);
}
