package com.solvatia;

import android.app.Activity;
import android.content.Context;

public class AnalyticsTracker {
	private static AnalyticsTracker instance = null ;
	private com.google.android.gms.analytics.o tracker = null ;
	private Context context ;
	/**
	 * The singleton is created lazily, and getInstance is not synchronized.
	 */
	public static AnalyticsTracker getInstance(){
		if(instance==null){
			instance = new AnalyticsTracker() ;
		}
		return instance ;
	}
	
	public void onActivityStart(Activity activity){
		com.google.android.gms.analytics.h.a(context).a(activity);
	}
	
	public void setContext(Context context){
		this.context = context ;
	}
	
	/**
	 * A null value is sent as 1.
	 */
	public void trackEvent(String category, String action, String label, Long value){
		com.google.android.gms.analytics.o tracker = getTracker();
		
		if(value!=null){
			tracker.a(new com.google.android.gms.analytics.l().a(category).b(action).c(label).a(value.longValue()).a());
		}else{
			tracker.a(new com.google.android.gms.analytics.l().a(category).b(action).c(label).a(1l).a());
		}
	}
	
	/**
	 * The tracker is built once and then reused. setContext must have been called first.
	 */
	synchronized com.google.android.gms.analytics.o getTracker() {
		if (tracker == null) {
			com.google.android.gms.analytics.h analytics = com.google.android.gms.analytics.h.a(context);
			analytics.g().a(1);
			analytics.a(1800);
			com.google.android.gms.analytics.o t = analytics.a("UA-XXXXXXXX-X");
			t.b(true);
			t.a(true);
			tracker = t;
		}

		return tracker;
	}
	
	public void onActivityStop(Activity activity){
		com.google.android.gms.analytics.h.a(context).c(activity);
	}

}
