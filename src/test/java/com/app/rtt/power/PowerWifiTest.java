/*
 * Picks an action on the power and Wi-Fi settings screens, runs the WifiService those screens
 * start, then raises the matching system broadcast. It checks that the tracker starts:
 * Service_start_type becomes 4 and, for power, Service_AllTimeGps is started. Dialog picks go
 * through choose(), which clicks an entry in the list_dlg list of the latest dialog.
 */
package com.app.rtt.power;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.rtt.gcm.WifiService;
import com.app.rtt.settings.Activity_EditWiFi;
import com.app.rtt.settings.Activity_Settings_Power;
import com.app.rtt.settings.Activity_WiFi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** Jobs: power-connection actions and Wi-Fi network actions. */
@RunWith(RobolectricTestRunner.class)
public class PowerWifiTest
{
	@Test
	public void chargerConnectedStartsTracker()
	{
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		settings.edit().putString("pref_imei", "356938035643809").commit();
		Activity_Settings_Power screen = Robolectric.buildActivity(Activity_Settings_Power.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		screen.getListView().performItemClick(null, 0, 0);
		// The first row opens a list dialog, and entry 2 is stored as power_connected "2".
		choose(2);
		// Idling 300 ms lets the delayed save and the service start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("2", settings.getString("power_connected", ""));
		Intent wifi = shadowOf(app).getNextStartedService();
		assertEquals(WifiService.class.getName(), wifi.getComponent().getClassName());
		// The service's start command runs before any broadcast is sent.
		Robolectric.buildService(WifiService.class, wifi).create().startCommand(0, 1);
		// Cleared so the next started service is the one from the power broadcast.
		shadowOf(app).clearStartedServices();

		// The sticky battery intent reports charging for anything that reads battery state during
		// the power broadcast.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent power = shadowOf(app).getNextStartedService();
		assertEquals(PowerIntentService.class.getName(), power.getComponent().getClassName());
		// handleIntent runs the service on the test thread; the 2 s idle lets the delayed tracker
		// start run.
		Robolectric.buildIntentService(PowerIntentService.class, power).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(4, settings.getInt("Service_start_type", 0));
		assertEquals(Service_AllTimeGps.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void wifiConnectStartsTracker() throws InterruptedException
	{
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		settings.edit().putString("pref_imei", "356938035643809").putBoolean("privacy_policy", true).commit();
		// HomeNet is the current connection that the editor offers.
		WifiInfo home = new WifiInfo.Builder().setSsid("HomeNet".getBytes()).setBssid("00:11:22:33:44:55").setNetworkId(1).build();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
		Activity_WiFi screen = Robolectric.buildActivity(Activity_WiFi.class).setup().get();
		screen.findViewById(R.id.header_create).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity_EditWiFi editor = Robolectric.buildActivity(Activity_EditWiFi.class, edit).setup().get();
		editor.findViewById(R.id.name_layout).performClick();
		// Clicking the name field opens a list, and entry 0 stores HomeNet.
		choose(0);
		editor.findViewById(R.id.save_button).performClick();
		// The editor's result is forwarded by hand, because separately built activities are not
		// linked.
		shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent wifi = shadowOf(app).getNextStartedService();
		assertEquals(WifiService.class.getName(), wifi.getComponent().getClassName());
		Robolectric.buildService(WifiService.class, wifi).create().startCommand(0, 1);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks Wi-Fi as the active connected network before the connectivity broadcast.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Polls for up to 10 s of wall time. The sleep gives other threads time to run, and each
		// idle advances the main looper 1 s to run what they post.
		long end = System.currentTimeMillis() + 10000;
		while (settings.getInt("Service_start_type", 0) != 4 && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("HomeNet", settings.getString("wifi", ""));
		assertEquals(4, settings.getInt("Service_start_type", 0));
	}

	/**
	 * Clicks an item of the list in the most recently shown dialog.
	 */
	private static void choose(int item)
	{
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_dlg);
		list.performItemClick(null, item, item);
	}
}
