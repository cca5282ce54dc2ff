package com.teltevan.plugin.iovation;

import com.iovation.mobile.android.FraudForceManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * This class provides an interface between the Phonegap javascript plugin and the third party Iovation AndroidSDK.
 */
public class Iovation extends CordovaPlugin
{
    
    /**
     * Fixed error string sent for any failure to read the blackbox.
     */
    private final String GENERIC_ERROR = "plugin.error";
    
    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            JSONArray of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return true if the action was valid, or false if not.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
    {
        // Any action other than "blackbox" returns false so Cordova reports it as invalid.
        if (action.equals("blackbox"))
        {
            blackbox(callbackContext);
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Returns the blackbox value from Iovation SDK.
     *
     * @param callbackContext The callback context from which we were invoked.
     */
    private void blackbox(final CallbackContext callbackContext)
    {
        // The SDK call runs on the UI thread. Any exception it throws is reported to JavaScript
        // only as the generic error string.
        cordova.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String blackbox = FraudForceManager.getInstance().getBlackbox(cordova.getActivity().getApplicationContext());
                    callbackContext.success(blackbox);
                }
                catch (Exception e)
                {
                    callbackContext.error(GENERIC_ERROR);
                }
            }
        });
        
    }
    
}
