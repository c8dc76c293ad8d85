/*
 * Exercises the check-state flow and the app self-check under Robolectric. A scheduler_event
 * broadcast with action_code 3006 must post the check-state notification, start
 * Activity_CheckState and schedule an alarm aimed at Receiver_CheckState. Confirming cancels that
 * alarm and clears check_state_timestamp. Letting the alarm fire instead must drop the
 * notification, log event 106 and set Service_start_type to 1. The self-check tests press
 * CheckAppActivity's begin button and either follow location, TestService, alarm and job service
 * into rtt_system_state.log, or expect the location error when only coarse location is granted.
 */
package com.app.rtt.checkstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Constants;
import com.app.realtimetracker.R;
import com.app.sqlwrapper.SQL_DataBaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

/** Jobs: check state ("are you OK", confirmed or not) and the app self-check. */
@RunWith(RobolectricTestRunner.class)
public class CheckStateTest
{
	@Test
	public void checkStateConfirmedOrSos()
	{
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		settings.edit().putString("pref_imei", "356938035643809").commit();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// setPackage addresses the broadcast to this app's package, so its receivers get it.
		Intent check = new Intent("scheduler_event").setPackage(app.getPackageName()).putExtra("action_code", 3006);
		app.sendBroadcast(check);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(nm).getNotification(Constants.NOTIFICATION_CHECKSTATE));
		// The screen is built from the intent the receiver started; creating it must remove the
		// notification.
		Activity_CheckState screen = Robolectric.buildActivity(Activity_CheckState.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertNull(shadowOf(nm).getNotification(Constants.NOTIFICATION_CHECKSTATE));
		screen.findViewById(R.id.health_i_am_ok).performClick();
		assertTrue(screen.isFinishing());
		// Confirming must cancel the PendingIntent of the check alarm and remove the stored
		// timestamp, so the -1 default comes back.
		assertTrue(shadowOf(checkAlarm(alarms).operation).isCanceled());
		assertEquals(-1, settings.getLong("check_state_timestamp", -1));

		app.sendBroadcast(check);
		shadowOf(Looper.getMainLooper()).idle();
		// Second round without confirming: the alarm firing is simulated by sending its saved
		// intent directly.
		app.sendBroadcast(shadowOf(checkAlarm(alarms).operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(nm).getNotification(Constants.NOTIFICATION_CHECKSTATE));
		// The last row of events_table must hold event code 106.
		Cursor events = SQL_DataBaseManager.getInstance().openDatabase().rawQuery("SELECT event_code FROM events_table", null);
		assertTrue(events.moveToLast());
		assertEquals(106, events.getInt(0));
		events.close();
		// Releases the connection opened from the shared manager above.
		SQL_DataBaseManager.getInstance().closeDatabase();
		assertEquals(1, settings.getInt("Service_start_type", 0));
	}

	@Test
	public void selfCheckRunsServiceAlarmAndJob() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		// app_folder points at the files dir, the same place the report file is read from below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("app_folder", app.getFilesDir().getPath()).commit();
		CheckAppActivity screen = Robolectric.buildActivity(CheckAppActivity.class).setup().get();
		LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Drops earlier starts, so the next started service is the one the begin button queues.
		shadowOf(app).clearStartedServices();
		screen.findViewById(R.id.begin_button).performClick();
		// An empty GPS fix is enough for the check to count location as received.
		shadowOf(locations).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(TestService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// Fires the check's alarm by building TestService from the alarm's saved intent as a
		// second command (startId 2).
		Robolectric.buildService(TestService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		JobScheduler jobs = (JobScheduler) screen.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		assertEquals(TestJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
		// The pending job is run directly with a null parameters argument instead of through the
		// scheduler.
		Robolectric.buildService(TestJobService.class).create().get().onStartJob(null);
		shadowOf(Looper.getMainLooper()).idle();
		String report = new String(Files.readAllBytes(new File(app.getFilesDir(), "rtt_system_state.log").toPath()));
		// The check appends its lines in this order, so the file must end with exactly these seven
		// lines.
		assertTrue(report.endsWith("Location: received\nBackground service: starting\nBackground service: started\nAlarm service: starting\n"
				+ "Alarm service: started\nJob service: starting\nJob service: started\n"));
	}

	@Test
	public void selfCheckWithApproximateLocationOnlySaysLocationError()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Only coarse location is granted, so the GPS line must read its label followed by the
		// error text.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		CheckAppActivity screen = Robolectric.buildActivity(CheckAppActivity.class).setup().get();
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		screen.findViewById(R.id.begin_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.app_check_gps_location_text) + " " + screen.getString(R.string.app_check_gps_location_error),
				((android.widget.TextView) screen.findViewById(R.id.gps_coords_text)).getText().toString());
	}

	/**
	 * Returns the first scheduled alarm whose operation targets Receiver_CheckState, or null when
	 * there is none.
	 */
	private static ShadowAlarmManager.ScheduledAlarm checkAlarm(ShadowAlarmManager alarms)
	{
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (Receiver_CheckState.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				return alarm;
		return null;
	}
}
