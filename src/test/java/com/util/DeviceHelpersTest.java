/*
 * Robolectric tests for the device helpers that the script layer reaches by name. Each test starts
 * the game activity through TestSupport, calls a helper with a JSON argument string, and checks
 * either the string it returns or the Android side effect it leaves, such as a started intent, a
 * written file or a script line. Sensor, storage, OBB and battery state are set up through
 * Robolectric shadows, and the order of that setup relative to startApp and the helper calls
 * matters in each test. BatteryReceiver keeps static registration state across tests, so its test
 * resets that state first.
 */
package com.util;

import static com.drasano.sengokuhk.TestSupport.call;
import static com.drasano.sengokuhk.TestSupport.idle;
import static com.drasano.sengokuhk.TestSupport.scriptCalls;
import static com.drasano.sengokuhk.TestSupport.setStatic;
import static com.drasano.sengokuhk.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.provider.Settings;

import com.drasano.sengokuhk.AppActivity;

import org.cocos2dx.lib.BatteryReceiver;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    /**
     * Gives each test a fresh directory that JUnit deletes afterwards; the OBB test unpacks into
     * it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void mountExternalStorage() {
        // Runs before every test so that every check of the external storage state sees it as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void permissionSettingAndDefinedPermissions() throws Exception {
        AppActivity activity = startApp().get();
        call("openPermissionSetting", "{}");
        // openPermissionSetting must start the system app-details screen for this app, addressed
        // by a package: URI.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.drasano.sengokuhk", started.getDataString());

        // Answers are the strings "1" and "0": the test expects WRITE_EXTERNAL_STORAGE to be
        // declared for the app and CAMERA not to be.
        assertEquals("1", call("checkPermissionDefined", "{\"permission\":\"android.permission.WRITE_EXTERNAL_STORAGE\"}"));
        assertEquals("0", call("checkPermissionDefined", "{\"permission\":\"android.permission.CAMERA\"}"));
    }

    @Test
    public void accelerometerReadingsWhileStarted() throws Exception {
        startApp();
        // No accelerometer has been added to the shadow SensorManager yet, so the helper must
        // report none.
        assertEquals("false", call("isSensorAvailable", "{}"));

        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // The test starts the app again after adding the sensor, and only then expects "true".
        startApp();
        assertEquals("true", call("isSensorAvailable", "{}"));
        // Before startAccelerometer no reading has arrived, so X reads as the float 0.0.
        assertEquals("0.0", call("getAccelX", "{}"));

        call("startAccelerometer", "{}");
        // With listening started, an event of (0.5, -9.5, 1) must show up as X 0.5 and Y -9.5.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0.5f, -9.5f, 1f}).build());
        assertEquals("0.5", call("getAccelX", "{}"));
        assertEquals("-9.5", call("getAccelY", "{}"));

        call("stopAccelerometer", "{}");
        // After stopAccelerometer the (2, 3, 1) event must be ignored, so X keeps the last
        // reading, 0.5.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{2f, 3f, 1f}).build());
        assertEquals("0.5", call("getAccelX", "{}"));
    }

    @Test
    public void obbFileCheckAndUnzip() throws Exception {
        // Registers an external directory with the shadow environment before the app starts and
        // the OBB directory is asked for.
        ShadowEnvironment.addExternalDir("sdcard");
        AppActivity activity = startApp().get();
        // Named by the Android expansion-file scheme main.<version>.<package>.obb, here with
        // version 7.
        File obb = new File(activity.getObbDir(), "main.7.com.drasano.sengokuhk.obb");
        obb.getParentFile().mkdirs();
        // Writes a real zip with one nested entry and one top-level entry, so the unzip check
        // covers subdirectories too.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("maps/level1.txt"));
            zip.write("castle".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("hi".getBytes(StandardCharsets.UTF_8));
        }
        // The file's exact byte length is what the helper receives as fileSize.
        long size = obb.length();
        assertEquals("1", call("isObbFileExist", "{\"isMain\":true,\"fileVersion\":7,\"fileSize\":" + size + "}"));
        // A size one byte off must not match, and with isMain false this main file must not match
        // either, so both calls give "0".
        assertEquals("0", call("isObbFileExist", "{\"isMain\":true,\"fileVersion\":7,\"fileSize\":" + (size + 1) + "}"));
        assertEquals("0", call("isObbFileExist", "{\"isMain\":false,\"fileVersion\":7,\"fileSize\":" + size + "}"));

        File out = temp.newFolder("unpacked");
        // The path key names the destination folder; each entry must land at its zip path beneath
        // it, with maps/ created as needed.
        call("unzipObbFile", "{\"path\":\"" + out.getAbsolutePath() + "\",\"isMain\":true,\"fileVersion\":7,\"fileSize\":" + size + "}");
        assertEquals("castle", new String(Files.readAllBytes(new File(out, "maps/level1.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("hi", new String(Files.readAllBytes(new File(out, "readme.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void storageNeedsWritePermission() {
        Application app = RuntimeEnvironment.getApplication();
        // Write permission has not been granted yet, so the write must leave no file, and the read
        // must give the empty string rather than fail.
        StorageUtils.writeExternalStorage(app, "saves", "slot.txt", "denied");
        assertFalse(StorageUtils.hasExternalStorageFile("saves", "slot.txt"));
        assertEquals("", StorageUtils.readExternalStorage(app, "saves", "slot.txt"));

        // Grants the runtime permission on the shadow application; after this, the same calls are
        // expected to work.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(StorageUtils.isExternalStorageAvailable());
        StorageUtils.writeExternalStorage(app, "saves", "slot.txt", "first save");
        // The second write to the same slot must replace the first, so the read gives gold=7 and
        // not both strings.
        StorageUtils.writeExternalStorage(app, "saves", "slot.txt", "gold=7");
        assertTrue(StorageUtils.hasExternalStorageFile("saves", "slot.txt"));
        assertEquals("gold=7", StorageUtils.readExternalStorage(app, "saves", "slot.txt"));
    }

    @Test
    public void batteryLevelReachesScript() throws Exception {
        // BatteryReceiver keeps its receiver and its registered flag in statics that outlive a
        // single test. Clearing them makes registerBattery start from the unregistered state.
        setStatic(BatteryReceiver.class, "batteryReceiver", null);
        setStatic(BatteryReceiver.class, "isRegister", false);
        startApp();
        Application app = RuntimeEnvironment.getApplication();

        BatteryReceiver.registerBattery();
        // A level extra of 57 must reach the script layer as FUNCLIB.onBatteryChange(57). idle is
        // called before the check so that the delivered broadcast work can run.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        idle();
        assertEquals("FUNCLIB.onBatteryChange(57)", scriptCalls().get(scriptCalls().size() - 1));
        // A second registerBattery, with no new broadcast, must add exactly one more
        // onBatteryChange(57), for two in the recorded script calls.
        BatteryReceiver.registerBattery();
        assertEquals(2, scriptCalls().stream().filter("FUNCLIB.onBatteryChange(57)"::equals).count());

        // After unregistering, a broadcast with level 20 must never reach the script.
        BatteryReceiver.unRegisterBattery();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20));
        idle();
        assertFalse(scriptCalls().contains("FUNCLIB.onBatteryChange(20)"));
    }
}
