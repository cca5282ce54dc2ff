/*
 * Runs as a bound service that gathers two check images and a parameters folder through its
 * binder, validates them on a background task and announces the outcome by broadcast. Clients call
 * setParamsFolder and both read methods before validateImages, because validateImages hands the
 * current field values to the task at that moment. Each result is written to a file through
 * FilesUtil before the broadcast, which itself carries only a success flag.
 */
package com.tordaria.ingosdk.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tordaria.ingosdk.android.asynctask.ValidateCheckImagesWithA2iaAsyncTask;
import com.tordaria.ingosdk.android.asynctask.callback.ValidateCheckImagesWithA2iaAsyncTaskCallback;
import com.tordaria.ingosdk.android.asynctask.model.A2iAOutputWrapper;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;

public class A2iaService extends Service {

    private static final Logger logger = new Logger(A2iaService.class);

    /**
     * These stay null until the matching binder call sets them, and onDestroy clears them again.
     */
    private byte[] frontBytes;
    private byte[] backBytes;
    private String paramsFolder;

    /**
     * Every validateImages call replaces this, so it holds only the most recent task.
     */
    ValidateCheckImagesWithA2iaAsyncTask task;

    public final A2iaServiceRemoteInterface.Stub mBinder = new A2iaServiceRemoteInterface.Stub() {
        @Override
        public int getPid()
        {
            if (Logger.isDebugEnabled())
                logger.debug("A2iaService getPid()");

            // Returns the id of the process hosting the service, which differs from the caller's
            // when the service runs in its own process.
            return android.os.Process.myPid();
        }

        @Override
        public void validateImages()
        {
            if (Logger.isDebugEnabled())
                logger.debug("A2iaService validateImages()");

            ValidateCheckImagesWithA2iaAsyncTaskCallback callback = new ValidateCheckImagesWithA2iaAsyncTaskCallback(A2iaService.this) {
                @Override
                protected void onSuccess(A2iAOutputWrapper wrapper)
                {
                    if (Logger.isDebugEnabled())
                    {
                        logger.debug("A2iaService validateImages() onSuccess, stopping self, broadcasting");
                        logger.debug(wrapper.message);
                    }

                    broadcastResult(wrapper, true);
                }

                @Override
                protected void onFailure(A2iAOutputWrapper wrapper)
                {
                    if (Logger.isDebugEnabled())
                    {
                        logger.debug("A2iaService validateImages() onFailure, stopping self, broadcasting");
                    }

                    logger.error(wrapper.message);

                    FilesUtil.writeA2iaOutputWrapper(A2iaService.this, wrapper);

                    broadcastResult(wrapper, false);
                }
            };

             // The task receives the arrays and path as they stand now, so later read calls only
             // reassign the fields and leave a started task's inputs unchanged.
             task = new ValidateCheckImagesWithA2iaAsyncTask(paramsFolder, frontBytes, backBytes, callback);
            task.execute();
        }

        @Override
        public void readFrontBytes(int timeStarted)
        {

            if (Logger.isDebugEnabled())
                logger.debug("A2iaService setFrontBytes()");

            // The image is loaded into memory first and its file deleted afterwards. A failed
            // delete is only logged, and the bytes are still kept.
            frontBytes = FilesUtil.getFrontCheckBytes(getApplicationContext());
            if(!FilesUtil.deleteFrontCheckFile(A2iaService.this))
            {
                logger.error("Error deleting check image!");
            }
        }

        @Override
        public void readBackBytes(int timeStarted)
        {
            if (Logger.isDebugEnabled())
                logger.debug("A2iaService setBackBytes()");

            backBytes = FilesUtil.getBackCheckBytes(getApplicationContext());
            if(!FilesUtil.deleteBackCheckFile(A2iaService.this))
            {
                logger.error("Error deleting check image!");
            }
        }

        @Override
        public void setParamsFolder(String path)
        {
            if (Logger.isDebugEnabled())
                logger.debug("A2iaService setParamsFolder()");

            paramsFolder = path;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (Logger.isDebugEnabled())
            logger.debug("A2iaService onStartCommand");

        // START_NOT_STICKY tells the system not to recreate the service after killing it unless
        // new start requests are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate()
    {
        if (Logger.isDebugEnabled())
            logger.debug("A2iaService onCreate()");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (Logger.isDebugEnabled())
            logger.debug("A2iaService onDestroy()");

        // Dropping the arrays releases the image data the service was holding.
        frontBytes = null;
        backBytes = null;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        if (Logger.isDebugEnabled())
            logger.debug("A2iaService onBind()");

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        if (Logger.isDebugEnabled())
            logger.debug("A2iaService onUnbind()");

        return super.onUnbind(intent);
    }

    public void broadcastResult(final A2iAOutputWrapper wrapper, boolean success)
    {
        if (Logger.isDebugEnabled())
            logger.debug("A2iaService broadCastResult()");

        // The wrapper is written to a file before the broadcast goes out, so it is already in
        // place when a receiver reacts to the flag.
        FilesUtil.writeA2iaOutputWrapper(A2iaService.this, wrapper);

        Intent broadcastIntent =
                new Intent("com.tordaria.ingosdk.android.A2iaIntent");
        // Receivers get only the success flag under this extra key, and the action and key strings
        // must match what the receiving side filters on.
        broadcastIntent.putExtra("com.tordaria.ingosdk.android.A2iaIntent.extra.success", success);
        sendBroadcast(broadcastIntent);
    }

}
