/*
 * Base for list screens whose entries are locked or unlocked by in-app purchases. onCreate builds
 * the BillingHelper and purchase listener, then re-applies each key's stored purchase flag from
 * default shared preferences to the list's locks. onStart starts one IabSetupTask, and
 * syncInventory later applies a fetched inventory. Purchases start in launchPurchase and come back
 * through onActivityResult, which hands them to BillingHelper; subclasses receive inventory,
 * purchase, consume and restore outcomes through the abstract callbacks. The task is paused and
 * resumed along with the activity, and billingHelper is disposed in onDestroy.
 */
package com.solvatia;

import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import com.inapp.billing.util.BillingHelper;
import com.inapp.billing.util.BillingResult;
import com.inapp.billing.util.Inventory;
import com.inapp.billing.util.OnPurchaseFinishedListener;
import com.inapp.billing.util.Purchase;
import com.pelbevan.lib.android.ticket.HttpUtils;
import com.pelbevan.lib.android.ticket.LockStateListAdapter;
import com.pelbevan.lib.android.ticket.LockedItemListActivity;
import com.pelbevan.lib.android.ticket.PausableThread;

public abstract class IabActivity extends LockedItemListActivity {
	/**
	 * Sku of the purchase flow most recently started by launchPurchase, set just before
	 * launchPurchaseFlow is called.
	 */
	String pendingSku;

	protected abstract void onInventoryReceived(
			Inventory inventory);

	protected abstract void onConsumeResult(BillingResult result,
			Purchase purchase, String sku);

	protected abstract void onPurchaseResult(BillingResult result,
			Purchase info, String sku);
	protected abstract void onPurchaseFailed(BillingResult result,
			Purchase purchase, String sku);

	protected abstract void onRestoreResult(BillingResult result,
			Purchase info, String sku);

	protected abstract void handleActivityResult(final int requestCode,
			final int resultCode, final Intent data);

	protected abstract String getPreferenceKey();

	protected abstract String getLocks();

	BillingHelper billingHelper;
	private OnPurchaseFinishedListener purchaseListener;
	boolean syncEnabled = false;
	/**
	 * Stays null until assigned; syncInventory dereferences it, so it must be set before that
	 * call.
	 */
	Inventory inventory = null;
	/**
	 * The single setup task for this activity instance: created on the first onStart and reused
	 * after that.
	 */
	private PausableThread currentTask = null;

	/**
	 * Walks getKeys() and posts to the task's activity UI thread a StringCallRunnable for each
	 * owned sku and a NoOpRunnable for each sku that is not owned; when the task has no activity,
	 * the sku is only logged and skipped.
	 */
	void syncInventory(final PausableThread task) {
		for (int i = 0; i < getKeys().length; i++) {
			final String sku = getKeys()[i];			
			if (inventory.hasPurchase(sku)) {
				logMessage("iab sync inv: user owns " + sku);
				if(task.getActivity() != null)
					task.getActivity().runOnUiThread(new StringCallRunnable(this, sku));
				else 
					logMessage("iab sync inv: cannot unlock" + sku + " activity is null");
			} else {
				logMessage("iab sync inv: user dont owns " + sku);
				if(task.getActivity() != null)
				task.getActivity().runOnUiThread(new NoOpRunnable(this));
				else logMessage("iab sync inv: cannot lock" + sku + " activity is null");
			}
		}
	}

	/**
	 * Reads the stored flag for the key; a key that was never written reads as false.
	 */
	private boolean isPurchased(final String keyIdentifier) {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				keyIdentifier, false);
	}


	public void consumePurchase(Purchase purchase) {
		logMessage("start consume purchase " + purchase.getSku() + "...");
		
		// Consume the purchased item. Consumption is necessary; a purchased
		// item may be purchased again, only if it has been consumed.
		showLoading();
		ArrayList<Purchase> items = new ArrayList<Purchase>();
		items.add(purchase);
		// Consumption is asynchronous: its result arrives later through ConsumeResponseListener,
		// while the list below is redrawn at once.
		billingHelper.consumeAsync(items, new ConsumeResponseListener(
				this));
		refreshList();
	}

	@Override
	protected void onItemSelected(final CharSequence item, final int pos,
			final int num_pos, final String keyUrl) {		
		// Picking an item only closes the screen; the selection itself is stored by
		// onSelectionOnExit.
		finish();
	}

	@Override
	protected void onSelectionOnExit(final CharSequence item, int pos,
			final int num_pos, final String key) {
		// commit() writes synchronously; setupViews reads this index back, defaulting to 0.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(getPreferenceKey(), pos).commit();
		logMessage("user has selected " + item + " :" + Integer.toString(pos) + " @position:" + Integer.toString(num_pos));
	}
	
	private void startBilling() {
		// Only the first call creates the task; later calls, one per onStart, just hand the
		// current activity to the existing task.
		if (currentTask == null) {
			currentTask = new IabSetupTask(this, "IaB start & syncrho inventory");
			currentTask.setActivity(this);
			currentTask.start();			
		}
		else {
			currentTask.setActivity(this);
	}
	}

	protected void launchPurchase(final String sku) {
		// While BillingHelper has an async operation running, the request is dropped without
		// showing loading.
		if (!billingHelper.isAsyncInProgress()) {
			showLoading();
			pendingSku = sku;
			// Uses request code 1001 and a fresh 32-character random alphanumeric payload for each
			// launch.
			billingHelper.launchPurchaseFlow(this, sku, 1001, purchaseListener, HttpUtils
					.randomAlphanumeric(32));
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// BillingHelper gets the first look; only results it does not claim reach the superclass
		// and then the subclass hook.
		final boolean done = billingHelper.handleActivityResult(requestCode,
				resultCode, data);
		if (!done) {
			super.onActivityResult(requestCode, resultCode, data);
			handleActivityResult(requestCode, resultCode, data);

		} else
			logMessage("onActivityResult handled by IABUtil.");
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billingHelper = new BillingHelper(
				this, getLocks());
		purchaseListener = new PurchaseFinishedListener(this);
		// Runs after super.onCreate because it reads the list adapter, and it restores stored
		// ownership before billing is set up in onStart.
		refreshOwnership();
	}

	protected void markNotPurchased(String keyIdentifier) {
		PreferenceManager.getDefaultSharedPreferences(
				this).edit()
				.putBoolean(keyIdentifier, false).commit();
		// The preference is written first, so a later refreshOwnership reproduces this locked
		// state.
		setLockForKey(keyIdentifier, true);
	}

	protected void markPurchased(String keyIdentifier) {
		PreferenceManager.getDefaultSharedPreferences(
				this).edit().putBoolean(keyIdentifier, true)
				.commit();
		setLockForKey(keyIdentifier, false);
	}

	public void refreshList() {
		final LockStateListAdapter adapter = (LockStateListAdapter) getListAdapter();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (billingHelper != null)
			billingHelper.dispose();
		billingHelper = null;
	}

	/**
	 * For each key, a stored true unlocks it and anything else locks it. For example, a key never
	 * bought reads false, gets false written back and is locked.
	 */
	public void refreshOwnership() {
		LockStateListAdapter adapter = (LockStateListAdapter) getListAdapter();
		final int size = adapter.getKeys().length;
		for (int i = 0; i < size; i++) {
			String key = getKeys()[i];
			if (isPurchased(key)) {
				markPurchased(key);	
			}
			else
				markNotPurchased(key);
		}
	}
		
	@Override
	protected void setupViews() {
		int defaultSelection = 0;
		defaultSelection = PreferenceManager.getDefaultSharedPreferences(this)
		.getInt(getPreferenceKey(), 0);
		
		setSelectedValue(defaultSelection);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(currentTask != null)
			currentTask.pauseThread();
		// When the activity is finishing, the task paused above is also force-finished.
		if(isFinishing() && currentTask != null) {
			currentTask.forceFinish();
			logMessage(currentTask.toString());
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the task that onPause paused.
		if(currentTask != null)
			currentTask.resumeThread();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		startBilling();
	}
}
