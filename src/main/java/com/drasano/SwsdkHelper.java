/*
 * Sets the shared SDK settings from the build type and the app's string resources, then starts the
 * AppsFlyer and Firebase helpers in that order. Both settings land in SwsdkAPI's static fields
 * before either helper starts.
 */
package com.drasano;

import android.content.res.Resources;

import com.drasano.sengokuhk.BuildConfig;
import com.drasano.swsdkapi.AppsflyerHelper;
import com.drasano.swsdkapi.FirebaseHelper;
import com.drasano.swsdkapi.SwsdkAPI;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Starts the SDK helpers once the game activity exists.
 */
public class SwsdkHelper {
    private static SwsdkHelper instance;

    /**
     * Creates the instance lazily. The method is synchronized so that two threads calling it first
     * at the same moment still share one instance.
     */
    public static synchronized SwsdkHelper getInstance() {
        if (instance == null) {
            instance = new SwsdkHelper();
        }
        return instance;
    }

    /**
     * Reads the settings from the string resources, then starts AppsFlyer and Firebase.
     */
    public void sdk_java_init(Cocos2dxActivity activity) {
        SwsdkAPI.isDebug = BuildConfig.DEBUG;

        Resources resources = activity.getResources();
        // getIdentifier returns 0 when no string named appsflyer_dev_key exists. A missing
        // resource and an empty one both end as a null key.
        int devKeyId = resources.getIdentifier("appsflyer_dev_key", "string", activity.getPackageName());
        String devKey = devKeyId == 0 ? "" : resources.getString(devKeyId);
        SwsdkAPI.appsFlyerDevKey = devKey.isEmpty() ? null : devKey;

        AppsflyerHelper.appsflyer_init(activity.getApplication());
        FirebaseHelper.firebase_init(activity);
    }
}
