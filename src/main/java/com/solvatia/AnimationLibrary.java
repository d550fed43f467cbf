package com.solvatia;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Library of animation.
 * Call the loadAnimations method once using the instance of the library,
 * then call getAnimation(index) to get an animation ready to be served.
 * 
 */
public class AnimationLibrary {
	/**Static instance of the library */ 
	private static AnimationLibrary instance;
		
	/**List containing all the animation in this object */
	private static ArrayList animations;

	/**
	 * Maps lower-case animation names to list indexes. It is built once, on the first
	 * getIndexByName call.
	 */
	private HashMap indexByName;
	
	/**
	 *  Constructor for AnimationLibrary 
	 */
	private AnimationLibrary ()
	{
		// animations is static but created only here, so the static getters return or use null
		// until getInstance has run.
		animations = new ArrayList();
		indexByName=null;
	}

	/**
	 * Get a specific animation in the lsit
	 * @return gets the animation number key. null is is not found.
	 */
	public static Animation2 getAnimation(int key)
	{
		// ArrayList.get throws IndexOutOfBoundsException for a key outside 0..size-1; null comes
		// back only for a stored null.
		if (getAnimations().get(key)!=null) {
			return (Animation2) getAnimations().get(key);
		} else {
			return null;
		}
	}

	/**
	 * Gets the single instance of the library.
	 * @return the instance
	 */
	public static synchronized AnimationLibrary getInstance() {
		if (instance == null) {
			instance = new AnimationLibrary();
			return instance;
		} else {
			return instance;
		}
	}

	/**
	 * Gets the animations.
	 * @return the animations
	 */
	public static ArrayList getAnimations() {
		return animations;
	}
	
	/**
	 * Method allowing to load animation files.
	 * @param which the raw resource id of the animation file
	 * @param con the context for accessing resources
	 * @param speedFactor the speed modifier given to each animation
	 */
	public void loadAnimations(int which, Context con, float speedFactor){

		Resources res = con.getResources();
		
		String endString = "";
		final int stateWait = 0;
		final int stateWaitAnimName = 1;
		final int stateWaitFrameXs = 2;
		final int stateWaitFrameYs = 3;
		final int stateWaitFrameDurations = 4;
		final int stateWaitPlayMode = 5;
		final int stateWaitLoopCount = 6;
		final int stateWaitFlipModes = 7;
		final int stateTooMuchFrameComingException = 8;

		// Parser state
		int parserState=stateWaitAnimName;
		// animation properties
		String animName="";
		// IStart and IEnd order array
		ArrayList frameXs = new ArrayList();
		// IStart and IEnd order array
		ArrayList frameYs = new ArrayList();
		// Flip frames flags array
		ArrayList flipModes = new ArrayList();
		// Time durations array
		ArrayList frameDurations = new ArrayList();
		// Counter
		int i=0;
		// Animation play mode
		int playMode=1; // pingpong, play once, random.. etc..
		int loopCount=0;
		// Open the required file to read
		InputStream is = res.openRawResource(which);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		String parts[] = null;
		try {
			// while we can read line in the file
			while ((line = reader.readLine()) != null) {
				// Trim white spaces
				line = line.trim();
				// Skip comments and empty lines
				if (!line.startsWith("#") && !line.matches(endString)) {
					// Switch parser working state
					switch (parserState) {
					case stateTooMuchFrameComingException:
						// goes to the default state on the next line
						parserState = 9;
						break;
					case stateWait:
						parserState = stateWaitAnimName;
						break;
					case stateWaitAnimName:
						parserState = stateWaitFrameXs;
						animName = line;
						break;
					case stateWaitFrameXs:
						// Parse  
						parts = line.split(",");
						// Save each time item
						for (i = 0; i < parts.length; i++) {
								// Each part is trimmed, so a space after a comma is allowed. A
								// malformed number ends the load with its NumberFormatException.
								frameXs.add(Integer.parseInt(parts[i].trim()));
						}
						parserState = stateWaitFrameYs;
						break;
					case stateWaitFrameYs:
						// Parse  
						parts = line.split(",");
						// Save each time item
						for (i = 0; i < parts.length; i++) {
								frameYs.add(Integer.parseInt(parts[i].trim()));
						}
						parserState = stateWaitFrameDurations;
						break;
					case stateWaitFrameDurations:
						// Parse  
						parts = line.split(",");
						// Save each time item
						for (i = 0; i < parts.length; i++) {
								frameDurations.add(Integer.parseInt(parts[i].trim()));
						}
						parserState = stateWaitPlayMode;
						break;
					case stateWaitPlayMode:
						playMode =  Integer.parseInt(line);
						parserState = stateWaitLoopCount;
						break;
					case stateWaitLoopCount:
						loopCount =  Integer.parseInt(line);
						parserState = stateWaitFlipModes;
						break;							
					case stateWaitFlipModes:
						// Parse  
						parts = line.split(",");
						// Save each time item
						for (i = 0; i < parts.length; i++) {
								flipModes.add(Integer.parseInt(parts[i].trim()));
						}
						// Register the animation into the library
						getAnimations().add(new Animation2(animName,frameXs,frameYs,flipModes,frameDurations,playMode,loopCount,speedFactor));
						// clear variables for next loop
						frameXs.clear();
						frameYs.clear();
						flipModes.clear();
						frameDurations.clear();
						// These are the per-animation defaults: mode 1 (loop) and loop count 0
						// (infinite).
						playMode=1;
						loopCount=0;
						getAnimations().trimToSize();
						// Whether the last animation is valid or not, wait for the next animation name
						if ( ((Animation2) getAnimations().get(getAnimations().size()-1))!= null
								&& !((Animation2) getAnimations().get(getAnimations().size()-1)).isValid()) {
							parserState = stateWaitAnimName;
							animName = "";				
						} else {
							parserState = stateWaitAnimName;
							animName = "";						
						}
						break;
					default:
						parserState=stateWait;
						break;		
					}
				}
			}
		} catch (IOException ignored) {
		} finally {
		try {
		// Close file
		reader.close();
		} catch (Exception ignored ) {
	}
		}
	}	

	/**
	 * Gets the indexByName. Initialize it if it is null. USE LOWER CASE STRINGS !! (even the first call)
	 * @return the indexByName. 
	 */
	public HashMap getIndexByName() {
		// The index is built only once. Animations loaded afterwards are missing from it, and with
		// duplicate names the later index wins.
		if (indexByName==null){
			indexByName = new HashMap();
			for (int i=0; i<animations.size(); i++){
				Animation2 anim = (Animation2)animations.get(i);
				if (anim!=null) {
					// keys are stored in lower case
					indexByName.put(anim.getKey().toLowerCase(), i);
				}
			}
			// HashMap accepts one null key, so looking up null yields -1.
			indexByName.put(null,-1);
			return indexByName;
		} else {
			return indexByName;
		}
	}
}
