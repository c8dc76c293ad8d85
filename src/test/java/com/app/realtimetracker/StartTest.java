package com.app.realtimetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.app.rtt.permissions.FirstRunActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job: the program's start (launcher screen, country choice, then the first-run policy screen). */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void firstStartAsksCountryThenPolicy()
	{
		Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent country = shadowOf(main).getNextStartedActivity();
		assertEquals(FirstRunActivity.class.getName(), country.getComponent().getClassName());
		assertEquals(0, country.getIntExtra("flag", -1));

		main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent policy = shadowOf(main).getNextStartedActivity();
		assertEquals(FirstRunActivity.class.getName(), policy.getComponent().getClassName());
		assertEquals(1, policy.getIntExtra("flag", -1));
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertFalse(settings.getBoolean("first_dlg_run", true));
	}
}
