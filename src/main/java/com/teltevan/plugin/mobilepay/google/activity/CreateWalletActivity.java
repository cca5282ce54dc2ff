package com.teltevan.plugin.mobilepay.google.activity;

import android.content.Intent;

import com.teltevan.plugin.mobilepay.google.service.WalletClient;
import com.teltevan.plugin.mobilepay.google.service.WalletStateReadService;
import com.teltevan.plugin.mobilepay.google.utils.PluginUtils;
import com.teltevan.plugin.mobilepay.google.utils.ReturnCode;

/**
 * This activity implements the createWallet operation of GooglePay.
 */
public class CreateWalletActivity extends BaseActivity {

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
            WalletClient.createWallet(getGoogleApiClient(), this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getGoogleApiClient().isConnected()) {
            getGoogleApiClient().connect();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode != PluginUtils.CREATE_WALLET_REQUEST) {
            return;
        }
        switch (resultCode) {
            case RESULT_OK:
                // The read service is started before finishing, so the wallet id result is
                // broadcast by the service instead of this activity.
                startReadWalletService();
                finishActivity();
                break;
            case RESULT_CANCELED:
                PluginUtils.sendResultsBroadcast(ReturnCode.OPERATION_CANCELLED.toString(), false, getApplicationContext());
                finishActivity();
                break;
            case RESULT_FIRST_USER:
                // No broadcast and the activity stays open for this result.
                break;
            // Any unexpected result code is reported as an incompatible device.
            default:
                PluginUtils.sendResultsBroadcast(ReturnCode.INCOMPATIBLE_DEVICE.toString(), false, getApplicationContext());
                finishActivity();
        }
    }

    /**
     * Starts the read service.
     */
    public void startReadWalletService() {
        Intent startReadIntent = new Intent(getApplicationContext(), WalletStateReadService.class);
        startReadIntent.putExtra(PluginUtils.READ_VALUE, PluginUtils.WALLET_ID);
        startService(startReadIntent);
    }

}
