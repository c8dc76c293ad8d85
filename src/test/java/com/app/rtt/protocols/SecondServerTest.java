package com.app.rtt.protocols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.realtimetracker.Service_Send;
import com.app.rtt.settings.ServerSettingsActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubs.servers.SecondServer;
import stubs.servers.StandIns;

/** Job: second server (Wialon IPS, MT60, TK102, GL200) set on the server-2 card, fed by the tracking service. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SecondServerTest
{
	/**
	 * Index chosen in the card's protocol spinner; it equals the row's position in protocols().
	 */
	private final int protocol;
	private final String name;
	/**
	 * Cache table for server 2 that must be back to zero rows once the message has been delivered.
	 */
	private final String table;
	/**
	 * Substring the received text must contain, written in that protocol's own notation of the
	 * simulated fix.
	 */
	private final String position;

	public SecondServerTest(int protocol, String name, String table, String position)
	{
		this.protocol = protocol;
		this.name = name;
		this.table = table;
		this.position = position;
	}

	/**
	 * {1} names each run after its listener name, so a failure shows which protocol broke.
	 */
	@Parameters(name = "{1}")
	public static List<Object[]> protocols()
	{
		// Rows hold the spinner index, listener name, cache table and expected fragment. Latitude
		// 55.751244 becomes 5545.0746 in degree-minute form (0.751244 × 60 = 45.0746 minutes), and
		// longitude 37.618423 becomes 03737.1054. Speed 10 m/s shows as 36 (× 3.6 km/h), with
		// bearing 90 and altitude 150. The last row keeps decimal degrees, longitude first.
		return Arrays.asList(new Object[][]{{0, SecondServer.WIALON, "wialon", "5545.0746;N;03737.1054;E;36;90;150;"},
				{1, SecondServer.MT60, "mt_60", ",A,5545.0746,N,03737.1054,E,"}, {2, SecondServer.TK102, "tk_102", ",A,5545.0746,N,03737.1054,E,"},
				{3, SecondServer.GL200, "gl_200", ",36.0,90,150.0,37.618423,55.751244,"}});
	}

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
	public void positionReachesSecondServer() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_imei", "111111111111111")
				.putString("server1_port", String.valueOf(StandIns.tracking().port())).putString("custom_sbor_type", "0")
				.putString("pref_lgt_login", "user").putString("pref_lgt_passwd", "pass").putInt("tarid", 1).commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Sticky broadcast of level 80 out of scale 100, so any later lookup of the battery state
		// gets a value.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		StandIns.second().clear();

		ServerSettingsActivity card = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
		((Spinner) card.findViewById(R.id.protocol2_spinner)).setSelection(protocol);
		((CheckBox) card.findViewById(R.id.server2_enable_check)).setChecked(true);
		((EditText) card.findViewById(R.id.server2_edit)).setText(StandIns.address().getHostAddress());
		((EditText) card.findViewById(R.id.port2_edit)).setText(String.valueOf(StandIns.second().port(name)));
		((EditText) card.findViewById(R.id.imei2_edit)).setText("356938035643809");

		// create() then startCommand() drive the tracker through its lifecycle before any fix is
		// simulated.
		Service_AllTimeGps tracker = Robolectric.buildService(Service_AllTimeGps.class).create().startCommand(0, 1).get();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(55.751244);
		location.setLongitude(37.618423);
		location.setAltitude(150);
		location.setSpeed(10);
		location.setBearing(90);
		location.setAccuracy(8);
		location.setTime(System.currentTimeMillis());
		// The fix goes to listeners registered on the shadow location manager.
		shadowOf((LocationManager) tracker.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Advancing the main looper one second lets queued callbacks run, including the one that
		// starts the send service.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Started services are dequeued in order, and the loop skips any that are not
		// Service_Send.
		Intent send = shadowOf(app).getNextStartedService();
		while (!send.getComponent().getClassName().equals(Service_Send.class.getName()))
			send = shadowOf(app).getNextStartedService();
		// Robolectric does not run started services by itself, so the captured intent is used to
		// build and start Service_Send.
		Robolectric.buildService(Service_Send.class, send).create().startCommand(0, 1);

		// Collects the messages that reached this protocol's listener, allowing up to 15000 ms.
		List<SecondServer.Message> got = StandIns.second().awaitMessages(name, 1, 15000);
		assertEquals(1, got.size());
		assertEquals("356938035643809", got.get(0).imei);
		// The received text is also the failure message, so a mismatch shows what was sent.
		assertTrue(got.get(0).text, got.get(0).text.contains(position));
		// The cache count can lag behind delivery, so this polls up to 50 times at 100 ms (5 s)
		// before the final check.
		for (int i = 0; i < 50 && ProtocolCache.getCacheCount(2, table) != 0; i++)
			Thread.sleep(100);
		assertEquals(0, ProtocolCache.getCacheCount(2, table));
	}
}
