package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.BooleanResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Sends the answers to the identity check questions.
 */
public class ValidateCustomerKycQuestionsRequest extends BaseRequest {

	/**
	 * Id of the customer.
	 */
	public String customerId;

	/**
	 * Answer chosen for the first question.
	 */
	public String question1Answer;

	/**
	 * Kind of the first question.
	 */
	public String question1Type;

	/**
	 * Answer chosen for the second question.
	 */
	public String question2Answer;

	/**
	 * Kind of the second question.
	 */
	public String question2Type;

	/**
	 * Answer chosen for the third question.
	 */
	public String question3Answer;

	/**
	 * Kind of the third question.
	 */
	public String question3Type;

	/**
	 * Answer chosen for the fourth question.
	 */
	public String question4Answer;

	/**
	 * Kind of the fourth question.
	 */
	public String question4Type;

	/**
	 * @return "ValidateCustomerKycQuestions", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// Selects the service method; all four answers and their question types go in the same
		// call.
		return "ValidateCustomerKycQuestions";
	}

	/**
	 * @return BooleanResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		// The service answers yes or no in BooleanResponse.value, so the reply must be parsed into
		// this type to read it.
		return BooleanResponse.class;
	}
}
