package com.solvatia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
* This class represent a time driven animation with several animation play mode, like a
* simple loop, a play once mode and a pingpong mode.
* 
*/
public class Animation2 implements Serializable, Cloneable{
	/** List of all the x positions of the animation on a spritesheet */
	private ArrayList frameXs;
	/** List of all the y positions of the animation on a spritesheet */
	private ArrayList frameYs;
	/** List of flip mode for the animation */
	private ArrayList flipModes;
	/** List of the duration of the animation */
	private ArrayList frameDurations;
	/** The name of the animation*/
	private String name;
	/** The current frame number */
	private int frame;
	/** The number of frames of this animation */
	private int frameCount;
	/** Played once, looped, pingponged, etc... */
	private int playMode;
	/** The last time the frame changed */
	private long lastFrameTime;
	/** The adjustment factor for speed */
	private float speedFactor = 1f;
	/** The number of times this animation must be looped : 0 = infinite */
	private int loopCount;
	/** The current cell image position of this animation */
	private int[] currentCell;
	
	/**
	 * @param name the name of the animation
	 * @param frameXs the x positions of the animation frames on the spritesheet
	 * @param frameYs the y positions of the animation frames on the spritesheet
	 * @param flipModes the flip modes for each frame of the animation
	 * @param frameDurations the duration for each frame of the animation
	 * @param playMode the play mode of the animation ( pingpong, loop, etc...)
	 * @param loopCount number of times to play the animation : 0 = infinite
	 * @param speedFactor the speed modifier for the animation
	 */
	public Animation2 (String name, ArrayList frameXs,ArrayList frameYs, ArrayList flipModes, ArrayList frameDurations, int playMode, int loopCount, float speedFactor)
	{
		// name.toString() throws NullPointerException when the name is null.
		this.name = new String(name.toString());
		// frameCount follows frameXs. Shorter lists are padded to this length below, and longer
		// ones are kept as they are.
		frameCount = frameXs.size();

		// The lists are cloned so the caller can clear and reuse its own, as AnimationLibrary does
		// after each animation.
		this.frameXs = (ArrayList) frameXs.clone();
		this.frameYs = (ArrayList) frameYs.clone();
		this.flipModes = (ArrayList) flipModes.clone();
		this.frameDurations = (ArrayList) frameDurations.clone();

		// Check flip mode and complete its size with the last flip mode
		if ((frameCount-flipModes.size())!=0) {
			// Padding repeats the last value given. For example, flipModes [1] with 3 frames
			// becomes [1,1,1]. An empty list throws IndexOutOfBoundsException through get(-1).
			if (flipModes.size() < frameCount) {
				for (int i=flipModes.size(); i<frameCount; i++){
					this.flipModes.add( flipModes.get(flipModes.size()-1) );
				}
			}
		}		
		// Check frame durations and complete their size with the last frame duration
		if ((frameCount-frameDurations.size())!=0) {
			if (frameDurations.size() < frameCount) {
				for (int i=frameDurations.size(); i<frameCount; i++){
					this.frameDurations.add( frameDurations.get(frameDurations.size()-1) );
				}
			}
		}	
		// Check Ys
		if ((frameCount-frameYs.size())!=0) {
			if (frameYs.size() < frameCount) {
				for (int i=frameYs.size(); i<frameCount; i++){
					this.frameYs.add( frameYs.get(frameYs.size()-1) );
				}
			}
		}	
		this.frameXs.trimToSize();
		this.frameYs.trimToSize();
		this.flipModes.trimToSize();
		this.frameDurations.trimToSize();
		
		frame = 0;
		this.playMode = playMode;
		lastFrameTime = GameClock.getGameTime();
		this.speedFactor=speedFactor;
		this.loopCount=loopCount;
		currentCell = new int[2];
		// frameXs must hold at least one element, or get(0) throws.
		currentCell[0]=(Integer) this.frameXs.get(0);
		currentCell[1]=(Integer) this.frameYs.get(0);		
	}

	/**
	 * Makes a clone of the current Animation.
	 * To create several instances of an animation, it is recommended to
	 * read the animation in an animation library, and just clone it from there
	 *  
	 * @return a clone of the current Animation.
	 */
	public Animation2 copy() {
		// Clone the base object
		Animation2 cloned = null;
		try {
			cloned = (Animation2) super.clone();
		} catch (CloneNotSupportedException e) {
			// this should never happen
			throw new Error(); 
		}
		// clone each object (deep copy)
		cloned.currentCell = currentCell.clone();
		cloned.frameXs = (ArrayList) frameXs.clone();
		cloned.frameYs = (ArrayList) frameYs.clone();
		cloned.flipModes = (ArrayList) flipModes.clone();
		cloned.frameDurations = (ArrayList) frameDurations.clone();

		return cloned;
	}
	
	/**
	 * Method for setting the speed factor modifier for the animation
	 * @param speedFactor a bit lower than one : multiplier (number of times faster but 1 = normal speed)
	 */
	public void setSpeed ( float speedFactor )
	{
		this.speedFactor=speedFactor;
	}
	
	/**
	 * Get the current play mode for data export.
	 * @return the current play mode
	 */
	public int getPlayMode()
	{
		return playMode;
	}
	
	/**
	 * Get the current flipmode for data export.
	 * @return a value matching the current mirror image mode
	 */
	public float getFlipX()
	{
		// Flip mode 1 mirrors x, 2 mirrors y and 3 mirrors both. The result is a draw scale of -1
		// or 1.
		float sol = 1;
		switch(this.getFlipMode()){
			case 1: // flip x
				sol = -1;
				break;
			case 3: // flip x and y
				sol = -1;
				break;
		}
		return sol;
	}
	
	/**
	 * Creates a clone of this Animation object.
	 * 
	 * @return a clone of this instance.
	 * @see java.lang.Cloneable
	 */
	@Override
	public Object clone() {
		return copy();
	}		

	/**
	 * Get the current flipmode for data export.
	 * @return a value matching the current mirror image mode
	 */
	public float getFlipY()
	{
		float sol = 1;
		switch(this.getFlipMode()){
		case 2: // flip y
			sol = -1;
			break;
		case 3: // flip x and y
			sol = -1;
			break;
		}
		return sol;
	}

	/**
	 * Get the loop count for data export.
	 * @return the number of times this animation is set to loop.
	 */
	public int getLoopCount() {
		return loopCount;
	}

	/**
	 * Method for resetting the animation position.
	 */
	public void reset()
	{
		// lastFrameTime and playMode are left as they are, so a pingpong in its pong phase keeps
		// playing backwards.
		frame = 0;
		currentCell[0]=(Integer) frameXs.get(frame);
		currentCell[1]=(Integer) frameYs.get(frame);		
	}
	
	/**
	 * Get a boolean value stating of the current Animation frame is the last one.
	 * @return True if the animation is over, false otherwise.
	 */
	public boolean isLastFrame() {
		boolean sol=false;
		// This compares against the list size, which equals frameCount because frameXs is never
		// padded.
		if (frame==frameXs.size()-1)
			sol = true;
		return sol;
	}
	
	/**
	 *  to advance the animation to the next frame
	 *
	 * @return a int array containing the x and y coordinates of the current image for this animation.
	 */	
	public int[] advance() {
	    // Get the current time
	    long gameTime = GameClock.getGameTime();
	    // Any failure inside keeps the previous cell, so advance never throws.
	    try {
	    	switch(playMode)
    	    {
		    	case 0: // play once
		    		// If the actual frame time to exceed the defined frame duration
		    		if( gameTime-lastFrameTime > (int) ((Integer)frameDurations.get(frame) / speedFactor)) {
		    			frame++;
		    			// End of animation
		    			if(frame > frameCount-1){
		    				// The animation stays on the last frame; loopCount is not consulted.
		    				frame=frameCount-1;
		    			}
		    			// The new frame is timed from this change, so it shows for its own duration.
		    			lastFrameTime = gameTime;
		    		}
		    		break;
		    	case 6: // stop
		    		frame = 0;
		    		break;
		    	case 2: // pingpong
		    		// The first call only switches to ping; the frame moves from the next call on.
		    		playMode = 10;
		    		break;
		    	case 10: // ping
		    		if( gameTime-lastFrameTime > (int) ((Integer)frameDurations.get(frame) / speedFactor)) {
		    			frame++;
		    			// End of animation
		    			if(frame > frameCount-1){
		    				frame=frameCount-1;
		    				// The end frame is clamped and the direction reverses, so ends are not
		    				// shown twice in a row.
		    				playMode=11;
		    			}
		    			lastFrameTime = gameTime;
		    		}
		    		break;
		    	case 11: // pong
		    		if( gameTime-lastFrameTime > (int) ((Integer)frameDurations.get(frame) / speedFactor)) {
		    			frame--;
		    			// end of animation
		    			if(frame < 0){
		    				frame=0;
		    				playMode=10;
		    			}
		    			lastFrameTime = gameTime;
		    		}
		    		break;
		    	case 1: // loop
		    		if( gameTime-lastFrameTime > (int) ((Integer)frameDurations.get(frame) / speedFactor)) {
		    			frame++;
		    			// If the actual frame goes over the frame count, we start from zero
		    			if(frame > frameCount-1){
		    				// The loop wraps back to frame 0 without consulting loopCount.
		    				frame=0;
		    			}
		    			lastFrameTime = gameTime;
		    		}
		    		break;	
		    	case 4: // random
		    		// Random, pause and unknown modes leave the frame unchanged.
		    		break;	
		    	case 5: // pause
		    		break;		
		    	default:
		    		break;
    	    }
			currentCell[0]=(Integer) frameXs.get(frame);
			currentCell[1]=(Integer) frameYs.get(frame);
	    } catch (Throwable e) {
	    	// ignored, the previous cell is kept
		}
	    // This is the internal array, not a copy; it is overwritten on the next advance or reset.
	    return currentCell;
    }

	/**
	 * Returns the current x property of the animation
	 * @return the current x property of the animation
	 */
	public int getCurrentX() {
		return currentCell[0];
	}
	/**
	 * Returns the current y property of the animation
	 * @return the current y property of the animation
	 */
	public int getCurrentY() {
		return currentCell[1];
	}
  	/**
  	 * @return the current flip mode of the animation
  	 */
	public int getFlipMode()
	{
		// flipModes was padded to frameCount, so every frame index has an entry.
		return (Integer)flipModes.get(frame);
	}

	/**
	 * @return true if the x, y and duration lists are consistent, false otherwise.
	 */
	public boolean isValid()
	{
		return frameXs.size() == frameYs.size() && frameXs.size() == frameDurations.size();
	}
	
	/**
	 * Returns the list of the x coordinates of this animation
	 * @return the list of the x coordinates of this animation
	 */
	public ArrayList getFrameXs() {
		return frameXs;
	}
	
	/**
	 * Returns the list of the y coordinates of this animation
	 * @return the list of the y coordinates of this animation
	 */
	public ArrayList getFrameYs() {
		return frameYs;
	}	
	
	/**
	 * Gets the total duration of the animation
	 * @return the total duration of the animation
	 */
	public int getTotalDuration()
	{
		int sol =0;
		Iterator iter = frameDurations.iterator();
		while(iter.hasNext()){
			Integer interval = (Integer) iter.next();
			// These are the raw durations, not divided by speedFactor.
			sol+=interval;
		}
		return sol;
	}
	
	/**Get the name of this animation*/
	public String getName()
	{
		return this.name;
	}

	/**Get the name of this animation*/
	public String getKey()
	{
		// AnimationLibrary lowercases this key when it builds its name index.
		return this.name;
	}
	
	/**
	 * Get this true String associated with the object
	 * @return the true String associated with this object
	 */
	@Override
	public String toString (){
		String sol = "";
		sol += "Name:" + this.name + System.getProperty("line.separator");
		switch (this.playMode){
			case 0:
				sol +=	"Play Mode: PLAY_ONCE"+ System.getProperty("line.separator");
				break;
			case 1:
				sol +=	"Play Mode: PLAY_LOOP" + System.getProperty("line.separator");
				break;
			case 2:
				sol +=	"Play Mode: PLAY_PINGPONG" + System.getProperty("line.separator");
				break;
			case 3:
				sol +=	"Play Mode: PLAY_REVERSE" + System.getProperty("line.separator");
				break;
			case 4:
				sol +=	"Play Mode: PLAY_RANDOM" + System.getProperty("line.separator");
				break;
			case 5:
				sol +=	"Play Mode: PLAY_PAUSE" + System.getProperty("line.separator");
				break;
			case 6:
				sol +=	"Play Mode: PLAY_STOP" + System.getProperty("line.separator");
				break;
			case 10:
				sol +=	"Play Mode: PLAY_PING" + System.getProperty("line.separator");
				break;				
			case 11:
				sol +=	"Play Mode: PLAY_PONG" + System.getProperty("line.separator");
				break;
			default:
				sol +=	"Play Mode: NOT DEFINED" + System.getProperty("line.separator");
				break;
		}
		sol+= "Animation |IPos,JPos,Duration|, >< is current position"+ System.getProperty("line.separator");
		int i=0;
		for (i=0; i< frameXs.size(); i++)
		{
			if (i==this.frame) {
				sol+= "|>" + Integer.toString((Integer) frameXs.get(i)) +"," +Integer.toString((Integer) frameYs.get(i)) +","  + 
				Integer.toString((Integer) frameDurations.get(i)) + "<|";
			} else {
			sol+= "|" + Integer.toString((Integer) frameXs.get(i)) +"," +Integer.toString((Integer) frameYs.get(i)) +","  + 
			Integer.toString((Integer) frameDurations.get(i)) + "|";				
			}
		}
		sol += System.getProperty("line.separator");
		return sol;
	}	
}
