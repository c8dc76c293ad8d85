package com.app.rtt.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Service_OneTimeGps;
import com.google.android.gms.wearable.MessageEvent;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/** Job: wear messages (a watch's start/eco message runs the tracker; a message to the watch without Play services). */
@RunWith(RobolectricTestRunner.class)
public class WearTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void watchStartsTrackerInEcoThenSwitchesModeAndPhoneAnswers() throws Exception
	{
		shadowOf(app).clearStartedServices();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WATCH, true);
		settings.edit().putBoolean("imei_valid", true).putString("pref_imei", "356938035643809").putInt("Service_start_type", 0).commit();
		WearViewModel model = new WearViewModel(app);
		model.messageReceivedListener.onMessageReceived(new MessageEvent()
		{
			public int getRequestId() { return 1; }
			public String getPath() { return "/rtt_wear"; }
			public String getSourceNodeId() { return "watch"; }
			public byte[] getData() { return "{\"type\":\"start_tracker\",\"message\":\"2\"}".getBytes(StandardCharsets.UTF_8); }
		});
		shadowOf(Looper.getMainLooper()).idle();
		WearViewModel.WearMesssage message = new Gson().fromJson(new String(model.getReceivedData().getValue().getData(),
				StandardCharsets.UTF_8), WearViewModel.WearMesssage.class);

		WearViewModel.manageTrackerFromPhone(app, message, null, null);
		assertTrue(settings.getBoolean("econom_mode", false));
		assertEquals(2, settings.getInt("Service_start_type", 0));
		assertEquals(Service_OneTimeGps.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		WearViewModel.manageTrackerFromPhone(app, message, null, null);
		assertTrue(settings.getBoolean("switch_mode", false));
		assertFalse(settings.getBoolean("econom_mode", true));

		model.sendMesasage(app, new WearViewModel.WearMesssage(WearViewModel.SET_TRACKER_BUTTONS, "1"));
		for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof MessageThread); i++)
			Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(model.getData().getValue());
		assertTrue(ShadowLog.getLogsForTag(MessageThread.class.getName()).get(0).msg.startsWith("Error of send message"));
	}
}
