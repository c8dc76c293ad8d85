/*
 * Exercises the settings export, defaults and import screens, and the exporter and importer
 * classes directly. The first case exports with one extra category toggled, resets to defaults,
 * and imports the saved file through a simulated document-picker result. The second case exports,
 * resets and imports, then checks that changed preferences, credentials and a screens-table row
 * come back. Both cases share settings.conf in the folder named by app_folder, and both use
 * apply() to press the apply button and close the dialog that follows.
 */
package com.app.rtt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/** Job: settings export, import and defaults (Activity_Export_Categories); rule: the export/import round trip. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Read when each test instance is created, so it follows whatever app_folder holds at that
	 * moment.
	 */
	private final File file = new File(settings.getString("app_folder", ""), "settings.conf");

	/**
	 * start_type sets the screen's role: these tests use 0 to export, 1 to import and 2 to restore
	 * defaults.
	 */
	private Activity_Export_Categories open(int type)
	{
		return Robolectric.buildActivity(Activity_Export_Categories.class, new Intent(app, Activity_Export_Categories.class).putExtra("start_type", type)).setup().get();
	}

	/**
	 * Clicks apply, closes the latest dialog, then drains the main looper so posted work has
	 * finished before the assertions.
	 */
	private void apply(Activity_Export_Categories activity)
	{
		activity.findViewById(R.id.apply_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * All 30 category flags are true, so the JSON covers every category.
	 */
	private String exported()
	{
		return new Settings_Export(app).export(true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
				true, true, true, true, true, true, true, true, true, true, true, true, true, true, true).toString();
	}

	@Test
	public void exportChosenCategoriesDefaultsThenImportPickedFile() throws Exception
	{
		settings.edit().putString("send_interval_custom", "30").putString("pref_passwd", "4321").commit();
		Activity_Export_Categories export = open(0);
		ListView list = export.findViewById(R.id.sett_export_categories_list);
		// Toggles the item at position 9. With it, write_file_mode is included while
		// settings_password stays out, as asserted below.
		list.performItemClick(null, 9, 9);
		apply(export);
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath())));
		// The interval of 30 set above is stored under full_time_mode as sbor_time.
		assertEquals("30", saved.getJSONObject("full_time_mode").getString("sbor_time"));
		assertTrue(saved.has("write_file_mode"));
		assertFalse(saved.has("settings_password"));

		Activity_Export_Categories defaults = open(2);
		apply(defaults);
		// The defaults screen returns result code 10009 and puts the interval back to 10.
		assertEquals(10009, shadowOf(defaults).getResultCode());
		assertEquals("10", settings.getString("send_interval_custom", ""));

		Activity_Export_Categories importer = open(1);
		// The folder button starts a picker for a result; the stream registered below serves the
		// file exported above for the picked content URI.
		importer.findViewById(R.id.folder_button).performClick();
		Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADocuments%2FRealTimeTracker%2Fsettings.conf");
		// The supplier cannot throw checked exceptions, so the IOException is wrapped in
		// UncheckedIOException.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> {
			try
			{
				return new FileInputStream(file);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		});
		// Answers the pending picker request with RESULT_OK and the picked URI, as the picker
		// would.
		shadowOf(importer).receiveResult(shadowOf(importer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		apply(importer);
		// The import restored 30 over the default 10.
		assertEquals("30", settings.getString("send_interval_custom", ""));
	}

	@Test
	public void roundTripKeepsNonDefaults()
	{
		Settings_Export export = new Settings_Export(app);
		settings.edit().putString("send_interval_custom", "30").commit();
		// This first save is overwritten by the second one below, so the values set at 306 are the
		// ones the import must restore.
		export.save_settings_in_file(exported(), file.getPath());
		settings.edit().putString("send_interval_custom", "45").putString("pref_passwd", "4321").putString("pref_lgt_login", "user")
				.putString("pref_lgt_passwd", "secret").putBoolean("pref_event_gpslost", true).commit();
		// Hiding the SOS screen in the database means the round trip must also carry the screens
		// table.
		SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_available = 0 WHERE screen_class = 'FragmentSos'");
		export.save_settings_in_file(exported(), file.getPath());
		// Resetting to defaults clears the password, so the import below is what brings it back.
		apply(open(2));
		assertEquals("", settings.getString("pref_passwd", ""));

		new Settings_Import(app).load_from_file(Uri.fromFile(file).toString(), true, true, true, true, true, true, true, true, true, true, true, true,
				true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true);
		assertEquals("45", settings.getString("send_interval_custom", ""));
		assertEquals("4321", settings.getString("pref_passwd", ""));
		assertEquals("user", settings.getString("pref_lgt_login", ""));
		assertEquals("secret", settings.getString("pref_lgt_passwd", ""));
		assertTrue(settings.getBoolean("pref_event_gpslost", false));
		// longForQuery returns the first column of the first row; 0 shows the hidden flag was
		// restored.
		assertEquals(0L, DatabaseUtils.longForQuery(SQL_DataBaseManager.getInstance().openDatabase(),
				"SELECT screen_available FROM screens_table WHERE screen_class = 'FragmentSos'", null));
	}
}
