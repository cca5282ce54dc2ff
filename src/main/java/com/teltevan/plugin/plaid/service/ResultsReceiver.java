package com.teltevan.plugin.plaid.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltevan.plugin.plaid.utils.PluginUtils;
import com.teltevan.plugin.plaid.utils.ReturnCode;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * BroadcastReceiver for plugin results.
 */
public class ResultsReceiver extends BroadcastReceiver {

    private CallbackContext callbackContext;

    /**
     * Constructs the results receiver with the given callback context.
     *
     * @param callbackContext The callback context to send all results to.
     */
    public ResultsReceiver(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked again even though the filter already limits it, so other intents
        // are ignored.
        if (PluginUtils.SEND_RESULTS_ACTION.equals(intent.getAction())){
            sendPluginResult(intent);
        }
    }

    /**
     * Sends the PluginResult based on the Intent's return values.
     *
     * @param resultsIntent The Intent to use to build the result.
     */
    private void sendPluginResult(Intent resultsIntent) {

        // Extras are checked in order: success, then boolean, then failure; the first one present
        // wins.
        String successResult = resultsIntent.getStringExtra(PluginUtils.SUCCESS_RESULT);
        String boolResult = resultsIntent.getStringExtra(PluginUtils.BOOLEAN_SUCCESS_RESULT);

        if (successResult != null) {

            try {
                // The extra holds a JSON object's own text, as PluginUtils writes it.
                JSONObject jsonObject = new JSONObject(successResult);
                if (jsonObject != null) {
                    PluginUtils.sendPluginSuccessJSONObject(jsonObject, callbackContext);
                }
            } catch (Exception e) {
                // If parsing fails, the raw string is sent back as a plain success string instead.
                PluginUtils.sendPluginSuccessString(successResult, callbackContext);
            }

        } else if (boolResult != null) {
            PluginUtils.sendPluginSuccessBoolean(Boolean.parseBoolean(boolResult), callbackContext);
        } else {
            String failResult = resultsIntent.getStringExtra(PluginUtils.FAIL_RESULT);
            if (failResult != null) {

                try {
                    JSONObject jsonObject = new JSONObject(failResult);
                    if (jsonObject != null) {
                        PluginUtils.sendPluginError(jsonObject, callbackContext);
                    }
                } catch (Exception e) {
                    PluginUtils.sendPluginError(failResult, callbackContext);
                }

            } else {
                // A broadcast that carries none of the known extras still ends the call with a
                // generic error.
                PluginUtils.sendPluginError(ReturnCode.GENERIC_ERROR, callbackContext);
            }
        }

    }
}
