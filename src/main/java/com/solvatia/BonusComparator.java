package com.solvatia;

import java.util.Comparator;

/**
 * Orders by pointsToUnlock ascending, but a -1 bonus sorts after any bonus with 0 or more points.
 */
public class BonusComparator implements Comparator {
	
	/**
     * Compares two bonus to order them by points to unlock
     * @param bonus1 bonus 1
     * @param bonus2 bonus 2
     * @return 0 if the two bonus to compare are similar, 1 if bonus1 comes after bonus2, -1 otherwise
     */
    public int compareBonuses( Bonus bonus1, Bonus bonus2 ) {
		int result = 0;
		boolean ready = false;
		
		if( bonus1.isNoUnlockRequired() || bonus2.isNoUnlockRequired() ) {
		   if( bonus1.isNoUnlockRequired() ) {
			   // Reversed on purpose: -1 against 50 gives 1, so the -1 bonus goes last.
			   if( bonus1.pointsToUnlock < bonus2.pointsToUnlock ) {
				result = 1;
			   }
			   else if( bonus1.pointsToUnlock > bonus2.pointsToUnlock ) {
				result = -1;
			   }
			   else if( bonus1.pointsToUnlock == bonus2.pointsToUnlock ) {
				result = 0;
			   }
			   ready = true;
			}
		   // When both are -1, this block also yields 0.
		   if( bonus2.isNoUnlockRequired() ) {
			   if( bonus1.pointsToUnlock < bonus2.pointsToUnlock ) {
				result = 1;
			   }
			   else if( bonus1.pointsToUnlock > bonus2.pointsToUnlock ) {
				result = -1;
			   }
			   else if( bonus1.pointsToUnlock == bonus2.pointsToUnlock ) {
				result = 0;
			   }
			   ready = true;
			}
		}
		if(!ready) {
		   if( bonus1.pointsToUnlock > bonus2.pointsToUnlock ) {
			result = 1;
		   }
		   else if( bonus1.pointsToUnlock < bonus2.pointsToUnlock ) {
			result = -1;
		   }
		   else if( bonus1.pointsToUnlock == bonus2.pointsToUnlock ) {
			result = 0;
		   } 
		}
        return( result );
    }
	
	/**
	 * Raw Comparator; non-Bonus arguments make the casts throw ClassCastException.
	 */
	public int compare( Object o1, Object o2 ) {
	       
        return( compareBonuses( (Bonus) o1, (Bonus) o2 ));
    }

}
