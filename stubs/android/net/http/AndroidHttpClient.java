package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Stand-in for Android's AndroidHttpClient, which the SDK no longer ships: an HttpClient that
 * hands every call on to httpclient 4.5's DefaultHttpClient (its scheme registry, execute and
 * close), sending the given User-Agent.
 */
public final class AndroidHttpClient extends DefaultHttpClient {

	private AndroidHttpClient() {
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		// Android's also sets timeouts and disables redirects; here only the agent.
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}
}
