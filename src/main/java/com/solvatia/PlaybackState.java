/*
 * Playback states: NULL, playing, paused and finished.
 */
package com.solvatia;

public enum PlaybackState {
	NULL,
	PLAYING,
	PAUSED,
	FINISHED
}
