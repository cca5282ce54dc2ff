package com.tordaria.ingosdk.android.mock;

import android.content.Context;

import com.tordaria.ingosdk.android.http.json.request.GetTransactionHistoryRequest;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.util.IOUtils;
import com.tordaria.ingosdk.android.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Mock implementation to test the mobile app without hitting the actual API. This web service will read data from
 * files found in the assets folders
 */
public final class MockWebServices {

	/**
	 * The context used to read from asset files
	 */
	private final Context context;

	/**
	 * Lock object
	 */
	private final static Object lock = new Object();

	/**
	 * The singleton instance
	 */
	private static MockWebServices instance;

	/**
	 * Number of times GetReviewStatus has been called
	 */
	private int getReviewStatusCount = 0;

	/**
	 * Private constructor
	 *
	 * @param context the context used to access the asset file
	 */
	private MockWebServices(Context context) {
		// Kept for the life of the process, so passing an application context avoids holding an
		// Activity.
		this.context = context;
	}

	/**
	 * Set the singleton instance
	 *
	 * @param context the context used to access the asset file
	 * @return the instance of the singleton
	 */
	public static MockWebServices setInstance(Context context) {
		// Only the first call's context is used; later calls return the existing instance and
		// ignore their argument.
		synchronized (lock) {
			if(instance == null) {
				instance = new MockWebServices(context);
			}

			return instance;
		}
	}

	/**
	 * Get the singleton instance
	 *
	 * @return the singleton instance
	 */
	public static MockWebServices getInstance() {
		// Returns null until setInstance has been called.
		synchronized(lock) {
			return instance;
		}
	}

	public String CreateTransactionAttempt(BaseRequest request) {
		return readJSONFromFile("CreateTransactionAttemptResponse.json");
	}

	/**
	 * Answers the acceptance of the privacy policy
	 *
	 * @param request the request of the call
	 * @return the JSON text of the answer
	 */
	public String AcceptPrivacyPolicy(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String AcceptTermsAndConditions(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String AuthenticateCustomer(BaseRequest request) {
		return readJSONFromFile("MobileAuthResponse.json");
	}

	public String AuthenticateCustomerSSO(BaseRequest request) {
		return readJSONFromFile("MobileAuthResponse.json");
	}

	public String AuthenticateCustomerWithFacebook(BaseRequest request) {
		return readJSONFromFile("MobileAuthResponse.json");
	}

	public String AuthenticatePartner(BaseRequest request) {
		return readJSONFromFile("MobileAuthResponse.json");
	}

	public String CancelTransaction(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String ChangePassword(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String CheckIfCustomerExists(BaseRequest request) {
		return readJSONFromFile("BooleanResponse_Value_false.json");
	}

	public String CreateTransaction(BaseRequest request) {
		return readJSONFromFile("TransactionResponse.json");
	}

	public String DeleteCard(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	/**
	 * Answers the about text
	 *
	 * @param request the request of the call
	 * @return the JSON text of the answer
	 */
	public String GetAboutInfo(BaseRequest request) {
		return readJSONFromFile("GetAboutInfoResponse.json");
	}

	public String GetApplicationProperties(BaseRequest request) {
		return readJSONFromFile("StringListResponse.json");
	}

	public String GetCustomerProfile(BaseRequest request) {
		return readJSONFromFile("MobileCustomerResponse.json");
	}

	/**
	 * Answers the REST calls for card art and check images, with one plain image as Base64 text
	 *
	 * @param request the request of the call
	 * @return the Base64 text of the image
	 */
	public String GetImageBytes(BaseRequest request) {
		return readJSONFromFile("Image_Base64.txt");
	}

	public String GetImages(BaseRequest request) {
		return readJSONFromFile("ImageRequestResponse.json");
	}

	/**
	 * Answers the privacy policy
	 *
	 * @param request the request of the call
	 * @return the JSON text of the answer
	 */
	public String GetPrivacyPolicy(BaseRequest request) {
		return readJSONFromFile("PrivacyPolicyResponse.json");
	}

	public String GetRegisteredCards(BaseRequest request) {
		return readJSONFromFile("MobileCardResponse.json");
	}

	/**
	 * The counter lives on the singleton and never resets, so calls 1 and 2 give the first
	 * response and every later call gives the replaced one.
	 */
	public String GetReviewStatus(BaseRequest request) {
		getReviewStatusCount++;

		if(getReviewStatusCount < 3) {
			return readJSONFromFile("ReviewStatusResponse_ProcessingStatus_1101.json");
		} else {
			// Plain text replacement of every "1014" in the asset with "1101", including any
			// occurrence outside the status field.
			return readJSONFromFile("ReviewStatusResponse_ProcessingStatus_1101.json").replace("1014", "1101");
		}
	}

	/**
	 * Answers the REST call for the partner's sponsor bank
	 *
	 * @param request the request of the call
	 * @return the JSON text of the answer
	 */
	public String GetSponsorBank(BaseRequest request) {
		return readJSONFromFile("SponsorBankResponse.json");
	}

	/**
	 * Answers the REST call for the customer's legal-document summary
	 *
	 * @param request the request of the call
	 * @return the JSON text of the answer
	 */
	public String GetLegalDocumentSummary(BaseRequest request) {
		return readJSONFromFile("CustomerLegalDocumentsResponse.json");
	}

	/**
	 * Answers the REST call for one legal document
	 *
	 * @param request the request of the call
	 * @return the JSON text of the answer
	 */
	public String GetLegalDocument(BaseRequest request) {
		return readJSONFromFile("LegalDocumentResponse.json");
	}

	/**
	 * Answers the REST call for the customer's campaign rewards
	 *
	 * @param request the request of the call
	 * @return the JSON text of the answer
	 */
	public String GetCampaignRewards(BaseRequest request) {
		return readJSONFromFile("CampaignRewardsResponse.json");
	}

	public String GetSocialPostInfo(BaseRequest request) {
		return readJSONFromFile("SocialPostResponse.json");
	}

	public String GetStaticContent(BaseRequest request) {
		return readJSONFromFile("StringResponse.json");
	}

	public String GetTermsAndConditions(BaseRequest request) {
		return readJSONFromFile("MobileTermsAndConditionsResponse.json");
	}

	public String GetTransactionHistory(BaseRequest request) {
		// An empty paging reference means the first page and returns the 10-result file; any other
		// value returns the 9-result file.
		if (StringUtils.isStringEmpty(((GetTransactionHistoryRequest) request).pagingTransactionReferenceNumber)) {
			return readJSONFromFile("TransactionSearchResponse_ProcessingStatus_1011_10_Results.json");
		} else {
			return readJSONFromFile("TransactionSearchResponse_ProcessingStatus_1011_9_Results.json");
		}
	}

	public String IsBinAllowed(BaseRequest request) {
		return readJSONFromFile("BooleanResponse_Value_true.json");
	}

	public String IsSessionValid(BaseRequest request) {
		return readJSONFromFile("BooleanResponse_Value_true.json");
	}

	public String PersistPromoTransaction(BaseRequest request) {
		return readJSONFromFile("PersistPromoStatusResponse.json");
	}

	public String PersistTransactionAndGetFees(BaseRequest request) {
		return readJSONFromFile("PersistStatusResponse.json");
	}

	public String ProcessTransaction(BaseRequest request) {
		return readJSONFromFile("ProcessingStatusResponse2_IsReviewRequired_true.json");
	}

	public String RegisterCard(BaseRequest request) {
		return readJSONFromFile("MobileCardResponse.json");
	}

	public String RegisterCustomerInformation(BaseRequest request) {
		return readJSONFromFile("EnrollmentStatusResponse.json");
	}

	public String ResendCustomerEmailCode(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String ResetPassword(BaseRequest request) {
		return readJSONFromFile("PasswordResetResponse.json");
	}

	public String ResetPasswordWithEmail(BaseRequest request) {
		return readJSONFromFile("PasswordResetResponse.json");
	}

	public String SignOut(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String SignUpUser(BaseRequest request) {
		return readJSONFromFile("EnrollmentStatusResponse.json");
	}

	public String SignUpUserWithFacebook(BaseRequest request) {
		return readJSONFromFile("EnrollmentStatusResponse.json");
	}

	public String StoreImage(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	/**
	 * Answers the REST call that stores the customer's experience of a transaction
	 *
	 * @param request the request of the call
	 * @return the JSON text of the answer
	 */
	public String StoreCustomerExperience(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String SubmitFrankedCheck(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String SubscribeNotifications(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String UpdateCardExpiration(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String UpdateCardNickname(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String UpdateCustomerProfile(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String UploadKYCDocument(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String ValidateCustomerEmailCode(BaseRequest request) {
		return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
	}

	public String ValidateCustomerKycQuestions(BaseRequest request) {
		return readJSONFromFile("BooleanResponse_Value_false.json");
	}

	public String ValidateImages(BaseRequest request) {
		return readJSONFromFile("Validate_Images_Response.json");
	}

	/**
	 * Reads in the JSON text from assets
	 *
	 * @param filename the name of the asset file
	 * @return the JSON text from the file
	 */
	private String readJSONFromFile(String filename) {
		try {
			// Asset names must match these names exactly, file extension included.
			InputStream inputStream = context.getAssets().open(filename);

			String buffer = IOUtils.extractStringFromInputStream(inputStream);
			// The stream is closed only on success; if extraction throws, it is left open.
			IOUtils.safeClose(inputStream);

			return buffer;
		} catch(IOException ioException) {
			// IO failures, such as a missing asset, become unchecked, and execute then wraps them
			// again.
			throw new RuntimeException(ioException.toString(), ioException);
		}
	}
}
