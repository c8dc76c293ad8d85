/*
 * Checks the packet strings that Wialon, Mt60, Tk102 and Gl200 build from the same fix()
 * LocationData. For Wialon it also checks the exchange with the local second server and how answer
 * strings are turned into results. fix() sets identical position, cell and battery values each
 * time, with location time FIX, so expected strings can be written out in full.
 */
package com.app.rtt.protocols;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.rtt.location.LocationData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import stubs.servers.SecondServer;
import stubs.servers.StandIns;

/** Rules of the second-server protocols: Wialon IPS packets and answers, MT60, TK102 and GL200 packet shapes. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolsTest
{
	/**
	 * Location time in milliseconds; the date and time fields of the Wialon, Mt60 and Gl200
	 * packets follow from it.
	 */
	private static final long FIX = 1781234567000L;
	private final Application app = RuntimeEnvironment.getApplication();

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

	private LocationData fix(double lat, double lon)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAltitude(150);
		location.setSpeed(10);
		location.setBearing(90);
		location.setAccuracy(8);
		location.setTime(FIX);
		Commons.lbs_info lbs = new Commons.lbs_info();
		lbs.setMcc("250");
		lbs.setMnc("01");
		lbs.setLac(1234);
		lbs.setCell(5678);
		lbs.setStrength(-82);
		LocationData data = new LocationData();
		data.setLocation(location);
		data.setLocationType("A");
		data.setSatellites(7);
		data.setLbsInfo(lbs);
		// Capacity 80 appears as the 80 in the Mt60 and Gl200 packets; 4100 mV appears as
		// "F:4.10V" in Tk102.
		shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
		return data;
	}

	@Test
	public void wialonPacketsAndAnswers() throws Exception
	{
		// Runs once for each wialon_version, clearing the server each pass so the message count is
		// per version.
		for (int version = 0; version < 2; version++)
		{
			PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("wialon_version", version).commit();
			StandIns.second().clear();
			Wialon wialon = new Wialon(app, StandIns.address().getHostAddress(), StandIns.second().port(SecondServer.WIALON));
			wialon.openConnection();
			String data = wialon.createDataPacket(fix(55.751244, 37.618423), "", "", "", "", Collections.singletonList(new Wialon.Param("SOS", "1", "1")));
			// Latitude 55.751244 gives 55 degrees and 0.751244 × 60 = 45.0746 minutes, so
			// "5545.0746". Speed 10 m/s is written as 36.
			assertEquals("120626;032247;5545.0746;N;03737.1054;E;36;90;150;7;1.0;NA;NA;NA;NA;SOS:1:1", data);
			assertEquals(1, wialon.getLoginResult(wialon.sendLoginPacket("356938035643809", "")));
			assertEquals(6, wialon.getDataResult(wialon.sendDataPacket(data)));
			// The two-record box gives 2; version 1 sends it with a trailing "|".
			assertEquals(2, wialon.getBoxResult(wialon.sendBoxPacket(data + "|" + data + (version == 1 ? "|" : ""))));
			wialon.closeConnection();
			// Login, data and box make three messages per version.
			assertEquals(3, StandIns.second().messages(SecondServer.WIALON).size());
		}
		// Port 0 with no openConnection; this instance only parses answer strings.
		Wialon wialon = new Wialon(app, "localhost", 0);
		// Wrong codes, wrong widths, an empty string and null all fail to give the login result 1.
		for (String refused : new String[]{"#AL#0", "#AL#01", "#AL#10", "", null})
			assertNotEquals(1, wialon.getLoginResult(refused));
		for (String refused : new String[]{"#AD#-1", "#AD#0", "#AD#10", "#AD#16", "#AL#1", ""})
			assertNotEquals(6, wialon.getDataResult(refused));
		// An empty box answer gives 0, while malformed, foreign or missing answers give -1.
		assertEquals(0, wialon.getBoxResult("#AB#0"));
		for (String refused : new String[]{"#AB#", "#AD#1", "", null})
			assertEquals(-1, wialon.getBoxResult(refused));
	}

	@Test
	public void mt60Packet()
	{
		String packet = new Mt60(app, "localhost", 0).createDataPacket("356938035643809", "356938035643809", "S", fix(-51.05, 139.1), Mt60.ALERT_SOS);
		String[] f = packet.split(",", -1);
		// Speed in knots is 10 × 3.6 / 1.852 ≈ 19.438. After the tolerance check the field is
		// replaced, so the rest can be compared as one exact string.
		assertEquals(10 * 3.6 / 1.852, Double.parseDouble(f[14]), 0.001);
		f[14] = "knots";
		// Latitude -51.05 gives 51 degrees and 0.05 × 60 = 3.0 minutes, so "5103.0000,S";
		// longitude 139.1 gives "13906.0000,E".
		assertEquals("356938035643809,356938035643809,S,120626,032247,A,5103.0000,S,13906.0000,E,00,7,00,1.0,knots,90,150,,250,01,1234,5678,50,,,,,,,,,00,80,Sos;!",
				String.join(",", f));
	}

	@Test
	public void tk102Packet() throws Exception
	{
		TimeZone zone = TimeZone.getDefault();
		// A non-UTC default zone shows that the time fields do not follow it; the old zone is
		// restored in finally so other tests are unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try
		{
			String packet = new Tk102(app, "localhost", 0).createDataPacket("356938035643809", fix(-51.05, 139.1), "79001234567");
			String[] f = packet.split(",", -1);
			assertArrayEquals(new String[]{"+79001234567", "GPRMC"}, Arrays.copyOfRange(f, 1, 3));
			assertArrayEquals(new String[]{"A", "5103.0000", "S", "13906.0000", "E", "19.44", "90.00"}, Arrays.copyOfRange(f, 4, 11));
			assertArrayEquals(new String[]{"F", "", " imei:356938035643809", "07", "150.0", "F:4.10V"}, Arrays.copyOfRange(f, 15, 21));
			assertTrue(packet, packet.endsWith(",250,01,1234,5678\r\n"));
			SimpleDateFormat utc = new SimpleDateFormat("ddMMyyHHmmss", Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Date f[11] and time f[3], parsed as UTC, lie within 5 s of now, so this packet takes
			// the current time rather than FIX.
			assertEquals(System.currentTimeMillis(), utc.parse(f[11] + f[3]).getTime(), 5000);
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void gl200Packet()
	{
		String packet = new Gl200(app, "localhost", 0).createDataPacket("356938035643809", fix(-51.05, 139.1));
		// The Gl200 line carries speed 36.0, longitude before latitude in decimal degrees, the
		// cell data and battery 80, and ends with a hex field and "$".
		assertTrue(packet, packet.matches("356938035643809,,0,0,1,8\\.0,36\\.0,90,150\\.0,139\\.1,-51\\.05,260612032247,250,01,1234,5678,,80,\\d{12},[0-9a-f]+\\$"));
	}
}
