package com.teltevan.cordova.plugin.inappbrowser.intent;

import android.app.Activity;

/**
 * Contract that allows actionable Intents to be defined and executed.
 */
public interface ActionableIntent {

    /**
     * Executes this intent.
     *
     * @param activity the activity to use
     * @return true if the intent was successfully executed, then false if not
     */
    boolean execute(Activity activity);
}
