package com.cymero.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.Surface;

/**
 * Watches the accelerometer while enabled and proposes a screen rotation (Surface.ROTATION_0,
 * _90, _180 or _270) from the direction of gravity in the screen plane.
 */
public abstract class WindowOrientationListener {

    /**
     * Readings tilted more than this from the screen plane (the device lies about flat) say
     * nothing about the rotation and are ignored.
     */
    private static final double MAX_TILT = 70;

    private SensorManager sensorManager;
    private Sensor sensor;
    private Handler handler;
    private int rate;
    private boolean enabled = false;
    /** The last rotation proposed, -1 until the first usable reading after enable. */
    private int proposed = -1;

    private SensorEventListener sensorListener = new AccelerometerListener();

    public WindowOrientationListener(Context context, Handler handler) {
        this(context, handler, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public WindowOrientationListener(Context context, Handler handler, int sensorRate) {
        this.handler = handler;
        this.rate = sensorRate;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void enable() {
        // A device without an accelerometer never proposes a rotation.
        if (sensor != null && !enabled) {
            sensorManager.registerListener(sensorListener, sensor, rate, handler);
            enabled = true;
        }
    }

    public void disable() {
        if (enabled) {
            sensorManager.unregisterListener(sensorListener);
            enabled = false;
            proposed = -1;
        }
    }

    public abstract void onProposedRotationChanged(int rotation);

    /**
     * The rotation for gravity x, y, z in device axes (x to the right, y up the screen, z out of
     * it), or -1 when the device lies too flat to tell.
     */
    static int rotationOf(float x, float y, float z) {
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (magnitude == 0
                || Math.abs(Math.toDegrees(Math.asin(z / magnitude))) > MAX_TILT) {
            return -1;
        }
        // The angle of "up" in the screen plane, clockwise from the top of the screen: 0 upright,
        // 90 when the device is turned left (x up), 180 upside down, 270 turned right.
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(x, y)));
        if (angle < 0) {
            angle += 360;
        }
        switch (((angle + 45) / 90) % 4) {
            case 1:
                return Surface.ROTATION_90;
            case 2:
                return Surface.ROTATION_180;
            case 3:
                return Surface.ROTATION_270;
            default:
                return Surface.ROTATION_0;
        }
    }

    class AccelerometerListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            int rotation = rotationOf(event.values[0], event.values[1], event.values[2]);
            if (rotation != -1 && rotation != proposed) {
                proposed = rotation;
                onProposedRotationChanged(rotation);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
