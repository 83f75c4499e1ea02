/*
 * Gives every helper one log tag, SWSDK, so all their output can be filtered together. Only
 * debugLog depends on isDebug; info and error lines always print.
 */
package com.drasano.swsdkapi;

import android.util.Log;

/**
 * Shared settings and log calls of the SDK helpers. The settings are filled by SwsdkHelper at
 * start.
 */
public class SwsdkAPI {
    private static final String TAG = "SWSDK";

    /**
     * Turns on debugLog output and AppsFlyer's debug logging.
     */
    public static boolean isDebug = false;

    /**
     * AppsFlyer dev key from the settings; null when there is none.
     */
    public static String appsFlyerDevKey = null;

    public static String getAppsFlyerDevKey() {
        return appsFlyerDevKey;
    }

    public static void infoLog(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * isDebug is read at each call, so changing the field later takes effect at once. The tests
     * rely on this when they set it to true partway through.
     */
    public static void debugLog(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void errorLog(String msg) {
        Log.e(TAG, msg);
    }
}
