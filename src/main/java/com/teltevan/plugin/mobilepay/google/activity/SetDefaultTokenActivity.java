package com.teltevan.plugin.mobilepay.google.activity;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.teltevan.plugin.mobilepay.google.service.WalletClient;
import com.teltevan.plugin.mobilepay.google.utils.PluginUtils;
import com.teltevan.plugin.mobilepay.google.utils.ReturnCode;

/**
 * This activity implements the setDefault operation of GooglePay.
 */
public class SetDefaultTokenActivity extends BaseActivity {

    /** Set once the wallet screen has been asked for, so that it opens only once. */
    private boolean started = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again when the wallet screen closes, before its result arrives.
        if (!started) {
            started = true;
            WalletClient.setDefault(getGoogleApiClient(), this, getIntent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleApiClient apiClient = getGoogleApiClient();
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode != PluginUtils.SET_DEFAULT_REQUEST) {
            return;
        }
        // Every result except RESULT_FIRST_USER, including cancel, is broadcast as success with
        // true, since the card was already added.
        if (resultCode != RESULT_FIRST_USER) {
            PluginUtils.sendResultsBroadcast(ReturnCode.SUCCESS.toString(), true, getApplicationContext());
            finishActivity();
        }
    }

}
