package com.lorvito.sheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Service_AllTimeGps;
import com.app.rtt.settings.Activity_Settings_Events;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Job: scheduler (schedule and time created on its screens, alarm fired, tracker started). */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest
{
	@Test
	public void scheduleAlarmStartsTracker()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		settings.edit().putString("pref_imei", "356938035643809").commit();
		Activity_Settings_Events events = Robolectric.buildActivity(Activity_Settings_Events.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) events.getSupportFragmentManager().findFragmentById(R.id.settings);
		fragment.findPreference("pref_lgt_schedule").performClick();
		Activity_Shedulers list = Robolectric.buildActivity(Activity_Shedulers.class, shadowOf(events).getNextStartedActivity()).setup().get();
		list.findViewById(R.id.header_create).performClick();
		Activity_Schedule schedule = Robolectric.buildActivity(Activity_Schedule.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Preference days = schedule.findPreference("pref_sc_days");
		days.getOnPreferenceClickListener().onPreferenceClick(days);
		Dialog daysDialog = ShadowDialog.getLatestDialog();
		ListView dayList = daysDialog.findViewById(R.id.list_days);
		for (int i = 0; i < 7; i++)
			dayList.performItemClick(null, i, i);
		daysDialog.findViewById(R.id.apply_days).performClick();
		Preference state = schedule.findPreference("pref_sc_state");
		state.getOnPreferenceChangeListener().onPreferenceChange(state, "0");
		Preference times = schedule.findPreference("pref_sc_time");
		times.getOnPreferenceClickListener().onPreferenceClick(times);
		Activity_Schedule_Time timeList = Robolectric.buildActivity(Activity_Schedule_Time.class, shadowOf(schedule).getNextStartedActivity()).setup().get();
		timeList.findViewById(R.id.header_create).performClick();
		Activity_Time_Edit edit = Robolectric.buildActivity(Activity_Time_Edit.class, shadowOf(timeList).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.time_timeset).performClick();
		Dialog timeDialog = ShadowDialog.getLatestDialog();
		app.pickers.TimePicker picker = timeDialog.findViewById(R.id.timePicker);
		picker.setHour("07");
		picker.setMin("30");
		timeDialog.findViewById(R.id.set_time).performClick();
		edit.findViewById(R.id.time_action).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		edit.findViewById(R.id.time_status).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		long ahead = alarm.triggerAtTime - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= 25 * 3600 * 1000L);
		Intent fire = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(Alarm_Sheduler.class.getName(), fire.getComponent().getClassName());
		assertEquals(3001, fire.getIntExtra("action", -1));

		app.sendBroadcast(fire);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, settings.getInt("Service_start_type", 0));
		assertEquals(Service_AllTimeGps.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void secondDeleteRemovesTheChosenSchedule()
	{
		for (String name : new String[]{"A", "B", "C"})
			SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO shedulers (sc_name,sc_days,sc_state,sc_empty) VALUES ('" + name + "','1111111','1','1')");
		Activity_Shedulers list = Robolectric.buildActivity(Activity_Shedulers.class).setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		for (int position : new int[]{0, 1})
		{
			rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, position);
			list.findViewById(R.id.header_delete_all).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		try (Cursor cursor = SQL_DataBaseManager.getInstance().openDatabase().rawQuery("SELECT sc_name FROM shedulers", null))
		{
			assertTrue(cursor.moveToFirst());
			assertEquals("B", cursor.getString(0));
			assertEquals(1, cursor.getCount());
		}
	}

	@Test
	public void startTimeIsNextChosenDay()
	{
		Calendar wednesday = new GregorianCalendar(2025, Calendar.JANUARY, 15, 10, 0);
		assertEquals(new GregorianCalendar(2025, Calendar.JANUARY, 15, 12, 0).getTime(), Commons.getStartTime(wednesday.getTime(), "12:00", "0010000").getTime());
		assertEquals(new GregorianCalendar(2025, Calendar.JANUARY, 22, 9, 0).getTime(), Commons.getStartTime(wednesday.getTime(), "09:00", "0010000").getTime());
		Calendar saturday = new GregorianCalendar(2025, Calendar.JANUARY, 18, 23, 0);
		assertEquals(new GregorianCalendar(2025, Calendar.JANUARY, 19, 8, 0).getTime(), Commons.getStartTime(saturday.getTime(), "08:00", "0000001").getTime());
		Calendar sunday = new GregorianCalendar(2025, Calendar.JANUARY, 19, 10, 0);
		assertEquals(new GregorianCalendar(2025, Calendar.JANUARY, 20, 10, 0).getTime(), Commons.getStartTime(sunday.getTime(), "10:00", "1000000").getTime());
		assertNull(Commons.getStartTime(wednesday.getTime(), "12:00", "0000000"));
		assertNull(Commons.getStartTime(wednesday.getTime(), "7:30", "1111111"));
		assertNull(Commons.getStartTime(wednesday.getTime(), "12:00", ""));
	}
}
