/*
 * Forwards game analytics to Firebase Analytics, and push-topic handling to a separate FCM module
 * class. Both are reached through reflection, so either can be absent without a crash. The event
 * helpers fill Bundles and funnel into logEventWithValue, which gets the FirebaseAnalytics
 * instance for the given context on each call and invokes logEvent. enableHelper gates every
 * method except firebase_init, and failures in the reflective calls are logged or printed rather
 * than thrown.
 */
package com.drasano.swsdkapi;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FirebaseHelper {
    /**
     * A process-wide switch; disableHelper turns it off, and nothing in this class sets it back to
     * true.
     */
    public static boolean enableHelper = true;

    public static void disableHelper() {
        enableHelper = false;
    }

    /**
     * Makes no Firebase call and does not check enableHelper; its only effect is logging whether a
     * project_id string resource exists.
     */
    public static void firebase_init(final Context context) {
        //因為firebase無法手動init 並不需要呼叫函式 為了統一操作加入這段訊息,代表動作已完成
        SwsdkAPI.infoLog("FirebaseHelper: Firebase has automatic init in android");
        SwsdkAPI.infoLog("Firebase Log: adb shell setprop debug.firebase.analytics.app package_name");

        String resourceName = "project_id";
        String packageName = context.getApplicationContext().getPackageName();

        Resources resources = context.getResources();
        // getIdentifier returns 0 when the app package has no string named project_id.
        // getString(0) then throws Resources.NotFoundException, which is caught below and logged
        // as an error.
        int stringResId = resources.getIdentifier(resourceName, "string", packageName);

        try {
            String projectId = context.getResources().getString(stringResId);
            if (projectId != null) {
                SwsdkAPI.infoLog("Firebase project id:" + projectId);
            } else {
                SwsdkAPI.errorLog("cannot find firebase project id");
            }
        } catch (Resources.NotFoundException e) {
            SwsdkAPI.errorLog("cannot find firebase project id");
        }

    }

    /**
     * Sets the analytics user id on the instance for this context. A missing analytics library is
     * logged at debug level; other failures only print a stack trace.
     */
    public static void setUserID(final Context context, final String userID) {
        SwsdkAPI.debugLog("FirebaseHelper:setUserID");

        if (!enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return ;
        }

        try {
            Class<?> clazz = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Method getInstanceStaticMethod = clazz.getMethod("getInstance", Context.class);
            Object FirebaseObject = getInstanceStaticMethod.invoke(null, context);
            Method setUserIdMethod = clazz.getMethod("setUserId", String.class);
            setUserIdMethod.invoke(FirebaseObject, userID);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: FirebaseAnalytics class not found");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Login
    public static void logLogin(final Context context) {
        // Logs "login" with no parameters; the enable check is repeated inside logEventWithValue.
        SwsdkAPI.debugLog("FirebaseHelper:logLogin");

        if (!enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return ;
        }

        logEventWithValue(context, "login", null);
    }

    //Tutorial Complete
    public static void logTutorialComplete(final Context context) {
        // Logs "tutorial_complete" with no parameters.
        SwsdkAPI.debugLog("FirebaseHelper:logTutorialComplete");

        if (!enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return ;
        }

        logEventWithValue(context, "tutorial_complete", null);
    }

    public static void logLevelUp(final Context context, int level, String card) {
        SwsdkAPI.debugLog("FirebaseHelper:logLevelUp:" + level + " " + card);

        if (!enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return ;
        }

        // For level 12 and card "hero", the event is level_up with level=12 and character="hero".
        Bundle params = new Bundle();
        params.putInt("level", level);
        params.putString("character", card);
        logEventWithValue(context, "level_up", params);
    }

    public static void logItemDelivery(final Context context,String productId, double checkoutPrice, String currency, String transaction_id) {
        SwsdkAPI.debugLog("FirebaseHelper:logItemDelivery:" + transaction_id + " " + productId);

        if (!enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return ;
        }

        // The purchase event carries transaction_id, currency and value at the top level, plus an
        // items array with a single entry.
        Bundle params = new Bundle();
        params.putString("transaction_id", transaction_id);
        params.putString("currency", currency);
        params.putDouble("value", checkoutPrice);

        //item info
        Bundle item = new Bundle();
        item.putString("item_id", productId);
        item.putDouble("price", checkoutPrice);

        // The Bundle copy constructor duplicates item, so quantity goes only into the copy placed
        // in the array. For example, productId "gem_100" at 4.99 becomes one item
        // {item_id=gem_100, price=4.99, quantity=1} beside value=4.99.
        Bundle items = new Bundle(item);
        items.putLong("quantity", 1);

        params.putParcelableArray("items", new Parcelable[]{items});
        logEventWithValue(context, "purchase", params);

    }

    /**
     * The single path to Firebase for every event method. The class and method are looked up on
     * each call, and params may be null, as logLogin and logTutorialComplete pass it.
     */
    public static void logEventWithValue(final Context context, final String event, Bundle params) {

        SwsdkAPI.debugLog("FirebaseHelper:logEventWithValue:" + event + " " + params);

        if (!enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return ;
        }

        try {
            Class<?> clazz = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Method getInstanceStaticMethod = clazz.getMethod("getInstance", Context.class);
            Object FirebaseObject = getInstanceStaticMethod.invoke(null, context);
            Method logEventMethod = clazz.getMethod("logEvent", String.class, Bundle.class);
            logEventMethod.invoke(FirebaseObject, event, params);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: FirebaseAnalytics class not found");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Firebase FCM
    public static void fetchFcmToken(final Context context){

        if (!enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return ;
        }

        // The FCM work lives in a module class loaded by name, and its static fetchFcmToken is
        // invoked with a null receiver. If the module is not packaged, the call only logs at debug
        // level.
        try {
            Class<?> clazz = Class.forName("com.drasano.swsdkapi.module.FirebaseFcmHelper");
            Method fetchFcmTokenMethod = clazz.getMethod("fetchFcmToken",Context.class);
            fetchFcmTokenMethod.invoke(null, context);
        }
        catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: FirebaseFcmHelper class not found");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void subscribeToTopic(final String topic){

        if (!enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return ;
        }

        // Follows the same pattern as fetchFcmToken, passing the topic to the module's static
        // subscribeToTopic.
        try {
            Class<?> clazz = Class.forName("com.drasano.swsdkapi.module.FirebaseFcmHelper");
            Method subscribeToTopicMethod = clazz.getMethod("subscribeToTopic",String.class);
            subscribeToTopicMethod.invoke(null, topic);
        }
        catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: FirebaseFcmHelper class not found");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unsubscribeFromTopic(final String topic){

        if (!enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return ;
        }

        // Mirrors subscribeToTopic, calling the module's static unsubscribeFromTopic with the
        // topic.
        try {
            Class<?> clazz = Class.forName("com.drasano.swsdkapi.module.FirebaseFcmHelper");
            Method unsubscribeFromTopicMethod = clazz.getMethod("unsubscribeFromTopic",String.class);
            unsubscribeFromTopicMethod.invoke(null, topic);
        }
        catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: FirebaseFcmHelper class not found");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
