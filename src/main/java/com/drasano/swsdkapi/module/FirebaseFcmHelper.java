/*
 * Wraps FirebaseMessaging calls. The token fetch is asynchronous and only logs its outcome.
 * Subscribe and unsubscribe start their tasks and ignore the tasks they return.
 */
package com.drasano.swsdkapi.module;

import android.content.Context;

import com.drasano.swsdkapi.SwsdkAPI;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Optional FCM module. FirebaseHelper reaches these static methods by reflection.
 */
public class FirebaseFcmHelper {

    public static void fetchFcmToken(Context context) {
        // The listener runs when the token task completes. The token is only logged, never stored
        // or returned; FCM keeps a copy for callers that need it.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                SwsdkAPI.infoLog("FirebaseFcmHelper: FCM token:" + task.getResult());
            } else {
                SwsdkAPI.errorLog("FirebaseFcmHelper: fetching FCM token failed: " + task.getException());
            }
        });
    }

    public static void subscribeToTopic(String topic) {
        SwsdkAPI.debugLog("FirebaseFcmHelper:subscribeToTopic:" + topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void unsubscribeFromTopic(String topic) {
        SwsdkAPI.debugLog("FirebaseFcmHelper:unsubscribeFromTopic:" + topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}
