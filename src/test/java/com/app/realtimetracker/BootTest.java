package com.app.realtimetracker;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.servers.StandIns;
import stubs.servers.TrackingServer;

/** Job: "Start after reboot": the shutdown stops tracking, the boot restores it, or starts nothing when so chosen. */
@RunWith(RobolectricTestRunner.class)
public class BootTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@BeforeClass
	public static void startStandIns() throws Exception
	{
		StandIns.start();
	}

	@AfterClass
	public static void stopStandIns()
	{
		StandIns.stop();
	}

	@Test
	public void bootRestoresTrackingWithEventUnlessNotToStart() throws Exception
	{
		prefs.edit().putString("pref_imei", "356938035643809").putString("server1_port", String.valueOf(StandIns.tracking().port()))
				.putInt("Service_start_type", 4).commit();
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		StandIns.tracking().clear();
		broadcast(Intent.ACTION_SHUTDOWN);
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(4, prefs.getInt("Service_start_type", 0));
		Intent tracker = TrackingTest.find(shadowOf(app)::getNextStartedService, Service_AllTimeGps.class);
		TrackingTest.locate(Robolectric.buildService(Service_AllTimeGps.class, tracker).create().startCommand(0, 1).get());
		Robolectric.buildService(Service_Send.class, TrackingTest.find(shadowOf(app)::getNextStartedService, Service_Send.class)).create().startCommand(0, 1);
		List<String> events = new ArrayList<>();
		for (TrackingServer.Record record : StandIns.tracking().awaitRecords(2, 10000))
			events.add(record.groups()[5].substring(0, record.groups()[5].lastIndexOf('|')));
		assertEquals("[101|12, 100|7]", events.toString());

		prefs.edit().putString("pref_autostart_new", "0").commit();
		shadowOf(app).clearStartedServices();
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(0, prefs.getInt("Service_start_type", -1));
		assertNull(shadowOf(app).getNextStartedService());
	}

	private void broadcast(String action)
	{
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
