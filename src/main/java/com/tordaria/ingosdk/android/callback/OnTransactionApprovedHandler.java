package com.tordaria.ingosdk.android.callback;

/**
 * Told when a transaction was approved.
 */
public interface OnTransactionApprovedHandler
{
	/**
	 * @param transactionID the approved transaction
	 * @param customerID the customer who made it
	 * @param availability 100 when the funds are available now, otherwise the delay
	 * @param message the approval message
	 * @param isVoidAllowed whether the check may still be voided
	 */
	void onApproved(long transactionID, String customerID, int availability, String message, boolean isVoidAllowed);
}
