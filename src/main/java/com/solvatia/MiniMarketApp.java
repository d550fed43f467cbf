/*
 * Hands the application context to AnalyticsTracker when the process starts.
 */
package com.solvatia;

import android.app.Application;

public class MiniMarketApp extends Application {

	public MiniMarketApp() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AnalyticsTracker.getInstance().setContext(this);
		
	}
	
}
