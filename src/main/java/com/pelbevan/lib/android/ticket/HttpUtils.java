/*
 * Static helpers that make random strings, send a GET with URL-encoded query parameters, and parse
 * a response body as one JSON object.
 */
package com.pelbevan.lib.android.ticket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpUtils {

	/**
	 * Draws from the 62 ASCII digits and letters.
	 */
	public static String randomAlphanumeric (int desiredLen) {
		return randomString("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", desiredLen);
	}

	/**
	 * Each character is picked by a SecureRandom index into availChars. A desiredLen of 0 or less
	 * gives an empty string, and an empty availChars throws once desiredLen is positive.
	 */
	public static String randomString(String availChars, int desiredLen) {
		Random r = new SecureRandom();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < desiredLen; i++) {
			buf.append(availChars.charAt(r.nextInt(availChars.length())));
		}
		return buf.toString();
	}

	/** this assumes the param list only contains param names and values
	 * to be passed. 
	 */
	public static HttpResponse executeGet(HttpClient client, 
			String baseUrl, List params) throws IOException {
		HttpResponse resp = null;
		HttpGet getReq;
		// Only the values are encoded. The pairs (q, "a b") and (n, "1") give baseUrl?q=a+b&n=1,
		// and an empty list leaves a bare trailing "?".
		if (params != null) {
			StringBuilder pb = new StringBuilder();
			Iterator i = params.iterator();
			int c = 0;
			while (i.hasNext()) {
				NameValuePair curr = (NameValuePair) i.next();
				pb.append(curr.getName()).append("=").
				  append(URLEncoder.encode(curr.getValue(), "UTF-8"));
				// Adds '&' between pairs but not after the last one.
				if (++c < params.size()) {
					pb.append('&');
				}
			}
			getReq = new HttpGet(baseUrl + "?" + pb.toString());

		} else {
			getReq = new HttpGet(baseUrl);
		}

		resp = client.execute(getReq);

		return resp;
	}

	/**
	 * read all the data from the response entity using utf8 charset
	 * @param response - response object 
	 * @return json object received from the server
	 */
	public static JSONObject readJsonObject(HttpResponse response) throws IOException, JSONException {
		// The body is decoded as UTF-8 and rejoined line by line with "\n", which the JSON parser
		// treats as whitespace.
		BufferedReader br = new BufferedReader(new InputStreamReader(
				response.getEntity().getContent(), "UTF-8"));
		String input;
		StringBuilder content = new StringBuilder();
		while ((input = br.readLine()) != null) {
			content.append(input).append("\n");
		}
		
		JSONTokener jtok = new JSONTokener(content.toString());
		// Throws JSONException unless the text starts with a JSON object.
		JSONObject jo = new JSONObject(jtok);
		return jo;
	}

}
