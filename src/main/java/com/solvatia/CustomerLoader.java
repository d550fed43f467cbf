/*
 * Parses customer definitions from an XML resource into Customer objects held by one shared
 * instance. loadCustomers walks the pull parser's events. Start tags for customer, param,
 * authorized_shelf_index and anim fill local values, and each closing customer tag builds a
 * Customer from them plus copies of the chosen animations. refresh rebinds every stored customer
 * to a new TileMap, and getIndexMap maps names to positions in the list.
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

public class CustomerLoader {
	/**
	 * Created lazily by getInstance; the synchronized method makes concurrent first calls share a
	 * single instance.
	 */
	private static CustomerLoader instance = null;
	private ArrayList customers = new ArrayList();
	
	/**
	 * Built on the first getIndexMap call and reused after that; nothing here resets it, so
	 * customers added later are not in it.
	 */
	private HashMap indexMap = null;
	
	// Singleton pattern.
	private CustomerLoader() {
		
	}
	
	public static synchronized CustomerLoader getInstance() {
		if (instance == null) {
			instance = new CustomerLoader();
		}
		return instance;
	}
	
    /**
     * Values set by a tag persist until the same tag sets them again, so a customer with no param
     * or anim tag takes the previous customer's values. Customers are appended to the list, and
     * nothing here clears it between calls.
     */
    public void loadCustomers(XmlResourceParser xpp, ArrayList animationsFromCustomerRenderer, final float zoom, TileMap map, game g) throws IOException,XmlPullParserException {
    	String name = "";
    	float aux_speed = 0f;
    	int aux_food =0;
    	int aux_clothes = 0;
    	int aux_appliance = 0;
    	int aux_shopEnergy = 0;
    	int aux_reachRadius = 0;
    	int aux_money = 0;
    	int aux_waitTime = 0;
    	int aux_type = 0;
    	
    	int aux_animUp = 0;
    	int aux_animRight = 0;
    	int aux_animDown = 0;
    	int aux_animLeft = 0;
    	int aux_animUpOverlay = 0;
    	int aux_animRightOverlay = 0;
    	int aux_animDownOverlay = 0;
    	int aux_animLeftOverlay = 0;
    	
    	ArrayList aux_authorizedShelves = new ArrayList();
    	
    	int[] position = new int[] {0, 0};
    	
        // The loop starts from the parser's current event and ends at END_DOCUMENT, so the caller
        // hands in a parser positioned at or before the first customer tag.
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
        	
            if(eventType == XmlPullParser.START_TAG) {
                
                if (xpp.getName().equalsIgnoreCase("customer")) {
                	name = xpp.getAttributeValue(0);
                	// Attribute 1 is the customer class; it falls back to 5 when absent or not an
                	// integer.
                	aux_type = xpp.getAttributeIntValue(1, 5);
                }
                else if (xpp.getName().equalsIgnoreCase("param")) {
                	// Attributes are read by position, not by name; a missing or non-integer one
                	// reads as 0.
                	aux_food = xpp.getAttributeIntValue(0, 0);
                	aux_clothes = xpp.getAttributeIntValue(1, 0);
                	aux_appliance = xpp.getAttributeIntValue(2, 0);
                	aux_shopEnergy = xpp.getAttributeIntValue(3, 0);
                	aux_reachRadius = xpp.getAttributeIntValue(4, 0);
                	aux_money = xpp.getAttributeIntValue(5, 0);
                	aux_waitTime = xpp.getAttributeIntValue(6, 0);
                	aux_speed = xpp.getAttributeFloatValue(7, 0f);
                }
                else if (xpp.getName().equalsIgnoreCase("authorized_shelf_index")) {
                	// "1,4,7" adds 1, 4 and 7; a piece with spaces or letters, such as " 4", makes
                	// parseInt throw NumberFormatException, which ends the load.
                	String[] shelfAuthorized = xpp.getAttributeValue(0).split(",");
                	for (String indexShelf : shelfAuthorized) {
                		aux_authorizedShelves.add(Integer.parseInt(indexShelf));
                	}
                }
                else if (xpp.getName().equalsIgnoreCase("anim")) {
                	aux_animUp = xpp.getAttributeIntValue(0, 0);
                	aux_animRight = xpp.getAttributeIntValue(1, 0);
                	aux_animDown = xpp.getAttributeIntValue(2, 0);
                	aux_animLeft = xpp.getAttributeIntValue(3, 0);
                	aux_animUpOverlay = xpp.getAttributeIntValue(4, 0);
                	aux_animRightOverlay = xpp.getAttributeIntValue(5, 0);
                	aux_animDownOverlay = xpp.getAttributeIntValue(6, 0);
                	aux_animLeftOverlay = xpp.getAttributeIntValue(7, 0);
                }

            }
            else if(eventType == XmlPullParser.END_TAG) {
                
                if (xpp.getName().equalsIgnoreCase("customer")) {
                	// position is always {0, 0}, so every bounds rect is (0, 0, 32, 32). Down, up,
                	// left and right have no guard, so a negative index there throws. The four
                	// overlays become null only when the index is below zero.
                	// A missing attribute reads as 0 and selects animation 0, not null.
                	customers.add(new Customer(name, new RectF(position[0]*32, position[1]*32, position[0]*32+32, position[1]*32+32), 10f, map, aux_speed, zoom, aux_type, aux_food,
							aux_clothes, aux_appliance, aux_shopEnergy, aux_money, aux_waitTime, aux_reachRadius, ((Animation2)animationsFromCustomerRenderer.get(aux_animUp)).copy(), ((Animation2)animationsFromCustomerRenderer.get(aux_animRight)).copy(),
							((Animation2)animationsFromCustomerRenderer.get(aux_animDown)).copy(), ((Animation2)animationsFromCustomerRenderer.get(aux_animLeft)).copy(),
							aux_animUpOverlay >= 0 ? ((Animation2)animationsFromCustomerRenderer.get(aux_animUpOverlay)).copy() : null, aux_animRightOverlay >= 0 ? ((Animation2)animationsFromCustomerRenderer.get(aux_animRightOverlay)).copy() : null,
							aux_animDownOverlay >= 0 ? ((Animation2)animationsFromCustomerRenderer.get(aux_animDownOverlay)).copy() : null, aux_animLeftOverlay >= 0 ? ((Animation2)animationsFromCustomerRenderer.get(aux_animLeftOverlay)).copy() : null, 0, aux_authorizedShelves));
                	// Cleared after each customer so the next one's shelf indexes start empty.
                	aux_authorizedShelves.clear();
                }

            } 
        
            // Advances to the next event; without it the loop would handle the same event forever.
            eventType = xpp.next();
        }
        
    }
    
    /**
     * Points every stored customer at the given map, in list order.
     */
    public void refresh(TileMap map) {
    	Iterator it = customers.iterator();
    	
    	while (it.hasNext()) {
    		((Customer)it.next()).setMap(map);
    	}
    }
    
    /**
     * Returns the live list, so changes made by callers change what later calls see.
     */
    public ArrayList getCustomers() {
    	return customers;
    }
    
	/**
	 * Maps each customer's name, as written, to its list index, skipping null entries; with
	 * duplicate names the last one wins, so A, B, A gives A -> 2.
	 */
	public HashMap getIndexMap() {
		if (indexMap == null) {
			indexMap = new HashMap();
			Customer item = null;
			
			for (int i = 0; i < customers.size(); i += 1) {
				item = (Customer) customers.get(i);
				if (item != null) indexMap.put(item.getName(), i);
			}
			
			return indexMap;
		}
		else {
			return indexMap;
		}
	}
	
	/**
	 * Each call returns a new comparator.
	 */
	public CustomerComparator getComparator() {
		return new CustomerComparator(this);
	}

}
