/*
 * Produces a value in 0..255 that changes on game-clock intervals. Mode 0 ramps up and down by
 * step, turning at each bound (a triangle wave); mode 1 flips between 255 and 0; any other mode
 * leaves the value at 0. update must be called regularly, and it changes the value at most once
 * per call.
 */
package com.solvatia;

public class PulseValue {
	private int mode = 0;
	private int value = 0;
	private int step = 1;
	private boolean rising = true;
	private long nextTime = 0;
	private long interval = 0;
	
	public PulseValue(long delay, int step, int mode) {
		this.mode = mode;
		this.interval = delay;
		this.step = step;
		// The first change can happen only once the delay has passed after construction.
		nextTime = GameClock.getGameTime() + interval;
	}
	
	public void update() {
		switch (mode) {
			case 0:
				if (GameClock.getGameTime() > nextTime) {
					if (rising)
						value += step;
					else
						value -= step;
					nextTime = GameClock.getGameTime() + interval;
					// An overshoot is clamped and reverses the direction, e.g. step 100 from 200
					// gives 255 and then falls.
					if (value > 255) {
						rising = false;
						value = 255;
					}
					if (value < 0) {
						rising = true;
						value = 0;
					}
				}
				break;
			case 1:
				if (GameClock.getGameTime() > nextTime) {
					if (rising) {
						value = 255;
						rising = false;
					} else {
						value = 0;
						rising = true;
					}
					nextTime = GameClock.getGameTime() + interval;
				} 
				break;
		}
	}
	
	public int getValue() {
		return value;
	}
}
