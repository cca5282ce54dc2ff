package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.KycQuestion;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

/**
 * Reply to ProcessTransactionRequest.
 */
public class ProcessingStatusResponse2 extends MobileStatusResponse {

	/**
	 * Whether the customer must answer identity check questions first.
	 */
	public boolean requiresKyc;

	/**
	 * The identity check questions, when requiresKyc.
	 */
	public List<KycQuestion> kycQuestions;

	/**
	 * Code of the decline reason, 0 when not declined.
	 */
	public int declinedReasonCode;

	/**
	 * Why the transaction was declined, or null.
	 */
	public String declineReasonMessage;

	/**
	 * Processing status code of the transaction; 1009 is declined.
	 */
	public int processingStatus;
}
