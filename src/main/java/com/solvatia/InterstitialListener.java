package com.solvatia;

import com.google.android.gms.ads.AdListener;

/**
 * Passes events on for the owner's interstitial; all but the first end by finishing the owner.
 */
class InterstitialListener extends AdListener {
	final MyInterstitialAd owner;     
	
	InterstitialListener(MyInterstitialAd owner) {
		this.owner = owner;
	}

	// the ad is ready, show it
	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		GameActivity.trackScreen(getClass().getName()); 
		owner.interstitialAd.show();
	}

	// the ad failed to load
	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
    	owner.finishWithResult();
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		// onAdClosed and onAdLeftApplication record the interstitial with false and true respectively before finishing.
		GameActivity.getInstance().trackInterstitial(owner.fromGameMenu, false);
		owner.finishWithResult();
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
		GameActivity.getInstance().trackInterstitial(owner.fromGameMenu, true);
    	owner.finishWithResult();
	}

}
