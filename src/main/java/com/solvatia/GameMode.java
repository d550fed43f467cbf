/*
 * The three game modes that the mode-selection click handlers store in settings.
 */
package com.solvatia;

public enum GameMode {	
	StoryMode,
	FreeMode,
	SurvivalMode
}
