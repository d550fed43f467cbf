/*
 * Shows an end-user licence in a WebView and records the user's answer in the private "EULA"
 * shared preferences, which every static helper here reads or writes. A caller runs
 * checkAndShowEula, which starts an EulaTask when a weekly check is due or acceptance is missing;
 * on a qualifying response that task clears acceptance and launches this activity for a result.
 * onCreate finishes at once with RESULT_OK if acceptance is already stored. Otherwise the two
 * buttons route through AcceptListener and DeclineListener to acceptEula or declineEula, each of
 * which sets the result before finishing.
 */
package com.pelbevan.lib.android.eula;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.pelbevan.lib.android.ticket.ConditionalFetchTask;
import com.pelbevan.resources.LayoutIds;
import com.pelbevan.resources.ViewIds;

public class EulaActivity extends Activity {

	private WebView webView;
	private Context context;

	/**
	 * Builds a qualified name of the form package:string/eulaURL from the app package, so the
	 * lookup needs no generated resource class; getIdentifier returns 0 when nothing matches.
	 */
	public int getResourceId(String identifier, String subType) {
		String className = getPackageName();
		className += ":";
		className += subType;
		className += "/";
		className += identifier;
		return getResources().getIdentifier(className, null, null);
	}

	final void declineEula() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Starts this activity only while acceptance is unset; when it is already stored nothing
	 * starts, and the caller gets no activity result for requestCode.
	 */
	static void launchForResult(Activity callerActivity, int requestCode) {
		if (!hasAccepted(callerActivity.getApplicationContext()))
			callerActivity.startActivityForResult(new Intent(callerActivity,
					EulaActivity.class), requestCode);

	}

	public static void resetAcceptance(Activity acceptanceContext) {
		acceptanceContext
				.getApplicationContext()
				.getSharedPreferences("EULA", MODE_PRIVATE)
				.edit()
				.putBoolean("SP_KEY_HAS_ACCEPTED", false)
				.commit();
	}

	public static boolean hasAccepted(Context context) {
		return context.getSharedPreferences("EULA",
				MODE_PRIVATE).getBoolean("SP_KEY_HAS_ACCEPTED",
				false);
	}

	/**
	 * commit writes synchronously, so the stored flag is already true by the time the caller
	 * receives RESULT_OK and reads hasAccepted.
	 */
	final void acceptEula() {
		context
				.getSharedPreferences("EULA", MODE_PRIVATE)
				.edit()
				.putBoolean("SP_KEY_HAS_ACCEPTED", true)
				.commit();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 7 * 24 * 3600 * 1000 = 604,800,000 ms, one week; the product fits in an int (limit about 2.1
	 * billion), so it does not overflow before being widened to long.
	 */
	private static long checkIntervalMillis = 7 * 24 * 3600 * 1000;

	/**
	 * Reading the due time also advances it. The stored time defaults to 0, so a first call is
	 * always due; whenever it lies in the past, the next check is scheduled a week from now before
	 * true is returned.
	 */
	public static boolean isCheckDue(Activity activity) {
		boolean checkDue = false;
		if (activity.getApplicationContext()
				.getSharedPreferences("EULA", MODE_PRIVATE)
				.getLong("SP_KEY_NEXT_CHECK", 0) < System
				.currentTimeMillis()) {
			checkDue = true;
			scheduleNextCheck(activity);
		}
		return checkDue;
	}

	public static void scheduleNextCheck(Activity activity) {
		activity
				.getApplicationContext()
				.getSharedPreferences("EULA",
						Context.MODE_PRIVATE)
				.edit()
				.putLong("SP_KEY_NEXT_CHECK",
						System.currentTimeMillis() + checkIntervalMillis)
				.commit();
	}

	public static long getLastModified(Activity activity) {
		return activity
				.getApplicationContext()
				.getSharedPreferences("EULA", MODE_PRIVATE)
				.getLong("SP_KEY_LAST_MODIFIED_EULA", 0);
	}

	public static void saveLastModified(Activity activity, long timestamp) {
		activity
				.getApplicationContext()
				.getSharedPreferences("EULA", MODE_PRIVATE)
				.edit()
				.putLong("SP_KEY_LAST_MODIFIED_EULA", timestamp)
				.commit();
	}

	public static void checkAndShowEula(Activity activity, int requestCode) {
		ConditionalFetchTask fetchTask = new EulaTask(activity, requestCode);
		// isCheckDue is always evaluated first, so a due check is rescheduled whether or not
		// acceptance is stored. The URL comes from the eulaURL string resource, and the stored
		// last-modified time is passed alongside it.
		if (isCheckDue(activity) || !hasAccepted(activity)) {
			// Fetch the file
			fetchTask.execute(
					activity
							.getString(activity.getResources()
									.getIdentifier(
											activity
													.getPackageName()
													+ ":"
													+ "string"
													+ "/"
													+ "eulaURL",
													null, null)),
					getLastModified(activity));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();

		// Has the user accepted the EULA yet?
		if (context
				.getSharedPreferences("EULA", MODE_PRIVATE)
				.getBoolean("SP_KEY_HAS_ACCEPTED", false)) {
			setResult(RESULT_OK);
			finish();
			return;
		} else {
			setContentView(LayoutIds.eula_layout);

			// Create EULA WebView

			webView = (WebView) findViewById(ViewIds.webViewEula);

			// The chrome client only keeps a reference to this activity. The page comes from the
			// same eulaURL resource that checkAndShowEula fetches.
			webView.setWebChromeClient(new EulaChromeClient(this));
			webView
					.loadUrl(getString(getResourceId("eulaURL", "string")));

		}

		// Create both listeners

		((Button) findViewById(ViewIds.buttonYes)).setOnClickListener(new AcceptListener(
				this));
		((Button) findViewById(ViewIds.buttonNo)).setOnClickListener(new DeclineListener(
				this));

	}

}
