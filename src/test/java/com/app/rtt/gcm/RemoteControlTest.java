/*
 * Drives the remote-control flow against the local MonitoringSite from StandIns. A push message,
 * the server-control settings screen and the periodic poll job each end in a GCMIntentService
 * intent. handle() runs that intent synchronously, so the site's command queue, stored config,
 * uploaded logs and request list can be checked as soon as it returns. The servers start once per
 * class. Each test begins from a cleared site holding one account and one device, plus the login
 * preferences that account() writes.
 */
package com.app.rtt.gcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.app.rtt.jobs.JobCheckServerCommands;
import com.app.rtt.settings.Activity_Settings_Server_Control;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.servers.MonitoringSite;
import stubs.servers.StandIns;

/** Job: remote control (push, rttconfig.php poll and commands, remote settings import/export, log upload, periodic poll). */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest
{
	private static final String LOGIN = "owner@mail.example";
	private static final String IMEI = "356938035643809";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Default shared preferences are the store the app reads, so every write here configures the
	 * code under test.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Reassigned in account() before each test and cleared there, so no test sees another's queued
	 * commands or requests.
	 */
	private MonitoringSite site;

	/**
	 * The servers start once for the whole class; account() only clears their state between tests.
	 */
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

	@Before
	public void account()
	{
		site = StandIns.site();
		site.clear();
		// Drops services started by earlier tests, so getNextStartedService returns one this test
		// caused.
		shadowOf(app).clearStartedServices();
		site.addAccount(LOGIN, "secret");
		site.addDevice(LOGIN, IMEI);
		// push_code "token1" is the token the push test expects the site to store. privacy_policy
		// must be true, or, as refusedPollRunsNothing shows, the poll sends no request at all.
		prefs.edit().putString("pref_lgt_login", LOGIN).putString("pref_lgt_passwd", "secret").putString("pref_imei", IMEI)
				.putString("push_code", "token1").putBoolean("privacy_policy", true).putBoolean("pref_server_control", true).commit();
	}

	@Test
	public void pushRunsQueuedCommand()
	{
		site.queueCommand(IMEI, "blockmain");
		// Exact alarms must be allowed so the alarm that FCMService schedules after the push can
		// be peeked and fired below.
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage.Builder("site@fcm.googleapis.com").addData("cmd", "1").build());
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// Firing the alarm and idling the main looper runs the work it triggers, which starts the
		// GCMIntentService intent that handle() then checks and runs.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		handle(shadowOf(app).getNextStartedService());
		// The blockmain command was applied, the token was synced, and the site's queue was
		// emptied.
		assertTrue(prefs.getBoolean("is_main_blocked", false));
		assertTrue(prefs.getBoolean("push_code_sync", false));
		assertTrue(site.device(IMEI).commands.isEmpty());
		assertEquals("token1", site.device(IMEI).pushcode);
	}

	@Test
	public void checkNowExportsThenImportsSettings() throws Exception
	{
		// 600 is the value the export must carry as eco_mode.sbor_time.
		prefs.edit().putString("send_interval_econom", "600").commit();
		site.requestExport(IMEI);
		Activity_Settings_Server_Control screen = Robolectric.buildActivity(Activity_Settings_Server_Control.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("pref_check_on_server").performClick();
		Intent check = shadowOf(app).getNextStartedService();
		handle(check);
		String config = site.device(IMEI).config;
		assertEquals("600", new JSONObject(config).getJSONObject("eco_mode").getString("sbor_time"));

		// Changed locally to 900 so that the import's effect is visible.
		prefs.edit().putString("send_interval_econom", "900").commit();
		// The exported config is handed back to the site for the next poll.
		site.queueConfig(IMEI, config);
		// The second poll imports the config and restores 600, and the site's last logged request
		// is rttconfig.php with action=12.
		handle(check);
		assertEquals("600", prefs.getString("send_interval_econom", ""));
		assertTrue(site.requests().get(site.requests().size() - 1).matches("/rttconfig.php .*action=12.*"));
	}

	@Test
	public void getlogUploadsTodaysLog() throws Exception
	{
		File folder = new File(app.getFilesDir(), "RTT");
		// The log file sits under RTT/Log in the files directory and is named after today's date
		// with an _rtt.log suffix, which is the name getlog uploads.
		File log = new File(folder, "Log/" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "_rtt.log");
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "I/RTT: started\r\n".getBytes(StandardCharsets.UTF_8));
		// app_folder points the app at the folder that holds Log.
		prefs.edit().putString("app_folder", folder.getPath()).commit();
		site.queueCommand(IMEI, "getlog");
		// The intent is built directly with the same extras that the poll uses: message "cmd" and
		// show_result false.
		handle(new Intent(app, GCMIntentService.class).putExtra("message", "cmd").putExtra("show_result", false));
		assertEquals(1, site.device(IMEI).logs.size());
		// The uploaded log must match the file byte for byte.
		assertArrayEquals(Files.readAllBytes(log.toPath()), site.device(IMEI).logs.get(0));
	}

	@Test
	public void serverControlSwitchSchedulesPeriodicPoll()
	{
		// pref_server_updates "3600" is in seconds and becomes 3600 × 1000 = 3600000 ms of job
		// latency after the first run. The other values are set before the screen opens.
		prefs.edit().putInt("tarif_type", 1).putBoolean("pref_job", true).putBoolean("pref_server_control", false).putString("pref_server_updates", "3600").commit();
		Activity_Settings_Server_Control screen = Robolectric.buildActivity(Activity_Settings_Server_Control.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBoxPreference) ((PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("pref_server_control")).performClick();
		assertTrue(prefs.getBoolean("pref_server_control", false));
		// Turning the switch on schedules the first poll 2000 ms out.
		assertEquals(2000, poll(screen.getSystemService(JobScheduler.class)).getMinLatencyMillis());

		// Runs the job directly. It starts GCMIntentService and reschedules the poll with the
		// configured interval.
		Robolectric.buildService(JobCheckServerCommands.class).create().get().onStartJob(null);
		assertEquals(GCMIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(3600000, poll(app.getSystemService(JobScheduler.class)).getMinLatencyMillis());
	}

	@Test
	public void refusedPollRunsNothing()
	{
		site.queueCommand(IMEI, "blockmain");
		// First pass: with privacy_policy false, no request reaches the site.
		prefs.edit().putBoolean("privacy_policy", false).commit();
		Intent check = new Intent(app, GCMIntentService.class).putExtra("message", "cmd").putExtra("show_result", false);
		handle(check);
		assertTrue(site.requests().isEmpty());

		// Second pass: a wrong password makes the site refuse. The app then broadcasts
		// sync_push_code with code "1001", applies nothing, and the command stays queued.
		prefs.edit().putBoolean("privacy_policy", true).putString("pref_lgt_passwd", "wrong").commit();
		handle(check);
		Intent refused = shadowOf(app).getBroadcastIntents().stream().filter(i -> "sync_push_code".equals(i.getAction())).findFirst().get();
		assertEquals("1001", refused.getStringExtra("code"));
		assertFalse(prefs.getBoolean("push_code_sync", false));
		assertFalse(prefs.getBoolean("is_main_blocked", false));
		assertEquals(1, site.device(IMEI).commands.size());
	}

	/**
	 * Picks the pending job whose service is JobCheckServerCommands; get() throws when none is
	 * pending, which fails the test.
	 */
	private static JobInfo poll(JobScheduler jobs)
	{
		return jobs.getAllPendingJobs().stream().filter(j -> j.getService().getClassName().equals(JobCheckServerCommands.class.getName())).findFirst().get();
	}

	/**
	 * Checks the target component, then calls onHandleIntent on the test thread, so everything the
	 * intent does is finished on return.
	 */
	private static void handle(Intent start)
	{
		assertEquals(GCMIntentService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, start).create().get().onHandleIntent(start);
	}
}
