/*
 * Test helpers shared across packages. startApp runs AppActivity through its start-up and then
 * drains the main looper; call invokes a named AndroidNDKHelper receiver and drains again; the log
 * helpers read back what ShadowLog captured. Robolectric runs posted work only when the looper is
 * idled, so every helper that triggers app work idles afterwards and assertions see its effects.
 * setStatic and waitUntil handle state that outlives a test and work done on other threads.
 */
package com.drasano.sengokuhk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and drives it as the native side does. */
public final class TestSupport {

    public static ActivityController<AppActivity> startApp() {
        // setup() drives create, start, postCreate, resume and visible, in that order.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the registered NDK receiver by name with JSON, then runs what it posted. */
    public static Object call(String method, String json) throws Exception {
        // CallReceiver returns the receiver's direct result. Anything the receiver posted to the
        // main thread runs only in the idle that follows.
        Object result = AndroidNDKHelper.CallReceiver(method, new JSONObject(json));
        idle();
        return result;
    }

    /** The messages logged under a tag, the script calls under AndroidNDKHelper.TAG. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static List<String> scriptCalls() {
        return logs(AndroidNDKHelper.TAG);
    }

    public static boolean logged(String tag, String part) {
        for (String msg : logs(tag)) {
            if (msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Puts a static field back to the value it has when a process starts. */
    public static void setStatic(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        // getDeclaredField finds fields declared on that class only, not inherited ones;
        // setAccessible allows a private field to be written.
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 25 ms intervals, about five seconds in all, idling the looper
        // each time so callbacks posted back to the main thread can run. If the condition still
        // fails, the final assert fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
