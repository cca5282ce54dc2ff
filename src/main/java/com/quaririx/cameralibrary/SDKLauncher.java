package com.quaririx.cameralibrary;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a scan: CameraLibActivity for these credentials, reporting to the callback.
 */
public class SDKLauncher {
    /**
     * Where CameraLibActivity sends the results of the scan last started.
     */
    public static CameraCallBack cameraCallback;

    public void startSDK(String username, String password, Activity activity, CameraCallBack callBack) {
        // Static, so starting another scan takes over the earlier scan's callback.
        cameraCallback = callBack;
        // each scan starts without the last one's results
        Const constants = Const.getInstance();
        // The NorrilinImage and selfie bitmap fields are not cleared here.
        constants.frontString = constants.backString = constants.selfieString = null;
        constants.livelinessDetected = false;

        Intent intent = new Intent(activity, CameraLibActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        // Not started for a result; results come back through cameraCallback.
        activity.startActivity(intent);
    }
}
