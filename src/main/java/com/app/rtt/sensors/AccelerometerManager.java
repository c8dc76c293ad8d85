/*
 * Keeps all accelerometer state in static fields and feeds a single AccelerometerListener.
 * isSupported must run first, because it stores the Context that startListening uses to fetch the
 * SensorManager. The shared SensorEventListener receives samples at game rate but evaluates one
 * only when more than 100 ms have passed since the last evaluated sample. Each evaluation compares
 * the change in summed axes with the threshold. Above it, onShake fires, subject to the interval
 * debounce or a one-time first_run bypass. Below it, onAccelerationChanged fires once a quiet
 * spell outlasts the interval, and test mode also reports every evaluated sample.
 */
package com.app.rtt.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lib.logger.Logger;

import java.util.List;

public class AccelerometerManager
{
    private static Context aContext = null;
    /**
     * Compared against the absolute change in x+y+z between evaluated samples.
     */
    private static float threshold = 1f;
    /**
     * Milliseconds, used both as the gap between reported shakes and as the length of a quiet
     * spell.
     */
    private static int interval = 2000;
    private static Sensor sensor;
    private static SensorManager sensorManager;
    /**
     * Set from registerListener's return value and cleared by stopListening.
     */
    private static boolean running = false;
    private static boolean test_mode;
    /**
     * When set, the next shake is reported without the interval check, and the flag is then
     * cleared.
     */
    private static boolean first_run = false;
    private static final String TAG = "AccelerometerManager";
    /**
     * Passed as the last Logger argument in the sampling code; nothing assigns it, so it stays
     * false.
     */
    private static boolean DEBUG_LOG;

    public static boolean isListening() {
        return running;
    }

    public static void stopListening() {
        // Clears the flag before unregistering; any exception from unregistering is ignored, and
        // the listener reference is kept.
        running = false;
        try {
            if (sensorManager != null && sensorEventListener != null) {
                sensorManager.unregisterListener(sensorEventListener);
            }
        } catch (Exception e) {}
    }

    public static boolean isSupported(Context context)
    {
        // The Context is stored on every call, even when the cached answer is returned.
        aContext = context;
        if (supported == null)
        {
            if (com.app.rtt.sensors.AccelerometerManager.aContext != null)
            {
                sensorManager = (SensorManager) aContext.getSystemService(Context.SENSOR_SERVICE);
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                // Cached for the life of the process, so the sensor list is queried only once.
                supported = new Boolean(sensors.size() > 0);
            }
            else
            {
                supported = Boolean.FALSE;
            }
        }
        return supported;
    }
    /**
     * Null until the first isSupported call.
     */
    private static Boolean supported;

    public static void configure_threshold(float new_threshold)
    {
        threshold = new_threshold;
    }

    public static void configure_interval(int new_interval) {
        interval = new_interval;
    }

    public static void configure_test_mode(boolean set_test_mode) {
        test_mode = set_test_mode;
    }

    public static void configure_first_run(boolean new_first_run) {
        Logger.i(TAG, "first run set", false);
        first_run = new_first_run;
        Logger.i(TAG, "first run = " + String.valueOf(first_run), false);
    }

    public static boolean is_test_mode() {
        return test_mode;
    }

    /**
     * Registers a listener and start listening
     *
     * @param accelerometerListener callback for accelerometer events
     */
    public static void startListening(AccelerometerListener accelerometerListener)
    {
        // Needs the Context from an earlier isSupported call.
        sensorManager = (SensorManager) aContext.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0)
        {
            // Uses the first accelerometer the system lists.
            sensor = sensors.get(0);
            // running reflects whether registration succeeded; the listener field is assigned
            // afterwards.
            running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
            listener = accelerometerListener;
        }
    }

    /**
     * Configures threshold and interval
     * And registers a listener and start listening
     *
     * @param accelerometerListener callback for accelerometer events
     * @param threshold             minimum acceleration variation for considering shaking
     * @param interval              minimum interval between to shake events
     */
    public static void startListening(AccelerometerListener accelerometerListener, int threshold, int interval)
    {
        Logger.i(TAG, "startListening", false);
        // The int threshold widens to float.
        configure_threshold(threshold);
        configure_interval(interval);
        startListening(accelerometerListener);
    }

    /**
     * The listener that listen to events from the accelerometer listener
     */
    private static SensorEventListener sensorEventListener = new SensorEventListener()
    {

        // Sampling state lives in this single shared object, so it carries over between stop and
        // start; lastUpdate 0 means no sample has been seen yet.
        private long now = 0;
        private long timeDiff = 0;
        private long lastUpdate = 0;
        private long lastShake = 0;
        // Start time of the current quiet spell, or 0 when none is open.
        private long last_sleep = 0;
        private float x = 0;
        private float y = 0;
        private float z = 0;
        private float lastX = 0;
        private float lastY = 0;
        private float lastZ = 0;
        private float force = 0;
        private float last_force = 0;

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event)
        {
            now = System.currentTimeMillis();
            x = event.values[0];
            y = event.values[1];
            z = event.values[2];
            // The first sample only seeds the baselines and the timers.
            if ((lastUpdate == 0))
            {
                lastUpdate = now;
                lastShake = lastUpdate;
                lastX = x;
                lastY = y;
                lastZ = z;
                Logger.i(TAG, "No Motion detected", DEBUG_LOG);
            }
            else
            {
                timeDiff = now - lastUpdate;
                // Samples within 100 ms of the last evaluated one are dropped without moving the
                // baselines, so each difference spans more than 100 ms.
                if (timeDiff > 100)
                {
                    // For example, a baseline of (0,0,9.8) and a new sample of (2,0,9.8) give 2.0,
                    // which exceeds a threshold of 1 and counts as a shake.
                    force = Math.abs(x + y + z - lastX - lastY - lastZ);
                    if (Float.compare(force, threshold) > 0)
                    {
                        Logger.i(TAG, "first run = " + String.valueOf(first_run), DEBUG_LOG);
                        Logger.i(TAG, "threshold = " + String.valueOf(threshold), DEBUG_LOG);
                        Logger.i(TAG, "interval = " + String.valueOf(interval), DEBUG_LOG);
                        if (first_run) {
                            Logger.i(TAG, "first run", DEBUG_LOG);
                            listener.onShake(force);
                            first_run = false;
                        } else {
                            Logger.i(TAG, (now - lastShake) + "  >= " + interval, DEBUG_LOG);
                            // Debounce; lastShake is moved forward below even when the shake is
                            // suppressed, so steady shaking inside the interval keeps extending
                            // the suppression.
                            if ((now - lastShake) >= interval) {
                                listener.onShake(force);
                                Logger.i(TAG, "shake " + System.currentTimeMillis(), DEBUG_LOG);
                            } else {
                                Logger.i(TAG, "No Motion detected by interval", DEBUG_LOG);
                            }
                        }
                        lastShake = now;
                        // A shake closes any open quiet spell.
                        last_sleep = 0;
                    } else {
                        // The first calm sample opens a quiet spell.
                        if (last_sleep == 0) {
                            last_sleep = now;
                            Logger.i(TAG, "in ==0 last_sleep = " + last_sleep, DEBUG_LOG);
                        } else if (last_sleep > 0) {
                            // With interval 2000, calm samples that keep coming for more than 2000
                            // ms trigger one onAccelerationChanged call, and a new spell then
                            // starts.
                            if ((now - last_sleep) > interval) {
                                Logger.i(TAG, "Sleep motion detected " + System.currentTimeMillis(), DEBUG_LOG);
                                listener.onAccelerationChanged(x, y, z);
                                last_sleep = 0;
                            }
                        }
                    }
                    // The baselines move after every evaluated sample, shake or not.
                    lastX = x;
                    lastY = y;
                    lastZ = z;
                    lastUpdate = now;
                    last_force = force;
                    // In test mode, a calm sample that also ends a quiet spell is reported twice
                    // in the same call.
                    if (test_mode) listener.onAccelerationChanged(x, y, z);
                }
            }
        }
    };

    /**
     * Set by startListening; every callback in the sampling code goes to this one listener.
     */
    private static AccelerometerListener listener;
}
