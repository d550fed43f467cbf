package com.solvatia;

import java.util.Comparator;

/**
 * This is a raw Comparator: a non-Actor argument throws ClassCastException.
 */
public class ActorDepthComparator implements Comparator {
	/**
	 * Default constructor for this comparator
	 * 
	 */
	public ActorDepthComparator(){
	}

	/**
	 * Compares two actors by layer, then by the bottom of their bounds.
	 * Returns a negative integer, zero, or a positive integer as the first
	 * argument is less than, equal to, or greater than the second argument.
	 * @param first the first Actor to compare
	 * @param second the second Actor to compare
	 * 
	 * @return a negative integer if first comes before second, 0 if they are equal and a positive integer if first comes after second
	*/
	@Override
	public int compare(Object first, Object second) {
		float z1 = ((Actor) first).getBounds().bottom;
		float z2 = ((Actor) second).getBounds().bottom;
		float l1 = ((Actor) first).getLayer();
		float l2 = ((Actor) second).getLayer();
		// Compare the layers. 
		int i1 = 0;
		// In ascending order, lower layers come first, and within a layer, actors whose bottom
		// edge is higher on screen come first.
		if (l1 > l2)
			i1 =  1;
		else if (l1 < l2)
			i1 = -1;
		else
			// Compare the bottoms if the layers are equals 
			if (z1 > z2)
				i1 = 1;
			else if (z1 < z2) 
					i1 =-1;
				else
					i1 = 0;
		return i1;
		
	}
}
