/*
 * Presses the SOS button on the main screen's SOS page and checks that a one-time location request
 * marked sos_mode is started. Feeding that request a fix must queue a record carrying event 106.
 * Each service is built from the intent its predecessor started, because Robolectric only records
 * service starts.
 */
package com.app.realtimetracker;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: SOS from the main screen's SOS page: a one-time SOS request whose record carries the SOS event 106. */
@RunWith(RobolectricTestRunner.class)
public class SosTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void sosButtonSendsPositionWithSosEvent()
	{
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_dlg_run", false).putBoolean("privacy_policy", true)
				.putString("pref_imei", "356938035643809").commit();
		// Location permissions are granted and a sticky battery broadcast at level 80 is present
		// before the main screen is built, so battery queries from the app get a level.
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		((ViewPager) main.findViewById(R.id.vpPager)).setCurrentItem(3);
		// Idling after the page switch lets the pager create the page that holds btn_sos.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btn_sos).performClick();
		// The SOS press records start type 1, which goes with the one-time service.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("Service_start_type", 0));

		Intent request = TrackingTest.find(shadowOf(app)::getNextStartedService, Service_OneTimeGps.class);
		assertTrue(request.getBooleanExtra("sos_mode", false));
		TrackingTest.locate(Robolectric.buildService(Service_OneTimeGps.class, request).create().startCommand(0, 1).get());
		// The first record handed to Service_Send is the one produced by the fix.
		String record = TrackingTest.find(shadowOf(app)::getNextStartedService, Service_Send.class).getStringArrayListExtra("data_to_queue").get(0);
		assertTrue(record, record.startsWith("A|55.75|37.62|"));
		// The sixth comma-separated field starts with the event code and a zero parameter.
		assertTrue(record, record.split(",")[5].startsWith("106|0|"));
	}
}
