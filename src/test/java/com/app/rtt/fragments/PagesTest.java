/*
 * Tests the main screen's odometer and map pages. A fix injected into Service_AllTimeGps must
 * reach the odometer's max speed, the map marker and the newest lochistory row. A second test
 * places a file ending in .map in a maps folder so the map page uses MapsForgeTileProvider. It
 * then opens the map settings from the page's button, checks that the download item opens
 * Activity_Web, and, after pointing the folder where no maps sit, expects the no-offline-maps
 * toast on return. The StandIns servers run once for the class.
 */
package com.app.rtt.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.rtt.dao.LocationHistory;
import com.app.rtt.settings.Activity_Web;
import com.app.rtt.settings.SettingsActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.mapsforge.MapsForgeTileProvider;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;

import stubs.servers.StandIns;

/** Job: odometer and map pages on the main screen show the tracker's location, kept in lochistory; the map page opens the map settings. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest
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

	@Test
	public void locationReachesOdometerAndMap() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_dlg_run", false)
				.putString("pref_imei", "111111111111111").putString("custom_sbor_type", "0").commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentOdometr odometr = null;
		MapFragment map = null;
		// Picks both pages out of the fragment manager; each stays null if its page is absent,
		// which the asserts below catch.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
		{
			odometr = f instanceof FragmentOdometr ? (FragmentOdometr) f : odometr;
			map = f instanceof MapFragment ? (MapFragment) f : map;
		}
		assertNotNull(odometr);
		assertNotNull(map);
		// map_view is a container; the MapView is its first child.
		MapView mapView = (MapView) ((ViewGroup) map.requireView().findViewById(R.id.map_view)).getChildAt(0);
		// Keeps osmdroid from fetching tiles over the network during the test.
		mapView.setUseDataConnection(false);

		// The service is built directly with no start intent, and its own LocationManager gets the
		// fix.
		Service_AllTimeGps tracker = Robolectric.buildService(Service_AllTimeGps.class).create().startCommand(0, 1).get();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(55.751244);
		location.setLongitude(37.618423);
		location.setAltitude(150);
		// 10 m/s; the odometer must show 36, which is 10 times 3.6.
		location.setSpeed(10);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) tracker.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		TextView maxSpeed = odometr.requireView().findViewById(R.id.max_speed_text);
		// The marker is overlay 1 of the map.
		Marker marker = (Marker) mapView.getOverlays().get(1);
		// Up to 100 rounds, each advancing main-looper time by 100 ms and sleeping 20 ms of real
		// time, until the speed text reads 36 and the marker is enabled; the asserts below report
		// any failure.
		for (int i = 0; i < 100 && !(maxSpeed.getText().toString().equals("36") && marker.isEnabled()); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Room does not allow queries on the main thread by default, so the DAO is read on a
		// separate executor.
		List<LocationHistory> rows = Executors.newSingleThreadExecutor().submit(() -> App_Application.getInstance().getDatabase().locationDao().getAll()).get();
		assertEquals(55.751244, rows.get(rows.size() - 1).latitude, 1e-6);
		assertEquals("36", maxSpeed.getText().toString());
		assertEquals(37.618423, marker.getPosition().getLongitude(), 1e-6);
	}

	@Test
	public void mapSettingsFromMapPageRereadOfflineFolder() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File maps = new File(app.getFilesDir(), "maps");
		maps.mkdirs();
		// A 104-byte buffer is written as monaco.map, giving the folder one .map file; the layer
		// set below must then pick MapsForgeTileProvider.
		ByteBuffer header = ByteBuffer.allocate(104).put("mapsforge binary OSM".getBytes()).putInt(72).putInt(3).putLong(104).putLong(1500000000000L)
				.putInt(43700000).putInt(7400000).putInt(43760000).putInt(7450000).putShort((short) 256).put((byte) 8).put("Mercator".getBytes())
				.put(new byte[]{0, 0, 0, 0, 0, 1, 14, 0, 21}).putLong(96).putLong(8);
		Files.write(new File(maps, "monaco.map").toPath(), header.array());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_dlg_run", false).putString("pref_imei", "111111111111111")
				.putString("map_layer", "mapsforge").putString("pref_mapsforge_folder", maps.getPath()).commit();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MapFragment page = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			page = f instanceof MapFragment ? (MapFragment) f : page;
		MapView mapView = (MapView) ((ViewGroup) page.requireView().findViewById(R.id.map_view)).getChildAt(0);
		assertTrue(mapView.getTileProvider() instanceof MapsForgeTileProvider);

		while (shadowOf(main).getNextStartedActivity() != null);
		page.requireView().findViewById(R.id.map_settings_button).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.MODE_MAP, open.getIntExtra("mode", -1));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("pref_mapsforge_download").performClick();
		assertEquals(Activity_Web.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// The files dir holds only the maps subfolder, not .map files, so returning must report
		// that no offline maps exist.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_mapsforge_folder", app.getFilesDir().getPath()).commit();
		settings.onBackPressed();
		// Back press sets the settings result; the test forwards it to the main screen by hand
		// with the same intent and result code.
		shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), null);
		assertEquals(app.getString(R.string.map_no_offline_maps), ShadowToast.getTextOfLatestToast());
	}
}
