/*
 * Checks that site events chosen on Activity_Settings_SiteEvents end up in the protocol string
 * DataProtocol builds, and that building that string consumes the queued events. A charger event
 * ticked in settings must start WifiService, and a power-connected broadcast handled by
 * PowerIntentService must add its group. The main screen with missing permissions must show the
 * matching event message, and its card must list two error codes. record builds one protocol
 * string from a minimal type A location.
 */
package com.app.rtt.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.ExControl;
import com.app.realtimetracker.R;
import com.app.rtt.gcm.WifiService;
import com.app.rtt.location.DataProtocol;
import com.app.rtt.location.LocationData;
import com.app.rtt.power.PowerIntentService;
import com.app.rtt.settings.Activity_Settings_SiteEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Job: site events chosen in settings reach the record (charger events through WifiService); permission events in the main screen's event card. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void chosenSiteEventsGoIntoRecord()
	{
		settings.edit().putString("pref_imei", "353580040000018").commit();
		Activity_Settings_SiteEvents screen = Robolectric.buildActivity(Activity_Settings_SiteEvents.class).setup().get();
		((PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("pref_event_stop").performClick();
		assertFalse(settings.getBoolean("pref_event_stop", true));
		new ExControl().onReceive(app, new Intent("rtt_start"));
		new ExControl().onReceive(app, new Intent("rtt_stop"));
		// With the stop event off, the start and stop intents leave a single queued event.
		assertEquals(1, Events.getEventsCount());

		// Battery level and scale are set before the record is built.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		// The record must end with the event group 100|3| plus 14 digits and a trailing comma.
		assertTrue(record().matches(".*,100\\|3\\|\\d{14},$"));
		// Building the record takes the queued event, so none is left.
		assertEquals(0, Events.getEventsCount());
	}

	@Test
	public void chargerEventTickedStartsItsListener()
	{
		// Service_start_type 4 is stored before the click; ticking pref_event_poweron must then
		// queue a WifiService start.
		settings.edit().putString("pref_imei", "353580040000018").putInt("Service_start_type", 4).commit();
		Activity_Settings_SiteEvents screen = Robolectric.buildActivity(Activity_Settings_SiteEvents.class).setup().get();
		((PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("pref_event_poweron").performClick();
		Intent wifi = shadowOf(app).getNextStartedService();
		assertEquals(WifiService.class.getName(), wifi.getComponent().getClassName());
		Robolectric.buildService(WifiService.class, wifi).create().startCommand(0, 1);

		// The sticky battery state reports charging before the power-connected broadcast is sent.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		// PowerIntentService is run synchronously from the intent it was started with.
		Robolectric.buildIntentService(PowerIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		// Advances the main looper clock by 2 s so delayed tasks run before the record is built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(record().matches(".*,102\\|0\\|\\d{14},$"));
	}

	private String record()
	{
		LocationData data = new LocationData();
		data.setLocationType("A");
		data.setLocation(new Location(LocationManager.GPS_PROVIDER));
		data.setLbsInfo(new Commons.lbs_info());
		// Uses an empty GPS location and a default lbs_info; exactly one string must come back.
		List<String> records = new DataProtocol(app, data).CreateProtocolString();
		assertEquals(1, records.size());
		return records.get(0);
	}

	@Test
	public void missingPermissionsShowInEventCard()
	{
		// pref_log_mode starts true; after half a second of main-looper time the screen must have
		// switched it off.
		settings.edit().putBoolean("first_dlg_run", false).putString("pref_imei", "353580040000018").putInt("Service_start_type", 1).putBoolean("pref_log_mode", true).commit();
		shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).setCanScheduleExactAlarms(true);
		Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(settings.getBoolean("pref_log_mode", true));
		// The event text must equal element 10 of event_messages.
		assertEquals(app.getResources().getStringArray(R.array.event_messages)[10],
				((TextView) ((TextSwitcher) main.findViewById(R.id.event_text)).getCurrentView()).getText().toString());
		main.findViewById(R.id.event_layout).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.event_card).getVisibility());
		// Clicking the event bar opens the card, which must list two messages, with codes 2001
		// then 2000.
		assertEquals(2, ((RecyclerView) main.findViewById(R.id.event_recycler)).getAdapter().getItemCount());
		List<EventMessage> shown = App_Application.getInstance().getEventHandler().getAllMessages();
		assertEquals(2001, shown.get(0).getErrorCode());
		assertEquals(2000, shown.get(1).getErrorCode());
	}
}
