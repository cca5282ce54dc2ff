package com.tordaria.ingosdk.android.manager;

import com.tordaria.ingosdk.android.http.json.model.Campaign;
import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.response.CampaignRewardsResponse;
import com.tordaria.ingosdk.android.http.json.response.CustomerLegalDocumentsResponse;
import com.tordaria.ingosdk.android.http.json.response.MobileAuthResponse;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.http.json.response.TransactionSearchResponse;

/**
 * The UserSession will store information of the current user.
 */
public final class UserSession {

	/**
	 * 15 * 60 * 1000 = 900000 ms of allowed inactivity before isSessionValid turns false.
	 */
	private static final long FIFTEEN_MINUTES_AS_MILLISECONDS = 15 * 60 * 1000;
	private final String iovationBlackBox;

	private Customer customer;
	private MobileAuthResponse mobileAuthResponse;
	private MobileCardResponse mobileCardResponse;
	private TransactionSearchResponse transactionSearchResponse;
	private CampaignRewardsResponse rewardsResponse;

	/**
	 * A user session ID given by the server when a powerful API call is made
	 */
	private String sessionID;

	/**
	 * The ID of the most recent session to end or have been terminated
	 */
	private String lastSessionId;

	/**
	 * The time the last powerful API call was made
	 */
	private long lastServerActivityTime;

	private String partnerName;
	private String partnerId;

	private Campaign activeCampaign;

	private CustomerLegalDocumentsResponse legalDocumentsResponse;

	private String footerText;

	/**
	 * Creates a user session
	 *
	 * @param iovationBlackBox the iovation black box string
	 */
	public UserSession(String iovationBlackBox) {
		this.iovationBlackBox = iovationBlackBox;
	}

	/**
	 * Once the user session completes, all responses must be reset so new data can be retrieved. This method will
	 * reset all responses retrieve from the server
	 */
	public void reset() {
		// Only a non-null id is kept, so calling reset twice in a row does not wipe lastSessionId.
		if(sessionID != null) {
			lastSessionId = sessionID;
		}

		// partnerName, partnerId, legalDocumentsResponse, footerText and the black box survive
		// reset; only server-session data is dropped.
		customer = null;
		mobileCardResponse = null;
		transactionSearchResponse = null;
		sessionID = null;
		lastServerActivityTime = 0;
		mobileAuthResponse = null;
		activeCampaign = null;
		rewardsResponse = null;
	}

	/**
	 * Clears the lastSessionId. You only should call this of you are starting a new user session that won't be
	 * a part of a previously terminated session. For example, when a user logs out.
	 */
	public void clearLastSessionId() {
		lastSessionId = null;
	}

	/**
	 * Indicates of the customer is present and has an email address that has been verified
	 *
	 * @return the customer is present and has an email address that has been verified
	 */
	public boolean isCustomerPresentAndVerified() {
		// Throws if customer is set while mobileAuthResponse is still null; set both together.
		if(customer != null && customer.isEmailVerified && !mobileAuthResponse.showTermsAndConditions && !mobileAuthResponse.showPrivacyPolicy) {
			return true;
		}

		return false;
	}

	/**
	 * Indicates if the user is considered logged in. This is true if the customer is present, e-mail verified,
	 * doesn't need to change passwords, and isn't required to agree to the updated terms and conditions
	 *
	 * @return true if the user is considered logged in
	 */
	public boolean isLoggedIn() {
		// Unlike isCustomerPresentAndVerified, this ignores showPrivacyPolicy but also requires no
		// pending password change. mobileAuthResponse must be non-null whenever customer is.
		return customer != null &&
			customer.isEmailVerified &&
			!customer.passwordChangeRequired &&
			!this.mobileAuthResponse.showTermsAndConditions;
	}

	public boolean isSessionValid() {
		// Needs setLastServerActivityTime on each call; with the time left at 0 after reset the
		// check is false even if an id is set.
		return sessionID != null && System.currentTimeMillis() - lastServerActivityTime < FIFTEEN_MINUTES_AS_MILLISECONDS;
	}

	public String getIovationBlackBox() {
		return iovationBlackBox;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public MobileAuthResponse getMobileAuthResponse() {
		return mobileAuthResponse;
	}

	public void setMobileAuthResponse(MobileAuthResponse mobileAuthResponse) {
		this.mobileAuthResponse = mobileAuthResponse;
	}

	public MobileCardResponse getMobileCardResponse() {
		return mobileCardResponse;
	}

	public void setMobileCardResponse(MobileCardResponse mobileCardResponse) {
		this.mobileCardResponse = mobileCardResponse;
	}

	public TransactionSearchResponse getTransactionSearchResponse() {
		return transactionSearchResponse;
	}

	public void setTransactionSearchResponse(TransactionSearchResponse transactionSearchResponse) {
		this.transactionSearchResponse = transactionSearchResponse;
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getLastSessionId() {
		return lastSessionId;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setLastServerActivityTime(long lastServerActivityTime) {
		this.lastServerActivityTime = lastServerActivityTime;
	}

	public String getPartnerName() {
		// The first non-null partnerName from the auth response is cached, so a later auth
		// response does not change it until setPartnerName or a new session object.
		if(partnerName != null) {
			return partnerName;
		}

		if(getMobileAuthResponse() != null && getMobileAuthResponse().partnerName != null) {
			partnerName = getMobileAuthResponse().partnerName;
			return partnerName;
		}

		return null;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public void setActiveCampaign(Campaign activeCampaign) {
		this.activeCampaign = activeCampaign;
	}

	public Campaign getActiveCampaign() {
		return activeCampaign;
	}

	public void setRewardsResponse(CampaignRewardsResponse rewardsResponse) {
		this.rewardsResponse = rewardsResponse;
	}

	public CampaignRewardsResponse getRewardsResponse() {
		return rewardsResponse;
	}

	public void setLegalDocumentsResponse(CustomerLegalDocumentsResponse legalDocumentsResponse) {
		this.legalDocumentsResponse = legalDocumentsResponse;
	}

	public CustomerLegalDocumentsResponse getLegalDocumentsResponse() {
		return legalDocumentsResponse;
	}

	public String getFooterText() {
		return footerText;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId){
		this.partnerId = partnerId;
	}
}
