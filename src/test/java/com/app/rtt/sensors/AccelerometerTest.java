/*
 * Checks that the accelerometer settings screen starts AccelerometerService, and that the readings
 * fed to it change Service_start_type. A sideways change after a flat reading gives 4, and a
 * reading that follows 61 seconds with no new event gives 2. Values are picked through each list
 * preference's change listener as a user pick would be. Sensor events go through the shadow sensor
 * manager, with the main looper advanced after each one.
 */
package com.app.rtt.sensors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.app.rtt.settings.Activity_Settings_Accelerometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

/** Job: accelerometer (shake starts continuous tracking, stillness switches to economy). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.app.rtt.sensors")
public class AccelerometerTest
{
	@Test
	public void shakeStartsAndStillnessEconomizes()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Clears services started by earlier tests, so the next one dequeued comes from this
		// screen.
		shadowOf(app).clearStartedServices();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		settings.edit().putString("pref_imei", "356938035643809").commit();
		// The sensor is registered before the screen is built, so it is already present when the
		// screen and service query the sensor manager.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(sensor);
		Activity_Settings_Accelerometer screen = Robolectric.buildActivity(Activity_Settings_Accelerometer.class).setup().get();
		// Idling commits the pending fragment transactions, so findFragmentById can find the
		// preference fragment.
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.settings);
		choose(fragment, "pref_acc_shake", "1");
		choose(fragment, "pref_acc_sleep", "1");
		choose(fragment, "pref_acc_mode", "1");
		// The first service started after the three picks must be AccelerometerService; its intent
		// is reused to build it by hand.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AccelerometerService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(AccelerometerService.class, service).create().startCommand(0, 1);

		// x goes from 0 to 5 while z stays at 9.8, a change of 5 on one axis between consecutive
		// readings.
		sense(sensors, sensor, 0, 1);
		sense(sensors, sensor, 5, 1);
		assertEquals(4, settings.getInt("Service_start_type", 0));
		// Looper time moves 61 seconds after this reading with no new event, so delayed tasks due
		// within that span run before the next reading.
		sense(sensors, sensor, 5, 61);
		sense(sensors, sensor, 5, 1);
		assertEquals(2, settings.getInt("Service_start_type", 0));
	}

	/**
	 * Sends one reading (x, 0, 9.8) to the registered listeners, then advances the main looper by
	 * the given seconds.
	 */
	private static void sense(ShadowSensorManager sensors, Sensor sensor, float x, int seconds)
	{
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, 0, 9.8f}).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Stores the value only if the change listener accepts it, so the listener's side effects,
	 * such as starting the service, happen as they would for a real pick.
	 */
	private static void choose(PreferenceFragmentCompat fragment, String key, String value)
	{
		ListPreference pref = fragment.findPreference(key);
		if (pref.callChangeListener(value))
			pref.setValue(value);
	}
}
