// Stand-in: the in-app billing helper's callback for consuming one purchase.
package com.inapp.billing.util;

public interface OnConsumeFinishedListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
