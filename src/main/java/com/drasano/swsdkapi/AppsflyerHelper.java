/*
 * Bridges the game to the AppsFlyer attribution library entirely through reflection, so the app
 * builds and runs whether or not that library is packaged. appsflyer_init configures and starts
 * the library and sets isInitSuccess only if every step succeeds. The tutorial, level and purchase
 * trackers require that flag, build a map of af_ keys and pass it to trackCustomEventWithValue,
 * which makes the one logEvent call. enableHelper is a process-wide switch, and reflective
 * failures are logged, printed or swallowed rather than thrown.
 */
package com.drasano.swsdkapi;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AppsflyerHelper {

    /**
     * Set only once the full configure-and-start sequence in appsflyer_init has returned normally,
     * and never reset. A failure anywhere in that sequence leaves it false, so every later track
     * call returns without sending.
     */
    private static boolean isInitSuccess = false;
    /**
     * Read only inside appsflyer_init, where it is ORed with SwsdkAPI.isDebug to choose library
     * logging. Changing it later has no effect unless setIsDebug is called.
     */
    public static boolean isForceLogging = false;

    /**
     * When false, init and the track calls return early, and getSdkVersion and getCustomerUserId
     * return "disabled". setIsDebug does not check it.
     */
    public static boolean enableHelper = true;

    public static void disableHelper(){enableHelper = false;}

    public static void appsflyer_init(Application App) {
        SwsdkAPI.infoLog("AppsflyerHelper:appsflyerInit");

        // The disabled check and the null dev key check both come before any reflection, so in
        // either case the library is never touched and isInitSuccess stays false.
        if (!enableHelper) {
            SwsdkAPI.infoLog("AppsflyerHelper is disabled");
            return ;
        }

        if(SwsdkAPI.getAppsFlyerDevKey() == null){
            SwsdkAPI.infoLog("AppsflyerHelper:AppsFlyerDevKey is null! return");
            return;
        }

        try {
            Class<?> clazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Class<?> listenerClass = Class.forName("com.appsflyer.AppsFlyerConversionListener");

            Method getInstanceStaticMethod = clazz.getMethod("getInstance");
            Object AppsflyerObject = getInstanceStaticMethod.invoke(null);

            Method waitForCustomerUserIdMethod = clazz.getMethod("waitForCustomerUserId", boolean.class);
            // Invoked before init and start, so the setting is already in place when the library
            // is started.
            waitForCustomerUserIdMethod.invoke(AppsflyerObject, true);

            //安裝紀錄
            Method initMethod = clazz.getMethod("init", String.class, listenerClass, Context.class);
            // The conversion listener argument is null, so no conversion callbacks are registered
            // here. IMEI and Android ID collection are then switched off before start.
            initMethod.invoke(AppsflyerObject, SwsdkAPI.getAppsFlyerDevKey(), null, App.getApplicationContext());

            Method setCollectIMEIMethod = clazz.getMethod("setCollectIMEI", boolean.class);
            setCollectIMEIMethod.invoke(AppsflyerObject, false);

            Method setCollectAndroidIDMethod = clazz.getMethod("setCollectAndroidID", boolean.class);
            setCollectAndroidIDMethod.invoke(AppsflyerObject, false);

            //Log開關
            Method setDebugLogMethod = clazz.getMethod("setDebugLog", boolean.class);
            // Library logging is decided once, at this point. For example, isDebug false with
            // isForceLogging true still turns it on.
            setDebugLogMethod.invoke(AppsflyerObject, (SwsdkAPI.isDebug || isForceLogging));

            Method initStartMethod = clazz.getMethod("start", Context.class);
            initStartMethod.invoke(AppsflyerObject, App.getApplicationContext());

            isInitSuccess = true;

        }catch (ClassNotFoundException e) {
            // A missing library is the expected case when AppsFlyer is not packaged, so it is
            // logged as info. The other catches only print the stack trace, and all of them leave
            // isInitSuccess false.
            SwsdkAPI.infoLog("No Sdk detected: AppsflyerHelper class not found");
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

    /**
     * Does not need init. Any reflective failure, including a missing library, yields "Missing
     * SDK".
     */
    public static String getSdkVersion() {

        if (!enableHelper) {
            return "disabled";
        }

        try {
            Class<?> clazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Method getInstanceStaticMethod = clazz.getMethod("getInstance");
            Object AppsflyerObject = getInstanceStaticMethod.invoke(null);
            Method getSdkVersionMethod = clazz.getMethod("getSdkVersion");
            return (String) getSdkVersionMethod.invoke(AppsflyerObject);
        } catch (Exception e) {
            return "Missing SDK";
        }

    }

    public static void trackTutorialCompletion(final Context context){

        // Checked before enableHelper, so an uninitialised helper returns here even when disabled.
        // The error lines are logged only when a non-empty dev key is configured; builds without a
        // key return silently.
        if(! isInitSuccess){

            if(SwsdkAPI.getAppsFlyerDevKey() != null && SwsdkAPI.getAppsFlyerDevKey().length() > 0){
                SwsdkAPI.debugLog("AppsflyerHelper:trackTutorialCompletion");
                SwsdkAPI.errorLog("Error:AppsflyerHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }

            return;
        }

        SwsdkAPI.debugLog("AppsflyerHelper:trackTutorialCompletion");

        if (!enableHelper) {
            SwsdkAPI.debugLog("AppsflyerHelper is disabled");
            return ;
        }

        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Sends af_tutorial_completion with the single value af_success=true.
        eventValue.put("af_success", true);
        trackCustomEventWithValue(context,"af_tutorial_completion",eventValue);

    }

    /**
     * Uses the same init and enable guards as trackTutorialCompletion. For level 5 the event is
     * af_level_achieved with {af_level=5, af_score=0}; the score sent is always 0.
     */
    public static void trackLevelAchieved(final Context context,final int level){

        if(! isInitSuccess){

            if(SwsdkAPI.getAppsFlyerDevKey() != null && SwsdkAPI.getAppsFlyerDevKey().length() > 0) {
                SwsdkAPI.debugLog("AppsflyerHelper:trackLevelAchieved:" + level);
                SwsdkAPI.errorLog("Error:AppsflyerHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }

            return;
        }

        SwsdkAPI.debugLog("AppsflyerHelper:trackLevelAchieved:" + level);
        if (!enableHelper) {
            SwsdkAPI.debugLog("AppsflyerHelper is disabled");
            return ;
        }

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", level);
        eventValue.put("af_score", 0);

        trackCustomEventWithValue(context,"af_level_achieved",eventValue);
    }

    /**
     * For sku "gem_100", value 4.99 and currency "USD", this sends af_purchase with
     * af_revenue=4.99, af_currency=USD, and the sku as both af_content_type and af_content_id.
     */
    public static void trackIapPurchase(final Context context,final String sku,final double value,final String currency){

        if(! isInitSuccess){

            if(SwsdkAPI.getAppsFlyerDevKey() != null && SwsdkAPI.getAppsFlyerDevKey().length() > 0){
                SwsdkAPI.debugLog("AppsflyerHelper:trackIapPurchase:" + sku + " " + value + " " + currency);
                SwsdkAPI.errorLog("Error:AppsflyerHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }

            return;
        }

        SwsdkAPI.debugLog("AppsflyerHelper:trackIapPurchase:" + sku + " " + value + " " + currency);
        if (!enableHelper) {
            SwsdkAPI.debugLog("AppsflyerHelper is disabled");
            return ;
        }

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue",value);
        eventValue.put("af_content_type",sku);
        eventValue.put("af_content_id", sku);
        eventValue.put("af_currency", currency);

        trackCustomEventWithValue(context,"af_purchase",eventValue);

    }

    /**
     * The common sink for every track method. It repeats the init and enable guards, then looks up
     * the AppsFlyerLib singleton and its logEvent(Context, String, Map) on each call, so nothing
     * reflective is cached. The caller's map is passed to logEvent unchanged.
     */
    public static void trackCustomEventWithValue(final Context context,final String eventName, final Map<String, Object> eventValue) {

        if(! isInitSuccess){

            if(SwsdkAPI.getAppsFlyerDevKey() != null && SwsdkAPI.getAppsFlyerDevKey().length() > 0){
                SwsdkAPI.debugLog("AppsflyerHelper:trackCustomEventWithValue:" + eventName + " " + eventValue);
                SwsdkAPI.errorLog("Error:AppsflyerHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }

            return;
        }

        SwsdkAPI.debugLog("AppsflyerHelper:trackCustomEventWithValue:" + eventName + " " + eventValue);
        if (!enableHelper) {
            SwsdkAPI.debugLog("AppsflyerHelper is disabled");
            return ;
        }

        try {
            Class<?> clazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Method getInstanceStaticMethod = clazz.getMethod("getInstance");
            Object AppsflyerObject = getInstanceStaticMethod.invoke(null);
            Method logEventMethod = clazz.getMethod("logEvent",Context.class,String.class,Map.class);
            logEventMethod.invoke(AppsflyerObject, context, eventName, eventValue);
        }
        catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: AppsflyerHelper class not found");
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

    /**
     * Reads the key name from the static APP_USER_ID field of AppsFlyerProperties, then reads that
     * key from its singleton. Any failure returns "Missing SDK", while a stored null is returned
     * as null. The context argument is not used.
     */
    public static String getCustomerUserId(final Context context){

        if (!enableHelper) {
            return "disabled";
        }

        try {
            Class<?> clazz = Class.forName("com.appsflyer.AppsFlyerProperties");
            Method getInstanceStaticMethod = clazz.getMethod("getInstance");
            Object AppsflyerObject = getInstanceStaticMethod.invoke(null);
            Method getStringMethod = clazz.getMethod("getString",String.class);
            Field appUserIdField = clazz.getDeclaredField("APP_USER_ID");
            return (String) getStringMethod.invoke(AppsflyerObject, appUserIdField.get(null));

        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: AppsFlyerProperties: Class not found");
        } catch (Exception e) {}

        return "Missing SDK";
    }

    /**
     * Passes customerID and context to the library. Unlike the track methods it does not check
     * isInitSuccess, so it runs whether or not appsflyer_init succeeded.
     */
    public static void setCustomerIdAndLogSession(final Context context,final String customerID) {

        if (!enableHelper) {
            return;
        }

        try {
            Class<?> clazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Method getInstanceStaticMethod = clazz.getMethod("getInstance");
            Object AppsflyerObject = getInstanceStaticMethod.invoke(null);
            Method setCustomerIdAndLogSessionMethod = clazz.getMethod("setCustomerIdAndLogSession",String.class,Context.class);
            setCustomerIdAndLogSessionMethod.invoke(AppsflyerObject, customerID, context);
        }
        catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: AppsflyerHelper class not found");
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

    /**
     * Switches library debug logging at any time. It ignores both enableHelper and isInitSuccess,
     * and every failure, including a missing library, is swallowed without a log line.
     */
    public static void setIsDebug(boolean isDebug){
        try {
            Class<?> clazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Method getInstanceStaticMethod = clazz.getMethod("getInstance");
            Object AppsflyerObject = getInstanceStaticMethod.invoke(null);

            Method setDebugLogMethod = clazz.getMethod("setDebugLog",boolean.class);
            setDebugLogMethod.invoke(AppsflyerObject,isDebug);

        } catch (Exception e) {
        }
    }
}
