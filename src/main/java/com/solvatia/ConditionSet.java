/*
 * Holds an ordered list of Condition objects and folds their results from left to right into one
 * boolean, starting from false. AND entries combine with &&, while OR and empty-type entries
 * combine with ||. Types are matched ignoring case, and an entry of any other type is skipped.
 */
package com.solvatia;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public class ConditionSet {
	
	final GameData owner;
	boolean result;
	ArrayList conditions;
	
	public ConditionSet( GameData owner ){
		this.owner = owner;
		this.result = false;
		this.conditions = new ArrayList();
	}
	//adds a condition with its left and right operands, operator and combination type
	public void addCondition( String left, String right, String operator, String type ) {
		conditions.add(new Condition( this, left, right, operator, type ));
	}
	 


    /**
     * Short-circuiting means AND entries are evaluated only while result is true, and OR entries
     * only while it is false. For example, ["" true, AND false, OR true] yields true, then false,
     * then true.
     */
    public boolean evaluate( Bundle game ) {
		result = false;
		Iterator<Condition> it = conditions.iterator();
		while (it.hasNext()) {
				Condition current = it.next();
				if( current.getType().compareToIgnoreCase("AND")==0 ) {
						result = result && current.evaluate( game );
				}
				if( current.getType().compareToIgnoreCase("OR")==0 ) {
						result = result || current.evaluate( game );
				}
				if( current.getType().compareToIgnoreCase("" )==0 ) {
						result = result || current.evaluate( game );
				}
		}
		return( result );
	}

	@Override
	public String toString() {
		String output = "";
		Iterator<Condition> it = conditions.iterator();
		while (it.hasNext()) {
				output += it.next().toString()+System.getProperty("line.separator");	
		}

		output += "Result: "+Boolean.toString(result);

		return output;
	}
}
