package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

/**
 * The campaign rewards the customer can apply to a deposit.
 */
public class CampaignRewardsResponse extends MobileStatusResponse {

	/**
	 * The rewards.
	 */
	public List<CampaignReward> campaignRewards;

	/**
	 * One campaign reward.
	 */
	public static class CampaignReward {

		/**
		 * Id of the reward, sent when it is applied or viewed.
		 */
		public String campaignRewardId;

		/**
		 * What the reward gives, shown to the customer.
		 */
		public String description;
	}
}
