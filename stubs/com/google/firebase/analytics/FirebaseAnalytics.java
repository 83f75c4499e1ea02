// Stand-in for Firebase Analytics (the Firebase service can't be had here): it writes what it
// receives to the Android log under TAG.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId: " + id);
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent: " + name + " " + describe(params));
    }

    private static String describe(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : new TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            sb.append(sb.length() > 1 ? ", " : "").append(key).append('=');
            if (value instanceof Parcelable[]) {
                sb.append('[');
                for (Parcelable item : (Parcelable[]) value) {
                    sb.append(item instanceof Bundle ? describe((Bundle) item) : String.valueOf(item));
                }
                sb.append(']');
            } else {
                sb.append(value);
            }
        }
        return sb.append('}').toString();
    }
}
