package com.app.realtimetracker;

import static com.app.rtt.settings.ServerSettingsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.MonitoringSite;
import stubs.servers.StandIns;

/** Jobs: the monitoring platform check (Service_CheckPlatform) and the geo-zone (Service_SetZone). */
@RunWith(RobolectricTestRunner.class)
public class PlatformZoneTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		StandIns.start();
	}

	@AfterClass
	public static void stop()
	{
		StandIns.stop();
	}

	@Test
	public void mainScreenAsksThePlatformUntilConfirmed() throws Exception
	{
		StandIns.site().clear();
		// The account's platform is a different host, but the check can report it only once the
		// device belongs to the account.
		StandIns.site().addAccount("anna@mail.example", "secret").platform = "gps.hosting.example";
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		settings.edit().putBoolean("first_dlg_run", false).putString("pref_imei", "356938035643809").commit();

		Robolectric.buildActivity(Activity_RealTimeTracker.class).setup();
		Robolectric.buildService(Service_CheckPlatform.class, TrackingTest.find(shadowOf(app)::getNextStartedService, Service_CheckPlatform.class)).create().startCommand(0, 1);
		// The wait is for the key to exist, not to be true, because the first expected outcome is
		// an explicit false.
		await(() -> settings.contains("platform_confirm"));
		assertFalse(settings.getBoolean("platform_confirm", true));
		// While unconfirmed, the stored platform is the main site's host rather than the
		// account's.
		assertEquals("mainsite.example", settings.getString("m_platform", ""));

		// Registering the device under the account lets the next check find it and confirm the
		// account's platform.
		StandIns.site().addDevice("anna@mail.example", "356938035643809");
		Robolectric.buildActivity(Activity_RealTimeTracker.class).setup();
		Robolectric.buildService(Service_CheckPlatform.class, TrackingTest.find(shadowOf(app)::getNextStartedService, Service_CheckPlatform.class)).create().startCommand(0, 1);
		await(() -> settings.getBoolean("platform_confirm", false));
		assertEquals("gps.hosting.example", settings.getString("m_platform", ""));

		Robolectric.buildActivity(Activity_RealTimeTracker.class).setup();
		// Once the platform is confirmed, a fresh main screen starts no check, so find fails with
		// an AssertionError.
		assertThrows(AssertionError.class, () -> TrackingTest.find(shadowOf(app)::getNextStartedService, Service_CheckPlatform.class));
	}

	@Test
	public void zoneReachesTheSite() throws Exception
	{
		StandIns.site().clear();
		StandIns.site().addAccount("anna@mail.example", "secret");
		MonitoringSite.Device device = StandIns.site().addDevice("anna@mail.example", "356938035643809");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_imei", "356938035643809")
				.putString("pref_lgt_login", "anna@mail.example").putString("pref_lgt_passwd", "secret").commit();

		// The zone is passed as the "cparam" extra. With the input "3,s", the site records size
		// "3" and type "2".
		Intent zone = new Intent(RuntimeEnvironment.getApplication(), Service_SetZone.class).putExtra("cparam", "3,s");
		Robolectric.buildService(Service_SetZone.class, zone).create().startCommand(0, 1);
		await(() -> StandIns.site().device("356938035643809").zoneSize != null);
		assertEquals("3", device.zoneSize);
		assertEquals("2", device.zoneType);
	}
}
