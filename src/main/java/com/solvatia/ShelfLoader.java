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
	
	private static ShelfLoader instance = null;
	private ArrayList shelves = new ArrayList();
	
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
	 * Same formula as sumShelfValue for a single shelf; a shelf that is restocking is worth 0.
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
	 * For every shelf matching the flag, true fills stock at once and false starts a restock.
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
	
	public static void deactivateShelf(final ArrayList dynamicsPool, final ShelfItem shelf) {
		synchronized(dynamicsPool) {
			shelf.triggerRestock();
		}
	}
	// Singleton
	public static synchronized ShelfLoader getInstance() {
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
    	
    	String  first = "";
    	
    	int aux_availableTool = 0;
    	int aux_probabilityRetaliation = 0;
    	int aux_typeRetaliation = 0;
    	int aux_isCounter = 0;
    	int aux_priceBase = 0;
    	
    	ArrayList aux_upgradeIndexes = new ArrayList();
    	int aux_graphicIndex = 0;
    	int aux_lastParam = 0;
    	int aux_animUp = 0;
    	int aux_animDown = 0;
    	int aux_animLeft = 0;
    	int aux_animRight = 0;
    	int aux_maxStock = 0;
    	
    	
    	int counterSize = 0;
    	
    	int index = 0;
    	
    	float depth = 0.0f;
    	
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	
            if(eventType == XmlPullParser.START_TAG) {
                
                if (xpp.getName().equalsIgnoreCase("shelf")) {
                	first = xpp.getAttributeValue(0);
                	// Attribute 1 is the counter size, defaulting to 64.
                	counterSize = xpp.getAttributeIntValue(1, 64);
                }
                
                else if (xpp.getName().equalsIgnoreCase("param")) {
                	aux_availableTool = xpp.getAttributeIntValue(0, 0);
                	aux_probabilityRetaliation = xpp.getAttributeIntValue(1, 0);
                	aux_typeRetaliation = xpp.getAttributeIntValue(2, 0);
                	aux_isCounter = xpp.getAttributeIntValue(3, 0);
                	aux_priceBase = xpp.getAttributeIntValue(4, 0);
                	aux_maxStock = xpp.getAttributeIntValue(5, 0);
                	aux_graphicIndex = xpp.getAttributeIntValue(6, 0);
                	aux_lastParam = xpp.getAttributeIntValue(7, 0);
                }
                else if(xpp.getName().equalsIgnoreCase("upgrade_index_shelf")) {
                	String[] shelfLevelsIndex = xpp.getAttributeValue(0).split(",");
                	for (String indexLevel : shelfLevelsIndex) {
                		aux_upgradeIndexes.add(Integer.parseInt(indexLevel));
                	}
                }
                else if (xpp.getName().equalsIgnoreCase("anim")) {
                	// Attribute order here is depth, down, left, right, up. This differs from the
                	// customer anim tag.
                	depth = xpp.getAttributeFloatValue(0, 0f);
                	aux_animDown = xpp.getAttributeIntValue(1, 0);
                	aux_animLeft = xpp.getAttributeIntValue(2, 0);
                	aux_animRight = xpp.getAttributeIntValue(3, 0);
                	aux_animUp = xpp.getAttributeIntValue(4, 0);
                }

            }
            else if(eventType == XmlPullParser.END_TAG) {
                if (xpp.getName().equalsIgnoreCase("shelf")) {
                	
                	// index is the shelf's position in shelves, matching the value getIndexMap
                	// stores for its name. Animations go in left, right, up, down order.
                	shelves.add(new ShelfItem(first, new RectF(0, 0, 32, 32), depth, map, 0.0f, zoom, aux_isCounter, aux_availableTool, aux_probabilityRetaliation, aux_typeRetaliation, 0, aux_maxStock, aux_graphicIndex, aux_upgradeIndexes, aux_lastParam, aux_priceBase, ((Animation2)animationsFromShelfs.get(aux_animLeft)).copy(), ((Animation2)animationsFromShelfs.get(aux_animRight)).copy(), ((Animation2)animationsFromShelfs.get(aux_animUp)).copy(), ((Animation2)animationsFromShelfs.get(aux_animDown)).copy(), counterSize, index));
                    // The same list instance is reused for the next shelf.
                    aux_upgradeIndexes.clear();
                	index += 1;
                }

            } 
        
            eventType = xpp.next();
        }
        
    }

    public void refresh(TileMap map) {
    	Iterator it = shelves.iterator();
    	
    	while (it.hasNext()) {
    		((ShelfItem)it.next()).setMap(map);
    	}

    }
    
    public ArrayList<ShelfItem> getShelves() {
    	return shelves;
    }

	public HashMap getIndexMap() {
		if (indexMap == null) {
			indexMap = new HashMap();
			ShelfItem item = null;
			
			for (int i = 0; i < shelves.size(); i += 1) {
				item = (ShelfItem) shelves.get(i);
				// Names are lowercased, so lookups must use lowercase keys.
				if (item != null) indexMap.put(item.getName().toLowerCase(), i);
			}
			
			return indexMap;
		}
		else {
			return indexMap;
		}
	}
}
