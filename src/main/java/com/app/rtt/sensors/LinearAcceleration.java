package com.app.rtt.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Static holder for one accelerometer and one listener, shared by all callers.
 */
public class LinearAcceleration {
	private static Sensor sensor;

	private static SensorManager sensorManager;
	// you could use an OrientationListener array instead
	// if you plans to use more than one listener
	private static AccelerometerListener listener;
	
	private static Boolean supported;
	private static boolean DEBUG_LOG = false;

	private static boolean running = false;
	
	//for calibration
	private static float calibration = 0.0f;

	private static Context aContext;
	/**
	 * Returns true if the manager is listening to sensor changes
	 */
	public static boolean isListening() {
		return running;
	}

	/**
	 * Unregisters listeners
	 */
	public static void stopListening() {
		// running is cleared first. Any exception from unregistering is swallowed.
		running = false;
		try {
			if (sensorManager != null && sensorEventListener != null) {
				sensorManager.unregisterListener(sensorEventListener);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns true if at least one accelerometer sensor is available
	 */
	public static boolean isSupported(Context context) {
		// The result is cached after the first call, and later calls only replace aContext. This
		// must run before startListening, which reads aContext.
		aContext = context;
		if (supported == null) {
			if (aContext != null) {
				sensorManager = (SensorManager) aContext.getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				supported = new Boolean(sensors.size() > 0);
			} else {
				supported = Boolean.FALSE;
			}
		}
		return supported;
	}

	public static void configure_calibration(float zero_level){
		calibration = zero_level;
	}
	
	/**
	 * Registers a listener and start listening
	 * 
	 * @param accelerometerListener
	 *             callback for acceleration changes
	 */
	public static void startListening(
	        AccelerometerListener accelerometerListener) {
		sensorManager = (SensorManager) aContext
		        .getSystemService(Context.SENSOR_SERVICE);
		
		// Take all sensors in the device
		List<Sensor> sensors = sensorManager.getSensorList(
				Sensor.TYPE_ACCELEROMETER);

		if (sensors.size() > 0) {

			sensor = sensors.get(0);

			// running keeps the result of registerListener, so it stays false if registration
			// fails.
			running = sensorManager.registerListener(
			        sensorEventListener, sensor, 
			        SensorManager.SENSOR_DELAY_GAME);

			listener = accelerometerListener;
		}		
	}

	/**
	 * The listener that listens to events from the accelerometer listener
	 */
	private static SensorEventListener sensorEventListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// Power is |x|+|y|+|z| minus calibration, made absolute. For example, (0.5, 9.8, 0.3)
			// with calibration 9.8 gives 0.8, and a sum of 9.0 also gives 0.8.
			float power = Math.abs(event.values[0]);
			power = power+ Math.abs(event.values[1]);
			power = power + Math.abs(event.values[2]);
			//minus calibration level,  not allowed lower then zero
			power = Math.abs(power - calibration);
			
			// Every sensor event goes to onShake. No threshold is applied here.
			listener.onShake(power);
		}
		
	};
	
}
