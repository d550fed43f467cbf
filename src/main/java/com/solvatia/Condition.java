/*
 * Compares two integer operands with one of six operators: =, >, <, >=, <=, !=. An operand that
 * starts with $ is read from the game Bundle by that name with every $ removed; any other operand
 * is parsed as a literal integer. type is not read here; ConditionSet uses it to choose how
 * results combine.
 */
package com.solvatia;

import android.os.Bundle;

public class Condition {
	
	final ConditionSet set;
	String type;
	String left;
	String right;
	String operator;
	boolean result;
	
	//type can be "", "AND", "OR"
	public Condition( ConditionSet set, String left, String right, String operator, String type ) {
		this.set = set;
		this.result = false;
		this.left = left;
		this.right = right;
		this.operator = operator;
		this.type = type;
	}
	
	public String getType( ) {
		return type;
	}
	
	public boolean evaluate( Bundle game ) {
		result = false;
		int leftAmount = -1;
		int rightAmount = -1;
		if( left.startsWith("$") ) {
			leftAmount = game.getInt( left.replace( "$", "" ), -1 );
			// A missing key and a stored -1 both read as -1, so either makes the condition false
			// before any comparison.
			if(leftAmount==-1) {
				return(false);
			}
		}
		else {
		   // Integer.parseInt throws NumberFormatException for a non-numeric literal.
		   leftAmount = (Integer.parseInt( left ));
		}
		if( right.startsWith("$") ) {
			rightAmount = game.getInt( right.replace( "$", "" ), -1 );
			if(rightAmount==-1) {
				return(false);
			}
		}
		else{
		    rightAmount = (Integer.parseInt( right ));
		}
		// An unknown operator leaves result false. For example, left $score holding 12, right "10"
		// and >= give true.
		if( operator.compareTo("=") == 0 ) { result = leftAmount == rightAmount ; }
		if( operator.compareTo(">") == 0 ) { result = leftAmount > rightAmount ; }
		if( operator.compareTo("<") == 0 ) { result = leftAmount < rightAmount ; }
		if( operator.compareTo(">=") == 0 ) { result = leftAmount >= rightAmount ; }
		if( operator.compareTo("<=") == 0 ) { result = leftAmount <= rightAmount ; }
		if( operator.compareTo("!=") == 0 ) { result = leftAmount != rightAmount ; }
		return result;
	}
	
	@Override
	public String toString(){
		return this.type+" "+this.left+" "+this.operator+" "+this.right+" is "+Boolean.toString(this.result);
	}

}
