/*
 * Five difficulty levels, declared in order from Baby to Nightmare.
 */
package com.solvatia;

public enum Difficulty {
	Baby,
	Easy,
	Normal,
	Hard,
	Nightmare
}
