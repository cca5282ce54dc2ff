package com.teltevan.plugin.mobilepay.google.service;

import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.CREATE_WALLET_REQUEST;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.PUSH_TOKENIZE_REQUEST;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.SET_DEFAULT_REQUEST;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.sendBooleanResult;
import static com.teltevan.plugin.mobilepay.google.utils.PluginUtils.sendResultsBroadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.teltevan.plugin.mobilepay.google.exception.InvalidDataException;
import com.teltevan.plugin.mobilepay.google.utils.PushProvisioningUtils;
import com.teltevan.plugin.mobilepay.google.utils.ReturnCode;

/**
 * Class represents a wrapper around the TapAndPay client for google wallet
 */
public class WalletClient
{
    /**
     * One shared client for all calls; every method here is static and keeps no other state.
     */
    private static TapAndPay tapAndPayClient = TapAndPay.TapAndPay;

    /**
     * Initiates process for adding a card to google wallet
     * @param googleApiClient GoogleApiClient object
     * @param activity Activity where the calling service is running
     * @param procArgsIntent Intent object containing pushProvisioningArgs from cordova plugin
     */
    public static void pushTokenize(GoogleApiClient googleApiClient, Activity activity,
                                    Intent procArgsIntent)
    {
        PushTokenizeRequest pushRequest;
        try
        {
            pushRequest = PushProvisioningUtils.createPushTokenizeRequest(procArgsIntent);
        }
        catch(InvalidDataException ide)
        {
            // A card association other than mastercard or visa lands here; the activity is
            // finished so it does not stay open waiting for a tokenize result that will never
            // come.
            sendResultsBroadcast(ReturnCode.INVALID_DATA.toString(), false, activity);
            activity.finish();
            return;
        }

        // The outcome arrives later in the activity's onActivityResult under
        // PUSH_TOKENIZE_REQUEST, not through a broadcast from this method.
        tapAndPayClient.pushTokenize(googleApiClient, activity, pushRequest,
                                      PUSH_TOKENIZE_REQUEST);
    }

    /**
     * Initiates process for making a card an active card in google wallet
     * @param googleApiClient GoogleApiClient object
     * @param activity Activity where the calling service is running
     * @param procArgsIntent Intent object containing pushProvisioningArgs from cordova plugin
     */
    public static void setDefault(GoogleApiClient googleApiClient, Activity activity,
                                  Intent procArgsIntent) {

        Log.w(" NSLoging WalletClient setDefault "," inside create wallet" );

        // May be null if the intent has no tokenRefId extra; it is passed on unchecked.
        String tokenRefId = PushProvisioningUtils.getTokenRefId(procArgsIntent);
        Log.w(" NSLoging WalletClient setDefault ",  "" + tokenRefId );
        int tsp;
        try
        {        	
            tsp = PushProvisioningUtils.getTsp(procArgsIntent);        
	        Log.w(" NSLoging WalletClient setDefault inside try tsp ", "" +tsp );
        }
        catch(InvalidDataException ide)
        {
	    	Log.w(" NSLoging WalletClient setDefault inside catch tsp ", ide.toString() );
            // Same invalid-association handling as pushTokenize: report failure and close the
            // activity.
            sendResultsBroadcast(ReturnCode.INVALID_DATA.toString(), false, activity);
            activity.finish();
            return;
        }
        // The result comes back to the activity under SET_DEFAULT_REQUEST.
        tapAndPayClient.requestSelectToken(googleApiClient, activity, tokenRefId, tsp,
                                           SET_DEFAULT_REQUEST);
    }
    
    /**
     * Initiates process for creating a Google Wallet for user
     * @param googleApiClient GoogleApiClient object
     * @param activity Activity where the calling service is running
	 */
    public static void createWallet(GoogleApiClient googleApiClient, Activity activity)
    {
			 	Log.w(" NSLoging WalletClient  createWallet ", " inside create wallet" );
	// The result comes back to the activity under CREATE_WALLET_REQUEST.
	tapAndPayClient.createWallet(googleApiClient, activity, CREATE_WALLET_REQUEST);
    	

    }

    /**
     * Fetches active wallet id and sends a broadcast with the wallet id on success
     * @param googleApiClient GoogleApiClient object
     * @param context Context within which the app is being used
     */
    public static void getActiveWalletId(final GoogleApiClient googleApiClient, final Context context)
    {
        // The callback runs asynchronously; every branch broadcasts exactly one result and then
        // disconnects the client.
        tapAndPayClient.getActiveWalletId(googleApiClient).setResultCallback(
                activeWalletIdResult -> {
                    Status status = activeWalletIdResult.getStatus();
                    if(status.isSuccess()) {
                    	Log.w(" NSLoging getActiveWalletId  isSuccess ", "" + activeWalletIdResult.getActiveWalletId());
                        sendResultsBroadcast(activeWalletIdResult.getActiveWalletId(), true, context);
                    }
                    else if(status.getStatusCode() == 15002){
                    	 sendResultsBroadcast(ReturnCode.WALLET_NOT_CREATED.toString(), false, context);
                         Log.w(" NSLoging getActiveWalletId if else ", "isSuccess");
                    }
                    else {		
                    	ReturnCode code = ReturnCode.GENERIC_ERROR;
                        Log.w(" NSLoging getActiveWalletId  else ", code.toString());
                        sendResultsBroadcast(code.toString(), false, context);
                    }
                    disconnectGoogleApiClient(googleApiClient);
                }
        );
    }

    /**
     * Fetches device hardware id and sends a broadcast with the id on success
     * @param googleApiClient GoogleApiClient object
     * @param context Context within which the app is being used
     */
    public static void getDeviceHardwareId(final GoogleApiClient googleApiClient, final Context context)
    {
        tapAndPayClient.getStableHardwareId(googleApiClient).setResultCallback(
                stableHardwareIdResult -> {
                    Status status = stableHardwareIdResult.getStatus();
                    if(status.isSuccess())
                    {
                        // hardware id will be an empty string if the wallet is not created
                        String hardwareId = stableHardwareIdResult.getStableHardwareId();
                        // An empty id on a successful status is treated as no wallet, so callers
                        // get WALLET_NOT_CREATED instead of an empty success string.
                        if(hardwareId.length() > 0)
                        {
                            sendResultsBroadcast(stableHardwareIdResult.getStableHardwareId(), true, context);
                        }
                        else
                        {
                            sendResultsBroadcast(ReturnCode.WALLET_NOT_CREATED.toString(), false, context);
                        }

                    }
                    else
                    {
                        sendResultsBroadcast(ReturnCode.GENERIC_ERROR.toString(), false, context);
                    }
                    disconnectGoogleApiClient(googleApiClient);
                }
        );

    }

    /**
     * Checks if wallet/device is available and sends a broadcast with a 'true' if the device is
     * available, 'false' otherwise
     * @param googleApiClient GoogleApiClient object
     * @param context Context within which the app is being used
     */
    public static void isAvailable(final GoogleApiClient googleApiClient, final Context context)
    {
        tapAndPayClient.getActiveWalletId(googleApiClient).setResultCallback(
                activeWalletIdResult -> {
                    Status status = activeWalletIdResult.getStatus();
                    int resultCode = status.getStatusCode();
                    Log.w(" NSLoging isAvailable resultCode", "" + resultCode);

                    // Only status codes 15009 and 15005 mean unavailable; every other code,
                    // including other errors, reports "true".
                    if (resultCode == 15009 || resultCode == 15005) {
                        sendBooleanResult("false", context);
                    }
                    else {
                    Log.w(" NSLoging isAvailable else block", "true");
                        sendBooleanResult("true",context);
                    }

                    disconnectGoogleApiClient(googleApiClient);
                }
        );
    }

    /**
     * Checks if the provided token reference id is valid
     * @param tokenServiceProvider Integer value of the token service provider (3 for mastercard, 4 for visa)
     * @param tokenRefId String representing the card's token reference id
     * @param googleApiClient GoogleApiClient object
     * @param context Context within which the app is being used
     */
    public static void isValidToken(int tokenServiceProvider,
                                    String tokenRefId,
                                    GoogleApiClient googleApiClient,
                                    Context context)
    {
    Log.w("NSLoging isValidToken before if tokenServiceProvider", "" + tokenServiceProvider);
    Log.w("NSLoging isValidToken before if tokenRefId", "" + tokenRefId);
        // Answers with a boolean broadcast tagged with tokenRefId as a category, or a generic
        // failure string for unexpected statuses.
        tapAndPayClient.getTokenStatus(
                googleApiClient,
                tokenServiceProvider, tokenRefId).setResultCallback(

                tokenStatusResult -> {
                    Status tokenStatus = tokenStatusResult.getStatus();
                    if(tokenStatus.isSuccess())
                    {
                        Log.w("NSLoging isValidToken: isSuccess ", "isSuccess");
                        Log.w("NSLoging isValidToken: inside if tokenRefId", "" + tokenRefId);
                       sendBooleanResult("true", context,tokenRefId);
                    }
                    else if(tokenStatus.getStatusCode() == 15003)
                    {
                       Log.w("NSLoging isValidToken: elseif", "TAP_AND_PAY_TOKEN_NOT_FOUND");
                    sendBooleanResult("false", context,tokenRefId); 
                    }
                    else
                    {
                        ReturnCode code = ReturnCode.GENERIC_ERROR;
                        Log.w(" NSLoging isValidToken else conditions", code.toString());
                        sendResultsBroadcast(code.toString(), false, context);

                    }

                    disconnectGoogleApiClient(googleApiClient);
                }
        );
    }

    /**
     * Disconnects an existing google api client instance if the client exists and is connected
     * @param googleApiClient GoogleApiClient object
     */
    private static void disconnectGoogleApiClient(GoogleApiClient googleApiClient)
    {
        // Guarded so a callback on a client already disconnected or never built does nothing.
        if(googleApiClient != null && googleApiClient.isConnected())
        {
            googleApiClient.disconnect();
        }
    }


}
