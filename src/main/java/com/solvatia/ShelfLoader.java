/*
 * Keeps shelf definitions parsed from an XML resource in one shared instance. It also offers
 * static helpers that work on a pool list of ShelfItems while holding that list's lock.
 * sumShelfValue and shelfValue price the refill of shelves, while setShelvesActive and
 * deactivateShelf fill shelves or start their restock. loadShelves rebuilds the stored shelves,
 * refresh rebinds them to a TileMap, and getIndexMap maps lowercase names to list positions.
 */
package com.solvatia;

import android.content.res.XmlResourceParser;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShelfLoader {
	
	/**
	 * Created lazily by getInstance.
	 */
	private static ShelfLoader instance = null;
	private ArrayList shelves = new ArrayList();
	
	/**
	 * Lowercase shelf name to list index, built on first use and reset by loadShelves.
	 */
	private HashMap indexMap = null;
	
	/**
	 * Sums the restock cost of matching shelves that are not already restocking. The lock on the
	 * pool list keeps iteration in step with other code locking the same list. Example: unit price 3,
	 * max 10, stock 4, factor 1.5 gives 3 * 6 * 1.5 = 27. Truncation happens per shelf, before
	 * summing.
	 */
	public static int sumShelfValue(final ArrayList dynamicsPool, final int availableTool, final float pricefactor) {
		
		synchronized(dynamicsPool) {
			final Iterator iterator = dynamicsPool.iterator();
			int sum = 0, quantity = 0;
			ShelfItem shelf = null;
			
			while (iterator.hasNext()) {
				shelf = (ShelfItem)iterator.next();
				
				// Only shelves whose flags match availableTool count, and a shelf already
				// restocking adds 0.
				if (shelf.hasFlag2(availableTool)) {
					if (!shelf.isRestocking()) {
						quantity = shelf.getMaxStock() - shelf.getStock();
						sum += (int)(shelf.unitPrice * quantity * pricefactor);
					}
					
				}
			}
			
			return sum;
		}
	}
	
	/**
	 * Applies the sumShelfValue formula to one shelf: unit price 2, max 8, stock 5, factor 2 gives
	 * 12, and a restocking shelf gives 0. The lock is on the pool, whether or not the shelf is in
	 * it.
	 */
	public static int shelfValue(final ArrayList dynamicsPool, final ShelfItem shelf, final float pricefactor) {
		synchronized(dynamicsPool) {
			int quantity = 0, sum = 0;
			
			if (!shelf.isRestocking()) {
				quantity = shelf.getMaxStock() - shelf.getStock();
				sum += (int)(shelf.unitPrice * quantity * pricefactor);
			}
			
			return sum;
		}
	}
	/**
	 * For every shelf matching availableTool, true fills its stock at once and false starts its
	 * restock.
	 */
	public static void setShelvesActive(final ArrayList dynamicsPool, final int availableTool, final boolean readyForRestock) {
		synchronized(dynamicsPool) {
			final Iterator iterator = dynamicsPool.iterator();
			
			while (iterator.hasNext()) {
				
				ShelfItem shelf = (ShelfItem)iterator.next();
				
				if (shelf.hasFlag2(availableTool)) {
					if (readyForRestock) {
						shelf.fillStock();
					}
					else {
						shelf.triggerRestock();
					}					
				}
			}
		}
	}
	
	/**
	 * Takes the pool's lock so starting the restock cannot interleave with the helpers above while
	 * they iterate that pool.
	 */
	public static void deactivateShelf(final ArrayList dynamicsPool, final ShelfItem shelf) {
		synchronized(dynamicsPool) {
			shelf.triggerRestock();
		}
	}
	// Singleton
	public static synchronized ShelfLoader getInstance() {
		// The synchronized method keeps concurrent first calls from creating two instances.
		if (instance == null) {
			instance = new ShelfLoader();
			return instance;
		} else {
			return instance;
		}
	}
	
	private ShelfLoader() {
		
	}
	
	/**
	 * Clears shelves and the cached getIndexMap result first, so a reload replaces both.
	 */
	public void loadShelves(XmlResourceParser xpp, ArrayList animationsFromShelfs, final float zoom, TileMap map) throws IOException,XmlPullParserException {
		shelves.clear();
		indexMap = null;
    	
    	String  name = "";
    	
    	int aux_need = 0;
    	int aux_cellWidth = 0;
    	int aux_cellHeight = 0;
    	int aux_unitPrice = 0;
    	int aux_restockDelay = 0;
    	
    	ArrayList aux_upgradeIndexes = new ArrayList();
    	int aux_reserveStock = 0;
    	int aux_price = 0;
    	int aux_animFull = 0;
    	int aux_animEmpty = 0;
    	int aux_animLow = 0;
    	int aux_animMedium = 0;
    	int aux_maxStock = 0;
    	
    	
    	int aux_type = 0;
    	
    	// Restarts at 0 on each load, because shelves has just been cleared.
    	int index = 0;
    	
    	float depth = 0.0f;
    	
        // Same event loop as the customer loader: it runs from the current event to END_DOCUMENT,
        // advancing with next.
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	
            if(eventType == XmlPullParser.START_TAG) {
                
                if (xpp.getName().equalsIgnoreCase("shelf")) {
                	name = xpp.getAttributeValue(0);
                	// Attribute 1 is the item type (flags2), defaulting to 64.
                	aux_type = xpp.getAttributeIntValue(1, 64);
                }
                
                else if (xpp.getName().equalsIgnoreCase("param")) {
                	// Positional order here is need, cell width, cell height, unit price, restock
                	// delay, max stock, reserve stock, price; a missing value reads as 0.
                	aux_need = xpp.getAttributeIntValue(0, 0);
                	aux_cellWidth = xpp.getAttributeIntValue(1, 0);
                	aux_cellHeight = xpp.getAttributeIntValue(2, 0);
                	aux_unitPrice = xpp.getAttributeIntValue(3, 0);
                	aux_restockDelay = xpp.getAttributeIntValue(4, 0);
                	aux_maxStock = xpp.getAttributeIntValue(5, 0);
                	aux_reserveStock = xpp.getAttributeIntValue(6, 0);
                	aux_price = xpp.getAttributeIntValue(7, 0);
                }
                else if(xpp.getName().equalsIgnoreCase("upgrade_index_shelf")) {
                	// "0,2,5" adds 0, 2 and 5; a piece with spaces or letters makes parseInt throw
                	// and ends the load.
                	String[] shelfLevelsIndex = xpp.getAttributeValue(0).split(",");
                	for (String indexLevel : shelfLevelsIndex) {
                		aux_upgradeIndexes.add(Integer.parseInt(indexLevel));
                	}
                }
                else if (xpp.getName().equalsIgnoreCase("anim")) {
                	// Attribute order here is depth, empty, low, medium, full. This differs from the
                	// customer anim tag.
                	depth = xpp.getAttributeFloatValue(0, 0f);
                	aux_animEmpty = xpp.getAttributeIntValue(1, 0);
                	aux_animLow = xpp.getAttributeIntValue(2, 0);
                	aux_animMedium = xpp.getAttributeIntValue(3, 0);
                	aux_animFull = xpp.getAttributeIntValue(4, 0);
                }

            }
            else if(eventType == XmlPullParser.END_TAG) {
                // Values from earlier tags persist, so a shelf with no anim or param tag reuses
                // the previous shelf's depth, indexes and stats.
                if (xpp.getName().equalsIgnoreCase("shelf")) {
                	
                	// index is the shelf's position in shelves, matching the value getIndexMap
                	// stores for its name. Images go in low, medium, full, empty order.
                	shelves.add(new ShelfItem(name, new RectF(0, 0, 32, 32), depth, map, 0.0f, zoom, aux_unitPrice, aux_need, aux_cellWidth, aux_cellHeight, 0, aux_maxStock, aux_reserveStock, aux_upgradeIndexes, aux_price, aux_restockDelay, ((Animation2)animationsFromShelfs.get(aux_animLow)).copy(), ((Animation2)animationsFromShelfs.get(aux_animMedium)).copy(), ((Animation2)animationsFromShelfs.get(aux_animFull)).copy(), ((Animation2)animationsFromShelfs.get(aux_animEmpty)).copy(), aux_type, index));
                    // Cleared after each shelf so upgrade indexes never carry over to the next
                    // one.
                    aux_upgradeIndexes.clear();
                	index += 1;
                }

            } 
        
            eventType = xpp.next();
        }
        
    }

    /**
     * Points every stored shelf at the given map, in list order.
     */
    public void refresh(TileMap map) {
    	Iterator it = shelves.iterator();
    	
    	while (it.hasNext()) {
    		((ShelfItem)it.next()).setMap(map);
    	}

    }
    
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ShelfItem> getShelves() {
    	return shelves;
    }

	/**
	 * Keys are lowercased, so lookups must lowercase too; "Fridge" and "fridge" share one key and
	 * the later index wins.
	 */
	public HashMap getIndexMap() {
		if (indexMap == null) {
			indexMap = new HashMap();
			ShelfItem item = null;
			
			for (int i = 0; i < shelves.size(); i += 1) {
				item = (ShelfItem) shelves.get(i);
				if (item != null) indexMap.put(item.getName().toLowerCase(), i);
			}
			
			return indexMap;
		}
		else {
			return indexMap;
		}
	}
}
