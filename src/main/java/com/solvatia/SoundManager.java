/*
 * Sound ids live in a static array, so the static playSound works without an instance. It still
 * needs a SoundManager to have been constructed first, or soundIds is null. Each construction
 * reloads every sound and replaces the array. release only stops and releases music; loaded
 * effects are not freed here.
 */
package com.solvatia;

import android.content.Context;

/**
 * Loads the sound effects once and plays them by slot index through the shared SoundEngine
 * instance.
 */
class SoundManager {
	
	private SoundEngine soundEngine;
	private Context context;
	public static int[] soundIds;
		
	/**
	 * Constructor for the sound manager
	 */
	public SoundManager( Context context ) {		
		this.context = context;
		soundEngine = SoundEngine.getInstance();		
		loadSounds();
	}
	
	/**
	 * Loads the sounds and stores their ids
	 */
	public void loadSounds() {
		
		// Slot 7 is not assigned below, so it keeps the 0 from array creation. Repeated resources
		// still get their own loadSound call: 13 to 15, 2 and 16, and 12 and 20.
		soundIds = new int[ 24 ];

		soundIds[ 0 ] = soundEngine.loadSound( context, R.raw.katching );
		soundIds[ 1 ] = soundEngine.loadSound( context, R.raw.snd_snapshot );
		soundIds[ 2 ] = soundEngine.loadSound( context, R.raw.snd_take_item );
		soundIds[ 3 ] = soundEngine.loadSound( context, R.raw.snd_build_deco );
		soundIds[ 4 ] = soundEngine.loadSound( context, R.raw.snd_build_security );
		soundIds[ 5 ] = soundEngine.loadSound( context, R.raw.snd_build_shelf );
		soundIds[ 6 ] = soundEngine.loadSound( context, R.raw.snd_cant_build_here );
		soundIds[ 8 ] = soundEngine.loadSound( context, R.raw.snd_cockroach );
		soundIds[ 9 ] = soundEngine.loadSound( context, R.raw.snd_mouse );
		soundIds[ 10] = soundEngine.loadSound( context, R.raw.snd_remove_item );
		soundIds[ 11] = soundEngine.loadSound( context, R.raw.snd_trap_cockroach );
		soundIds[ 12] = soundEngine.loadSound( context, R.raw.snd_bonus_unlock );
		soundIds[ 13] = soundEngine.loadSound( context, R.raw.snd_validate_02 );
		soundIds[ 14] = soundEngine.loadSound( context, R.raw.snd_validate_02 );
		soundIds[ 15] = soundEngine.loadSound( context, R.raw.snd_validate_02 );
		soundIds[ 16] = soundEngine.loadSound( context, R.raw.snd_take_item );
		soundIds[ 17] = soundEngine.loadSound( context, R.raw.snd_super_snapshot );
		soundIds[ 18] = soundEngine.loadSound( context, R.raw.snd_you_lose );
		soundIds[ 19] = soundEngine.loadSound( context, R.raw.snd_you_win );
		soundIds[ 20] = soundEngine.loadSound( context, R.raw.snd_bonus_unlock );
		soundIds[ 21] = soundEngine.loadSound( context, R.raw.snd_blackcard );
		soundIds[ 22] = soundEngine.loadSound( context, R.raw.snd_gaz_cockroach );
		soundIds[ 23] = soundEngine.loadSound( context, R.raw.snd_camera );

	}
	
	/**
	 * Plays a loaded sound by its index. 
	 * @param soundIndex the index of the sound in soundIds
	 */
	public static void playSound( int soundIndex ) {
		// The null check covers a missing engine, not a missing array. An index outside 0 to 23
		// throws ArrayIndexOutOfBoundsException.
		if( SoundEngine.getInstance() != null) {
			SoundEngine.getInstance().playSound( soundIds[ soundIndex ] , 1 , 0, 1);
		}
	}
	
	/**
	 * Stops and releases the sound engine
	 */
	public void release(){
		// Only music is stopped and released; the effect ids in soundIds stay as they are.
		soundEngine.stopMusic();
		soundEngine.releaseMusic();
	}

	public SoundEngine getSoundEngine() {
		return soundEngine;
	}

}
