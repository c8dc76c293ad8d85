package com.lorvito.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.Activity_VersionsList;
import com.app.realtimetracker.Alarm_CheckUpdate;
import com.app.realtimetracker.Service_CheckUpdate;
import com.app.realtimetracker.TrackingTest;
import com.app.rtt.settings.Activity_Settings_UpdatePO;
import com.app.rtt.settings.ServerSettingsTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.servers.StandIns;

/** Job: update check (settings button and periodic service, ver.php, Ask_Dlg) and the versions list. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private int version;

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
	public void installed() throws Exception
	{
		StandIns.site().clear();
		shadowOf(app).clearStartedServices();
		version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
	}

	@Test
	public void checkButtonOffersNewVersion() throws InterruptedException
	{
		StandIns.site().publish("rtt", "9.9", version + 1, new byte[1234]);
		PreferenceFragmentCompat screen = open();
		screen.findPreference("pref_check_update").performClick();
		Intent ask = await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Ask_Dlg.class.getName(), ask.getComponent().getClassName());
		assertEquals(app.getString(R.string.new_version) + " 9.9", ask.getStringExtra("dlg_message"));
		assertEquals(3, ask.getIntExtra("btn_count", 0));
		assertEquals("https://apisite.example/files/rtt.apk", ask.getStringExtra("apk_url"));
		assertEquals(1234, ask.getLongExtra("file_size", 0));
		Robolectric.buildActivity(Ask_Dlg.class, ask).setup();
		assertEquals(ask.getStringExtra("dlg_message"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_text)).getText().toString());
	}

	@Test
	public void periodicCheckMarksUpdateAvailable() throws InterruptedException
	{
		StandIns.site().publish("rtt", "9.9", version + 1, new byte[10]);
		prefs.edit().putBoolean("check_first", false).putBoolean("pref_update_notification", true).commit();
		new Alarm_CheckUpdate().onReceive(app, new Intent(app, Alarm_CheckUpdate.class));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(Service_CheckUpdate.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(Service_CheckUpdate.class, start).create().startCommand(0, 1);
		await(() -> prefs.getBoolean("update_available", false));
		assertEquals("9.9|https://apisite.example/files/rtt.apk|10|" + (version + 1), prefs.getString("update_params", ""));
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100006) != null);
	}

	@Test
	public void periodicCheckTurnedOffAsksNothing()
	{
		prefs.edit().putBoolean("pref_auto_check_updates", false).commit();
		Robolectric.buildService(Service_CheckUpdate.class).create().startCommand(0, 1);
		assertEquals(0, prefs.getLong("update_timestamp", 0));
	}

	@Test
	public void mainScreenStartsPeriodicCheckAndLaterOffersNewVersion() throws InterruptedException
	{
		StandIns.site().publish("rtt", "9.9", version + 1, new byte[10]);
		prefs.edit().putBoolean("first_dlg_run", false).putBoolean("select_country_dialog", false).putBoolean("privacy_policy", true)
				.putString("pref_imei", "356938035643809").commit();
		Robolectric.buildActivity(Activity_RealTimeTracker.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(Service_CheckUpdate.class, TrackingTest.find(shadowOf(app)::getNextStartedService, Service_CheckUpdate.class)).create().startCommand(0, 1);
		await(() -> prefs.getBoolean("update_available", false));
		prefs.edit().putLong("update_timestamp", System.currentTimeMillis() - 1).commit(); // the next day
		Robolectric.buildActivity(Activity_RealTimeTracker.class).setup();
		Robolectric.buildActivity(Ask_Dlg.class, TrackingTest.find(shadowOf(app)::getNextStartedActivity, Ask_Dlg.class)).setup();
		assertEquals(app.getString(R.string.update_from_play), ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.update_from_play)).getText().toString());
		assertEquals(app.getString(R.string.update_from_apk), ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.update_from_apk)).getText().toString());
	}

	@Test
	public void sameVersionOrNoAnswerSaysSo() throws InterruptedException
	{
		StandIns.site().publish("rtt", "1.0", version, new byte[10]);
		PreferenceFragmentCompat screen = open();
		screen.findPreference("pref_check_update").performClick();
		assertEquals(app.getString(R.string.no_update), await(() -> shadowOf(app).peekNextStartedActivity() != null).getStringExtra("dlg_message"));
		StandIns.site().clear();
		screen.findPreference("pref_check_update").performClick();
		assertEquals(app.getString(R.string.update_error), await(() -> shadowOf(app).peekNextStartedActivity() != null).getStringExtra("dlg_message"));
	}

	@Test
	public void versionsListOpensChanges()
	{
		PreferenceFragmentCompat screen = open();
		screen.findPreference("pref_changes_list").performClick();
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_VersionsList.class.getName(), list.getComponent().getClassName());
		ListView versions = (ListView) ((android.view.ViewGroup) Robolectric.buildActivity(Activity_VersionsList.class, list).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("3.9.1", versions.getItemAtPosition(0));
		versions.performItemClick(null, 1, 1);
		assertEquals(app.getString(R.string.changes_caption, "3.9"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_caption)).getText().toString());
	}

	private PreferenceFragmentCompat open()
	{
		Activity_Settings_UpdatePO activity = Robolectric.buildActivity(Activity_Settings_UpdatePO.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(com.app.realtimetracker.R.id.settings);
	}

	private static Intent await(BooleanSupplier done) throws InterruptedException
	{
		ServerSettingsTest.await(done);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
