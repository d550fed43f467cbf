// Stand-in: the in-app billing helper's inventory query callback.
package com.inapp.billing.util;

public interface QueryInventoryFinishedListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
