package com.solvatia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class represents an Item in a Shelf; it is derived from Actor and implements Serializable.
 * A ShelfItem is typically an item that is on sale in the store.
 */
public class ShelfItem extends Actor implements Serializable
{
	/**
	 * Shared by every ShelfItem: each constructor and each deepCopy replaces it, and
	 * drawTimerCircle resets it before every use.
	 */
	private static RectF timerCircleBounds;

	private Animation2 lowImage;
	private Animation2 mediumImage;
	private Animation2 fullImage;
	public Animation2 currentImage;

	private Rect srcRect;
	 
	private Paint paint;

	public int unitPrice;
	public int need;
	public int cellWidth;
	public int cellHeight;
	public int slots;
	private int maxStock;
	private int restockDelay;
	private int stock;
	private Animation2 emptyImage;
	public int reserveStock;
	public int stockCapacity;
	protected ArrayList upgradeIndexes;
	protected int price;
	private boolean timed = false;
	private int state = 0;
	private CountdownTimer timer;
	private long stateStartTime; 
	private int flags2 = 0;
	private int shelfIndex = 0;
	private boolean active = false;
	private TimerCallback stockCallback;

	
	private void initBounds()
	{
		timerCircleBounds = new RectF(this.getBounds());
	}

	/**
	 * ShelfItem default constructor.
	 */
	public ShelfItem()
	{
		initBounds();
		this.lowImage = null;
		this.mediumImage = null;
		this.fullImage = null;
		this.currentImage = null;
		
		this.srcRect = new Rect();
		this.paint = new Paint();
	}

	/**
	 * Creates and initializes a new object of this class.
	 * 
	 * @param name is the shelf item's name
	 * @param destination is the final displaying position on screen
	 * @param layer the layer for painting
	 * @param map TileGrid
	 * @param speed current speed multiplier
	 * @param scale the scaling of the item
	 * @param unitPrice is the price of one unit
	 * @param need is how much of a customer's need one unit fills
	 * @param cellWidth is the width of the cell in number of tiles to fill
	 * @param cellHeight is the height of the cell in number of tiles to fill
	 * @param slots is the number of available spots on the shelf
	 * @param maxStock is the maximum stock the shelf can hold
	 * @param reserveStock is the reserve stock available for restocking
	 * @param upgradeIndexes is the list of shelf indexes this item can be upgraded to
	 * @param price is the item's price
	 * @param restockDelay is the restock delay
	 * @param lowImage Animation2 for low state
	 * @param mediumImage Animation2 for medium state
	 * @param fullImage Animation2 for full state
	 * @param emptyImage Animation2 for empty state
	 * @param flags2 is the item's usage flags
	 * @param shelfIndex is the item's index in the shelf bank
	 */
	public ShelfItem(String name, RectF destination, float layer, TileMap map,
			float speed, float scale, int unitPrice, int need, int cellWidth,
			int cellHeight, int slots, int maxStock, int reserveStock,
			ArrayList upgradeIndexes, int price, int restockDelay,
			Animation2 lowImage, Animation2 mediumImage, Animation2 fullImage,
			Animation2 emptyImage, int flags2, int shelfIndex)
	{
		super(name, destination, layer, map, speed, scale);
		initBounds();
		this.unitPrice = unitPrice;
		this.need = need;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.slots = slots;
		this.maxStock = maxStock;
		this.restockDelay = restockDelay;
		// Items start fully stocked and not restocking (state 0).
		this.stock = this.maxStock;
		this.lowImage = lowImage.copy();
		this.mediumImage = mediumImage.copy();
		this.fullImage = fullImage.copy();
		// currentImage starts as its own copy of fullImage; selectImage later swaps in the low,
		// medium or full instance itself.
		this.currentImage = this.fullImage.copy();
		// emptyImage is kept by reference, unlike the three images above.
		this.emptyImage = emptyImage;
		this.reserveStock = reserveStock;
		// stockCapacity keeps the starting reserve so the progress bar can show reserveStock
		// against it.
		this.stockCapacity = reserveStock;
		
		// Shallow clone: the list is new, but its elements are shared with the caller's list.
		this.upgradeIndexes = (ArrayList) upgradeIndexes.clone();
		this.price = price;
		this.state = 0;
		this.flags2 = flags2;
		this.shelfIndex = shelfIndex;
		// Only an exact match counts as timed; a flags2 value that combines one of these with any
		// other bit is not timed, unlike the bitwise test in hasFlag2.
		if (this.flags2 == 4194304 ||
				this.flags2 == 262144 ||
				this.flags2 == 1048576 ||
				this.flags2 == 2097152 ||
				this.flags2 == 33554432 ||
				this.flags2 == 67108864)
			this.timed = true;
		else 
			this.timed = false;

		this.stockCallback = new ShelfItemTimerCallback(this);
		// Each countdown lasts 2000 game-time units from activate().
		this.timer = new CountdownTimer(2000, this.stockCallback);
		this.srcRect = new Rect();
		this.paint = new Paint(); 
		paint.setAntiAlias(true);
	}

	/**
	 * Returns true if this shelf item is a timed item such as a timed bonus.
	 * 
	 * @return boolean
	 */
	public boolean isTimed()
	{
		return this.timed;
	}

	/**
	 * Returns the item's stock at the moment.
	 * 
	 * @return int
	 */
	public int getStock()
	{
		return this.stock;
	}

	/**
	 * Returns the maximum stock this item can hold.
	 * 
	 * @return int
	 */
	public int getMaxStock()
	{
		return this.maxStock;
	}

	/**
	 * Return an Animation2 representing the low state of this item.
	 * 
	 * @return Animation2
	 */
	public Animation2 getLowImage()
	{
		return this.lowImage;
	}

	/**
	 * Activates the item: this is done when a timed item is placed in the shelf.
	 * 
	 */
	public void activate()
	{
		// Calling this again restarts the countdown from the current game time, whatever the
		// timer's state.
		this.active = true;
		this.timer.startCounting(GameClock.getGameTime());
	}

	/**
	 * Checks whether a user placed item has expired. This function should be
	 * called periodically from the game's loop.
	 * 
	 */
	public void checkExpiry()
	{
		// Once expired, every later call returns expired, so active stays false until activate()
		// runs again.
		TimerState oldState = this.timer.updateState(GameClock.getGameTime());
		if (oldState == TimerState.expired)
			this.active = false;
	}

	/**
	 * Returns this item's stock capacity.
	 * 
	 * @return int
	 */
	public int getStockCapacity()
	{
		return this.stockCapacity;
	}

	/**
	 * Creates and returns a new object which is a copy of this instantiation of
	 * ShelfItem.
	 * 
	 * @return Actor
	 */
	@Override
	public Actor copy()
	{
		return deepCopy();
	}

	/**
	 * Draws any necessary progress bar.
	 * 
	 * @param canvas
	 * @param progressPaint
	 * @param progress
	 * @param total
	 */
	public void drawProgressBar(Canvas canvas, Paint progressPaint,
			int progress, int total)
	{
		// Outline spans x-3 to x+width+3 and the white fill x-2 to x+width+2. The progress line
		// starts at x.
		int barWidth = (int) this.width;
		this.paint.setColor(Color.BLACK);
		canvas.drawRect(this.x - 3, this.y - 3, this.x + barWidth + 3, this.y + 3,
				this.paint);

		this.paint.setARGB(255, 255, 255, 255);
		canvas.drawRect(this.x - 2, this.y - 2, this.x + barWidth + 2, this.y + 2,
				this.paint);

		// Example: progress 3 of total 4 on a 64-pixel item gives (int)(0.75 * 64) = 48 pixels.
		// total must be positive.
		int progressBarWidth = (int) ((float) progress / total * barWidth);
		canvas.drawRect(this.x, this.y - 1, this.x + progressBarWidth, this.y
				+ 1, progressPaint);
	}

	/**
	 * Draws the current item.
	 * 
	 * @param canvas
	 * @param paints
	 * @param tileset
	 */
	public void draw(Canvas canvas, Paint[] paints, Bitmap tileset)
	{
		canvas.save();
		if (this.currentImage != null)
		{
			// The tileset is a grid of 32x32 tiles: frame (3,1) reads source pixels 96..128 across
			// and 32..64 down.
			int tileType = this.currentImage.getCurrentX();
			this.srcRect.set(tileType * 32, this.currentImage.getCurrentY() * 32,
					tileType * 32 + 32, this.currentImage.getCurrentY() * 32 + 32);
			// Negative flip values mirror the sprite about (left+16, top+32). save/restore keeps
			// the flip out of later drawing.
			canvas.scale(this.currentImage.getFlipX(),
					this.currentImage.getFlipY(), this.getBounds().left + 16,
					this.getBounds().top + 32);
			// The paint is picked by loop count, so paints needs more entries than the highest
			// loop count reached.
			canvas.drawBitmap(tileset, this.srcRect, this.getBounds(),
					paints[this.currentImage.getLoopCount()]);
		}

		canvas.scale(1, 1, this.getBounds().left + 16,
				this.getBounds().top + 32);
		canvas.restore();
		// paints must have at least 4 entries. The bar shows the remaining reserveStock against
		// the starting reserve.
		if (this.active && this.isTimed()) 
			drawProgressBar(canvas, paints[3], this.reserveStock, this.getStockCapacity());
		// Scales restockDelay the same way advanceState does, so the circle fills just as the
		// refill happens. Example: delay 3000 at scale 1.5 gives a total of 2000.
		if (this.state == 1 && hasFlag2(108789824))
			drawTimerCircle(canvas, paints[3], (int)(GameClock.getGameTime() - this.stateStartTime), 
					(int)(this.restockDelay / this.scale));
	}

	/**
	 * Sets the scale and updates the ShelfItem's animation accordingly.
	 */
	public void setScale(float scale)
	{
		// scale also divides restockDelay in advanceState and draw, so it must be non-zero.
		this.scale = scale;
		if (this.currentImage != null)
			this.currentImage.setSpeed(scale);
		// selectImage swaps in the low, medium or full image itself, so they take the speed too.
		if (this.fullImage != null) {
			this.lowImage.setSpeed(scale);
			this.mediumImage.setSpeed(scale);
			this.fullImage.setSpeed(scale);
		}
	}
	
	/**
	 * Draws a progress circle, useful for progress bars.
	 * 
	 * @param canvas
	 * @param progressPaint
	 * @param progress
	 * @param total
	 */
	public void drawTimerCircle(Canvas canvas, Paint progressPaint,
			int progress, int total)
	{
		float originX = this.x;
		float originY = this.y + this.height / 4;
		
		// The circle's box is a quarter of the item's width and height, placed a quarter of the
		// height down from the top.
		timerCircleBounds.set(originX, originY, 
				originX + this.width / 4, originY + this.height / 4);
		this.paint.setColor(Color.BLACK);
		canvas.drawCircle(timerCircleBounds.left + timerCircleBounds.width() / 2, 
				timerCircleBounds.top + timerCircleBounds.height() / 2, timerCircleBounds.width() / 2 + 3, this.paint);
		this.paint.setARGB(255, 255, 255, 255);
		canvas.drawCircle(timerCircleBounds.left + timerCircleBounds.width() / 2, 
				timerCircleBounds.top + timerCircleBounds.height() / 2, timerCircleBounds.width() / 2 + 2, this.paint);
		// Example: progress 500 of 2000 gives a 90-degree wedge that starts at the top (270) and
		// sweeps clockwise.
		int progressAngle = (int) (360 * ((float) progress / total));
		canvas.drawArc(timerCircleBounds, 270, progressAngle, true, progressPaint);
	}
	
	/**
	 * Determines whether the current object instantiation has the supplied flag.
	 * 
	 * @param flag
	 * @return boolean
	 */
	public boolean hasFlag2(int flag)
	{
		// True when flags2 shares at least one set bit with flag, so a multi-bit mask matches any
		// one of its bits.
		return ((this.getFlags2() & flag) > 0);		
	}

	public ShelfItem deepCopy()
	{
		// The cast requires super.copy() to return a ShelfItem and throws otherwise.
		ShelfItem copy = (ShelfItem) super.copy();
		copy.initBounds();
		// Shallow clone: the copy shares index elements with this item.
		copy.upgradeIndexes = (ArrayList) this.upgradeIndexes.clone();
		copy.lowImage = this.lowImage.copy();
		copy.mediumImage = this.mediumImage.copy();
		copy.fullImage = this.fullImage.copy();
		// Like the constructor, the copy restarts its displayed image from fullImage.
		copy.currentImage = this.fullImage.copy();
		// The copy gets its own timer, so activating one item leaves the other's countdown alone.
		copy.stockCallback = new ShelfItemCloneTimerCallback(copy);
		copy.timer = new CountdownTimer(2000, copy.stockCallback);
		copy.srcRect = new Rect();
		copy.paint = new Paint();
		
		copy.paint.setAntiAlias(true);

		return copy;
	}

	/**
	 * Updates the state of the ShelfItem: Animation2; called by the game loop.
	 *
	 */
	public void update()
	{
		// The image is chosen before advancing, so the frame that advances belongs to the
		// animation matching the current stock.
		this.selectImage();
		if (this.currentImage != null)
			this.currentImage.advance();
	}

	/**
	 * Selects the next image frame for this item.
	 * 
	 */
	public void selectImage()
	{
		// Stock as a percentage; maxStock must be positive. Example: 3 of 20 is 15 (medium). 14 of
		// 20 is 70, between 50 and 90, so the current image is left unchanged.
		float stockLevel = (float) this.stock / this.maxStock * 100;
		if (stockLevel <= 10)
		{
			// The low animation restarts only when switching to it from another image after it has
			// reached its last frame.
			if (this.lowImage.isLastFrame()
					&& !this.currentImage.equals(this.lowImage))
			{
				this.currentImage = this.lowImage;
				this.currentImage.reset();
			}
			else
			{
				this.currentImage = this.lowImage;
			}
		}
		else if (stockLevel >= 10 && stockLevel <= 50)
		{
			this.currentImage = this.mediumImage;
		}
		else if (stockLevel >= 90)
		{
			this.currentImage = this.fullImage;
		}
	}


	/**
	 * Makes the item be consumed whatever the item's nature (regular,
	 * dynamic/live, etc...).
	 * 
	 * @return
	 */
	public boolean consume()
	{
		// Only the exact flags2 values below are consumable. Any other value, including combined
		// bits, returns false and leaves stock unchanged. true means one unit was taken.
		boolean result = true;

		switch (this.getFlags2())
		{

		// Decrements stock but never enters restocking, so it stays at zero until triggerRestock
		// or fillStock.
		case 64:
			if (this.state != 1 && this.stock > 0)
			{
				this.stock--;
				if (this.stock > 0 && this.stock <= 0)
					result = false;
			}
			else
				result = false;
			break;
			
		case 524288:
			// Taking the last unit enters restocking, which blocks further consume calls until
			// advanceState refills.
			if (this.state != 1 && this.stock > 0)
			{
				this.stock--;
				if (this.stock <= 0)
					this.state = 1;
				if (this.stock > 0 && this.stock <= 0)
					result = false;
			}
			else
				result = false;
			break;

		case 262144:
			// activate() runs before the stock check, so even a refused consume restarts the
			// countdown.
			this.activate();
			if (this.state != 1 && this.stock > 0)
			{
				this.stock--;
				if (this.stock <= 0)
					this.state = 1;
				if (this.stock > 0 && this.stock <= 0)
					result = false;
			}
			else
				result = false;
			break;

		case 1048576:
			this.activate();
			if (this.state != 1 && this.stock > 0)
			{
				this.stock--;
				if (this.stock <= 0)
					this.state = 1;
				if (this.stock > 0 && this.stock <= 0)
					result = false;
			}
			else
				result = false;
			break;

		case 2097152:
			this.activate();
			if (this.state != 1 && this.stock > 0)
			{
				this.stock--;
				if (this.stock <= 0)
					this.state = 1;
				if (this.stock > 0 && this.stock <= 0)
					result = false;
			}
			else
				result = false;
			break;

		case 4194304:
			this.activate();
			if (this.state != 1 && this.stock > 0)
			{
				this.stock--;
				if (this.stock <= 0)
					this.state = 1;
				if (this.stock > 0 && this.stock <= 0)
					result = false;
			}
			else
				result = false;
			break;

		case 33554432:
			this.activate();
			if (this.state != 1 && this.stock > 0)
			{
				this.stock--;
				if (this.stock <= 0)
					this.state = 1;
				if (this.stock > 0 && this.stock <= 0)
					result = false;
			}
			else
				result = false;
			break;

		case 67108864:
			this.activate();
			if (this.state != 1 && this.stock > 0)
			{
				this.stock--;
				if (this.stock <= 0)
					this.state = 1;
				if (this.stock > 0 && this.stock <= 0)
					result = false;
			}
			else
				result = false;
			break;

		default:
			result = false;
			break;
		}

		return result;

	}

	/**
	 * Advances this ShelfItem's state.
	 * 
	 * @return
	 */
	public int advanceState()
	{
		// Must be called every frame. While idle it stamps the time, and the last stamp before
		// stock runs out is where the restock wait starts.
		long currentTime = GameClock.getGameTime();
		switch (this.state)
		{
		case 0:
			this.stateStartTime = currentTime;
			break;
			
		case 1:
			// Example: restockDelay 3000 at scale 2 refills once more than 1500 have elapsed.
			// Timed items spend one reserve unit per refill.
			if (currentTime - this.stateStartTime > (int)(this.restockDelay / this.scale))
			{
				this.stock = this.maxStock;
				if (this.isTimed())
					this.reserveStock--;
				this.state = 0;
			}
			break;

		default:
			break;
		}
		return this.state;
	}

	public void startRestocking()
	{
		// The wait is measured from the last stamp advanceState made while idle.
		this.stock = 0;
		this.state = 1;
	}
	
	/**
	 * Triggers the restocking process for the ShelfItem.
	 * 
	 */
	public void triggerRestock()
	{
		// Does nothing while restocking or when already full.
		if (this.state != 1 && this.stock != this.maxStock)
		{
			this.startRestocking();
		}
	}
	
	/**
	 * Immediately fills the ShelfItem's stock to the maximum number and sets the current state to 
	 * non restocking.
	 * 
	 */
	public void fillStock()
	{
		this.stock = this.maxStock;
		this.state = 0;
	}
	
	/**
	 * Returns the empty image representation of this ShelfItem.
	 * 
	 * @return Animation2
	 */
	public Animation2 getEmptyImage()
	{
		return this.emptyImage;
	}

	/**
	 * Returns the current image for this ShelfItem's animation.
	 * 
	 * @return Animation2
	 */
	public Animation2 getCurrentImage()
	{
		return this.currentImage;
	}
	
	/**
	 * Returns this item's flags.
	 * 
	 * @return integer
	 */
	public int getFlags2()
	{
		return this.flags2;
	}
	
	/**
	 * Returns this item's index in the shelf bank.
	 *
	 * @return int
	 */
	public int getShelfIndex()
	{
		return this.shelfIndex;
	}
	
	/**
	 * Returns an ArrayList of the Integer shelf indexes this ShelfItem can be
	 * upgraded to.
	 * 
	 * @return ArrayList
	 */
	public ArrayList getUpgradeIndexes()
	{
		return this.upgradeIndexes;
	}

	/**
	 * This method returns true if the ShelfItem is considered "physically" full, which means it cannot hold a single object more.
	 * 
	 * @return boolean
	 */
	public boolean isFull()
	{
		// Uses >= so a stock above maxStock still counts as full.
		return (this.stock >= this.maxStock);
	}
	
	/**
	 * Returns true if this ShelfItem is restocking.
	 *  
	 * @return boolean
	 */
	public boolean isRestocking()
	{
		return this.state == 1;
	}
	
	/**
	 * Returns true if this ShelfItem is virtually sold out, which requires that the main stock and the reserve stock be both depleted.
	 * 
	 * @return boolean
	 */
	public boolean isSoldOut()
	{
		// A shelf waiting to restock with reserve left is not sold out.
		return (this.stock <= 0 && this.reserveStock <= 0);
	}
	
	@Override
	public String toString()
	{
		return "Pos:" + this.getBounds().toString() + ",Name:" + this.getName()
				+ "Current stock:" + Integer.toString(this.stock)
				+ System.getProperty("line.separator");
	}

}
