// Stand-in for the Mobile Ads request; there is no ad server, so it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
