/*
 * Robolectric tests that start AppActivity through its full lifecycle and then drive it as the
 * native side would. They check that it keeps the screen immersive, passes sensor readings through
 * pause and resume, relays permission results to the script, and opens and closes the billing
 * connection. Calls reach the app through TestSupport.call, which invokes AndroidNDKHelper
 * receivers by name, and the checks read Robolectric's captured log.
 */
package com.drasano.sengokuhk;

import static com.drasano.sengokuhk.TestSupport.call;
import static com.drasano.sengokuhk.TestSupport.logged;
import static com.drasano.sengokuhk.TestSupport.scriptCalls;
import static com.drasano.sengokuhk.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * These flags together make up sticky immersive full screen. Each assertion masks the view's
     * flags with this set, so other bits on the view don't matter.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void startHidesBarsAndRegistersSdk() throws Exception {
        ActivityController<AppActivity> controller = startApp();
        Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        assertEquals(IMMERSIVE, view.getSystemUiVisibility() & IMMERSIVE);

        // Clearing the flags and then regaining focus checks that a focus change re-applies
        // immersive mode, not only start-up.
        view.setSystemUiVisibility(0);
        controller.get().onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, view.getSystemUiVisibility() & IMMERSIVE);

        // The native side reaches Cocos2dxSdk by name once AppActivity has created it.
        assertEquals("1.0.4", call("getApkVersionName", "{}"));
        // Both version values come back as strings; the version code arrives as its decimal text.
        assertEquals("10", call("getApkVersionCode", "{}"));
    }

    @Test
    public void pauseResumeAndDestroyReachSdk() throws Exception {
        // The accelerometer must be added before startApp, because DeviceSensor looks it up only
        // in its constructor.
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        ActivityController<AppActivity> controller = startApp();
        call("startAccelerometer", "{}");
        // Values {1, 2, 3} set x to 1, so getAccelX reports "1.0".
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{1f, 2f, 3f}).build());
        assertEquals("1.0", call("getAccelX", "{}"));

        // While paused the listener is unregistered, so the {3, 4, 5} event is missed and x stays
        // 1.0. After resume the {5, 6, 7} event gets through and x becomes 5.0.
        controller.pause();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{3f, 4f, 5f}).build());
        assertEquals("1.0", call("getAccelX", "{}"));
        controller.resume();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{5f, 6f, 7f}).build());
        assertEquals("5.0", call("getAccelX", "{}"));

        // Logging in opens the billing connection, which gives destroy a connection to end. Both
        // steps appear under the BillingClient log tag.
        call("notifyLoginGame", "{\"roleId\":\"r1\",\"serverId\":1,\"account\":\"a\",\"accountType\":0}");
        assertTrue(logged("BillingClient", "startConnection"));
        controller.pause().stop().destroy();
        assertTrue(logged("BillingClient", "endConnection"));
    }

    @Test
    public void permissionResultReachesScript() {
        AppActivity activity = startApp().get();
        // The request code does not change the messages. Results are reported per permission in
        // array order, granted as +1 and denied as +0.
        activity.onRequestPermissionsResult(7,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(2, scriptCalls().size());
        assertEquals("PLATFORM_INFO.outerCallBack(\"permissionResult\", \"android.permission.WRITE_EXTERNAL_STORAGE+1\")",
                scriptCalls().get(0));
        assertEquals("PLATFORM_INFO.outerCallBack(\"permissionResult\", \"android.permission.CAMERA+0\")",
                scriptCalls().get(1));
    }
}
