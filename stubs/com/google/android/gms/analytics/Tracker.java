// Stand-in for the Analytics tracker; it sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	/** Nothing to switch here. */
	public void enableAutoActivityTracking(boolean enabled) {
	}

	/** Nothing to switch here. */
	public void enableExceptionReporting(boolean enabled) {
	}

	public void send(Map<String, String> hit) {
	}
}
