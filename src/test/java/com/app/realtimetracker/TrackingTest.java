/*
 * Drives the tracker's start and stop flow and the boot-time restore under Robolectric, against
 * the StandIns tracking and site servers, which run once for the whole class. Each test commits
 * the IMEI and the tracking server's port to default preferences and posts a sticky battery
 * broadcast. It then builds Service_AllTimeGps from its start intent, feeds it a GPS fix through
 * locate, and builds Service_Send so the queued record reaches the server. Records are read back
 * with awaitRecords and checked field by field. The public static helpers find and locate pick a
 * service intent out of the shadow's queue and inject a fix.
 */
package com.app.realtimetracker;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import com.app.rtt.permissions.PermissionActivity;
import com.app.sqlwrapper.SQL_DataBaseWrapper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import stubs.servers.StandIns;
import stubs.servers.TrackingServer;

/** Jobs: start and stop tracking from the main screen's buttons, a GPS position sent to the tracking server; "Start after reboot". */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest
{
	/**
	 * Written into pref_imei and compared with the imei of the record the tracking server
	 * receives.
	 */
	private static final String IMEI = "356938035643809";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Default preferences of the Robolectric application. Tests write settings here before
	 * building any screen and read back the flags the tracker writes.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@BeforeClass
	public static void startStandIns() throws Exception
	{
		// Runs once before all tests in the class, so the servers keep state between tests until
		// each test clears it.
		StandIns.start();
	}

	@AfterClass
	public static void stopStandIns()
	{
		StandIns.stop();
	}

	@Test
	public void startButtonSendsPositionStopButtonStops() throws Exception
	{
		// Committed synchronously before the activity is built, so its creation already sees the
		// IMEI and a server1_port that points at the tracking server.
		prefs.edit().putBoolean("first_dlg_run", false).putBoolean("privacy_policy", true).putString("pref_imei", IMEI)
				.putBoolean("imei_valid", true).putString("server1_port", String.valueOf(StandIns.tracking().port())).commit();
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		// A sticky broadcast with level 80, so any later registerReceiver call for battery changes
		// gets a current level back at once.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		// The servers live for the whole class, so records, accounts and devices left by another
		// test are cleared first.
		StandIns.tracking().clear();
		StandIns.site().clear();
		StandIns.site().addAccount("owner@mail.example", "secret");
		StandIns.site().addDevice("owner@mail.example", IMEI);
		Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		// Runs the tasks the activity posted to the main looper while it was being set up, so the
		// buttons are ready.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btn_start).performClick();
		// Start does not begin tracking at once; it first opens PermissionActivity for a result.
		// The test grants both location permissions and returns RESULT_OK, after which
		// Service_start_type must be 4.
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
		assertEquals(4, prefs.getInt("Service_start_type", 0));

		// Robolectric records service starts but does not run them, so the test builds each
		// service itself from the intent the app queued.
		Intent tracker = find(shadowOf(app)::getNextStartedService, Service_AllTimeGps.class);
		locate(Robolectric.buildService(Service_AllTimeGps.class, tracker).create().startCommand(0, 1).get());
		// find throws if no Service_Send start was queued after the fix; running it is what
		// delivers the record.
		Robolectric.buildService(Service_Send.class, find(shadowOf(app)::getNextStartedService, Service_Send.class)).create().startCommand(0, 1);
		// Waits up to 10000 ms for at least one record.
		List<TrackingServer.Record> records = StandIns.tracking().awaitRecords(1, 10000);
		assertEquals(IMEI, records.get(0).imei);
		// The record is type A and carries the fix's coordinates; group 5 must open with 100|1|.
		assertTrue(records.get(0).data, records.get(0).data.startsWith("A|55.75|37.62|"));
		assertTrue(records.get(0).data, records.get(0).groups()[5].startsWith("100|1|"));
		// Polls up to 100 times at 100 ms, about 10 s in all, until the sender writes send_failed.
		// The check below defaults to true, so a flag that never appears fails the test.
		for (int i = 0; i < 100 && !prefs.contains("send_failed"); i++)
			Thread.sleep(100);
		assertFalse(prefs.getBoolean("send_failed", true));
		// A successful send leaves no rows in coords_queue.
		assertEquals(0, SQL_DataBaseWrapper.GetCount("coords_queue"));

		main.findViewById(R.id.btn_stop).performClick();
		assertEquals(0, prefs.getInt("Service_start_type", -1));
		// Stop must both reset Service_start_type to 0 and queue a stop of the GPS service; find
		// throws if the stop is missing.
		find(shadowOf(app)::getNextStoppedService, Service_AllTimeGps.class);
	}

	@Test
	public void bootRestoresTrackingWithEventUnlessNotToStart() throws Exception
	{
		// Service_start_type 4 stands for tracking having run before the reboot; only fine
		// location is granted this time.
		prefs.edit().putString("pref_imei", IMEI).putString("server1_port", String.valueOf(StandIns.tracking().port()))
				.putInt("Service_start_type", 4).commit();
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		StandIns.tracking().clear();
		broadcast(Intent.ACTION_SHUTDOWN);
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(4, prefs.getInt("Service_start_type", 0));
		Intent tracker = find(shadowOf(app)::getNextStartedService, Service_AllTimeGps.class);
		locate(Robolectric.buildService(Service_AllTimeGps.class, tracker).create().startCommand(0, 1).get());
		Robolectric.buildService(Service_Send.class, find(shadowOf(app)::getNextStartedService, Service_Send.class)).create().startCommand(0, 1);
		List<String> events = new ArrayList<>();
		// Keeps group 5 without its last |-separated field, so a group such as 101|12|x becomes
		// 101|12.
		for (TrackingServer.Record record : StandIns.tracking().awaitRecords(2, 10000))
			events.add(record.groups()[5].substring(0, record.groups()[5].lastIndexOf('|')));
		// Two records in arrival order: first the one from the restore after boot, then the one
		// from the fix.
		assertEquals("[101|12, 100|7]", events.toString());

		prefs.edit().putString("pref_autostart_new", "0").commit();
		// Clears the starts from the first boot, so the null check below sees only what the second
		// boot queued.
		shadowOf(app).clearStartedServices();
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		// With pref_autostart_new set to 0, boot resets the start type to 0 and starts no service.
		assertEquals(0, prefs.getInt("Service_start_type", -1));
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * sendBroadcast only queues delivery on the main looper; idling delivers it before the helper
	 * returns, so callers can assert at once.
	 */
	private void broadcast(String action)
	{
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a fix whose wall-clock and elapsed-realtime timestamps are both current, with 5 m
	 * accuracy. It injects the fix through the given service's LocationManager and idles the main
	 * looper so listeners posted there run.
	 */
	public static void locate(Context service)
	{
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.75);
		fix.setLongitude(37.62);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(service.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Consumes intents from next until one targets the given class, dropping any others on the
	 * way. Throws AssertionError once the queue is empty. Example: with the queue [Service_Send,
	 * Service_AllTimeGps], a search for Service_AllTimeGps returns the second intent and discards
	 * the first.
	 */
	public static Intent find(Supplier<Intent> next, Class<?> service)
	{
		Intent intent;
		while ((intent = next.get()) != null)
			if (service.getName().equals(intent.getComponent().getClassName()))
				return intent;
		throw new AssertionError(service.getSimpleName() + " not started or stopped");
	}
}
