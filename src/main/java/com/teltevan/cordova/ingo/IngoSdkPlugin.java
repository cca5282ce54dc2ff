/*
 * Handles the Cordova "launch" action for IngoSdkManager. It reads a customer id, token, branding
 * string and property object from the arguments, then initializes the SDK with the JSON,
 * analytics, blackbox and capture adapters defined below. Next it checks system availability
 * behind a non-cancelable spinner, and when the system is open it asks for any missing runtime
 * permissions. Either the availability callback or onRequestPermissionResult then starts the SDK
 * with the saved customer id and token. The callbackContext, customerId and ssoToken fields carry
 * state from execute to the permission callback, so execute must run first.
 */
package com.teltevan.cordova.ingo;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.tordaria.ingosdk.android.IngoSdkManager;
import com.tordaria.ingosdk.android.callback.IsSystemAvailableCallback;
import com.tordaria.ingosdk.android.ingo_image_processor_video.IngoVideoImageCaptureExperience;
import com.tordaria.ingosdk.android.manager.GoogleAnalyticsHelper;
import com.tordaria.ingosdk.android.manager.IovationHelper;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.JsonSerializer;
import com.iovation.mobile.android.FraudForceManager;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngoSdkPlugin extends CordovaPlugin
{
    /**
     * Sent to JavaScript when initIngoSdk returns false.
     */
    private static final String bad_device_message = "We're sorry, but your device is incompatible with your remote check deposit services.";
    private static final String PERMISSION_DENIED_ERROR = "We're sorry, but the application needs the required permissions to continue.";
    /**
     * Request code given to requestPermissions; onRequestPermissionResult starts the SDK only when
     * this value comes back.
     */
    public static final int PERMISSIONS_CHECK = 1235;

    /**
     * Saved by execute so the permission callback, which receives no callback of its own, can
     * report a denial.
     */
    private CallbackContext callbackContext;
    /**
     * Set from args 0 and 1 in execute and read again after an asynchronous permission prompt.
     */
    private String customerId;
    private String ssoToken;

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single denied permission fails the whole request with PERMISSION_DENIED_ERROR and the
        // SDK is not started. An empty grantResults array denies nothing, so it reaches begin.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, PERMISSION_DENIED_ERROR));
                return;
            }
        }
        // After the denial check, only PERMISSIONS_CHECK leads to begin; any other request code
        // does nothing.
        switch (requestCode) {
            case PERMISSIONS_CHECK:
                IngoSdkManager.getInstance().begin(this.cordova.getActivity(), customerId, ssoToken);
                break;
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException 
    {
        // Any other action returns false, which Cordova treats as an unknown action.
        if (action.equals("launch")) 
        {   
            this.callbackContext = callbackContext;
            // Argument layout: 0 customer id, 1 token, 2 branding, 3 property object. A missing
            // index or wrong type throws JSONException out of execute before anything starts.
            String branding = args.getString(2);
            JSONObject properties = args.getJSONObject(3);
            HashMap<String, String>props = new HashMap<String, String>();

            // Flattens the property object into string pairs; a key whose getString fails is
            // logged and left out rather than aborting the launch.
            for (Iterator<?> iterator = properties.keys(); iterator.hasNext();)
            {
                String key = (String)iterator.next();
                
                try 
                {
                    props.put(key,  properties.getString(key));
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                }
            }
            
            // Kept in fields rather than locals because onRequestPermissionResult needs them after
            // the permission prompt.
            customerId = args.getString(0);
            ssoToken = args.getString(1);

            // A false result from initIngoSdk is treated as an incompatible device, and no
            // availability check or permission request happens.
            if (IngoSdkManager.initIngoSdk(this.cordova.getActivity().getApplicationContext(), new CordovaJsonSerializer(), new CordovaJsonDeserializer(),
                    new CordovaGoogleAnalyticsHelper(), new CordovaIovationHelper(), new IngoVideoImageCaptureExperience(), branding, props)) 
            {
                // Non-cancelable so the user can't act before the availability answer; the
                // callback dismisses it first, whichever way the answer goes.
                ProgressDialog ingoDialog= new ProgressDialog(this.cordova.getActivity());
                ingoDialog.setIndeterminate(true);
                ingoDialog.setCancelable(false);
                ingoDialog.setMessage("Checking System Availability...");
                ingoDialog.show();

                // Asynchronous: execute has already returned true by the time this runs, so any
                // failure reaches JavaScript only through callbackContext.error.
                IngoSdkManager.checkIngoSystemStatus( new IsSystemAvailableCallback() 
                {
                    @Override
                    public void onIngoSystemAvailableDetermined(boolean isOpen)
                    {
                        ingoDialog.dismiss();

                        if (isOpen) 
                        {   
                            try
                            {   
                                String[] permissions;

                                // On Android 13 (TIRAMISU) and later the list uses the
                                // READ_MEDIA_* permissions; earlier versions ask for
                                // WRITE_EXTERNAL_STORAGE instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    permissions = new String[]{
                                            Manifest.permission.READ_PHONE_STATE,
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_NETWORK_STATE,
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.INTERNET,
                                            Manifest.permission.READ_MEDIA_IMAGES,//Allows an application to read image
                                            Manifest.permission.READ_MEDIA_VIDEO,
                                            Manifest.permission.READ_MEDIA_AUDIO
                                  };
                                } else {
                                    permissions = new String[]{
                                            Manifest.permission.READ_PHONE_STATE,
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_NETWORK_STATE,
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.INTERNET,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,

                                };
                                }

                                // The loop only records whether any entry is missing; the full
                                // list is then requested, not just the missing ones.
                                boolean needsPermissions = false;
                                for (String p : permissions) {
                                    if (!cordova.hasPermission(p)) {
                                        needsPermissions = true;
                                    }
                                }
                                // If everything is already granted, begin runs right here;
                                // otherwise it runs later in onRequestPermissionResult with the
                                // same customer id and token.
                                if (needsPermissions) {
                                    cordova.requestPermissions(IngoSdkPlugin.this, PERMISSIONS_CHECK, permissions);
                                } else {
                                    IngoSdkManager.getInstance().begin(IngoSdkPlugin.this.cordova.getActivity(), customerId, ssoToken);
                                }
                            }
                            catch (Exception e)
                            {
                                // Any exception from requesting permissions or from begin is
                                // reported with this generic message.
                                callbackContext.error("Error Starting Ingo!");
                            }
                        }
                        else
                        {
                            // Reached when the availability check reports isOpen as false; no
                            // permissions are requested.
                            callbackContext.error("The system is down.");
                        }
                    }
                });
            }
            else
            {
                // Reports the incompatible-device message and returns false without showing the
                // spinner.
                callbackContext.error(bad_device_message);
                return false;
            }

            return true;
        }

        return false;
    }
 
    /**
     * Each call builds a fresh Gson instance, so no serializer state is shared between calls.
     */
    public final class CordovaJsonSerializer implements JsonSerializer
    {
         @Override
         public String serializeJsonObject( Object obj )
         {
              return new Gson().toJson( obj );
         }
    }
 
    /**
     * Uses Gson to build an instance of the requested class from the JSON text; a fresh Gson is
     * created per call.
     */
    public final class CordovaJsonDeserializer implements JsonDeserializer
    {
         @Override
         public <T> T deserializeJsonIntoType( String jsonString, Class<T> type )
         {
              return new Gson().fromJson(jsonString, type);
         }
    }
 
    /**
     * Every tracking hook is empty, so this plugin records no analytics events for the SDK.
     */
    public final class CordovaGoogleAnalyticsHelper implements GoogleAnalyticsHelper
    {
        @Override
        public void trackActivityStart( Activity context )
        {
                 // do nothing
        }

        @Override
        public void trackActivityStop( Activity context )
        {
                 // do nothing
        }

        @Override
        public void feeTypeSwitched( Context context )
        {
          // do nothing
        }

        @Override
        public void negativeExperience( Context context )
        {
          // do nothing
        }

        @Override
        public void positiveExperience( Context context )
        {
          // do nothing
        }

        @Override
        public void retakeCheckImage( Context context )
        {
          // do nothing
        }

        @Override
        public void attemptedPromo( Context context )
        {
          // do nothing
        }

        @Override
        public void promoSuccess( Context context )
        {
          // do nothing
        }

        @Override
        public void promoFailure( Context context )
        {
          // do nothing
        }

        @Override
        public void declinedPrivacyPolicy( Context context )
        {
          // do nothing
        }

        @Override
        public void declinedTermsAndConditions( Context context )
        {
          // do nothing
        }
    }
 
    public final class CordovaIovationHelper implements IovationHelper
    {
        @Override
        public String generateIovationBlackbox( Context context )
        {
             String newIovationBlackbox = FraudForceManager.getInstance().getBlackbox(context);
             // A null blackbox or the exact string "0500" is rejected by throwing a
             // RuntimeException instead of returning, so the SDK sees an exception rather than a
             // value.
             if (newIovationBlackbox == null || newIovationBlackbox.equals("0500"))
             {
                  throw new RuntimeException( "Protection offered by the system may have been compromised!" );
             }
             return newIovationBlackbox;
        }
    }
}
