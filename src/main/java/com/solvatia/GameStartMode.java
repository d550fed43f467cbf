/*
 * Ways a game session can start, with NULL as the first value.
 */
package com.solvatia;

public enum GameStartMode {
	NULL,
	RESUME_WAVE,
	RESUME_ONGOING_GAME,
	NEW_GAME
}
