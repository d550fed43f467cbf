/*
 * Immutable pair filled once by the constructor; callers tell a failed, a not-modified and a fresh
 * fetch apart by the status code alone.
 */
package com.pelbevan.lib.android.ticket;

/**
 * Outcome of a conditional fetch: the status code (0 when the fetch failed, 304 when not
 * modified) and the Last-Modified time of the fetched page.
 */
public class FetchResult {
	private final int statusCode;
	private final long lastModified;

	public FetchResult(int statusCode, long lastModified) {
		this.statusCode = statusCode;
		this.lastModified = lastModified;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public long getLastModified() {
		return lastModified;
	}
}
