/*
 * Gives each wallet activity a Google Play Services client for the TapAndPay API, which is built
 * in onCreate, connected in onStart and disconnected in onStop. When a connection fails, it opens
 * the Play Services resolution screen once. onActivityResult then reconnects if that screen
 * returns OK, or otherwise broadcasts CONNECTION_ERROR and closes. Subclasses reach the client
 * through getGoogleApiClient and close through finishActivity, and their onActivityResult
 * overrides call this one first so that resolution results are handled here.
 */
package com.teltevan.plugin.mobilepay.google.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tapandpay.TapAndPay;
import com.teltevan.plugin.mobilepay.google.utils.PluginUtils;
import com.teltevan.plugin.mobilepay.google.utils.ReturnCode;

/**
 * Base Activity class which is extended by all the activities.
 */
public class BaseActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    // GooglePlayServices client
    private GoogleApiClient googleApiClient;
    // Flag to prevent starting the connection resolution multiple times.
    private boolean resolvingConnectionInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w(" NSLoging onCreate", "iSuccess");
        super.onCreate(savedInstanceState);
        // The client must exist before onStart connects it; enableAutoManage ties it to this
        // activity, with this activity as the failure listener.
        buildApiClient();
    }

    /**
     * Google API client builder used by all push-provisioning activities.
     * The API client is initialized to connect to Google Play Services.
     */
    protected void buildApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(TapAndPay.TAP_AND_PAY_API)
                .enableAutoManage(this, this)
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnectionSuspended(int i) {
        // After a suspension the client is just reconnected, with no limit on retries.
        googleApiClient.connect();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnected(@Nullable Bundle bundle){

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            // The flag keeps a second resolution screen from opening while one is showing; a
            // failure with no resolution, or one arriving during resolution, ends the activity
            // with CONNECTION_ERROR.
            if (!resolvingConnectionInProgress && connectionResult.hasResolution()) {
                resolvingConnectionInProgress = true;
                connectionResult.startResolutionForResult(this, PluginUtils.RESOLVE_ERROR_REQUEST);
            } else {
                PluginUtils.sendResultsBroadcast(ReturnCode.CONNECTION_ERROR.toString(), false, getApplicationContext());
                finish();
            }
        } catch (IntentSender.SendIntentException exception) {
            // If the resolution screen could not be started, the flag is cleared and a plain
            // reconnect is tried, which may fail and come back here.
            resolvingConnectionInProgress = false;
            googleApiClient.connect();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Results with other request codes belong to the subclasses, which check their own codes
        // after calling this.
        if (reqCode != PluginUtils.RESOLVE_ERROR_REQUEST) {
            return;
        }
        // Cleared whatever the outcome, so that a later failure can start resolution again.
        resolvingConnectionInProgress = false;
        if (resultCode == RESULT_OK) {
            googleApiClient.connect();
        } else {
            PluginUtils.sendResultsBroadcast(ReturnCode.CONNECTION_ERROR.toString(), false, getApplicationContext());
            finish();
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * Disconnects from Google Play Services and finishes the activity.
     */
    protected void finishActivity() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        finish();
    }

}
