// Stand-in for the Mobile Ads interstitial: loading always succeeds (the listener hears of it on the main
// thread, as with the real SDK), and showing closes the ad at once through the listener, so the caller's
// own after-ad path runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	/** There is no ad server, so the unit id is not used. */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * The SDK throws here if no ad unit id was set; this stub never checks.
	 */
	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		if (listener != null)
			listener.onAdClosed();
	}
}
