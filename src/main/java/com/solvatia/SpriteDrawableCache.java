package com.solvatia;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * This singleton caches bitmaps cut from R.raw.sprite, one list for shelf items and one for
 * customers. Index i matches the i-th entry of the manager's list.
 */
public class SpriteDrawableCache {
	private static SpriteDrawableCache instance;

	/** List of the images cut from the sprite. */
	private ArrayList shelfDrawables;

	/** List of the images cut from the sprite. */
	private ArrayList customerDrawables;


	/** Constructor for the SpriteDrawableCache class
	 */
	private SpriteDrawableCache ()
	{
		shelfDrawables=new ArrayList();
		customerDrawables=new ArrayList();
	}
	/**
	 * Gets the insrance. 
	 * @return the instance.
	 */
	public static synchronized SpriteDrawableCache getInstance() {
		if (instance == null) {
			instance = new SpriteDrawableCache();
			return instance;
		} else {
			return instance;
		}
	}
	
	/** 
	 * Load the customers bodypic into a list.
	 * @param customers the list of customers
	 * @param ctx the context for accessing resources
	 */
	public void loadCustomerDrawables(CustomerLoader customers, Context ctx)
	{
		// Loading happens only while the list is empty; later calls with other customers are
		// ignored. An empty customer list leaves the cache empty, so the next call tries again.
		if (customerDrawables.isEmpty()) {
			// Create the images for the customers
			ListIterator iter = customers.getCustomers().listIterator();
			while (iter.hasNext())
			{
				Customer customer = (Customer) iter.next();
				customerDrawables.add( 
						new BitmapDrawable(ctx.getResources(),
										   TileCutter.cutTile(ctx, R.raw.sprite, customer.getBodySprite(), 0) 
						)
				);
			}
		}
	}

	
	/** 
	 * Load the shelf items bodypic into a list.
	 * @param shelves the list of shelves
	 * @param ctx the context for accessing resources
	 */
	public void loadShelfDrawables(ShelfLoader shelves, Context ctx)
	{
		if (shelfDrawables.isEmpty()) { // Load only if not already initialized
			// Create the images for the shelf objects
			ListIterator iter = shelves.getShelves().listIterator();
			while (iter.hasNext())
			{
				ShelfItem shelf = (ShelfItem) iter.next();
				shelfDrawables.add( 
						new BitmapDrawable(ctx.getResources(),
										   TileCutter.cutTile(ctx, R.raw.sprite, shelf.getCurrentImage(), 0) 
						)
				);
			}
		}
	}

	/**
	 * Gets the shelfDrawables. 
	 * @return the shelfDrawables.
	 */
	public ArrayList getShelfDrawables() {
		return shelfDrawables;
	}

	/**
	 * Gets the customerDrawables. 
	 * @return the customerDrawables.
	 */
	public ArrayList getCustomerDrawables() {
		return customerDrawables;
	}
	
	/**
	 * Free resources
	 */
	public void release ()
	{
		ListIterator iter = shelfDrawables.listIterator();
		while (iter.hasNext()) {
			BitmapDrawable representation = ((BitmapDrawable) iter.next());
			if (representation.getBitmap()!=null) {
				// Once recycled, these bitmaps must not be drawn.
				representation.getBitmap().recycle();
			}
		}
		// After clearing, the next loadShelfDrawables call cuts the images again.
		shelfDrawables.clear();
		iter = customerDrawables.listIterator();
		while (iter.hasNext()) {
			BitmapDrawable representation = ((BitmapDrawable) iter.next());
			if (representation.getBitmap()!=null) {
				representation.getBitmap().recycle();
			}
		}
		customerDrawables.clear();
	}

}
