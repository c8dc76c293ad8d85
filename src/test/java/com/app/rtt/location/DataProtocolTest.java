/*
 * Builds one LocationData with a fixed position, cell and satellite count, adds battery state, an
 * active device admin, two events and one custom parameter, and checks the comma-separated groups
 * of the records from DataProtocol.CreateProtocolString. Two events give two records, one event
 * each. The custom parameter rides only in the first record. Both stores are empty after the
 * build.
 */
package com.app.rtt.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.rtt.customparams.CustomParams;
import com.app.rtt.devadmin.DeviceAdminReceiverImpl;
import com.app.rtt.events.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/** The rtt006 record string that DataProtocol builds. */
@RunWith(RobolectricTestRunner.class)
public class DataProtocolTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void recordCarriesEveryFieldAndOneEventEach()
	{
		// send_interval_custom "5" and custom_send_time_all "60" come back as the first two fields
		// of groups[4].
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("send_interval_custom", "5").putBoolean("econom_mode", false)
				.putBoolean("custom_send_all", true).putString("custom_send_time_all", "60")
				.putString("fake_status", System.currentTimeMillis() + "|3").commit();
		// Temperature is in tenths of a degree, so 253 shows as "25.3" in the battery group next
		// to level 57.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC).putExtra(BatteryManager.EXTRA_TEMPERATURE, 253));
		shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, DeviceAdminReceiverImpl.class));
		Events.createEvent(106, "0");
		Events.createEvent(121, "ab#cd");
		CustomParams.saveCustomParam("temp", "36.6", "2");
		Location location = new Location("gps");
		location.setLatitude(55.7512);
		location.setLongitude(-37.6184);
		location.setSpeed(10);
		location.setAltitude(151.5);
		location.setBearing(90);
		location.setAccuracy(10);
		Commons.lbs_info cell = new Commons.lbs_info();
		cell.setPhoneType("gsm");
		cell.setMcc("250");
		cell.setMnc("01");
		cell.setLac(7702);
		cell.setCell(12345);
		cell.setStrength(-73);
		LocationData data = new LocationData();
		data.setLocationType("A");
		data.setLocation(location);
		data.setSatellites(9);
		data.setLbsInfo(cell);
		data.setGPSStatus(0);

		// Taken before the build so the record's seconds field, position[9], can be checked to
		// within 5 s.
		long now = System.currentTimeMillis() / 1000;
		ArrayList<String> records = new DataProtocol(app, data).CreateProtocolString();
		assertEquals(2, records.size());
		// The limit -1 keeps trailing empty fields, so the second record's empty custom group
		// still counts as field 6.
		String[] groups = records.get(0).split(",", -1);
		assertEquals(7, groups.length);
		String[] position = groups[0].split("\\|");
		// Speed 10 m/s is written as 10 × 3.6 = 36.0.
		assertEquals("A|55.7512|-37.6184|36.0|151.5|90.0", String.join("|", Arrays.copyOf(position, 6)));
		assertTrue(position[6] + position[7], (position[6] + position[7]).matches("\\d{14}"));
		// The zone offset is written in whole hours.
		assertEquals(String.valueOf(TimeZone.getDefault().getOffset(now * 1000) / 3600000), position[8]);
		assertTrue(Math.abs(Long.parseLong(position[9]) - now) < 5);
		assertEquals("9|10.0|1.25|0", groups[1]);
		assertEquals("gsm|250|01|7702|12345|64", groups[2]);
		assertArrayEquals(new String[]{"57", "3", "25.3"}, Arrays.copyOf(groups[3].split("\\|", -1), 3));
		assertTrue(groups[3], groups[3].endsWith("|1"));
		assertEquals("5|60|0|3|1.0", groups[4]);
		assertTrue(groups[5], groups[5].matches("106\\|0\\|\\d{14}"));
		assertEquals("temp#2#36.6", groups[6]);
		String[] second = records.get(1).split(",", -1);
		// The second record carries the other event, with the # in its text unchanged.
		assertTrue(second[5], second[5].startsWith("121|ab#cd|"));
		assertEquals("", second[6]);
		// Building the records consumes both stores.
		assertEquals(0, CustomParams.getParamsCount());
		assertEquals(0, Events.getEventsCount());
	}
}
