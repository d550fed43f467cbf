package com.solvatia;

import android.graphics.RectF;

import java.io.Serializable;

/**
* The <code>Actor</code> class is the base class for any entity in the game that appears on screen,
* by every graphics, movement and positioning properties. 
*
*/
public class Actor implements Serializable,Cloneable {
	/**	The name of the actor*/
	private String name;
	/**	The x coordinate of the top-left corner of the actor*/
	protected float x;
	/**	The y coordinate of the top-left corner of the actor*/
	protected float y;
	/**	The width of the actor*/
	protected float width;
	/**	The height of the actor*/
	protected float height;
	/**	The layer for painting. */
	protected float layer =0;
	/**	The flags for actor context*/
	private int flags = 0x0000000;
	/** The rectangle containing the coordinates of the actor*/
	private RectF bounds;
	/** The TileMap in which this Actor is used */
	protected TileMap map;
	/** The speed of the actor, used to move it. */
	private float speed=0;
	/** The scale modifier for this actor */
	protected float scale=1f;
	/** Position in grid*/
	private int gridX;
	/** Position in grid*/
	private int gridY;
	
	/** Default constructor for Actor*/
	public Actor ()
	{
		// Defaults leave a zero-sized actor with no map, so setGridPosition, moveAlongPath and
		// getCell throw NullPointerException until setMap is called.
		name = "Actor is null";
		x=0;
		y=0;
		width=0;
		height=0;
		bounds = new RectF();
		layer=0;
		map = null;
		speed=0;
	}
	
	/** constructs a new actor 
	 * @param name the name of the actor
	 * @param bounds the position and size of the actor
	 * @param layer the layer for painting
	 * @param map the map in which the actor is used
	 * @param speed the speed of the actor
	 * @param scale the scaling of the actor (how many times he is bigger or smaller than a tile)
	 */
	public Actor(String name, RectF bounds,float layer, TileMap map,float speed, float scale) 
	{
		this.name=name;
		// x, y, width and height hold the position; bounds is a private copy, so later changes to
		// the caller's RectF do not move this actor.
		this.x = bounds.left;
		this.y = bounds.top;
		this.width = bounds.width();
		this.height = bounds.height();
		this.bounds = new RectF(bounds);
		this.map =map;
		this.speed = speed;
		gridX =0;
		gridY = 0;
		// No destination yet
		this.removeFlags(64);
		this.scale = scale;
		this.layer=layer;	
		// Pick a random facing direction (2 up, 4 right, 8 down, 16 left)
		switch ((int) (Math.random()*4))
		{
			case 0: 
				this.addFlags(2);
				this.removeFlags(4);
				this.removeFlags(8);
				this.removeFlags(16);				
				break;
			case 1: 
				this.addFlags(4);
				this.removeFlags(2);
				this.removeFlags(8);
				this.removeFlags(16);	
				break;
			case 2: 
				this.addFlags(8);
				this.removeFlags(4);
				this.removeFlags(2);
				this.removeFlags(16);	
				break;				
			case 3: 
				this.addFlags(16);
				this.removeFlags(4);	
				this.removeFlags(8);
				this.removeFlags(2);				
				break;
			default: 
				this.addFlags(16);
				this.removeFlags(4);	
				this.removeFlags(8);
				this.removeFlags(2);				
				break;
		}
	}

	/**
	 * Create a copy of the current Actor.
	 * 
	 * @return a new Actor object
	 */
	public Actor copy()
	{
		Actor cloned =null;
		// Clone the actor
		try {
			// super.clone copies fields shallowly; the copy gets its own bounds RectF below.
			cloned = (Actor) super.clone();
		} catch (CloneNotSupportedException e) {
			// this should never happen
			throw new Error(); 
		}
		// the copy shares the same map
		cloned.map = this.map;
		cloned.bounds = new RectF(this.bounds);
		return cloned;
	}
	
	/**
	 * Sets the speed of the actor
	 * @param speed
	 */
	public void setSpeed(float speed)
	{
		this.speed=speed;
	}

	
	/**
	 * Adds binary flags with OR
	 * @param flag the flag to add to the current flags
	 */
	public void addFlags(int flag)
	{
		// Flags are bit masks: 2, 4, 8 and 16 are the facing directions, 32 marks moving, 64 marks
		// a target cell being walked to, and 256 marks an arrival not yet consumed.
		this.flags|=flag;
	}
	
	/**
	 * sets the x and y position of the actor from a grid cell
	 */
	public void setGridPosition(int gridX, int gridY)
	{
		// Only x and y change; the parameters shadow the gridX and gridY fields, which keep their
		// values. Example: cell width 32 and gridX 3 give x = 96.
		this.x =map.getCellWidth() * gridX;
		this.y = map.getCellHeight() * gridY;
	}
	
	/**
	 * Sets the bounds of the actor
	 */
	public void setBounds(RectF bounds)
	{
		// Only the values are copied, so the caller may reuse the rectangle, as moveAlongPath does
		// with its local one.
		this.x=bounds.left;
		this.y=bounds.top;
		this.width = bounds.width();
		this.height = bounds.height();
	}
	
	/**
	 * Set the map in which this actor is used.
	 * @param tileMap the map this actor is used in.
	 */
	public void setMap(TileMap tileMap)
	{
		this.map = tileMap;
	}	

	/**
	 * Moves the actor along the defined path
	 * @param path the path to follow
	 * @return true if it is on the last square, false otherwise
	 */
	public boolean moveAlongPath(PathFinder path) {
		// Set the returned value
		boolean sol = false;

		// Save the distances
		int[][] d = path.distances;


		// Get the actor's initial square (Basics of angle movement)
		RectF rect = new RectF(x, y, x + width, y + height);
		// i[0] is the column and i[1] the row, matching the d[column][row] indexing and the bounds
		// checks below.
		int[] i = map.cellAtRect(rect);
		// Get the position of the actor's centre.
		float wcentre = rect.centerX();
		float wmiddle = rect.centerY();
		float ww = rect.width();
		float wh = rect.height();
		// Get the x, y indexes of this square
		int c = (int) wcentre / map.getCellWidth();
		int m = (int) wmiddle / map.getCellHeight();

		// If this actor is already in its square
		if (i[0] == path.getGoal()[0] && i[1] == path.getGoal()[1] )
		{
			// Reset the flags for moving
			removeFlags(32);
			sol=true; // Return true because we are finished.
		} else {
			// If we are not already moving towards a destination cell
			if (!hasFlag(64)) {
				// Check directions by measuring against distance matrice
				// Make sure the array indexes don't go out of bounds
				int OffLeft=0;
				int OffRight=0;
				int OffUp=0;
				int OffDown=0;
				// Calculate out of bounds correction
				OffLeft  = i[0]-1 < 0                 ? 0:-1;
				OffRight = i[0]+1 >= map.getColumns() ? 0:+1;
				OffUp    = i[1]-1 < 0                 ? 0:-1;
				OffDown  = i[1]+1 >= map.getRows()    ? 0:+1;
				// Set the offset for the array indexes 
				OffLeft =  i[0]+OffLeft;
				OffRight = i[0]+OffRight;
				OffUp =    i[1]+OffUp;
				OffDown =  i[1]+OffDown;
				// The best distance found so far
				int best = d[i[0]][i[1]];
				// Check for each direction if it is better to move to it or not
				if (d[i[0]][OffUp] <= d[i[0]][i[1]] 
				                       && d[i[0]][OffUp] <= best
				                       && !map.hasFlag(i[0],OffUp, 1)) 
				{
					// Set that we are going up
					setDirection(2);
					addFlags(64);
					gridX = i[0];
					gridY = OffUp;
					best =  d[i[0]][OffUp]; // Set the new best cell
				}				
				if (d[i[0]][OffDown] <= d[i[0]][i[1]] 
				                         && d[i[0]][OffDown] <= best
				                         && !map.hasFlag(i[0],OffDown, 1)) 
				{
					setDirection(8);
					addFlags(64);
					gridX = i[0];
					gridY = OffDown;
					best =  d[i[0]][OffDown]; // Set the new best cell
				}
				if (d[OffLeft][i[1]] <= d[i[0]][i[1]] 
				                          && d[OffLeft][i[1]] <= best
				                          && !map.hasFlag(OffLeft,i[1], 1)) 
				{
					setDirection(16);
					addFlags(64);
					gridX = OffLeft;
					gridY = i[1];
					best = d[OffLeft][i[1]]; // Set the new best cell
				}
				if (d[OffRight][i[1]] <= d[i[0]][i[1]] 
				                          && d[OffRight][i[1]] <= best
				                          && !map.hasFlag(OffRight,i[1], 1)) 
				{
					setDirection(4);
					addFlags(64);
					gridX = OffRight;
					gridY = i[1];
					best = d[OffRight][i[1]]; // Set the new best cell
				}
			} else {
				// If going up
				if (hasFlag(2)) {
					// Each call moves the actor by speed*scale pixels. For example, speed 2 and
					// scale 1.5 move it 3 pixels.
					rect.offset(0,-speed*scale);
				}
				// If going down
				if (hasFlag(8)) {
					rect.offset(0,speed*scale);
				}
				// If going right
				if (hasFlag(4)) {
					rect.offset(speed*scale,0);
				}
				// If going left
				if (hasFlag(16)) {
					rect.offset(-speed*scale,0);
				}
				// Test if reached destination square
				if (rect.left <= gridX*map.getCellWidth()+(speed*scale) 
					&& rect.left >= gridX*map.getCellWidth()-(speed*scale)
					&& rect.top <= gridY*map.getCellHeight()+(speed*scale)
					&& rect.top >= gridY*map.getCellHeight()-(speed*scale)) 
				{
					// snap to the exact position once arrived, to avoid imprecisions in the draw loop
					rect.offsetTo(gridX*map.getCellWidth(), gridY*map.getCellHeight());
					// The bounds are set to the snapped position before flag 64 is cleared, so the
					// next call chooses a new cell from an exact cell origin.
					this.setBounds(rect);
					removeFlags(64);
					// Tell the caller that it has arrived
					addFlags(256);
				} else {
					this.setBounds(rect);
				}
			}
		}
		// The result is true only when the call starts inside the goal cell. Reaching a cell sets
		// only flag 256.
		return sol;
	}
	
	/**
	 * @return the flags
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * removes binary flags
	 * @param flag the flag to remove
	 */
	public void removeFlags(int flag)
	{
		// A mask with several bits clears all of them at once.
		flags&=~flag;
	}

	/**
	 * Returns the current actor's boundaries.
	 * @return the x,y,w and h of the actor
	 */
	public RectF getBounds() {
		// The same RectF is refilled and returned on every call, so a caller's reference changes
		// when the actor moves.
		bounds.left = this.x;
		bounds.top = this.y;
		bounds.right = this.x + this.width;
		bounds.bottom = this.y + this.height;
		return bounds;
	}
	
	/**
	 * Returns true if the flag is present, false otherwise.
	 * @param flag the flag to test.
	 * @return
	 */
	public boolean hasFlag(int flag)
	{
		// True only when every bit of the mask is set, so hasFlag(0) is always true.
		return (flags & flag)==flag;
	}
	
	/**
	 * Creates a clone of this Actor object.
	 * 
	 * @return a clone of this instance.
	 * @see java.lang.Cloneable
	 */
	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * @return the map
	 */
	public TileMap getMap() {
		return map;
	}
	
	/**
	 * Sets the direction of the actor
	 * @param whichWay the direction to face
	 */
	public void setDirection(int whichWay)
	{
		// 2, 4, 8 and 16 leave exactly one direction bit set. Any other value clears all four, and
		// getDirection then returns 0.
		switch (whichWay)
		{
 			case 2:
 				this.addFlags(2);
 				this.removeFlags(4);
 				this.removeFlags(8);
 				this.removeFlags(16);
 				break;
 			case 4:
 				this.addFlags(4);
 				this.removeFlags(2);
 				this.removeFlags(8);
 				this.removeFlags(16);
 				break;
 			case 8:
 				this.addFlags(8);
 				this.removeFlags(4);
 				this.removeFlags(2);
 				this.removeFlags(16);
 				break;
 			case 16:
 				this.addFlags(16);
 				this.removeFlags(4);
 				this.removeFlags(8);
 				this.removeFlags(2);
 				break;
			 default:
				this.removeFlags(16);
				this.removeFlags(4);
				this.removeFlags(8);
				this.removeFlags(2);
				break; 				
		}
	}
	
	/**
	 * gets the direction of this actor
	 * @return
	 */
	public int getDirection()
	{
		// 0x1e covers the four direction flags
		return getFlags() & 0x1e;		
	}

	/**
	 * Tests if the actor has reached this path and clears the flag if the actor has reached it 
	 * @return true if the actor has arrived at destination, false otherwise
	 */
	public boolean consumeArrival() {
		// The arrival flag is cleared here, so each arrival is reported once.
		boolean sol = false;
		if (hasFlag(256)) {
			removeFlags(256);
			sol=true;
		}
		return sol;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the speed
	 */
	public float getSpeed() {
		return speed;
	}
	
	public int[] getCell()
	{
		// This relies on getBounds, so it reflects the current pixel position and needs a map.
		return map.cellAtRect(this.getBounds());
	}

	/**
	 * @return the layer
	 */
	public float getLayer() {
		return layer;
	}
}
