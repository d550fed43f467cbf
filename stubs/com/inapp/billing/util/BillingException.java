// Stand-in for the in-app billing helper's checked exception.
package com.inapp.billing.util;

public class BillingException extends Exception {
	public BillingException(String message) {
		super(message);
	}
}
