// Stand-in for the Mobile Ads banner view; it shows nothing.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's AdView, this is not a View.
 */
public class AdView {
	public void resume() {
	}

	public void pause() {
	}
}
