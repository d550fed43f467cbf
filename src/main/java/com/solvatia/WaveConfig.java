/*
 * Holds tunable wave parameters and turns them into random picks and scaled values. A lazily
 * created Random drives rollOutcome and pickWeighted. The scaleCurve methods stretch a spawner
 * progress value along curve curveIndex into a min-max range. counter is the shared state: it
 * gates rare outcomes and, in parabolic mode, sets where picks center.
 */
package com.solvatia;

import java.util.Random;

class WaveConfig {
	
	private Random random;
	final CustomerSpawner spawner;
	
	public float batchOffset;
	public float batchRatio;
	public int total;
	public int counter;
	public int thresholdHigh;
	public int thresholdLow;
	public long seed;
	
	public int[] itemIdsA;
	public int[] itemIdsB;
	public int[] itemIdsC;
	public int[] levelIds;
	
	public int itemMode;
	public int bMode;
	public int cMode;
	public int hMode;
	public int specialMode;
	public int pickCount;
	public int levelMode;
	
	public float itemSpread;
	public float bSpread;
	public float cSpread;
	public float hSpread;
	public float specialSpread;
	public float unusedSpread;
	public float levelSpread;
	
	public int[] ePool;
	public int[] gPool;
	public int[] fPool;
	public int[] hPool;
	public int[] iPool;
	
	public int minA;
	public int maxA;
	public int minH;
	public int maxH;
	public int minB;
	public int maxB;
	
	public float rareThreshold;
	public float superRareThreshold;
	
	public float offset;
			
	public int upperLimit;
	public int lowerLimit;

	public int curveIndex;
	
	public WaveConfig(CustomerSpawner spawner) {
		this.spawner = spawner;
		batchOffset = 0.25f;
		batchRatio = 0.5f;
		total = 100;
		counter = 0;
		thresholdHigh = Math.round(this.total * 0.15f);
		thresholdLow = Math.round(this.total * 0.15f);
		seed = 0;
		itemIdsA = new int[] {6, 12, 2, 11, 1, 17, 4, 14, 5, 15, 7, 13, 16, 7, 5, 16, 13, 15, 16, 13, 16, 7, 16};
		itemIdsB = new int[] {8, 18};
		itemIdsC = new int[] {10, 3, 9};
		levelIds = new int[] {0, 2, 4, 5, 6};
		itemMode = 2;
		bMode = 1;
		cMode = 0;
		hMode = 1;
		specialMode = 0;
		pickCount = 0;
		levelMode = 1;
		itemSpread = 0.10f;
		bSpread = 0.33f;
		cSpread = 0.10f;
		hSpread = 0.10f;
		specialSpread = 0.1f;
		unusedSpread = 0.1f;
		levelSpread = 0.1f;
		ePool = new int[] {0, 1, 2, 3};
		gPool = new int[] {0, 1, 2, 3, 0x800000};
		fPool = new int[] {0, 1, 2, 3, 0x800000, -3, -4, -5, -6};
		hPool = new int[] {-1, -2, -5};
		iPool = new int[] {0, 1, 2, 3, 4, 5, 7, 6};
		minA = 1;
		maxA = 40;
		minH = 1;
		maxH = 8;
		minB = 1;
		maxB = 25;
		rareThreshold = 0.50f;
		superRareThreshold = 0.93f;
		offset = 0;
		upperLimit = 6000;
		lowerLimit = 2000;
		curveIndex = 2;
	}
	
	/**
	 * A negative seed gives an unseeded Random; otherwise the sequence repeats for each seed. The
	 * seed is read only on first use, because random is never reset to null here.
	 */
	private void initRandom() {
		if (seed < 0) {
			random = new Random();
		} else {
			random = new Random(seed);
		}
	}
	
	final boolean isOverHigh() {
		return counter > thresholdHigh;
	}
	
	private boolean isOverLow() {
		return counter > thresholdLow;
	}
	
	public int rollOutcome() {
		int result = 0;
		if (random == null) initRandom();
		// With the defaults 0.50 and 0.93, a roll above 0.93 gives 2 once counter exceeds
		// thresholdLow. A roll from 0.50 to 0.93 gives 1 once counter exceeds thresholdHigh. Any
		// other roll gives 0.
		final float roll = random.nextFloat();
		// ROLL LOGIC
		if ((roll > superRareThreshold) && isOverLow()) {
			result = 2;
		} else if ((roll >= rareThreshold && roll <= superRareThreshold) && isOverHigh()) {
			result = 1;
		} else if (roll < rareThreshold) {
			// Nothing
		}
 		return result;
	}
	
	public int scaleCurveA(int index) {
		// The spawner's progress is scaled into the range: with minA 1 and maxA 40, a progress of
		// 0.5 gives (int)(0.5 * 39) + 1 = 20.
		return (int) (spawner.computeProgress(curveIndex, index, total - 1) * (maxA - minA)) + minA;
	}
	
	public int pickWeighted(int[] pool, int mode, float spread) {
		if (random == null) initRandom();
		int result = 0;
		int index = 0;
		float val = 0;
		switch (mode) {
		case 0:		// BASIC
			// This is a uniform pick, but rounding gives the first and last entries half the
			// chance of the inner ones.
			index = Math.round(random.nextFloat() * (pool.length - 1));
			index = (index > pool.length - 1 ? pool.length - 1 : index);
			return pool[index];
		case 1:		// BELL CURVE
			// This is a half-normal pick biased toward the start of the pool. With spread 0.33 and
			// two entries, |g| * 0.33 must reach 0.5, so the second item needs |g| of about 1.5.
			index = Math.round((float) Math.abs(random.nextGaussian() * spread) * (pool.length - 1));
			index = (index > pool.length - 1 ? pool.length - 1 : index);
			return pool[index];
		case 2:		// PARABOLIC
			// Centers the pick on counter / (total - 1), so the pick walks across the pool as
			// counter rises; with total 100 and counter 50 the center is about 0.505.
			val = (float) (random.nextGaussian() * spread + counter / (float)(total - 1));
			if (val < 0) val = Math.abs(val); // Flip at the peak with mirrored gaussian.
			if (val > 1) val = 1.0f - (val % 1); // Flip back to left side using modulus.
			index = Math.round(val * (pool.length - 1));
			return pool[index];
		}
		// An unknown mode returns 0, which need not be an entry of the pool.
		return result;
	}
	
	public int pickItemA() {
		return pickWeighted(itemIdsA, itemMode, itemSpread);
	}
	
	public int scaleCurveB(int index) {
		return (int) (spawner.computeProgress(curveIndex, index, total - 1) * (maxB - minB)) + minB;
	}
	
	public int pickItemC() {
		return pickWeighted(itemIdsC, cMode, cSpread);
	}
	
	public int scaleCurveH(int index) {
		return (int) (spawner.computeProgress(curveIndex, index, total - 1) * (maxH - minH)) + minH;
	}
	
	public int pickItemB() {
		return pickWeighted(itemIdsB, bMode, bSpread);
	}
	
	public int pickItemE() {
		// Pools E, F and G share specialMode and specialSpread, so with the default mode 0 each of
		// them is a uniform pick.
		return pickWeighted(ePool, specialMode, specialSpread);
	}
	
	public int pickItemF() {
		return pickWeighted(fPool, specialMode, specialSpread);
	}
	
	public int pickItemG() {
		return pickWeighted(gPool, specialMode, specialSpread);
	}
	
	public int pickItemH() {
		return pickWeighted(hPool, hMode, hSpread);
	}
	
	public int pickLevel() {
		return pickWeighted(levelIds, levelMode, levelSpread);
	}

}
