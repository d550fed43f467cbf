/*
 * Handles the end of a batch of billing consumes. For each result it updates the owning
 * IabActivity's purchase state and log. Afterwards it refreshes the owner's list and hides the
 * loading overlay.
 */
package com.solvatia;

import com.inapp.billing.util.BillingResult;
import com.inapp.billing.util.ConsumeFinishedListener;
import com.inapp.billing.util.Purchase;

import java.util.List;

class ConsumeResponseListener
  implements ConsumeFinishedListener
{
  final IabActivity owner;

  ConsumeResponseListener(IabActivity paramIabActivity)
  {
    this.owner = paramIabActivity;
  }

  public void onConsumeFinished(List paramList, List paramList1)
  {
	    for (BillingResult localResult : (List<BillingResult>) paramList1)
	    {
	      // results and purchases are paired by position
	      Purchase localPurchase = (Purchase) paramList.get(paramList1.indexOf(localResult));
	      // A successful consume clears the SKU's purchased mark first, then notifies the owner
	      // and logs the SKU.
	      if (localResult.isSuccess())
	      {
	        this.owner.markNotPurchased(localPurchase.getSku());
	        this.owner.onPurchaseFailed(localResult, localPurchase, localPurchase.getSku());
	        this.owner.logMessage("consumed " + localPurchase.getSku());
	        continue;
	      }
	      // A failed consume keeps the purchased mark, is reported through onRestoreResult and
	      // logs the error result.
	      this.owner.onRestoreResult(localResult, localPurchase, localPurchase.getSku());
	      this.owner.logMessage("Error consume " + localPurchase.getSku() + " : " + localResult);
	    }
    // Runs after the loop even when both lists are empty, so an empty batch still refreshes the
    // list and hides the overlay.
    this.owner.refreshList();
    this.owner.logMessage("consuming done.");
    this.owner.hideLoading();
  }
}
