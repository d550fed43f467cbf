// Stand-in for Google Analytics (GoogleAnalytics, obfuscated as h): hands out trackers that keep their
// hits in memory; nothing is sent.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class h {
	private static h instance;

	/** getInstance */
	public static synchronized h a(Context context) {
		if (instance == null)
			instance = new h();
		return instance;
	}

	/** reportActivityStart: there is no screen tracking to feed. */
	public void a(Activity activity) {
	}

	/** reportActivityStop */
	public void c(Activity activity) {
	}

	/** getLogger */
	public Logger g() {
		return new Logger();
	}

	/** setLocalDispatchPeriod: nothing is dispatched. */
	public void a(int seconds) {
	}

	/** newTracker */
	public o a(String trackingId) {
		return new o();
	}

	public static class Logger {
		/** setLogLevel */
		public void a(int level) {
		}
	}
}
