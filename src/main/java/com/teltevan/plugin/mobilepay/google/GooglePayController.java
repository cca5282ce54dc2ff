package com.teltevan.plugin.mobilepay.google;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.teltevan.plugin.mobilepay.google.activity.AddCardActivity;
import com.teltevan.plugin.mobilepay.google.activity.BaseActivity;
import com.teltevan.plugin.mobilepay.google.activity.CreateWalletActivity;
import com.teltevan.plugin.mobilepay.google.service.ResultsReceiver;
import com.teltevan.plugin.mobilepay.google.service.WalletStateReadService;
import com.teltevan.plugin.mobilepay.google.utils.PluginUtils;
import com.teltevan.plugin.mobilepay.google.utils.PushProvisioningUtils;
import com.teltevan.plugin.mobilepay.google.utils.ReturnCode;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class provides an interface between the javascript Google Mobile Pay plugin and third party MobilePay AndroidSDK.
 */
public class GooglePayController extends CordovaPlugin
{
    /**
     * Set once a read service has been started, so onDestroy stops that service only when one was
     * launched.
     */
    private boolean needToStopService = false;
    private ResultsReceiver resultsReceiver;
    
    
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext)
    {
        try
        {
            // Each call registers a new receiver, which unregisters itself once it has answered;
            // the field keeps the last one for onDestroy.
            Log.w(" NSLoging execute main method >>> ", action);
            //Register for broadcasts from the service to the plugin.
            resultsReceiver = new ResultsReceiver(callbackContext);
            
            //NSL: registering to event; not exported, as only this app sends the results
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                cordova.getActivity().registerReceiver(resultsReceiver, getIntentFilter(action, args), Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                cordova.getActivity().registerReceiver(resultsReceiver, getIntentFilter(action, args));
            }
            
            // Results are not returned here; the service or activity sends a broadcast, and
            // ResultsReceiver answers the callback.
            switch (action)
            {
                case "addCard":
                    Log.w(" NSLoging execute addCard ", action);
                    startWalletActivity(AddCardActivity.class, args);
                    break;
                case "getActiveWallet":
                    Log.w(" NSLoging execute getActiveWallet ", action);
                    startReadActivity(PluginUtils.WALLET_ID, null);
                    break;
                case "createWallet":
                    Log.w(" NSLoging execute createWallet ", action);
                    startWalletActivity(CreateWalletActivity.class, null);
                    break;
                case "getDeviceId":
                    Log.w(" NSLoging execute getDeviceId ", action);
                    startReadActivity(PluginUtils.HARDWARE_ID, null);
                    break;
                case "isAvailable":
                    Log.w(" NSLoging execute isAvailable ", action);
                    startReadActivity(PluginUtils.AVAILABLE, null);
                    break;
                case "isValidToken":
                    Log.w(" NSLoging execute isValidToken ", action);
                    startReadActivity(PluginUtils.VALID_TOKEN, args);
                    break;
                default:
                    Log.w(" NSLoging execute default ", ReturnCode.GENERIC_ERROR.toString());
                    PluginUtils.sendPluginError(ReturnCode.GENERIC_ERROR, callbackContext);
            }
        }
        catch (JSONException je)
        {
            Log.w(" NSLoging execute JSONException ", je.toString());
            PluginUtils.sendPluginError(ReturnCode.JSON_INPUT_ERROR, callbackContext);
        }
        catch (Exception ex)
        {
            Log.w(" NSLoging execute Exception ", ex.toString());
            PluginUtils.sendPluginError(ReturnCode.GENERIC_ERROR, callbackContext);
        }
        // Always returns true, so unknown actions are answered through sendPluginError rather than
        // Cordova's invalid-action path.
        return true;
    }
    
    /**
     * Invokes the GooglePay wallet activity.
     *
     * @param intentClass The intent class which will be invoked by this method.
     * @param args        JSONArray of arguments to add to the intent bundle.
     * @throws JSONException When there are errors converting the JSONArray of arguments to a bundle.
     */
    private void startWalletActivity(Class<? extends BaseActivity> intentClass, JSONArray args) throws JSONException
    {
        Intent startWalletIntent = new Intent(cordova.getContext(), intentClass);
        if (intentClass.equals(AddCardActivity.class))
        {
            PushProvisioningUtils.addPushProvisioningArgsToIntent(startWalletIntent, args);
        }
        cordova.getActivity().startActivity(startWalletIntent);
    }
    
    /**
     * Reads the wallet and replies back to the service.
     *
     * @param valueToRead Read hardware id or active device id
     * @param args        JSONArray of arguments to add to the intent bundle.
     */
    private void startReadActivity(String valueToRead, JSONArray args) throws JSONException
    {
        needToStopService = true;
        Log.w(" NSLoging execute startReadActivity ", "inside startReadActivity");
        Intent startServiceIntent = new Intent(cordova.getContext(), WalletStateReadService.class);
        startServiceIntent.putExtra(PluginUtils.READ_VALUE, valueToRead);
        Log.w(" NSLoging execute startReadActivity valueToRead ", valueToRead);
        // This compares references, so it only matches the constant passed from execute.
        if (valueToRead == PluginUtils.VALID_TOKEN)
        {
            Log.w(" NSLoging execute startReadActivity inside if ", "valueToRead == PluginUtils.VALID_TOKEN");
            // For "validToken", args must hold the association at index 0 and the token reference
            // id at index 1.
            Log.w(" NSLoging execute startReadActivity args.getString(0) association ", args.getString(0));
            Log.w(" NSLoging execute startReadActivity args.getString(1) tokenRefId", args.getString(1));
            PushProvisioningUtils.addTokenArgsToIntent(startServiceIntent, args.getString(0),
                                                       args.getString(1));
        }
        cordova.getActivity().startService(startServiceIntent);
    }
    
    
    @Override
    public void onDestroy()
    {
        if (needToStopService)
        {
            Intent stopIntent = new Intent(cordova.getContext(), WalletStateReadService.class);
            cordova.getActivity().stopService(stopIntent);
        }
        try
        {
            cordova.getActivity().unregisterReceiver(resultsReceiver);
        }
        catch (IllegalArgumentException notRegistered)
        {
            // None to unregister: no action ran, its filter could not be built, or it has answered
        }
    }
    
    
    private IntentFilter getIntentFilter(String action, JSONArray args) throws JSONException
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PluginUtils.SEND_RESULTS_ACTION);
        
        // For token checks the token reference id becomes the filter category, so only broadcasts
        // carrying that category reach this receiver.
        if ("isValidToken".equals(action))
        {
            Log.w(" NSLoging execute getIntentFilter args.getString(1) ", args.getString(1));
            intentFilter.addCategory(args.getString(1));
        }
        return intentFilter;
    }
    
    
}
