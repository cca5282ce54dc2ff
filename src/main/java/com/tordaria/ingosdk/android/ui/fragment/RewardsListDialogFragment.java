/*
 * Shows the user's rewards in a dimmed, title-less, wrap-content dialog and passes reward events
 * on to the hosting activity. onAttach requires the activity to implement the rewards list
 * callback. onViewCreated loads the rewards response from the user session into the list, with an
 * inner callback that closes the dialog on a reward click before forwarding the ids. Reward views
 * are forwarded without closing, and the cancel button only closes the dialog.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.view.RewardsList;

public class RewardsListDialogFragment extends DialogFragment {

    RewardsList.RewardsListCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the callback fails here at attach time with a
            // RuntimeException, rather than later when a reward is tapped.
            callback = (RewardsList.RewardsListCallback)activity;
        }
        catch(Exception ex) {
            throw new RuntimeException("Holding Activity Must Implement RewardsListDialogFragment Callback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rewards,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RewardsList rewardsList = (RewardsList)view.findViewById(R.id.dialog_rewards_list);
        rewardsList.loadRewards(InstanceManager.getUserSession().getRewardsResponse(), getActivity(), new RewardsList.RewardsListCallback() {
            @Override
            public void onRewardClick(String[] rewardIds) {
                RewardsListDialogFragment.this.dismiss();
                RewardsListDialogFragment.this.callback.onRewardClick(rewardIds);
            }

            @Override
            public void onRewardViewed(String rewardId) {
                RewardsListDialogFragment.this.callback.onRewardViewed(rewardId);
            }
        });

        View cancelButton = view.findViewById(R.id.dialog_rewards_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardsListDialogFragment.this.dismiss();
            }
        });
    }

    public static RewardsListDialogFragment newInstance() {
        return new RewardsListDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The translucent theme gives the window a transparent background, so the inflated layout
        // is all that shows.
        Dialog rewardsDialog = new Dialog(this.getActivity(), android.R.style.Theme_Translucent);
        // The title has to be removed here, before the DialogFragment sets the inflated view as
        // the dialog's content.
        rewardsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = rewardsDialog.getWindow().getAttributes();
        params.dimAmount = 0.5f;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        rewardsDialog.getWindow().setAttributes(params);

        // dimAmount only takes effect while FLAG_DIM_BEHIND is set; with 0.5 the screen behind is
        // darkened by half.
        rewardsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return rewardsDialog;
    }
}
