package com.teltevan.plugin.mobilepay.google.utils;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * Utility class containing methods for sending results back to cordova and also contains
 * definitions for constants used by the plugin
 */
public class PluginUtils {

    // intent action and extra keys related to handling results
    public static final String SUCCESS_RESULT = "com.teltevan.plugin.mobilepay.google.SUCCESS";
    /**
     * Extra key for a "true"/"false" string that ResultsReceiver turns into a Cordova boolean
     * result.
     */
    public static final String BOOLEAN_SUCCESS_RESULT = "com.teltevan.plugin.mobilepay.google.BOOLEAN";
    public static final String FAIL_RESULT = "com.teltevan.plugin.mobilepay.google.FAIL";
    /**
     * ResultsReceiver matches this action by reference, so senders should use this constant.
     */
    public static final String SEND_RESULTS_ACTION = "com.teltevan.plugin.mobilepay.google.SEND_RESULTS";
    public static final String READ_VALUE = "com.teltevan.plugin.mobilepay.google.READ";

    // read value intent extra values
    public static final String WALLET_ID = "walletid";
    public static final String HARDWARE_ID = "hardwareid";
    public static final String VALID_TOKEN = "validToken";
    public static final String AVAILABLE = "available";

    // request codes to identify the type of request made.
    public static final int RESOLVE_ERROR_REQUEST        = 1001; // resolving connection failure
    /**
     * The request codes must stay distinct so activity results can be told apart.
     */
    public static final int CREATE_WALLET_REQUEST        = 1002; // creating a wallet for user

    public static final int PUSH_TOKENIZE_REQUEST        = 1003; // adding a card to google wallet
    public static final int SET_DEFAULT_REQUEST          = 1004; // changing default card of google wallet


    /**
     * Sends a success string back to cordova plugin as a PluginResult
     * @param result description of the successful result
     * @param callbackContext callback context for the plugin signifying success
     */
    public static void sendPluginSuccessString(String result, CallbackContext callbackContext)
    {
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
    }
    /**
     * Sends a success Boolean back to cordova plugin as a PluginResult
     * @param result success boolean result
     * @param callbackContext callback context for the plugin signifying success
     */
    public static void sendPluginSuccessBoolean(boolean result, CallbackContext callbackContext)
    {
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
    }

    /**
     * Sends an error back to cordova
     * @param error return code representing error
     * @param callbackContext callback context for plugin through which results are returned
     */
    public static void sendPluginError(ReturnCode error, CallbackContext callbackContext)
    {
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, error.toString()));
    }

    /**
     * Sends an error back to cordova
     * @param error string representing error
     * @param callbackContext callback context for plugin through which results are returned
     */
    public static void sendPluginError(String error, CallbackContext callbackContext)
    {
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, error));
    }


    /**
     * Sends a broadcast with the results of the plugin service to the the broadcast receiver.
     * The broadcast intent will contain the result of the plugin service
     * @param res result value to be sent back to cordova
     * @param isSuccessful is 'result' a success or failure
     * @param context context within which results will be sent
     */
    public static void sendResultsBroadcast(String res, boolean isSuccessful, Context context)
    {
        Intent intent = getSendResultsIntent();
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        // The value goes under SUCCESS_RESULT or FAIL_RESULT, and ResultsReceiver checks the
        // success key first.
        String typeExtra = isSuccessful ? SUCCESS_RESULT : FAIL_RESULT;
        intent.putExtra(typeExtra, res);
        context.sendBroadcast(intent);
    }

    /**
     * Sends a broadcast with a 'true' or 'false' to the receiver
     * @param boolRes boolean value to be sent to the broadcast receiver
     * @param context context of the broadcaster
     */
    public static void sendBooleanResult(String boolRes, Context context)
    {
        // A null category means no category is added to the intent.
        sendBooleanResult(boolRes, context, null);
    }

    /**
     * Sends a broadcast with a 'true' or 'false' to the receiver
     * @param boolRes boolean value to be sent to broadcast receiver
     * @param context context of the broadcaster
     * @param category category to be added to intent
     */
    public static void sendBooleanResult(String boolRes, Context context, String category)
    {
		
        Intent intent = getSendResultsIntent();
        intent.setPackage(context.getPackageName());
        // The category lets a receiver tell which token an answer belongs to.
        if(category != null) { intent.addCategory(category); }
        intent.putExtra(BOOLEAN_SUCCESS_RESULT, boolRes);
        context.sendBroadcast(intent);
    }

    /**
     * Creates an intent with the intent action set to {@value SEND_RESULTS_ACTION}
     * @return Intent object with the action set
     */
    private static Intent getSendResultsIntent()
    {
        Intent intent = new Intent();
        intent.setAction(SEND_RESULTS_ACTION);
        return  intent;
    }
}
