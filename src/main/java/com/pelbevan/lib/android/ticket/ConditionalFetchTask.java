/*
 * Checks on a worker thread whether a URL changed after a given time. Returns a FetchResult
 * holding a status code and the server's last-modified value.
 */
package com.pelbevan.lib.android.ticket;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ConditionalFetchTask extends AsyncTask {
	
	/**
	 * args[0] must be a URL string and args[1] a Long time; a malformed URL returns null instead
	 * of a FetchResult.
	 */
	protected FetchResult fetchIfModified(Object... args) {
		URL url = null;
		try {
			url = new URL((String)args[0]);
		} catch (MalformedURLException mfue) {
			mfue.printStackTrace();
			return null;
		}
		
		int responseCode = 0;
		long lastModified = 0;
		HttpURLConnection httpConnection = null;
		try {
			httpConnection = (HttpURLConnection) url.openConnection();
			// A null or non-Long args[1] throws here and is caught below, leaving code 0.
			httpConnection.setIfModifiedSince((Long)args[1]);
			httpConnection.connect();
			
			lastModified = httpConnection.getLastModified();
			
			if (httpConnection.getResponseCode() == 200) {
				
				// the server answered 200; an unchanged last-modified header
				// still counts as not modified
				if ((Long)args[1] == lastModified) {
					responseCode = 304;
				} else {
					responseCode = httpConnection.getResponseCode();	
				}
			} else {
				// Every status other than 200, such as 404 or 500, is reported as 304 too.
				responseCode = 304;
			}
		
		} catch (IOException ioe) {
			// After any failure, responseCode stays 0 and lastModified keeps whatever was read
			// before the error.
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpConnection != null)
				 httpConnection.disconnect();
		}
		
		return new FetchResult(responseCode, lastModified);
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		return this.fetchIfModified(params);
	}
}
