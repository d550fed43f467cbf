/*
 * Keeps one static game clock that moves forward whenever its time is read. advance adds
 * wall-clock milliseconds to elapsedTime in every phase, but adds speed-scaled time to gameTime
 * only while counting. beginSetup must be called to leave the initial paused phase; setup then
 * records the start time and snapshots gameTime. After cycleTime counting calls, the phase becomes
 * tick for a single call.
 */
package com.solvatia;

/**
 * common clock for all game mechanics that
 * need to be on sync.
 * 
 */ 
public class GameClock {
	private static long gameTime = 0;
	private static int elapsedTime = 0;
	private static long msTime = 0;
	private static long snapshotTime = 0;
	
	private static long computedTime = 0;
	private static long startupTime = 0;
	private static long cycleTime = 40 ;
	private static long cycleCountdown = 0;
	private static float speed = 1 ;
	
	private static boolean done = false ;
	private static Phase currentPhase = Phase.paused ;
	

// compute the time in synchronized mode for any desired part of the game
	
	public synchronized static Phase advance(){
		long curtime  = System.currentTimeMillis();
		if(msTime==0) msTime = curtime ;
		elapsedTime += (int)(curtime-msTime);
		msTime = curtime ;
		switch (currentPhase){
		
		case setup:
			startupTime = msTime ;
			computedTime = 0 ;
			snapshotTime=  gameTime;
			currentPhase = Phase.counting ;
		    break ;
		case counting:
			computedTime = (msTime - startupTime);
			// Deltas under 1 ms leave startupTime unchanged, so they build up until a whole
			// millisecond has passed.
			if (computedTime>=1){
				gameTime = gameTime + (long)(computedTime*speed);
				startupTime = msTime ;	
			}

			cycleCountdown++ ; 
			// With the default of 40, the 40th counting call switches the phase to tick.
			if (cycleCountdown>=cycleTime) {
				cycleCountdown = 0 ;
				currentPhase = Phase.tick ;
			}
			break ;
		case tick:
			currentPhase = Phase.counting ;
			done = true ;
			break ;
		default:

		}

		return currentPhase ;
	}

	public synchronized static void setTickDuration(long cycleTime){
		GameClock.cycleTime = cycleTime ;
	}
	
	public synchronized static void beginSetup(){
		currentPhase = Phase.setup ;	
	}
	
	public synchronized static void setSnapshotTime(long ts){
		snapshotTime = ts ;
	}
	
	public synchronized static void pause(){
		currentPhase = Phase.paused ;	
	}
	
	public synchronized static long getGameTime(){
		advance() ;
		return gameTime ;
	}
	
	public synchronized static long getSnapshotTime(){
		return snapshotTime ;
	}
	
	public synchronized static int getElapsedTime(){
		advance() ;
		return elapsedTime;
	}
	
	public synchronized static void resetElapsedTime(){
		elapsedTime = 0;
	}
}
