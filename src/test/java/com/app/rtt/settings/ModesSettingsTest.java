/*
 * Robolectric tests of the settings screens opened from the main tracker activity. They cover the
 * settings-password gate in the drawer, custom and economy send intervals, and the second server's
 * cache sent when its protocol is left. They also cover the screens editor removing a main page,
 * and the file, background and SMS items. A shared SharedPreferences object seeds and checks
 * values, and the main activity rebuilt before each test is the parent that settings results go
 * back to.
 */
package com.app.rtt.settings;

import static com.app.rtt.settings.ServerSettingsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.R;
import com.app.rtt.protocols.ProtocolCache;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.servers.SecondServer;
import stubs.servers.StandIns;

/** Job: mode settings from the drawer behind the settings password, and the screens editor;
 * rules: the economy interval's minimum, and the second server's cache sent when its protocol is left. */
@RunWith(RobolectricTestRunner.class)
public class ModesSettingsTest
{
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private Activity_RealTimeTracker main;

	/**
	 * Runs before every test, so each test starts from a fresh main activity with no pending
	 * started-activity intents.
	 */
	@Before
	public void openMain()
	{
		settings.edit().putBoolean("first_dlg_run", false).putString("pref_imei", "353580040000018").commit();
		main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		// After 200 ms of main-looper time, the loop drains every intent the main activity has
		// started so far. Later getNextStartedActivity calls then see only what the test triggers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		while (shadowOf(main).getNextStartedActivity() != null);
	}

	/**
	 * Performs a drawer menu item; with a password, it also fills and confirms the password
	 * dialog. It returns the activity intent that followed, or null if none was started.
	 */
	private Intent drawer(int item, String password)
	{
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
		if (password != null)
		{
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
			dialog.findViewById(R.id.passwd_sett_button).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void passwordGateThenIntervalSaved()
	{
		// With pref_passwd stored, the nav_main item asks for a password.
		settings.edit().putString("pref_passwd", "4321").commit();
		// A wrong password starts nothing and shows the pref_passwd_not_correct toast.
		assertNull(drawer(R.id.nav_main, "1111"));
		assertEquals(main.getString(R.string.pref_passwd_not_correct), ShadowToast.getTextOfLatestToast());
		Intent open = drawer(R.id.nav_main, "4321");
		assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
		// The right password opens SettingsActivity with mode 0 and sets pwd_enabled.
		assertEquals(0, open.getIntExtra("mode", -1));
		assertTrue(settings.getBoolean("pwd_enabled", false));

		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("pref_main_mode").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditTextPreference interval = ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("send_interval_custom");
		// The change listener runs as it would for a user edit, and the text is stored only if the
		// listener accepts it.
		if (interval.callChangeListener("30"))
			interval.setText("30");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("30", settings.getString("send_interval_custom", ""));
		// Back is pressed until the activity finishes, whatever the number of nested screens. The
		// result is then read: code 10001 with customtimechanged true.
		while (!activity.isFinishing())
			activity.onBackPressed();
		assertEquals(10001, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("customtimechanged", false));
	}

	@Test
	public void economyIntervalBelowMinimumKeepsTheDefault()
	{
		Intent open = new Intent(main, SettingsActivity.class).putExtra("mode", 0);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("pref_ext_mode").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditTextPreference interval = ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("send_interval_econom");
		// 60 is rejected by the economy interval's listener, so setText is skipped.
		if (interval.callChangeListener("60"))
			interval.setText("60");
		assertEquals(main.getString(R.string.pref_econom_time_incorrect), ShadowToast.getTextOfLatestToast());
		// The rejected value leaves the stored economy interval at 310.
		assertEquals("310", settings.getString("send_interval_econom", ""));
	}

	@Test
	public void leavingSecondProtocolSendsItsCacheAndKeepsWhatTheServerRefused() throws Exception
	{
		StandIns.start();
		try
		{
			settings.edit().putBoolean("server2_enabled", true).putInt("server2_protocol", 1).putString("server2_addr", StandIns.address().getHostAddress())
					.putString("server2_port", String.valueOf(StandIns.second().port(SecondServer.MT60))).putString("pref_imei2", "356938035643809").commit();
			ProtocolCache.createCacheTable(2, "mt_60");
			// Two items go into server 2's mt_60 cache: a full record and a short one.
			ProtocolCache.insertCaheItem(2, "mt_60", "356938035643809,MGV002,Android,181226,120000,A,5545.0746,N,03737.1054,E,00,8,00,1.0,19.4,90,150,,250,1,1234,5678,-71,,,,,,,,,00,80,0;!");
			ProtocolCache.insertCaheItem(2, "mt_60", "356938035643809,MGV002;!");
			Intent open = new Intent(main, SettingsActivity.class).putExtra("mode", 2);
			SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
			((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("settings_expimp").performClick();
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dlg)).performItemClick(null, 4, 4);
			// The export/import dialog item at position 4 has been chosen. Switching the protocol
			// to 0 before the result arrives makes the activity see the mt_60 protocol as left.
			settings.edit().putInt("server2_protocol", 0).commit();
			// The activity's started-for-result intent is answered with code 10009 and no data.
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 10009, null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waits until the latest dialog is titled package_sended_title before reading its
			// message.
			await(() -> main.getString(R.string.package_sended_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
			assertEquals(main.getString(R.string.package_sended_fail2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// The server took one item and refused the other, which stays in the cache.
			assertEquals(1, ProtocolCache.getCacheCount(2, "mt_60"));
			assertEquals(1, StandIns.second().messages(SecondServer.MT60).size());
		}
		finally
		{
			StandIns.stop();
		}
	}

	@Test
	public void screensEditorChangesMainPages()
	{
		// The page count is read before editing, to compare after the result returns.
		int pages = ((ViewPager) main.findViewById(R.id.vpPager)).getAdapter().getCount();
		Intent open = drawer(R.id.nav_view, null);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("pref_screens").performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		Activity_Settings_Screens screens = Robolectric.buildActivity(Activity_Settings_Screens.class, editor).setup().get();
		ListView list = screens.findViewById(android.R.id.list);
		// The row-3 view comes from the adapter; clicking its availability checkbox takes one page
		// off the main pager.
		list.getAdapter().getView(3, null, list).findViewById(R.id.checkbox_screen_available).performClick();
		while (!activity.isFinishing())
			activity.onBackPressed();
		// The main activity gets no result on its own, so the settings activity's code and intent
		// are handed to it by hand.
		shadowOf(main).receiveResult(open, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pages - 1, ((ViewPager) main.findViewById(R.id.vpPager)).getAdapter().getCount());
	}

	/**
	 * Opens SettingsActivity in a mode and clicks a preference. If that started an activity, it
	 * builds it by class name and returns its settings fragment; otherwise it returns the latest
	 * dialog. asSubclass throws ClassCastException for a class that is not a FragmentActivity.
	 */
	private static Object settingsItem(int mode, String key) throws ClassNotFoundException
	{
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("mode", mode)).setup().get();
		((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference(key).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next == null)
			return ShadowDialog.getLatestDialog();
		FragmentActivity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class), next).setup().get();
		return screen.getSupportFragmentManager().findFragmentById(R.id.settings);
	}

	/**
	 * Depth-first search of a view tree in child order; returns the first view of the type, or
	 * null if there is none.
	 */
	private static View first(View view, Class<?> type)
	{
		if (type.isInstance(view))
			return view;
		// A child whose subtree holds a match is searched a second time to return that match.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (first(((ViewGroup) view).getChildAt(i), type) != null)
				return first(((ViewGroup) view).getChildAt(i), type);
		return null;
	}

	@Test
	public void fileBackgroundAndSmsSettingsOpen() throws ClassNotFoundException
	{
		// Mode 0 opens the file screen, and mode 9 opens the background (Api23) screen.
		assertTrue(settingsItem(0, "pref_file_mode") instanceof FileSettingsFragment);
		assertTrue(settingsItem(9, "pref_api23") instanceof Api23SettingsFragment);
		androidx.appcompat.app.AlertDialog sms = (androidx.appcompat.app.AlertDialog) settingsItem(7, "pref_sms_managment");
		// The SMS dialog's window is searched for its first checkbox and first text field.
		View content = sms.getWindow().getDecorView();
		((CheckBox) first(content, CheckBox.class)).setChecked(true);
		((EditText) first(content, EditText.class)).setText("+79001234567");
		sms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming stores the enable flag in pref_enable_sms and the number in master_num1.
		assertTrue(settings.getBoolean("pref_enable_sms", false));
		assertEquals("+79001234567", settings.getString("master_num1", ""));
	}
}
