package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.PersistStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Applies campaign rewards to a transaction; the reply carries the new fees.
 */
public class CampaignRewardsIdsRequest extends BaseRequest {

	/**
	 * Ids of the rewards to apply.
	 */
	public String[] campaignRewardIds;

	/**
	 * Id of the card the funds go to.
	 */
	public String cardId;

	/**
	 * @return null: this request is sent to a REST address its caller builds, not to a service method
	 */
	@Override
	public String getMethodName() {
		// A null name means this request cannot go out by service method; the caller has to build
		// its address.
		return null;
	}

	/**
	 * @return PersistStatusResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return PersistStatusResponse.class;
	}
}
