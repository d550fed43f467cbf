/*
 * Checks a ticket code against a remote service and hands the outcome to the caller through
 * setResult. runInBackground sends the package name, version code, ticket code and a fresh random
 * client token as an HTTPS GET, and TicketResponseHandler checks the signed reply. Both write a
 * result code under "r_k" in the shared resultBundle: 0 means success with a pack key under "p_k",
 * 1 an invalid ticket, and 2 a network or other error. onResult switches on that code to finish,
 * show a message or cancel. The public key must be loaded in onCreate before any reply is
 * verified.
 */
package com.pelbevan.lib.android.ticket;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.message.BasicNameValuePair;

import com.pelbevan.lib.crypto.SignatureVerifier;

public abstract class TicketActivity extends AsyncTaskActivity<String, String, Bundle> {

	PublicKey publicKey;

	String clientToken;

	private String invalidTicketMessage = "Invalid ticket code";

	private String networkErrorMessage = "Network error";

	private Bundle resultBundle;

	private TicketResponseHandler responseHandler;

	private AndroidHttpClient httpClient;

	private String packageName;

	private String apiLevel;

	private String ticketCode;

	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	private boolean debugEnabled = false;

	public void logDebug(String message) {
		if (debugEnabled)
			Log.d(this.getClass().getSimpleName(), message);
	}

	@Override
	public void reportProgress(String... messages) {
		super.reportProgress(messages);
	}

	/**
	 * Codes used here are 0, 1 and 2; onResult maps any other value to RESULT_CANCELED.
	 */
	void storeResultCode(int responseCode) {
		resultBundle.putInt("r_k", responseCode);
	}

	/**
	 * Replaces the client's https scheme on port 443, so every TLS socket is made through
	 * HostnameSocketFactory.
	 */
	private void registerHttpsScheme(HttpClient httpClient) {
		HostnameSocketFactory hostNameSocketFactory = new HostnameSocketFactory(
				this);
		SchemeRegistry schemeRegistry = httpClient.getConnectionManager()
				.getSchemeRegistry();
		schemeRegistry.register(new Scheme("https", hostNameSocketFactory, 443));
	}

	/**
	 * Only sets the result and does not close the activity, so callers that want to leave call
	 * finish or super.onBackPressed afterwards. The whole resultBundle goes into the intent under
	 * "p_k", so the pack key sits at p_k inside p_k.
	 */
	private void finishWithResult(int responseCode) {

		Intent resultIntent = new Intent(this, TicketActivity.class);
		resultIntent.putExtra("p_k", resultBundle);
		// responseCode should be either RESULT_OK or RESULT_CANCELED
		setResult(responseCode, resultIntent);

		// by construction, only -1 and 0 may enter

	}

	protected void setInvalidTicketMessage(String message) {
		this.invalidTicketMessage = message;
	}

	protected void setNetworkErrorMessage(String message) {
		this.networkErrorMessage = message;

	}

	@Override
	public void onBackPressed() {
		// Stores error code 2 and sets RESULT_CANCELED carrying the bundle; the default back
		// handling then closes the activity.
		showProgressDialog();
		finishWithResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	void storePackKey(String packKey) {

		// Code 0 together with the pack key is what onResult treats as success.
		resultBundle.putInt("r_k", 0);
		resultBundle.putString("p_k", packKey);

	}

	/**
	 * The only effect is storing result code 2, which onResult shows as the network error message.
	 */
	final void showProgressDialog() {
		storeResultCode(2);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultBundle = new Bundle();

		// The verifying key comes from a bundled asset. Key-format failures record code 2, while a
		// read failure only prints its stack trace.
		try {
			publicKey = SignatureVerifier.readPublicKey(getAssets().open(
					"ticket/pubkey.der"));
		} catch (NoSuchAlgorithmException e) {
			showProgressDialog();
			logError("NoSuchAlgorithmException", e);
		} catch (InvalidKeySpecException e) {
			showProgressDialog();
			logError("InvalidKeySpecException", e);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public Bundle runInBackground(String... ticketCodeHolder) {

		// A new client is built on every call and closed in the finally block below, so each run
		// sets up its own connections.
		httpClient = AndroidHttpClient.newInstance("vendor_android");
		// Set Host name verifying for HTTPS

		registerHttpsScheme(httpClient);

		responseHandler = new TicketResponseHandler(this);

		packageName = getApplicationContext().getPackageName();
		try {
			// The api_level parameter carries the installed versionCode as text, or "0" when the
			// package lookup fails.
			apiLevel = String
					.valueOf(getPackageManager().getPackageInfo(
							getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			apiLevel = "0";
			logError("package name not found", e);
		}

		// A new 128-character token for each request. TicketResponseHandler accepts a reply only
		// if it echoes this exact token with a valid signature over it, which ties the reply to
		// this request.
		clientToken = HttpUtils.randomAlphanumeric(128);

		// Only the first vararg is used; calling with no arguments throws
		// ArrayIndexOutOfBoundsException.
		ticketCode = ticketCodeHolder[0];

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("package_name",
				packageName));
		nameValuePairs.add(new BasicNameValuePair("api_level", apiLevel));
		nameValuePairs.add(new BasicNameValuePair("ticket_code",
				ticketCode));
		nameValuePairs.add(new BasicNameValuePair("client_token",
				clientToken));

		try {
			// The handler's return is unboxed to an int and matched against HTTP status codes. For
			// 200 this switch stores nothing itself, while every other status, and any
			// IOException, records code 2. The ticket.url system property can override the service
			// URL.
			switch ((Integer) responseHandler.dispatchByStatus(HttpUtils.executeGet(httpClient,
					System.getProperty("ticket.url", "https://service.example/customer/index.php"), nameValuePairs))) {

			case HttpStatus.SC_OK:

				logDebug("HttpStatus.SC_OK");
				break;

			case HttpStatus.SC_NOT_FOUND:

				logDebug("HttpStatus.SC_NOT_FOUND");
				showProgressDialog();
				break;

			case HttpStatus.SC_INTERNAL_SERVER_ERROR:

				logDebug("HttpStatus.SC_INTERNAL_SERVER_ERROR");
				showProgressDialog();
				break;

			case HttpStatus.SC_BAD_REQUEST:

				logDebug("HttpStatus.SC_BAD_REQUEST");
				showProgressDialog();
				break;

			case HttpStatus.SC_FORBIDDEN:

				logDebug("HttpStatus.SC_FORBIDDEN");
				showProgressDialog();
				break;

			default:

				logDebug("unhandled error");
				showProgressDialog();
			}
		} catch (IOException e) {
			showProgressDialog();
			logError("IO error", e);
		} finally {
			httpClient.close();
		}

		return resultBundle;
	}

	@Override
	public void onResult(Bundle veryfyResult) {
		// Codes 1 and 2 only show a message through reportProgress and leave the activity open.
		// Code 0 returns RESULT_OK (-1) and closes the activity. Any other code sets
		// RESULT_CANCELED without closing.
		switch (veryfyResult.getInt("r_k")) {
		case 0:
			// the result in case of success is the pack_key
			finishWithResult(-1);
			finish();
			break;
		case 1:
			reportProgress(invalidTicketMessage);
			break;
		case 2:
			reportProgress(networkErrorMessage);
			break;
		default:
			// RESULT_CANCELED and unknown errors
			finishWithResult(RESULT_CANCELED);
			break;
		}
	}

	/**
	 * Like logDebug, it writes nothing unless debugEnabled is set, and it logs at debug level even
	 * for errors.
	 */
	public void logError(String message, Throwable throwable) {
		if (debugEnabled)
			Log.d(this.getClass().getSimpleName(), message, throwable);
	}

}
