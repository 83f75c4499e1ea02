/*
 * Caches the FCM token in a static field that the script polls. The fetch is asynchronous, and a
 * failed fetch leaves the field at its last value. Topic subscription goes through FirebaseHelper.
 */
package com.sdk;

import android.util.Log;

import com.drasano.swsdkapi.FirebaseHelper;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Keeps the FCM token for the game script. enableFCM must run before getFCMToken gives a token.
 */
public class FCM {
    private static final String TAG = "FCM";
    private static String token = "";

    public static void enableFCM() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // A null result is treated as a failure, so token never becomes null and getFCMToken
            // always returns a string.
            if (task.isSuccessful() && task.getResult() != null) {
                token = task.getResult();
            } else {
                Log.w(TAG, "fetching FCM token failed", task.getException());
            }
        });
    }

    /**
     * "" until the token has come.
     */
    public static String getFCMToken() {
        return token;
    }

    public static void subscribeTopic(String topic) {
        FirebaseHelper.subscribeToTopic(topic);
    }
}
