// Stand-in for the Analytics Tracker (obfuscated as o): keeps every hit it is given, sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class o {
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	/** an enable switch (auto activity tracking / exception reporting); nothing to switch here */
	public void a(boolean enabled) {
	}

	/** the other enable switch */
	public void b(boolean enabled) {
	}

	/** send */
	public synchronized void a(Map<String, String> hit) {
		hits.add(new HashMap<String, String>(hit));
	}

	/** The hits sent so far, oldest first. */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(hits);
	}
}
