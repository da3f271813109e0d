/*
 * Checked exception carrying a BillingResult; the int-and-message constructors wrap their
 * arguments in a new result, and the exception message always comes from that result's message.
 */
package com.dorsanex.billing;

public class BillingException extends Exception  {
	BillingResult result;
	public BillingException(int response, String message) {
		this(new BillingResult(response, message));
	}
	
	public BillingException(int response, String message, Exception e) {
		this(new BillingResult(response, message), e);
	}
	
	public BillingException(BillingResult result) {
		this(result, null);
	}
	
	public BillingException(BillingResult result, Exception e) {
		super(result.getMessage(), e);
		this.result = result;
	}
	
	public BillingResult getResult() {
		return result;
	}
}
