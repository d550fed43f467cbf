package com.solvatia;

/**
 * Timer callback owned by a ShelfItem.
 */
class ShelfItemTimerCallback implements TimerCallback
{
	/**
	 * The item given at creation; set once.
	 */
	final ShelfItem item;

	ShelfItemTimerCallback(ShelfItem item)
	{
		this.item = item;
	}

}
