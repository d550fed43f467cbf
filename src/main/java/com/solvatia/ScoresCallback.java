/*
 * Callback that receives an int array of scores once they are ready.
 */
package com.solvatia;

interface ScoresCallback {
	public void onScoresReady(int[] scores);
}
