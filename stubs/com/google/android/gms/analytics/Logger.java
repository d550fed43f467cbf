// Stand-in for the Analytics logger; it logs nothing.
package com.google.android.gms.analytics;

public class Logger {
	public void setLogLevel(int level) {
	}
}
