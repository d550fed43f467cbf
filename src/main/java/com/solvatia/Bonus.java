/*
 * Holds one unlockable bonus: its name, description, unlock cost, bit flags, parent bonus key and
 * an optional ConditionSet. The ConditionSet is checked against the variables of bonusList.
 * pointsToUnlock has two special values: -1 makes isNoUnlockRequired true, which blocks unlock()
 * and makes isLocked false, and 0 makes isFree true. clone and copy return a shallow Object.clone
 * copy, so copies share owner, bonusList and conditions.
 */
package com.solvatia;

import java.io.Serializable;

public class Bonus implements Serializable, Cloneable {
	
	final GameData owner;
	private GameData bonusList;
	String name;
	String description;
	boolean unlocked;
	int pointsToUnlock;
	private String parentBonusKey;
	String key;
	private ConditionSet conditions;
	private int flags;
	
	public Bonus( GameData owner, GameData bonusList, String name, String description, boolean unlocked, int pointsToUnlock, int flags, String parentBonusKey, String key ) {
		this.owner = owner;
		// Zeroed first so that addFlags below leaves flags equal to the passed bit mask.
		this.flags = 0;
		this.bonusList = bonusList;		
		this.name = name;		
		this.description = description;
		this.unlocked = unlocked;
		this.pointsToUnlock = pointsToUnlock;
		addFlags( flags );
		this.parentBonusKey = parentBonusKey;	
		this.key = key;
	}

	public Bonus copy( ) {
		try {
			return( (Bonus)super.clone() );
		}catch (CloneNotSupportedException e) {
			// Not reached in practice, because the class implements Cloneable.
			throw new Error();
		}
	}
	
	public void addFlags( int flags ) {
		this.flags |= flags;
	}
	
	public void setConditions( ConditionSet conditions ) {
		this.conditions = conditions;
	}
	public int getFlags( ) {
		return flags;
	}
	
	public boolean hasFlag( int flag ) {
		// True only when every bit of flag is set and flag is non-zero. For example, with flags
		// 0b0110, hasFlag(0b0010) is true, hasFlag(0b0011) is false and hasFlag(0) is false.
		return (((this.flags & flag ) == flag) && flag!=0 );		
	}		
	
	public boolean isUnlocked( ) {
		return unlocked;
	}
	
	@Override 
	public Object clone() {
		return copy();		
	}
	
	public int getPointsToUnlock() {
		return pointsToUnlock;		
	}	
	
	public boolean isNoUnlockRequired() {
		return pointsToUnlock == -1;
	}
	
	public boolean isFree() {
		return pointsToUnlock == 0;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void unlock() {
		if(!isNoUnlockRequired()) {
			unlocked = true;
		}
	}
	
	public String getParentBonusKey() {
		return parentBonusKey;
	}

	public boolean isLocked() {		
		// False when no ConditionSet is attached.
		return (this.conditions != null && conditions.evaluate( bonusList.variables ) && !isNoUnlockRequired() );
	}
	
	@Override
	public String toString() {
		return "key: "+this.key+" name: "+this.name+" pointToUnlock: "+Integer.toString(this.pointsToUnlock)+" parentBonusKey: "+this.parentBonusKey;
	}
	
}
