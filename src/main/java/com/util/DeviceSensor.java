/*
 * Wraps the accelerometer for polling: onSensorChanged overwrites the two cached readings, and
 * callers read them through the getters rather than receiving events. mEnabled remembers what the
 * game asked for, so onPause can drop the listener without forgetting the request, and onResume
 * registers again only when enabled. Every registration path checks for a missing accelerometer,
 * so on a device without one all calls do nothing and the readings stay 0.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The accelerometer. The latest x and y readings are kept (0 before the first); listening stops
 * on pause and starts again on resume while it is enabled.
 */
public class DeviceSensor implements SensorEventListener {
    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    /**
     * Holds the requested state, which is separate from actual registration; onPause does not
     * clear it.
     */
    private boolean mEnabled = false;
    private float mRotationX = 0;
    private float mRotationY = 0;

    public DeviceSensor(Activity activity) {
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Null when either the sensor service or the accelerometer is missing. isSensorAvailable,
        // register and unregister all depend on this one field.
        mAccelerometer = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public boolean isSensorAvailable() {
        return mAccelerometer != null;
    }

    public void setSensorEnabled(boolean enabled) {
        mEnabled = enabled;
        if (enabled) {
            register();
        } else {
            unregister();
        }
    }

    public void onPause() {
        unregister();
    }

    public void onResume() {
        if (mEnabled) {
            register();
        }
    }

    public float getRotationX() {
        return mRotationX;
    }

    public float getRotationY() {
        return mRotationY;
    }

    private void register() {
        if (mAccelerometer != null) {
            // SENSOR_DELAY_GAME selects the update rate that Android intends for games.
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void unregister() {
        if (mAccelerometer != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] and values[1] are the x and y acceleration, stored under rotation names; the z
        // value in values[2] is dropped. For example, an event of {1, 2, 3} leaves getRotationX at
        // 1.0.
        mRotationX = event.values[0];
        mRotationY = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
