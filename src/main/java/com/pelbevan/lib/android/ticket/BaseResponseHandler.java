/*
 * Chooses a ResponseHandler method from the HTTP status code and returns its result. Only the 200
 * and fallback handlers receive the response itself.
 */
package com.pelbevan.lib.android.ticket;

import org.apache.http.HttpResponse;

/**
 * Uses the states {200, 500, 403, 400, 404} for calling
 * individual handlers.
 * 
 *
 * 
 */
public abstract class BaseResponseHandler implements ResponseHandler {
	public Object dispatchByStatus(HttpResponse response) {
		Object ret = null;
		switch (response.getStatusLine().getStatusCode()) {
		case 200:
			ret = handleSuccess(response);
			break;
		case 500:
			ret = handleServerError();
			break;
		case 403:
			ret = handleForbidden();
			break;
		case 400:
			ret = handleBadRequest();
			break;
		case 404:
			ret = handleNotFound();
			break;
		// Any other code, such as 304 or 401, goes here.
		default:
			ret = handleResponse(response);
		}
		return ret;
	}
}
