/*
 * Wraps a Google Analytics tracker behind one lazily created shared instance. setContext must run
 * before any other call, because activity reporting and tracker creation both pass the stored
 * context to GoogleAnalytics.getInstance. Events go through the lazily built tracker, and activity
 * start and stop are forwarded directly.
 */
package com.solvatia;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
	private static AnalyticsTracker instance = null ;
	private Tracker tracker = null ;
	private Context context ;
	public static AnalyticsTracker getInstance(){
		if(instance==null){
			instance = new AnalyticsTracker() ;
		}
		return instance ;
	}
	
	public void onActivityStart(Activity activity){
		GoogleAnalytics.getInstance(context).reportActivityStart(activity);
	}
	
	public void setContext(Context context){
		this.context = context ;
	}
	
	/**
	 * A null value is sent as 1, so every event carries a numeric value.
	 */
	public void trackEvent(String category, String action, String label, Long value){
		Tracker tracker = getTracker();
		
		if(value!=null){
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value.longValue()).build());
		}else{
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(1l).build());
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one tracker. It is configured once,
	 * with a 1800-second local dispatch period and with exception reporting and automatic activity
	 * tracking turned on.
	 */
	synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			analytics.getLogger().setLogLevel(1);
			analytics.setLocalDispatchPeriod(1800);
			Tracker t = analytics.newTracker("UA-XXXXXXXX-X");
			t.enableExceptionReporting(true);
			t.enableAutoActivityTracking(true);
			tracker = t;
		}

		return tracker;
	}
	
	public void onActivityStop(Activity activity){
		GoogleAnalytics.getInstance(context).reportActivityStop(activity);
	}

}
