// Stand-in for the Mobile Ads listener; its callbacks carry the obfuscated names the code overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
	/** onAdLoaded */
	public void a() {
	}

	/** onAdFailedToLoad */
	public void a(int errorCode) {
	}

	/** onAdClosed */
	public void c() {
	}

	/** onAdLeftApplication */
	public void d() {
	}
}
