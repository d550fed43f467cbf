/*
 * Declares one handler per HTTP outcome; only success and fallback get the response.
 */
package com.pelbevan.lib.android.ticket;

public interface ResponseHandler {
	Object handleSuccess(Object response);
	Object handleResponse(Object response);
	Object handleServerError();
	Object handleForbidden();
	Object handleBadRequest();
	Object handleNotFound();
}
