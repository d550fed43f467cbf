// Stand-in for the Mobile Ads banner view (AdView, obfuscated as h); it shows nothing.
package com.google.android.gms.ads;

public class h {
	/** resume */
	public void a() {
	}

	/** pause */
	public void b() {
	}
}
