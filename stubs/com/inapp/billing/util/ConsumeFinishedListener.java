// Stand-in: the in-app billing helper's callback for consuming several purchases; results pair with
// purchases by index.
package com.inapp.billing.util;

import java.util.List;

public interface ConsumeFinishedListener {
	void onConsumeFinished(List<Purchase> purchases, List<BillingResult> results);
}
