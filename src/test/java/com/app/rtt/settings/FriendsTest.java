package com.app.rtt.settings;

import static com.app.rtt.settings.ServerSettingsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.realtimetracker.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.servers.MonitoringSite;
import stubs.servers.StandIns;

/** Job: sharing the tracker with friends (settings' share page, ShareSettingsActivity). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest
{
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

	/** Opens the share list from the settings' share option, with boris of the two friends seeing the tracker */
	private ShareSettingsActivity openShareList(String pincode) throws Exception
	{
		// Clearing first keeps accounts, devices and recorded requests from the other test out of
		// this one, since the site lives for the whole class.
		StandIns.site().clear();
		StandIns.site().addAccount("anna@mail.example", "secret").friends.addAll(List.of("boris", "clara"));
		MonitoringSite.Device device = StandIns.site().addDevice("anna@mail.example", "356938035643809");
		device.visibleTo.add("boris");
		// IMEI, login and password match the seeded account and device; only the pincode differs
		// between the tests, and commit writes before the activities read the values.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_imei", "356938035643809")
				.putString("pref_lgt_login", "anna@mail.example").putString("pref_lgt_passwd", "secret").putString("apppass", pincode).commit();

		// Mode 4 is the settings mode whose fragment holds pref_share_friends, which the next
		// lines click.
		Intent share = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("mode", 4);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, share).setup().get();
		((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings))
				.findPreference("pref_share_friends").performClick();
		// Robolectric records the started activity without launching it, so the intent is read
		// back here and the activity is built by hand below.
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(ShareSettingsActivity.class.getName(), started.getComponent().getClassName());

		ShareSettingsActivity friends = Robolectric.buildActivity(ShareSettingsActivity.class, started).setup().get();
		RecyclerView list = friends.findViewById(R.id.recycler_view);
		// The list is ready once it shows one row per seeded friend.
		await(() -> list.getChildCount() == 2);
		return friends;
	}

	@Test
	public void friendGetsTheTracker() throws Exception
	{
		ShareSettingsActivity friends = openShareList("0");
		RecyclerView list = friends.findViewById(R.id.recycler_view);
		CheckBox boris = list.getChildAt(0).findViewById(R.id.check_item);
		CheckBox clara = list.getChildAt(1).findViewById(R.id.check_item);
		// The first row starts checked, as boris is in the device's visibleTo, and the second does
		// not.
		assertTrue(boris.isChecked());
		assertFalse(clara.isChecked());
		clara.performClick();
		friends.findViewById(R.id.save_button).performClick();
		await(() -> StandIns.site().requests().toString().contains("friend_tracker_set"));
		// After ticking clara and saving, both friends are in the device's visibility list on the
		// site.
		assertEquals("[boris, clara]", StandIns.site().device("356938035643809").visibleTo.toString());
	}

	@Test
	public void pincodeThatAllowsSharingOpensTheShareListAndSendsOnlyVisibleFriends() throws Exception
	{
		ShareSettingsActivity friends = openShareList("000000000");
		friends.findViewById(R.id.save_button).performClick();
		await(() -> StandIns.site().requests().toString().contains("friend_tracker_set"));
		String request = StandIns.site().requests().stream().filter(r -> r.contains("friend_tracker_set")).findFirst().get();
		// The regex needs users=boris followed by either ", name=" of another field or the closing
		// brace, so "users=boris}" passes and "users=boris,clara}" fails; the request text is the
		// failure message.
		assertTrue(request, request.matches(".*users=boris(, \\w+=.*|\\}.*)"));
	}
}
