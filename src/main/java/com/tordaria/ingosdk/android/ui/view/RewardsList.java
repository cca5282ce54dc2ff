package com.tordaria.ingosdk.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.response.CampaignRewardsResponse;
import com.tordaria.ingosdk.android.persistent.AppPrefs;

/**
 * List of the customer's campaign rewards: a tap on one applies it, and, where the partner allows
 * it, a last row applies them all. Each reward shown counts as viewed.
 */
public class RewardsList extends LinearLayout {

	/**
	 * Creates the list from code.
	 *
	 * @param context the context the view runs in
	 */
	public RewardsList(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Creates the list from a layout.
	 *
	 * @param context the context the view runs in
	 * @param attrs the layout's attributes
	 */
	public RewardsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Shows the rewards, reporting each as viewed and each tap as the rewards to apply.
	 *
	 * @param rewardsResponse the rewards, or null for none
	 * @param activity the activity the list is shown in
	 * @param callback receives the viewed and chosen rewards
	 */
	public void loadRewards(CampaignRewardsResponse rewardsResponse, Activity activity, final RewardsListCallback callback) {
		// Old rows are cleared first, so loading again replaces the list instead of adding to it.
		// A null response or list leaves it empty.
		removeAllViews();
		if (rewardsResponse == null || rewardsResponse.campaignRewards == null) {
			return;
		}
		final String[] allRewardIds = new String[rewardsResponse.campaignRewards.size()];
		for (int i = 0; i < allRewardIds.length; i++) {
			CampaignRewardsResponse.CampaignReward reward = rewardsResponse.campaignRewards.get(i);
			allRewardIds[i] = reward.campaignRewardId;
			// Each reward's row applies just that reward, as a one-element array.
			addRow(activity, reward.description, new String[]{reward.campaignRewardId}, callback);
			// Reported once per reward on every load, so loading again reports them all as viewed
			// again.
			callback.onRewardViewed(reward.campaignRewardId);
		}
		// Claim all is added as the last row. It appears only when there are two or more rewards,
		// and only when the stored setting is exactly "true"; null or any other text hides it.
		if (allRewardIds.length > 1 && "true".equals(AppPrefs.getInstance().getClaimAllRewardsEnabled(activity))) {
			addRow(activity, activity.getString(R.string.rewards_list_claim_all), allRewardIds, callback);
		}
	}

	/**
	 * Adds a row that applies the given rewards when tapped.
	 *
	 * @param activity the activity the list is shown in
	 * @param text the row's text
	 * @param rewardIds the rewards the row applies
	 * @param callback receives the tap
	 */
	private void addRow(Activity activity, String text, final String[] rewardIds, final RewardsListCallback callback) {
		// Inflated against this list for its layout params but not attached, so the row is added
		// explicitly below. The layout's root must be a TextView.
		TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.rewards_list_item, this, false);
		row.setText(text);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The claim-all row hands over the same array on every tap.
				callback.onRewardClick(rewardIds);
			}
		});
		addView(row);
	}

	/**
	 * Receives what the customer does with the rewards.
	 */
	public interface RewardsListCallback {
		/**
		 * The customer chose rewards to apply.
		 *
		 * @param rewardIds the rewards
		 */
		void onRewardClick(String[] rewardIds);

		/**
		 * The customer was shown a reward.
		 *
		 * @param rewardId the reward
		 */
		void onRewardViewed(String rewardId);
	}
}
