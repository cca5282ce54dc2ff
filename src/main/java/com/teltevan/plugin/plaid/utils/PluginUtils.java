/*
 * Delivers plugin results in two ways: as Cordova PluginResults sent to a CallbackContext, and as
 * broadcasts with action SEND_RESULTS_ACTION that are limited to the app's own package. String and
 * JSON successes keep the callback open so that later results reach the same JavaScript callback,
 * while boolean successes and all errors finish it. Broadcasts put the data under SUCCESS_RESULT
 * or FAIL_RESULT, or under BOOLEAN_SUCCESS_RESULT, optionally with a category. The four request
 * constants are plain integer codes.
 */
package com.teltevan.plugin.plaid.utils;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/**
 * Various utils for Cordova plugin.
 *
 */
public class PluginUtils {


    /**
     * These are the broadcast extra keys. A receiver learns whether a send succeeded or failed
     * from which key holds the data.
     */
    public final static String SUCCESS_RESULT = "com.teltevan.plugin.plaid.SUCCESS";

    public final static String FAIL_RESULT = "com.teltevan.plugin.plaid.FAIL";

    public final static String BOOLEAN_SUCCESS_RESULT = "com.teltevan.plugin.plaid.BOOLEAN";

    public static final String SEND_RESULTS_ACTION = "com.teltevan.plugin.plaid.SEND_RESULTS";

    public static final int RESOLVE_ERROR_REQUEST = 1001;
    public static final int CREATE_WALLET_REQUEST = 1002;
    public static final int PUSH_TOKENIZE_REQUEST = 1003;
    public static final int SET_DEFAULT_REQUEST = 1004;

    public static void sendPluginSuccessString(String message, CallbackContext callbackContext) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, message);
        pluginResult.setKeepCallback(true); // Keep callback
        callbackContext.sendPluginResult(pluginResult);
    }

    public static void sendPluginSuccessJSONObject(JSONObject message, CallbackContext callbackContext) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, message);
        pluginResult.setKeepCallback(true); // Keep callback
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * No setKeepCallback is made here, so this result finishes the callback, and Cordova does not
     * deliver later sends on it to JavaScript.
     */
    public static void sendPluginSuccessBoolean(boolean message,CallbackContext callbackContext) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, message);
        callbackContext.sendPluginResult(pluginResult);
    }

    public static void sendPluginError(ReturnCode message,CallbackContext callbackContext) {
        // This sends the enum's code string rather than its name; for example, JSON_INPUT_ERROR
        // sends "json.invalid".
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, message.toString());
        callbackContext.sendPluginResult(pluginResult);

    }

    /**
     * Like the other error sends, this finishes the callback.
     */
    public static void sendPluginError(String message,CallbackContext callbackContext) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, message);
        callbackContext.sendPluginResult(pluginResult);
    }

    public static void sendPluginError(JSONObject message,CallbackContext callbackContext) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, message);
        callbackContext.sendPluginResult(pluginResult);
    }


    public static void sendResultsBroadcast(String data,boolean isSuccess, Context context){

        Intent sendResultsIntent = getSendResultsIntent();
        // setPackage limits delivery to receivers in this app's package.
        sendResultsIntent.setPackage(context.getPackageName());
        // When isSuccess is true the data goes under SUCCESS_RESULT, and when it is false it goes
        // under FAIL_RESULT; only one of the two extras is ever set.
        sendResultsIntent.putExtra(isSuccess?SUCCESS_RESULT:FAIL_RESULT,data);
        context.sendBroadcast(sendResultsIntent);

    }

    public static void sendResultsBroadcast(JSONObject object,boolean isSuccess, Context context){

        Intent sendResultsIntent = getSendResultsIntent();
        sendResultsIntent.setPackage(context.getPackageName());
        // The extra holds the object's own JSON text, which ResultsReceiver parses back.
        sendResultsIntent.putExtra(isSuccess?SUCCESS_RESULT:FAIL_RESULT,object.toString());
        context.sendBroadcast(sendResultsIntent);

    }

    public static void sendBooleanResult(String data,Context context){

        // This passes a null category, so no category is added to the intent.
        sendBooleanResult(data,context,null);

   }
    public static void sendBooleanResult(String data,Context context,String category){

        Intent sendResultsIntent = getSendResultsIntent();
        sendResultsIntent.setPackage(context.getPackageName());
        // A given category must appear in a receiver's intent filter for the broadcast to reach
        // that receiver.
        if(category!=null) {
            sendResultsIntent.addCategory(category);
        }
        sendResultsIntent.putExtra(BOOLEAN_SUCCESS_RESULT,data);
        context.sendBroadcast(sendResultsIntent);

   }


    /**
     * Each call makes a new Intent, so extras and categories from one send never carry into the
     * next.
     */
    private static Intent getSendResultsIntent(){
        Intent sendResultsIntent = new Intent();
        sendResultsIntent.setAction(SEND_RESULTS_ACTION);
        return sendResultsIntent;
    }



}
