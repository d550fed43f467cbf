/*
 * Full-screen loading activity that requests an AdMob interstitial and records whether GameMenu2
 * or LevelListActivity opened it. Ad events go to an InterstitialListener. Back is ignored, so the
 * screen closes only through finishWithResult, which reports RESULT_OK.
 */
package com.solvatia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MyInterstitialAd extends Activity {
	boolean fromGameMenu = false;
	
	final void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}
	
	private AdListener listener;
	private Context context;

	@Override
	public void onBackPressed() {
		//this just prevent an user from close it manually		
	}
	
	InterstitialAd interstitialAd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.interstitial_ad_loading);
		
		// getCallingActivity is non-null only when the activity was started with
		// startActivityForResult, so this screen must be opened that way; a caller other than the
		// two named classes leaves fromGameMenu false.
		String callingActivity = getCallingActivity().getClassName();
		if (callingActivity.equalsIgnoreCase("com.solvatia.GameMenu2")) {
			fromGameMenu = true;
		}
		else if (callingActivity.equalsIgnoreCase("com.solvatia.LevelListActivity")) {
			fromGameMenu = false;
		}
		
  	  interstitialAd = new InterstitialAd(this);
	  interstitialAd.setAdUnitId(getString(R.string.admob_id)); 
		
	  AdRequest adRequest = new AdRequest.Builder().build();
	  listener = new InterstitialListener(this);
      interstitialAd.loadAd(adRequest);    
	  interstitialAd.setAdListener(listener);	
		
	}	
	
    @Override
    protected void onStart() {
        super.onStart();
		AnalyticsTracker.getInstance().onActivityStart(this);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	
		AnalyticsTracker.getInstance().onActivityStop(this);
    }

}
