/*
 * Follows an offline map download from the map settings page to completion. The download
 * preference must open Activity_Web on the mirror URL. A .map link handed to the page's
 * WebViewClient must queue a DownloadManager request whose destination is in the configured maps
 * folder. A simulated completion broadcast then must clear the stored id, rebroadcast a
 * completed-download action and post a notification.
 */
package com.app.rtt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job: offline map download (map settings → mirror page → DownloadManager → DownloadStatusReceiver). */
@RunWith(RobolectricTestRunner.class)
public class MapDownloadTest
{
	@Test
	public void mapLinkIsDownloadedIntoMapsFolder() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		// A private maps folder is set as the map folder, so the request's destination can be
		// checked exactly.
		File maps = new File(app.getFilesDir(), "maps");
		maps.mkdirs();
		settings.edit().putString("pref_mapsforge_folder", maps.getPath()).commit();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class,
				new Intent(app, SettingsActivity.class).putExtra("mode", SettingsActivity.MODE_MAP)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The first fragment in the manager is the map settings fragment opened for MODE_MAP.
		ModesSettingsFragment fragment = (ModesSettingsFragment) screen.getSupportFragmentManager().getFragments().get(0);
		fragment.findPreference("pref_mapsforge_download").performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Activity_Web.class.getName(), open.getComponent().getClassName());

		Activity_Web web = Robolectric.buildActivity(Activity_Web.class, open).setup().get();
		WebView view = web.findViewById(R.id.web_view);
		// The page first loads the exact URL carried in the intent's data.
		assertEquals(open.getData().toString(), shadowOf(view).getLastLoadedUrl());
		String map = open.getData() + "europe/monaco.map";
		// Calls the URL hook directly with a link under the mirror, the way a tap inside the page
		// would reach it.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, map);
		// The queued id is read back from download_ids; parseLong expects that value to be the one
		// number.
		long id = Long.parseLong(settings.getString("download_ids", ""));
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(manager).getRequest(id);
		assertEquals(Uri.parse(map), shadowOf(request).getUri());
		// The destination file is named after the link's last segment and placed inside the maps
		// folder.
		assertEquals(Uri.fromFile(new File(maps, "monaco.map")), shadowOf(request).getDestination());

		// Creates the file the download would have written, since no real transfer happens.
		new File(maps, "monaco.map").createNewFile();
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The completion broadcast carries the id read above, matching the request marked
		// successful.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		// After completion the id is removed, leaving an empty string rather than no key.
		assertEquals("", settings.getString("download_ids", null));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.app.realtimetracker.CompletedDownload".equals(i.getAction())));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification's text must be the map-loaded title string.
		assertEquals(app.getString(R.string.map_loaded_notif_title),
				shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
	}
}
