/*
 * Reads the service's successful HTTP reply and writes the outcome into TicketActivity's result
 * bundle. onSuccess parses the body as JSON and requires two things: the echoed client_token must
 * equal the activity's token, and the Base64 signature must verify over that token with
 * SHA1withRSA and the activity's public key. It then maps the "response" field to result codes.
 * The remaining status hooks are empty, except onFailure, which only logs the status line.
 */
package com.pelbevan.lib.android.ticket;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelbevan.lib.crypto.SignatureVerifier;

class TicketResponseHandler extends CallbackResponseHandler {

	final TicketActivity activity;

	TicketResponseHandler(TicketActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onSuccess(HttpResponse response) {
		try {
			JSONObject jsonResponse = HttpUtils.readJsonObject(response);
			String responseClientToken = jsonResponse
					.getString("client_token");
			String responseSignature = jsonResponse
					.getString("signature");
			// Both checks must pass, and the token comparison runs first, so a signature is
			// verified only for a matching token. The token is ASCII alphanumeric, so getBytes
			// gives one byte per character under any ASCII-compatible default charset.
			if (responseClientToken.equals(activity.clientToken)
					&& SignatureVerifier
							.verifySignature(
									activity.publicKey,
									"SHA1withRSA",
									Base64.decode(responseSignature.getBytes(),
											Base64.DEFAULT),
									responseClientToken.getBytes())) {
				// 0 stores the pack key with code 0, and 1 stores the invalid-ticket code; 2 or
				// any unknown value stores code 2. For example, a reply with "response":1 makes
				// onResult show the invalid-ticket message.
				switch (jsonResponse.getInt("response")) {
				case 0:
					activity.storePackKey(jsonResponse
							.getString("pack_key"));
					activity.logDebug("json_reponse_code_ok");
					break;
				case 1:
					activity.storeResultCode(1);
					activity.logDebug("json_reponse_code_invalid_ticket");
					break;
				case 2:
					activity.showProgressDialog();
					activity.logDebug("json_reponse_code_error_iok");
					break;
				default:
					activity.showProgressDialog();
					activity.logDebug("unknown json_reponse_code");
				}
			} else {
				activity.logDebug("invalid client token/signature");
			}
		} catch (UnsupportedEncodingException e) {
			activity.showProgressDialog();
			activity.logError("UnsupportedEncodingException", e);
		} catch (IllegalStateException e) {
			activity.showProgressDialog();
			activity.logError("IllegalStateException", e);
		} catch (IOException e) {
			activity.showProgressDialog();
			activity.logError("IOException", e);
		} catch (JSONException e) {
			activity.showProgressDialog();
			activity.logError("JSONException", e);
		} catch (NoSuchAlgorithmException e) {
			activity.showProgressDialog();
			activity.logError("NoSuchAlgorithmException", e);
		} catch (SignatureException e) {
			activity.showProgressDialog();
			activity.logError("SignatureException", e);
		} catch (InvalidKeyException e) {
			activity.showProgressDialog();
			activity.logError("InvalidKeyException", e);
		} catch (IllegalArgumentException e) {
			activity.showProgressDialog();
			activity.logError("Base 64 signature error", e);
		}
	}

	@Override
	protected void onNotFound() {

	}

	@Override
	protected void onServerError() {

	}

	@Override
	protected void onForbidden() {

	}

	/**
	 * Written only when debug logging is on, since logDebug checks debugEnabled.
	 */
	@Override
	protected void onFailure(HttpResponse response) {
		activity.logDebug(response.getStatusLine().toString());

	}

	@Override
	protected void onBadRequest() {

	}

}
