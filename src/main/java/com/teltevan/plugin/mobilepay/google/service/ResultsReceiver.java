package com.teltevan.plugin.mobilepay.google.service;

import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.BOOLEAN_SUCCESS_RESULT;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.FAIL_RESULT;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.SEND_RESULTS_ACTION;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.SUCCESS_RESULT;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.sendPluginError;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.sendPluginSuccessBoolean;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.sendPluginSuccessString;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltevan.plugin.mobilepay.google.utils.ReturnCode;

import org.apache.cordova.CallbackContext;

/**
 * Class represents a BroadcastReceiver that receives a broadcast with a success/failure results
 * and sends response to cordova app using the callback context
 */
public class ResultsReceiver extends BroadcastReceiver
{
    private CallbackContext callbackContext;

    public ResultsReceiver(CallbackContext callbackContext)
    {
        this.callbackContext = callbackContext;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Compares references, not contents; this only matches when the action string is the same
        // interned constant instance, as with intents built by PluginUtils in this process.
        if(action == SEND_RESULTS_ACTION) {
            sendPluginResult(intent);
            // The callback takes one result, so the receiver is done once it has answered
            context.unregisterReceiver(this);
        }
    }

    /**
     * Retrieves the success and failure results from an incoming intent with the results
     * then sends the appropriate results back to cordova
     * @param intent Intent object with the result information
     */
    private void sendPluginResult(Intent intent)
    {
        // Precedence is string success, then boolean, then failure; an intent carrying several
        // extras reports only the first one found.
        String successResult = intent.getStringExtra(SUCCESS_RESULT);
        String boolResult = intent.getStringExtra(BOOLEAN_SUCCESS_RESULT);
        if(successResult != null)
        {
            sendPluginSuccessString(successResult, callbackContext);
        }
        else if(boolResult != null)
        {
            // Boolean.parseBoolean returns false for anything other than "true" ignoring case,
            // including an unexpected value.
            sendPluginSuccessBoolean(Boolean.parseBoolean(boolResult), callbackContext);
        }
        else
        {
            String failResult = intent.getStringExtra(FAIL_RESULT);
            if(failResult != null)
            {
                sendPluginError(failResult, callbackContext);
            }
            else
            {
                // Reached when the broadcast carries none of the three result extras, so Cordova
                // still gets a reply.
                sendPluginError(ReturnCode.GENERIC_ERROR, callbackContext);
            }
        }
    }

}
