package com.teltevan.cordova.plugin.inappbrowser;

public class InAppBrowserConstants {
    /**
     * These have the same values as the like-named WindowManager.LayoutParams and View flags.
     */
    public static final int FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = 0x80000000;

    public static final int SYSTEM_UI_FLAG_LAYOUT_STABLE = 0x00000100;

    public static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 0x00000400;
    public static final int FLAG_TRANSLUCENT_STATUS = 0x04000000;
    // Translucent navigation bar.
    public static final int FLAG_TRANSLUCENT_NAVIGATION = 0x08000000;

    // Events that an async message can fire for
    public static final String LOAD_START_EVENT = "loadstart";
    /**
     * These are the type values of events sent to JS. closeDialog sends exit.
     */
    public static final String LOAD_STOP_EVENT = "loadstop";
    public static final String LOAD_ERROR_EVENT = "loaderror";
    public static final String EXIT_EVENT = "exit";

    /**
     * The text a JS null arrives as. open() and parseFeature compare against it.
     */
    public static final String NULL = "null";
    public static final String SELF = "_self";
    public static final String SYSTEM = "_system";
    public static final String BLANK = "_blank";
    /**
     * These InAppBrowser options can be toggled via the third parameter of
     * open(). Options are specified with a comma-separated
     * string of key=value pairs.
     */
    public static final String LOCATION = "location";
    /**
     * showWebPage looks these keys up case-sensitively.
     */
    public static final String HIDDEN = "hidden";
    public static final String ZOOM = "zoom";
    public static final String HARDWARE_BACK_BUTTON = "hardwareback";
    public static final String MEDIA_PLAYBACK_REQUIRES_USER_ACTION = "mediaPlaybackRequiresUserAction";
    public static final String CLEAR_ALL_CACHE = "clearcache";
    public static final String CLEAR_SESSION_CACHE = "clearsessioncache";
}
