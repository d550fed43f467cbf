/*
 * Clock phases that GameClock.advance steps through; game time grows only while counting.
 */
package com.solvatia;

public enum Phase {
	setup,
	counting,
	paused,
	tick;

}
