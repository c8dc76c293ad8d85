package com.app.rtt.settings.extrimchannels;

import static com.app.rtt.settings.ServerSettingsTest.await;
import static com.app.rtt.settings.ServerSettingsTest.newViewModelFactory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.app.realtimetracker.R;
import com.app.rtt.location.LocationData;
import com.app.rtt.settings.SettingsActivity;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

import stubs.servers.MonitoringSite;
import stubs.servers.StandIns;

/** Job: alert channels (ChannelsActivity from the SOS settings, messages sent to the site, the offline queue). */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest
{
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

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

	@Before
	public void account()
	{
		// Each test gets a fresh view model factory bound to its own application.
		newViewModelFactory();
		StandIns.site().clear();
		// The channels screen must show this Telegram name once loaded.
		StandIns.site().addAccount("anna@mail.example", "secret").telegram = "@anna_tg";
		StandIns.site().addDevice("anna@mail.example", "356938035643809");
		settings.edit().putString("pref_imei", "356938035643809").putString("pref_lgt_login", "anna@mail.example")
				.putString("pref_lgt_passwd", "secret").commit();
	}

	private static LocationData position()
	{
		Location location = new Location("gps");
		location.setLatitude(55.75);
		location.setLongitude(37.61);
		LocationData data = new LocationData();
		data.setLocation(location);
		return data;
	}

	@Test
	public void telegramChannelChosenAndSosSent() throws Exception
	{
		// Mode 1 opens the SOS settings, where pref_sos_managment starts ChannelsActivity.
		Intent sos = new Intent(app, SettingsActivity.class).putExtra("mode", 1);
		SettingsActivity sosSettings = Robolectric.buildActivity(SettingsActivity.class, sos).setup().get();
		((PreferenceFragmentCompat) sosSettings.getSupportFragmentManager().findFragmentById(R.id.settings))
				.findPreference("pref_sos_managment").performClick();
		ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class, shadowOf(sosSettings).getNextStartedActivity()).setup().get();
		TextView telegram = channels.findViewById(R.id.title_tg_name);
		await(() -> telegram.getText().toString().equals("@anna_tg"));
		channels.findViewById(R.id.check_tg).performClick();
		channels.findViewById(R.id.button_tg).performClick();
		Intent message = shadowOf(channels).getNextStartedActivity();
		assertEquals(ChannelMessageActivity.class.getName(), message.getComponent().getClassName());
		// The Telegram button opens the message screen with channel 0.
		assertEquals(0, message.getIntExtra("channel", -1));
		Robolectric.buildActivity(ChannelMessageActivity.class, message).setup();

		// results[0] is 1000 when the site accepted the message. The site must record a Telegram
		// mail to the account's name, with text starting "SOS".
		int[] results = ChannelViewModel.sendChannelMessage(app, "test", position(), "", true);
		assertEquals(1000, results[0]);
		MonitoringSite.Mail sent = StandIns.site().mails().get(0);
		assertEquals("telegram", sent.channel);
		assertEquals("@anna_tg", sent.to);
		assertTrue(sent.text.startsWith("SOS"));
	}

	@Test
	public void offlineMessageQueuedThenSentByWorker() throws Exception
	{
		// WorkManager.initialize throws IllegalStateException if it was already set up in this
		// process. That case is ignored so the test runs either way.
		try
		{
			WorkManager.initialize(app, new Configuration.Builder().build());
		}
		catch (IllegalStateException initialized)
		{
		}
		// alert_channels holds a Gson JSON array of Channel. Here it has one enabled Telegram
		// channel.
		settings.edit().putString("alert_channels", new Gson().toJson(new Channel[]{new Channel(Channel.ChannelType.TELEGRAM, true)})).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the offline part.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		// Offline, the call returns 0, sends nothing, queues one message and enqueues the unique
		// work "channelQueue".
		assertEquals(0, ChannelViewModel.sendChannelMessage(app, "test", position(), "", true)[0]);
		assertEquals(0, StandIns.site().requests().size());
		assertEquals(1, ChannelViewModel.getChannelQueue(app).size());
		assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("channelQueue").get().get(0).getState());

		shadowOf(cm).setActiveNetworkInfo(network);
		// The worker is run directly on the test thread with hand-built parameters: a random id
		// and empty input.
		WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(), null, 0, null, null, null, null, null);
		assertEquals(ListenableWorker.Result.success(), new ChannelQueueWorker(app, params).doWork());
		assertEquals("telegram", StandIns.site().mails().get(0).channel);
		// A successful run empties the queue after sending.
		assertEquals(0, ChannelViewModel.getChannelQueue(app).size());
	}
}
