// Stand-in for the native bridge between the Cocos2d-x script layer and Java. The native side
// calls the registered receiver's methods by name with a JSONObject (CallReceiver does the same);
// SendMessage would run a line of script there, and here writes it to the Android log under TAG.
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

public class AndroidNDKHelper {
    public static final String TAG = "AndroidNDKHelper";
    private static Object callHandler = null;

    public static void SetNDKReciever(Object receiver) {
        callHandler = receiver;
    }

    public static void SendMessage(String script) {
        Log.i(TAG, script);
    }

    /** Calls the receiver's public method of that name with the params, as the native side does. */
    public static Object CallReceiver(String methodName, JSONObject params) throws Exception {
        return callHandler.getClass().getMethod(methodName, JSONObject.class).invoke(callHandler, params);
    }
}
