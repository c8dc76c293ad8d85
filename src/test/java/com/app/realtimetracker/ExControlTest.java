/*
 * Sends the rtt_start, rtt_mode, rtt_stop and rtt_custom_param broadcasts in turn. After each one
 * it checks the start type in preferences, the services started or stopped, and the events and
 * custom-parameter tables. Each step acts on the mode the previous step left behind, so the order
 * of the broadcasts is fixed. broadcast idles the main looper so the receivers finish before
 * anything is asserted.
 */
package com.app.realtimetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.app.sqlwrapper.SQL_DataBaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job: control by other apps' rtt_* intents to ExControl (start, econom mode, stop) and their custom parameters. */
@RunWith(RobolectricTestRunner.class)
public class ExControlTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void intentsStartSwitchStopAndKeepCustomParams()
	{
		prefs.edit().putString("pref_imei", "356938035643809").commit();
		broadcast(new Intent("rtt_start"));
		// Across this test the start type pairs with the service observed: 4 with
		// Service_AllTimeGps, 2 after the economy switch, 0 after stop and 1 with a one-time
		// Service_OneTimeGps run.
		assertEquals(4, prefs.getInt("Service_start_type", 0));
		TrackingTest.find(shadowOf(app)::getNextStartedService, Service_AllTimeGps.class);

		broadcast(new Intent("rtt_mode").putExtra("mode", "econom"));
		// The mode switch finishes on delayed callbacks, so two seconds of looper time pass before
		// the switch is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(prefs.getBoolean("econom_mode", false));
		assertEquals(2, prefs.getInt("Service_start_type", 0));
		TrackingTest.find(shadowOf(app)::getNextStoppedService, Service_AllTimeGps.class);
		TrackingTest.find(shadowOf(app)::getNextStartedService, Service_OneTimeGps.class);
		// Events are read in insertion order by _id, each formatted as code|param. Three rows are
		// expected at this point.
		assertEquals("[100|3, 120|3, 100|3]", rows("SELECT event_code || '|' || event_param FROM events_table ORDER BY _id"));

		broadcast(new Intent("rtt_stop"));
		assertEquals(0, prefs.getInt("Service_start_type", -1));
		TrackingTest.find(shadowOf(app)::getNextStoppedService, Service_OneTimeGps.class);

		// Extra names carry their type after '#'. The double sent as "36,6" with a comma is stored
		// as 36.6, and the measure column holds 1 for the int and 2 for the double.
		broadcast(new Intent("rtt_custom_param").putExtra("temp#double", "36,6").putExtra("count#int", 7));
		assertEquals("[count=7/1, temp=36.6/2]", rows("SELECT cparam_key || '=' || cparam_value || '/' || cparam_measure FROM cparams_table ORDER BY cparam_key"));
		// Custom parameters also trigger a one-time fix, seen as start type 1 and a started
		// Service_OneTimeGps.
		assertEquals(1, prefs.getInt("Service_start_type", 0));
		TrackingTest.find(shadowOf(app)::getNextStartedService, Service_OneTimeGps.class);
	}

	/**
	 * Runs the query on the shared database and collects the first column of each row. The cursor
	 * is closed by try-with-resources before the database is released, and the result is the
	 * list's text, such as "[a, b]", or "[]" for no rows.
	 */
	private static String rows(String query)
	{
		List<String> rows = new ArrayList<>();
		try (Cursor cursor = SQL_DataBaseManager.getInstance().openDatabase().rawQuery(query, null))
		{
			while (cursor.moveToNext())
				rows.add(cursor.getString(0));
		}
		SQL_DataBaseManager.getInstance().closeDatabase();
		return rows.toString();
	}

	/**
	 * sendBroadcast only queues delivery on the main looper, and idle runs the receivers before
	 * returning.
	 */
	private void broadcast(Intent intent)
	{
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
