/*
 * Turns each ResponseHandler call into a void subclass hook plus a fixed Integer result. Each
 * handle method calls its process method, which runs the matching on hook and then returns the
 * status code that hook stands for.
 */
package com.pelbevan.lib.android.ticket;

import org.apache.http.HttpResponse;

public abstract class CallbackResponseHandler 
		extends BaseResponseHandler {
	protected abstract void onForbidden();
	protected abstract void onBadRequest();
	protected abstract void onServerError();
	protected abstract void onNotFound();
	protected abstract void onFailure(HttpResponse response);
	protected abstract void onSuccess(HttpResponse response);
	
	public Integer processSuccess(HttpResponse response) {
		this.onSuccess(response);
		return 200;
	}
	public Integer processNotFound() {
		this.onNotFound();
		return 404;
	}
	/**
	 * Statuses outside the five dispatched codes end here and yield -1, so a caller can tell them
	 * from a real status.
	 */
	public Integer processFailure(HttpResponse response) {
		this.onFailure(response);
		return -1;
	}
	public Integer processServerError() {
		this.onServerError();
		return 500;
	}
	public Integer processForbidden() {
		this.onForbidden();
		return 403;
	}
	public Integer processBadRequest() {
		this.onBadRequest();
		return 400;
	}
	public Object handleServerError() {
		return this.processServerError();
	}
	public Object handleForbidden() {
		return this.processForbidden();
	}
	public Object handleBadRequest() {
		return this.processBadRequest();
	}
	public Object handleNotFound() {
		return this.processNotFound();
	}
	/**
	 * The cast holds when called from dispatchByStatus, which passes its HttpResponse through.
	 */
	public Object handleResponse(Object response) {
		return this.processFailure((HttpResponse) response);
	}
	public Object handleSuccess(Object response) {
		return processSuccess((HttpResponse) response);
	}

}
