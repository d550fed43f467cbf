package com.solvatia;

/**
 * Timer callback created for the copy of a ShelfItem.
 */
class ShelfItemCloneTimerCallback implements TimerCallback
{
	/**
	 * Holds the item given at creation; deepCopy passes the copy.
	 */
	final ShelfItem item;

	ShelfItemCloneTimerCallback(ShelfItem item)
	{
		this.item = item;
	}

}
