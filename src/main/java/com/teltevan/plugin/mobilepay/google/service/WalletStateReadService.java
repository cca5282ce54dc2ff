package com.teltevan.plugin.mobilepay.google.service;

import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.AVAILABLE;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.HARDWARE_ID;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.READ_VALUE;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.VALID_TOKEN;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.WALLET_ID;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.sendResultsBroadcast;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tapandpay.TapAndPay;
import com.teltevan.plugin.mobilepay.google.exception.InvalidDataException;
import com.teltevan.plugin.mobilepay.google.utils.PushProvisioningUtils;
import com.teltevan.plugin.mobilepay.google.utils.ReturnCode;

/**
 * Class represents a service for handling the reading of the google wallet state.
 * This includes getting the hardware id, the active wallet id, if a token is valid,
 * and checking if google wallet can be executed on the device
 */
public class WalletStateReadService extends IntentService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient googleApiClient;

    public WalletStateReadService() {
        super("WalletStateReadService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Each read below builds and connects a fresh client through getGoogleApiClient, and its
        // result callback disconnects it.
        String readValue = intent.getStringExtra(READ_VALUE);
        // Throws NullPointerException when the intent has no READ_VALUE extra; an unknown value is
        // ignored and no result is broadcast.
        switch (readValue)
        {
            case WALLET_ID:
                readWalletId();
                break;
            case HARDWARE_ID:
                readHardwareId();
                break;
            case AVAILABLE:
                checkIsAvailable();
                break;
            case VALID_TOKEN:
                checkTokenStatus(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Starts the process of reading the google wallet id
     */
    private void readWalletId()
    {
        WalletClient.getActiveWalletId(getGoogleApiClient(), getApplicationContext());
    }

    /**
     * Starts the process of reading the device hardware id
     */
    private void readHardwareId()
    {
        WalletClient.getDeviceHardwareId(getGoogleApiClient(), getApplicationContext());
    }

    /**
     * Starts the process of checking if google wallet can be used on the device
     */
    private void checkIsAvailable()
    {
        WalletClient.isAvailable(getGoogleApiClient(), getApplicationContext());
    }

    /**
     * Start the process of checking if the provided token is valid
     * @param intent Intent object containing the value of the token reference id and the
     *               card association
     */
    private void checkTokenStatus(Intent intent)
    {
        String tokenRefId = PushProvisioningUtils.getTokenRefId(intent);
        int tsp;
        try
        {
            tsp = PushProvisioningUtils.getTsp(intent);
        }
        catch(InvalidDataException ide)
        {
            // Unlike WalletClient there is no activity to finish here, so only the failure
            // broadcast is sent.
            sendResultsBroadcast(ReturnCode.INVALID_DATA.toString(), false, getApplicationContext());
            return;
        }

        WalletClient.isValidToken(tsp, tokenRefId, getGoogleApiClient(), getApplicationContext());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The first client; each read replaces it with one of its own through getGoogleApiClient.
        buildApiClient();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // no-op
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects on suspension with no retry limit.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Any connection failure is reported as CONNECTION_ERROR and the service is stopped.
        sendResultsBroadcast(ReturnCode.CONNECTION_ERROR.toString(), false, getApplicationContext());
        stopSelf();
    }

    protected void buildApiClient()
    {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(TapAndPay.TAP_AND_PAY_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public GoogleApiClient getGoogleApiClient()
    {
        // Replaces the stored client on every call, so each request has a client of its own.
        buildApiClient();
        if(!googleApiClient.isConnected()) { googleApiClient.connect(); }
        return googleApiClient;
    }
}
