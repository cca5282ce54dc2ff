/*
 * Runs an ID document scan for the Cordova JavaScript side. The performIdScan action reads a JSON
 * credentials string, asks the user in a dialog to confirm scanning the front side, and on Ok
 * starts the camera SDK on the main thread. The SDK reports through a CameraCallBack built per
 * request, which packs the images and document type into a JSON object for success. Each failure
 * path answers with an error object whose "reason" key names the case, and the callBack field
 * holds only the most recent callback.
 */
package com.teltevan.plugin.quaririx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quaririx.cameralibrary.CameraCallBack;
import com.quaririx.cameralibrary.SDKLauncher;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class Quaririx extends CordovaPlugin
{
    public CameraCallBack callBack = null;
    
    /**
     *  Creates a callback
     *
     * @param callbackContext
     *      Callback to the web client
     */
    public CameraCallBack getCameraCallback(final CallbackContext callbackContext)
    {
        // A new callback replaces the field on each launch, and each one answers only the
        // CallbackContext it closes over.
        callBack = new CameraCallBack()
        {
            @Override
            public void captureResults(String frontCapture, String backCapture, String faceImage, String documentType, boolean liveliness)
            {
                
                if (frontCapture != null)
                {
                    Log.e("CaptureResults:FRNT", frontCapture);
                }
                if (backCapture != null)
                {
                    Log.e("CaptureResults:BCK", backCapture);
                }
                // faceImage is only logged; neither it nor liveliness goes into the result.
                if (faceImage != null)
                {
                    Log.e("CaptureResults:FaceImg", faceImage);
                }
                if (documentType != null)
                {
                    Log.e("CaptureResults:idTYPE", documentType);
                }
                
                try
                {
                    JSONObject resultsJsonObject = new JSONObject();
                    // Images are added only when present, and document_type is always put, but
                    // JSONObject.put with null removes the key. Example: front "abc", back null,
                    // type "ID" gives {"front_image":"abc","document_type":"ID"}.
                    if (frontCapture != null)
                    {
                        resultsJsonObject.put("front_image", frontCapture);
                    }
                    if (backCapture != null)
                    {
                        resultsJsonObject.put("back_image", backCapture);
                    }
                    resultsJsonObject.put("document_type", documentType);
                    
                    // Return results.
                    callbackContext.success(resultsJsonObject);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // If even the error object cannot be built or sent, the failure is dropped and
                    // JavaScript gets no reply.
                    try
                    {
                        JSONObject errorJsonObject = new JSONObject();
                        errorJsonObject.put("reason", "quaririx.no_results_for_jsonobject");
                        callbackContext.error(errorJsonObject);
                    }
                    catch (Exception e2)
                    {
                        
                    }
                }
                
            }
        };
        
        return callBack;
    }
    
    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            Arguments for the action.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return true if the action was valid, or false if not.
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException
    {
        // Only performIdScan is recognised; any other action returns false, which Cordova reports
        // as an invalid action.
        switch (action)
        {
            case "performIdScan":
                performIDScan(args, callbackContext);
                return true;
        }
        return false;
    }
    
    private void performIDScan(CordovaArgs args, final CallbackContext callbackContext) throws JSONException
    {
        // Credentials come from the second argument (index 1), and the first is not read; a
        // missing index throws JSONException out of execute.
        final String credentials = args.getString(1);
        
        // Example: an empty string stops here with quaririx.missing_credentials before any
        // parsing.
        if (credentials == null || credentials.isEmpty())
        {
            JSONObject params = new JSONObject();
            params.put("reason", "quaririx.missing_credentials");
            callbackContext.error(params);
            return;
        }
        
        try
        {
            // Malformed JSON or a missing "username" or "password" key throws and falls to the
            // catch, which reports "quaririx.unknown".
            final JSONObject paramJSON = new JSONObject(credentials);
            
            // show alert
            final String aUsername = paramJSON.getString("username");
            final String aPassword = paramJSON.getString("password");
            
            // The dialog must be built on the UI thread, so only the parsed strings are handed
            // over, and execute returns without waiting for the scan.
            cordova.getActivity().runOnUiThread(() -> showAlert(aUsername, aPassword, callbackContext));
        }
        catch (Throwable e)
        {
            // The catch takes any Throwable, so every failure after the emptiness check is
            // reported as quaririx.unknown.
            Log.e("Quaririx", "Unable to capture ID", e);
            JSONObject error = new JSONObject();
            error.put("reason", "quaririx.unknown");
            callbackContext.error(error);
        }
    }
    
    public void launchSdk(final String userName, final String password, final CallbackContext callbackContext)
    {
        // Posting to the main looper runs the SDK start on the UI thread from any caller; from the
        // dialog button it just defers to the next loop turn.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                SDKLauncher sdkLauncher = new SDKLauncher();
                // The callback built here is tied to this request's CallbackContext, so the SDK's
                // results go back to the call that started it.
                sdkLauncher.startSDK(userName, password, Quaririx.this.cordova.getActivity(), Quaririx.this.getCameraCallback(callbackContext)); // Instantiate a callback to get results
            }
        };
        
        mainHandler.post(myRunnable);
    }
    
    public void showAlert(final String aUsername, final String aPassword, final CallbackContext callbackContext)
    {
        // Runs on the UI thread (performIDScan posts it there).
        AlertDialog.Builder builder = new AlertDialog.Builder(this.cordova.getActivity());
        builder.setMessage("Scan the front side of the ID document.");
        builder.setTitle("Front Side?");
        // Not cancelable, so back-press or an outside touch cannot dismiss the dialog without
        // sending an answer to JavaScript.
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancelling reports quaririx.scan_cancelled; a failure building that error is
                // silently dropped.
                dialog.cancel();
                try
                {
                    JSONObject errorJsonObject = new JSONObject();
                    errorJsonObject.put("reason", "quaririx.scan_cancelled");
                    callbackContext.error(errorJsonObject);
                }
                catch (Exception e)
                {
                
                }
            }
        });
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Ok closes the dialog and passes the credentials to launchSdk; the answer then
                // comes from the camera callback.
                Quaririx.this.launchSdk(aUsername, aPassword, callbackContext);
            }
        });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
}
