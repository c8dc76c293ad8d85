/*
 * Robolectric tests of file output. The first test starts file recording through ExControl, feeds
 * one GPS fix to Service_AllTimeGps and checks the GPX point in the only track file; it then uses
 * the track folder preference and FileActivity to move "track_folder" up to the root. The second
 * test starts the app with log mode already on and checks the log file written at startup. Both
 * tests go through the default SharedPreferences of the Robolectric application.
 */
package com.app.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.ExControl;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.rtt.settings.Activity_Settings_File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Job: track files, logs and the file manager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

	public static class LogModeApp extends App_Application
	{
		@Override
		public void onCreate()
		{
			super.onCreate();
			// The first super.onCreate runs the normal startup. The flag is written next, and the
			// second super.onCreate repeats the startup with "pref_log_mode" already true, which
			// lets the log file be created during startup.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_log_mode", true).commit();
			super.onCreate();
		}
	}

	@Test
	public void fileStartWritesTrackThenFileManagerMovesFolder() throws Exception
	{
		File root = app.getExternalFilesDirs(null)[0];
		settings.edit().putString("custom_sbor_type", "0").putString("pref_imei", "353580040000018").putString("track_folder", root + "/track").commit();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		// A sticky battery broadcast at 80 of 100, so that code reading the battery level at start
		// finds a value.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		// The "set"="1" extra asks for file writing to start; the next assertion checks that the
		// receiver stored the activation flag.
		new ExControl().onReceive(app, new Intent("rtt_file_start").putExtra("set", "1"));
		assertTrue(settings.getBoolean("pref_file_activate_write", false));
		// Builds the service from the intent that ExControl started, then runs create and one
		// startCommand as Android would.
		Service_AllTimeGps tracker = Robolectric.buildService(Service_AllTimeGps.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(55.75);
		location.setLongitude(37.62);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) tracker.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
		// Idling the main looper for a second lets the simulated fix be handled and written before
		// the folder is listed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		File[] tracks = new File(root, "track").listFiles();
		assertEquals(1, tracks.length);
		// The point's coordinates are written with six decimals inside a GPX trkpt element.
		assertTrue(new String(Files.readAllBytes(tracks[0].toPath())).contains("<trkpt lat=\"55.750000\" lon=\"37.620000\">"));

		Activity_Settings_File screen = Robolectric.buildActivity(Activity_Settings_File.class).setup().get();
		((PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("pref_track_folder").performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		FileActivity files = Robolectric.buildActivity(FileActivity.class, pick).setup().get();
		RecyclerView list = files.findViewById(R.id.file_list);
		assertEquals(tracks[0].getName(), ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_name_textview)).getText().toString());
		// Apply stays disabled while the picker shows the current track folder and becomes enabled
		// once back moves up to the root, which is the folder that apply returns.
		assertFalse(files.findViewById(R.id.apply_button).isEnabled());
		files.findViewById(R.id.back_button).performClick();
		assertTrue(files.findViewById(R.id.apply_button).isEnabled());
		files.findViewById(R.id.apply_button).performClick();
		assertTrue(files.isFinishing());
		// Robolectric does not pass results between activities automatically, so the picker's
		// result is handed to the settings screen by hand before "track_folder" is checked.
		shadowOf(screen).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		assertEquals(root.getPath(), settings.getString("track_folder", ""));
	}

	@Test
	@Config(application = LogModeApp.class)
	public void logModeWritesLogFile() throws Exception
	{
		// LogModeApp has already run at application start, so the log file exists before the test
		// body runs; the test expects exactly one file in the "Log" folder.
		File[] logs = new File(settings.getString("app_folder", ""), "Log").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().endsWith("_rtt.log"));
		String text = new String(Files.readAllBytes(logs[0].toPath()));
		assertTrue(text.startsWith("App version: "));
		assertTrue(text.contains("I/App_Params_On_Start: "));
	}
}
