/*
 * Runs the conditional EULA fetch that checkAndShowEula starts. When the result qualifies, it
 * clears stored acceptance, saves the reported last-modified time and launches EulaActivity for
 * the given request code. onPostExecute only casts the task result to FetchResult and passes it to
 * processResponse.
 */
package com.pelbevan.lib.android.eula;

import android.app.Activity;
import android.content.Context;

import com.pelbevan.lib.android.ticket.ConditionalFetchTask;
import com.pelbevan.lib.android.ticket.FetchResult;

class EulaTask extends ConditionalFetchTask {

	private final Activity activity;

	private final int requestCode;

	EulaTask(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	protected void processResponse(FetchResult fetchResult) {
		// && binds tighter than ||, so status 200 always qualifies, while 304 qualifies only when
		// acceptance is missing; 304 with acceptance stored does nothing, and a null result never
		// qualifies.
		if (fetchResult != null && (fetchResult.getStatusCode() == 200 || fetchResult.getStatusCode() == 304
				&& !EulaActivity.hasAccepted((Context) activity))) {
			// Reset prefs, save timestamp
			// and ask user to accept eula
			EulaActivity.resetAcceptance(activity);
			EulaActivity.saveLastModified(activity, fetchResult.getLastModified());
			// Acceptance is cleared right before launching, so launchForResult's hasAccepted check
			// is false and the activity always starts here.
			EulaActivity.resetAcceptance(activity);
			EulaActivity.launchForResult(activity, requestCode);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		processResponse((FetchResult) result);
	}

}
