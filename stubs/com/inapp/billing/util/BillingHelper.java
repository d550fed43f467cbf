// Stand-in for the in-app billing helper (v3 billing over the Play Store service, which is not rebuilt).
// It answers unpaid: setup succeeds, the inventory holds nothing owned, and a purchase ends unpaid (a
// failure through the purchase listener). Only a test's own call to setPurchases may add owned items.
// Async answers come on the main thread, as with the real helper.
package com.inapp.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingHelper {
	/** The skus the store holds as owned; empty unless a test sets them. */
	private static final Set<String> owned = new LinkedHashSet<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean setupDone = false;
	private boolean disposed = false;
	private boolean asyncInProgress = false;

	public BillingHelper(Context context, String base64PublicKey) {
	}

	/** Replaces the owned skus (for tests only); no argument empties the store. */
	public static synchronized void setPurchases(String... skus) {
		owned.clear();
		for (String sku : skus)
			owned.add(sku);
	}

	public void enableDebugLogging(boolean enable) {
	}

	/** There is no service to bind, so setup succeeds at once. */
	public void startSetup(OnSetupFinishedListener listener) {
		setupDone = true;
		listener.onIabSetupFinished(new BillingResult(0, "Setup successful."));
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	public boolean isAsyncInProgress() {
		return asyncInProgress;
	}

	public void dispose() {
		setupDone = false;
		disposed = true;
	}

	/** No purchase screen is ever started here, so no activity result is the helper's own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus) throws BillingException {
		return queryInventory(querySkuDetails, moreItemSkus, null);
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws BillingException {
		if (!setupDone)
			throw new BillingException("Billing helper is not set up.");
		Inventory inventory = new Inventory();
		synchronized (BillingHelper.class) {
			for (String sku : owned)
				inventory.addPurchase(new Purchase(sku));
		}
		return inventory;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		answerLater(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), queryInventory(false, null));
				} catch (BillingException e) {
					listener.onQueryInventoryFinished(new BillingResult(6, e.getMessage()), null);
				}
			}
		});
	}

	/** Nothing is paid here: the purchase succeeds only for a sku that a test has set as owned. */
	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnPurchaseFinishedListener listener, String extraData) {
		answerLater(new Runnable() {
			@Override
			public void run() {
				if (isOwned(sku))
					listener.onIabPurchaseFinished(new BillingResult(0, "Success"), new Purchase(sku));
				else
					listener.onIabPurchaseFinished(new BillingResult(1, "Purchase not paid."), null);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		answerLater(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, consume(purchase));
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final ConsumeFinishedListener listener) {
		answerLater(new Runnable() {
			@Override
			public void run() {
				List<BillingResult> results = new ArrayList<BillingResult>();
				for (Purchase purchase : purchases)
					results.add(consume(purchase));
				listener.onConsumeFinished(purchases, results);
			}
		});
	}

	/** An async operation: its answer comes later on the main thread, and none comes after dispose. */
	private void answerLater(final Runnable answer) {
		asyncInProgress = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				asyncInProgress = false;
				if (!disposed)
					answer.run();
			}
		});
	}

	private static synchronized boolean isOwned(String sku) {
		return owned.contains(sku);
	}

	private static synchronized BillingResult consume(Purchase purchase) {
		if (!owned.remove(purchase.getSku()))
			return new BillingResult(8, "Item not owned: " + purchase.getSku());
		return new BillingResult(0, "Successful consume of sku " + purchase.getSku());
	}
}
