// Stand-in: the obfuscated spelling of InterstitialAd (setAdUnitId and loadAd as a(...)).
package com.google.android.gms.ads;

import android.content.Context;

public class k extends InterstitialAd {
	public k(Context context) {
		super(context);
	}

	/** setAdUnitId */
	public void a(String adUnitId) {
		setAdUnitId(adUnitId);
	}

	/** loadAd */
	public void a(d_2 request) {
		loadAd(request);
	}
}
