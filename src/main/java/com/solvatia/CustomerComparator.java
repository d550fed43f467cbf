/*
 * Orders Customer objects by getTotalMoney, lowest first, for sorting lists of customers.
 */
package com.solvatia;

import java.util.Comparator;

class CustomerComparator implements Comparator {
    
	final CustomerLoader loader;

	CustomerComparator(CustomerLoader loader) {
		this.loader = loader;
	}

	/**
	 * Returns -1, 0 or 1; for example totals of 50 and 80 give -1, so a sort puts the customer
	 * with 50 first.
	 */
	public int compareCustomers(Customer s1,Customer s2) {
		int comparisonResult = 0;
	
		 if (s1.getTotalMoney()<s2.getTotalMoney()) {
			comparisonResult = -1;
		}
				else if (s1.getTotalMoney()==s2.getTotalMoney()){
					comparisonResult =0;
				}
						else if (s1.getTotalMoney()>s2.getTotalMoney()){
							comparisonResult =1;
						}
		 

		return comparisonResult;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareCustomers((Customer)arg0,(Customer)arg1);
	}

	
}
