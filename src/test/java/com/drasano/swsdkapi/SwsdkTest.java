/*
 * Tests the SDK helpers against the AppsFlyer and Firebase classes on the test classpath, and
 * tests CallRestAPI against a local TrackingServer. Helper switches and debug flags are static and
 * outlive a test, so restoreSwitches resets them after each test, and setStatic clears init state
 * before a test. The REST tests point CallRestAPI at a chosen local port through the
 * swsdk.rest_api_endpoint system property.
 */
package com.drasano.swsdkapi;

import static com.drasano.sengokuhk.TestSupport.call;
import static com.drasano.sengokuhk.TestSupport.idle;
import static com.drasano.sengokuhk.TestSupport.logged;
import static com.drasano.sengokuhk.TestSupport.logs;
import static com.drasano.sengokuhk.TestSupport.setStatic;
import static com.drasano.sengokuhk.TestSupport.startApp;
import static com.drasano.sengokuhk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drasano.sengokuhk.AppActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sdk.FCM;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import tracking.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class SwsdkTest {
    /**
     * The log tag under which appsflyerHelperReachesAppsFlyer looks for the AppsFlyer library's
     * messages.
     */
    private static final String APPSFLYER_TAG = "AppsFlyer_6.12.2";
    private static final String ENDPOINT_PROPERTY = "swsdk.rest_api_endpoint";

    @After
    public void restoreSwitches() {
        AppsflyerHelper.enableHelper = true;
        AppsflyerHelper.setIsDebug(false);
        FirebaseHelper.enableHelper = true;
        SwsdkAPI.isDebug = false;
        System.clearProperty(ENDPOINT_PROPERTY);
    }

    @Test
    public void sdkStartInitsAppsFlyerAndFirebase() throws Exception {
        // Clears the init flag, so the checks below show that startApp itself initialised
        // AppsFlyer, not an earlier test.
        setStatic(AppsflyerHelper.class, "isInitSuccess", false);
        AppActivity activity = startApp().get();
        assertEquals("REPLACE_WITH_APPSFLYER_DEV_KEY", SwsdkAPI.getAppsFlyerDevKey());
        // Checks two results of start-up: the dev key SwsdkHelper read from resources, and a log
        // line naming the Firebase project id.
        assertTrue(logged("SWSDK", "Firebase project id:replace-with-firebase-project-id"));

        // Debug logging is turned on so the helper's debugLog line can be seen. Because init has
        // run, no "is not init" message appears.
        SwsdkAPI.isDebug = true;
        AppsflyerHelper.trackLevelAchieved(activity, 3);
        assertFalse(logged("SWSDK", "is not init"));
        assertTrue(logged("SWSDK", "AppsflyerHelper:trackCustomEventWithValue:af_level_achieved"));
    }

    @Test
    public void appsflyerHelperReachesAppsFlyer() throws Exception {
        AppActivity activity = startApp().get();
        AppsflyerHelper.setIsDebug(true);
        AppsflyerHelper.setCustomerIdAndLogSession(activity, "player-42");
        assertEquals("player-42", AppsflyerHelper.getCustomerUserId(activity));
        assertTrue(AppsflyerHelper.getSdkVersion().contains("6.12.2"));

        AppsflyerHelper.trackIapPurchase(activity, "gem_100", 4.99, "USD");
        // The purchase event is sent off the test thread, so the test polls the log instead of
        // asserting at once.
        waitUntil(() -> logged(APPSFLYER_TAG, "sendTrackingWithEvent: af_purchase"));

        // After disableHelper, both getters answer "disabled" instead of reaching AppsFlyer.
        AppsflyerHelper.disableHelper();
        assertEquals("disabled", AppsflyerHelper.getSdkVersion());
        assertEquals("disabled", AppsflyerHelper.getCustomerUserId(activity));
    }

    @Test
    public void firebaseHelperReachesAnalyticsAndMessaging() throws Exception {
        AppActivity activity = startApp().get();
        FirebaseHelper.setUserID(activity, "u1");
        FirebaseHelper.logLevelUp(activity, 5, "ninja");
        FirebaseHelper.logItemDelivery(activity, "gem_100", 4.99, "USD", "T1");
        // Analytics calls are logged in call order, so entries 0 to 2 match setUserID, logLevelUp
        // and logItemDelivery. The purchase event carries one item of quantity 1, with price and
        // value both 4.99.
        assertEquals("setUserId: u1", logs(FirebaseAnalytics.TAG).get(0));
        assertEquals("logEvent: level_up {character=ninja, level=5}", logs(FirebaseAnalytics.TAG).get(1));
        assertEquals("logEvent: purchase {currency=USD, items=[{item_id=gem_100, price=4.99, quantity=1}],"
                + " transaction_id=T1, value=4.99}", logs(FirebaseAnalytics.TAG).get(2));

        FirebaseHelper.fetchFcmToken(activity);
        // The token is logged inside a completion listener; idle lets that listener run before the
        // check.
        idle();
        assertTrue(logged("SWSDK", "FCM token:" + FirebaseMessaging.getInstance().getToken().getResult()));
        FirebaseHelper.subscribeToTopic("news");
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("news"));
        FirebaseHelper.unsubscribeFromTopic("news");
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("news"));

        // Once disabled, analytics and topic calls do nothing: the analytics log keeps its three
        // entries and "later" is never subscribed.
        FirebaseHelper.disableHelper();
        FirebaseHelper.logLogin(activity);
        FirebaseHelper.subscribeToTopic("later");
        assertEquals(3, logs(FirebaseAnalytics.TAG).size());
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("later"));
    }

    @Test
    public void fcmThroughSdk() throws Exception {
        // Resets FCM's cached token, so a fetch from an earlier test cannot satisfy the check.
        setStatic(FCM.class, "token", "");
        startApp();
        // The script receives the token FirebaseMessaging hands out, which shows that a fetch ran
        // during start-up and its listener finished before this query.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), call("getFCMToken", "{}"));
        call("subscribeTopic", "{\"topic\":\"guild\"}");
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("guild"));
    }

    @Test
    public void callRestApiPostsEventToTrackingServer() throws Exception {
        TrackingServer server = new TrackingServer(0);
        try {
            System.setProperty(ENDPOINT_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/trk/rest.php");
            Answer answer = new Answer();
            Map<String, String> params = new HashMap<>();
            params.put("uid", "p1");
            // The space and the ampersand check that parameter values survive the trip and come
            // back intact in the server's reply.
            params.put("item", "gem 100&more");
            CallRestAPI.callRestAPI(CallRestAPI.LOG_ITEM_DELIVERY, answer, params);
            // The callback arrives on another thread, so the test waits until api is set.
            waitUntil(() -> answer.api != null);

            assertEquals(CallRestAPI.LOG_ITEM_DELIVERY, answer.api);
            assertEquals(null, answer.failType);
            JSONObject reply = new JSONObject(answer.result.trim());
            assertEquals("purchase", reply.getString("event"));
            assertEquals("gem 100&more", reply.getString("item"));
            assertEquals(1, server.events.size());
            assertEquals("purchase", server.events.get(0).get("event"));
            assertEquals("p1", server.events.get(0).get("uid"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void callRestApiReportsFailureWhenNothingListens() throws Exception {
        int port;
        // Binds a free port and closes it at once, so the port is known to have no listener when
        // the request is made.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(ENDPOINT_PROPERTY, "http://127.0.0.1:" + port + "/trk/rest.php");
        Answer answer = new Answer();
        CallRestAPI.callRestAPI(CallRestAPI.LOG_LEVEL_API, answer, new HashMap<>());
        waitUntil(() -> answer.api != null);
        assertEquals(CallRestAPI.LOG_LEVEL_API, answer.api);
        // A refused connection is reported as "other error", with no result.
        assertEquals("other error", answer.failType);
        assertEquals(null, answer.result);
    }

    /**
     * Records which callback ran. The fields are volatile because the callbacks run on a different
     * thread from the one polling them.
     */
    private static class Answer implements CallRestAPI.restAPICallBack {
        volatile String api;
        volatile String result;
        volatile String failType;

        @Override
        public void onRestAPICompleted(String api, String r) {
            result = r;
            // api is written last, so once waitUntil sees it non-null, result or failType is
            // already set.
            this.api = api;
        }

        @Override
        public void onRestAPIFail(String api, String fail_type, String log) {
            failType = fail_type;
            this.api = api;
        }
    }
}
