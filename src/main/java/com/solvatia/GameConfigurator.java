/*
 * Takes the spawner's own config and overwrites its total, min/max bounds, seed and three pools
 * with fixed values before returning it.
 */
package com.solvatia;

public class GameConfigurator {
	public static WaveConfig configure(CustomerSpawner spawner) {
		
		WaveConfig wc = spawner.toConfig();
		wc.total = 365;
		
		wc.minA = 3;
		wc.maxA = 50;
		
		wc.minH = 1;
		wc.maxH = 12;
		
		wc.minB = 1;
		wc.maxB = 60;
		
		wc.seed = -1;
		
		wc.ePool = new int[] { 0, 1, 2, 3 };
		
		wc.gPool = new int[] { 0, 1, 2, 3, 8388608 };
		
		wc.fPool = new int[] { 0, 1, 2, 3, 8388608, -3, -4, -5, -6 };
		
		return wc;
	}

}
