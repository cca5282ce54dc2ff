package com.teltevan.plugin.mobilepay.google.activity;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.teltevan.plugin.mobilepay.google.service.WalletClient;
import com.teltevan.plugin.mobilepay.google.utils.PluginUtils;
import com.teltevan.plugin.mobilepay.google.utils.PushProvisioningUtils;
import com.teltevan.plugin.mobilepay.google.utils.ReturnCode;

/**
 * This activity implements the addCard operation of GooglePay.
 */
public class AddCardActivity extends BaseActivity {

    /** Set once tokenization has started, so that it starts only once. */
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
            WalletClient.pushTokenize(getGoogleApiClient(), this, getIntent());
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
        // Other request codes are handled by the base class.
        if (reqCode != PluginUtils.PUSH_TOKENIZE_REQUEST) {
            return;
        }
        switch (resultCode) {
            case RESULT_OK:
                // On success the new token is made the default by a follow-up activity, which
                // sends the final broadcast.
                startSetDefaultTokenActivity(
                        data.getStringExtra("extra_issuer_token_id"),
                        getIntent().getStringExtra(PushProvisioningUtils.ASSOCIATION));
                finishActivity();
                break;
            case RESULT_CANCELED:
                PluginUtils.sendResultsBroadcast(ReturnCode.OPERATION_CANCELLED.toString(), false, getApplicationContext());
                finishActivity();
                break;
            // RESULT_FIRST_USER leaves the activity open and sends no broadcast, so the plugin
            // callback stays pending.
            case RESULT_FIRST_USER:
                // No broadcast and the activity stays open for this result.
                break;
            default:
                PluginUtils.sendResultsBroadcast(ReturnCode.GENERIC_ERROR.toString(), false, getApplicationContext());
                finishActivity();
        }
    }

    /**
     * Starts setDefault Activity for setting the TokenID of the card to be set as default.
     *
     * @param tokenID The token id received after push provision
     * @param cardAssociation The card association name
     */
    private void startSetDefaultTokenActivity(String tokenID, String cardAssociation) {
        Intent setDefaultTokenIntent = new Intent(getApplicationContext(), SetDefaultTokenActivity.class);
        PushProvisioningUtils.addTokenArgsToIntent(setDefaultTokenIntent, cardAssociation, tokenID);
        startActivity(setDefaultTokenIntent);
    }

}
