package com.solvatia;

/**
 * Describes the states a CountdownTimer object can assume.
 * 
 */
public enum TimerState
{
	/**
	 * Initial value only; the constructor moves straight to ready.
	 */
	notReady,
	ready,
	counting,
	expired
}
