package com.teltevan.plugin.plaid;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.teltevan.plugin.plaid.activity.PlaidActivityJava;
import com.teltevan.plugin.plaid.service.ResultsReceiver;
import com.teltevan.plugin.plaid.utils.PluginUtils;
import com.teltevan.plugin.plaid.utils.ReturnCode;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova Plugin for the android plaid library
 * 
 */
public class PlaidPlugin extends CordovaPlugin {

    private static final String TAG = PlaidPlugin.class.getSimpleName();
    /**
     * Replaced on every execute call, so only the newest receiver is held here; the earlier one
     * is unregistered first.
     */
    private ResultsReceiver resultsReceiver;

    @Override
    public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext)  
        throws JSONException {

        // Only this call's callback gets the results from now on: the earlier receiver stops.
        try {
            cordova.getActivity().unregisterReceiver(resultsReceiver);
        } catch (IllegalArgumentException notRegistered) {
            // None before this call, or its filter could not be built
        }
        // Register results receiver for this execution
        resultsReceiver = new ResultsReceiver(callbackContext);
        // From Android 14 on, a context-registered receiver must declare whether it is exported,
        // so the flag is passed straight to the platform call here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

            cordova.getActivity().registerReceiver(
                    resultsReceiver,
                    getIntentFilter(action, data),
                    cordova.getActivity().RECEIVER_NOT_EXPORTED
            );
        } else {
            // ContextCompat applies the same not-exported rule on older releases, so only
            // broadcasts from inside this app reach the receiver.
            ContextCompat.registerReceiver(cordova.getActivity(), resultsReceiver,
                    getIntentFilter(action, data), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        
        // The receiver is registered before the action is checked, so even an unknown action that
        // returns false leaves a receiver registered.
        switch (action) {
            case "openPlaid":
                openPlaid(data, callbackContext);
                return true;
            default:
                return false;
        }
    }

    /**
     * Creates and returns the correct IntentFilter for the receiver based on the action.
     *
     * @param action The action being performed.
     * @param data The incoming data.
     * @return The IntentFilter with correctly registered actions/categories.
     * @throws JSONException if the category argument is missing.
     */
    private IntentFilter getIntentFilter(final String action, final JSONArray data) 
        throws JSONException {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PluginUtils.SEND_RESULTS_ACTION);

        if ("isValidToken".equals(action)) {
            // For isValidToken the filter also needs the category at index 1; a missing index
            // throws JSONException out of execute.
            intentFilter.addCategory(data.getString(1));
        }

        return intentFilter;
    }

    // Actions

    /**
     * Starts PlaidActivityJava
     * Args:
     * 0 - Linktoken
     *
     * @param data The incoming data.
     * @param callbackContext The PluginResult callback context.
     */
    private void openPlaid(final JSONArray data, final CallbackContext callbackContext) {

        try {
           
            final String token = data.getString(0);
            startPlaidActivity(token);

        } catch (Throwable e) {
            // Any failure, including a missing token at index 0, is reported as a generic error
            // through the same broadcast path, so the callback still receives a result.
            PluginUtils.sendResultsBroadcast(ReturnCode.GENERIC_ERROR.toString(), false, cordova.getActivity().getApplicationContext());
        }
    }

    /**
     * Launches PlaidActivityJava with the given link token
     *
     * @param token linkToken to start plaid flow 
     */
    private void startPlaidActivity(String token) {

        Intent intent = new Intent(cordova.getActivity(), PlaidActivityJava.class);

        // The "token" key must match what PlaidActivityJava reads in onCreate.
        intent.putExtra("token", token);

        cordova.getActivity().startActivity(intent);
    }


}
