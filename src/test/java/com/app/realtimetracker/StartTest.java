package com.app.realtimetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.app.rtt.fragments.FragmentSos;
import com.app.rtt.fragments.ParamsFragment;
import com.app.rtt.permissions.FirstRunActivity;
import com.app.rtt.permissions.PermissionActivity;
import com.app.sqlwrapper.SQL_DataBaseManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import stubs.servers.StandIns;

/** Job: the program's start (country choice, first-run and policy screens, location permission, main pages). */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/**
	 * The default preferences object shared with the app, so values the activities write can be
	 * read here.
	 */
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@BeforeClass
	public static void startServers() throws Exception
	{
		StandIns.start();
	}

	@AfterClass
	public static void stopServers()
	{
		StandIns.stop();
	}

	@Test
	public void firstStartAsksCountryThenPolicy() throws Exception
	{
		// With empty preferences, the first start opens FirstRunActivity with flag 0, the country
		// step.
		Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent country = shadowOf(main).getNextStartedActivity();
		assertEquals(FirstRunActivity.class.getName(), country.getComponent().getClassName());
		assertEquals(0, country.getIntExtra("flag", -1));
		FirstRunActivity first = Robolectric.buildActivity(FirstRunActivity.class, country).setup().get();
		Spinner countries = first.findViewById(R.id.country_spinner);
		// The spinner is filled in the background from the site's country list. The loop polls up
		// to 100 times, 100 ms apart, idling the looper so its adapter gets updated.
		for (int i = 0; i < 100 && countries.getCount() != StandIns.site().countries.size(); i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Choosing the second entry stores "by" as the country.
		countries.setSelection(1);
		first.findViewById(R.id.agree_button).performClick();
		assertEquals("by", settings.getString("pref_country", ""));

		main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// On the next start the country step is done, so the first-run screen comes up with flag
		// 1.
		Intent firstRun = shadowOf(main).getNextStartedActivity();
		assertEquals(FirstRunActivity.class.getName(), firstRun.getComponent().getClassName());
		assertEquals(1, firstRun.getIntExtra("flag", -1));
		assertFalse(settings.getBoolean("first_dlg_run", true));
		// An OK result from the first-run screen makes the main screen go on to the policy step.
		// Results are not passed between built activities, so this one is delivered by hand.
		shadowOf(main).receiveResult(firstRun, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent policy = shadowOf(main).getNextStartedActivity();
		// Other activities may be started before the policy screen, so intents are skipped until
		// one has FLAG_POLICY.
		while (policy.getIntExtra("flag", -1) != FirstRunActivity.FLAG_POLICY)
			policy = shadowOf(main).getNextStartedActivity();
		first = Robolectric.buildActivity(FirstRunActivity.class, policy).setup().get();
		((CheckBox) first.findViewById(R.id.check_policy)).setChecked(true);
		first.findViewById(R.id.agree_button).performClick();
		assertTrue(settings.getBoolean("privacy_policy", false));
	}

	@Test
	public void mainScreenShowsChosenPagesAndAsksLocationOnStart()
	{
		settings.edit().putBoolean("first_dlg_run", false).putBoolean("select_country_dialog", false).putBoolean("privacy_policy", true)
				.putString("pref_imei", "356938035643809").commit();
		// SQLite evaluates the comparisons to 1 or 0, so only the SOS and parameters pages stay
		// available, with SOS marked as first.
		SQL_DataBaseManager.getInstance().openDatabase().execSQL("UPDATE screens_table SET screen_available = "
				+ "screen_class IN ('FragmentSos','ParamsFragment'), screen_first = screen_class = 'FragmentSos'");
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Adapter_Pager pages = (Adapter_Pager) ((ViewPager) main.findViewById(R.id.vpPager)).getAdapter();
		// Only the two enabled pages exist, with SOS first.
		assertEquals(2, pages.getCount());
		assertTrue(pages.getItem(0) instanceof FragmentSos);
		assertTrue(pages.getItem(1) instanceof ParamsFragment);

		while (shadowOf(main).getNextStartedActivity() != null);
		// Pending start-up intents were drained just before this. Without location permission,
		// pressing start opens PermissionActivity.
		main.findViewById(R.id.btn_start).performClick();
		assertEquals(PermissionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
