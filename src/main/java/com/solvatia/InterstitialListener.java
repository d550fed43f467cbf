package com.solvatia;

import com.google.android.gms.ads.a_2;

/**
 * Passes events on for the owner's interstitial; all but the first end by finishing the owner.
 */
class InterstitialListener extends a_2 {
	final MyInterstitialAd owner;     
	
	InterstitialListener(MyInterstitialAd owner) {
		this.owner = owner;
	}

	// the ad is ready, show it
	@Override
	public void a() {
		super.a();
		GameActivity.trackScreen(getClass().getName()); 
		owner.interstitialAd.a();
	}

	// the ad failed to load
	@Override
	public void a(int errorCode) {
		super.a(errorCode);
    	owner.finishWithResult();
	}

	@Override
	public void c() {
		super.c();
		// c and d record the interstitial with false and true respectively before finishing.
		GameActivity.getInstance().trackInterstitial(owner.fromGameMenu, false);
		owner.finishWithResult();
	}

	@Override
	public void d() {
		super.d();
		GameActivity.getInstance().trackInterstitial(owner.fromGameMenu, true);
    	owner.finishWithResult();
	}

}
