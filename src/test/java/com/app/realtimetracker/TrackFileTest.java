/*
 * Starts tracking from the main screen with track file writing enabled, for every format code and
 * file-change rule, and then reads the files back. In these tests, format 0 yields GPX, 1 KML, 2
 * PLT and 3 CSV. Rule 1 names the file by date, 2 gives one file per start and 3 one fixed file.
 * track writes the settings, builds the main screen once per test, then runs start, fix and stop
 * cycles with a hand-built Service_AllTimeGps. Every call uses its own format-and-rule folder, so
 * files from earlier calls do not mix in.
 */
package com.app.realtimetracker;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.w3c.dom.Document;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/** Job: with writing to a file on (Recording -> Track file), tracking from the main screen writes the chosen format, starting a new file by the chosen rule. */
@RunWith(RobolectricTestRunner.class)
public class TrackFileTest
{
	/**
	 * Gives each test a fresh root. Subfolders named by format and rule keep each track call's
	 * output apart.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built on the first track call and reused by later calls in the same test. JUnit creates a
	 * new instance for each test, so each test builds its own.
	 */
	private Activity_RealTimeTracker main;

	@Test
	public void eachFormatGivesAFileItsReaderAccepts() throws Exception
	{
		Document gpx = xml(track("0", "3", 1)[0]);
		// Two fixes give two trkpt elements in the GPX 1.1 namespace, with latitude written to six
		// decimals.
		assertEquals(2, gpx.getElementsByTagNameNS("http://www.topografix.com/GPX/1/1", "trkpt").getLength());
		assertEquals("55.750000", gpx.getElementsByTagName("trkpt").item(1).getAttributes().getNamedItem("lat").getNodeValue());
		Document kml = xml(track("1", "3", 1)[0]);
		String coordinates = kml.getElementsByTagNameNS("http://www.opengis.net/kml/2.2", "coordinates").item(0).getTextContent().trim();
		// KML lists each point as longitude,latitude,altitude, separated by whitespace.
		assertEquals(Arrays.asList("37.620000,55.750000,0.0", "37.620000,55.750000,0.0"), Arrays.asList(coordinates.split("\\s+")));
		List<String> plt = Files.readAllLines(track("2", "3", 1)[0].toPath());
		assertEquals(8, plt.size());
		assertEquals("OziExplorer Track Point File Version 2.1", plt.get(0));
		// Eight lines in all, starting with the OziExplorer header. The last line has seven
		// comma-separated fields.
		assertEquals(7, plt.get(7).split(",").length);
		List<String> csv = Files.readAllLines(track("3", "3", 1)[0].toPath());
		// Three lines, each with eight comma-separated fields.
		assertEquals(3, csv.size());
		assertEquals(8, csv.get(0).split(",").length);
		assertEquals(8, csv.get(2).split(",").length);
	}

	@Test
	public void newFileEveryDayEveryStartOrOne() throws Exception
	{
		File[] day = track("0", "1", 2);
		// Rule 1 names the file after today's date. Both starts fall on the same day, so their two
		// points share one file.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "_track.gpx", day[0].getName());
		assertEquals(2, xml(day[0]).getElementsByTagName("trkpt").getLength());
		// Rule 2 gives one file per start.
		assertEquals(2, track("0", "2", 2).length);
		File[] one = track("0", "3", 2);
		// Rule 3 always writes to track.gpx, which collects both starts' points.
		assertEquals("track.gpx", one[0].getName());
		assertEquals(2, xml(one[0]).getElementsByTagName("trkpt").getLength());
	}

	/** starts tracking from the main screen the given times (two fixes in all) and gives the files in the track folder */
	private File[] track(String format, String rule, int starts) throws Exception
	{
		File dir = new File(folder.getRoot(), format + rule);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_dlg_run", false).putBoolean("privacy_policy", true)
				.putString("pref_imei", "356938035643809").putBoolean("imei_valid", true).putBoolean("pref_file_activate_write", true).putString("track_folder", dir.getPath())
				.putString("file_format", format).putString("file_change_type", rule).commit();
		// Permissions, exact alarms and the battery level are set once, before the main screen is
		// first built.
		if (main == null)
		{
			shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, WRITE_EXTERNAL_STORAGE);
			ShadowAlarmManager.setCanScheduleExactAlarms(true);
			app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
			main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < starts; i++)
		{
			// No wait before the first start and one second before the second, so the second start
			// gets a later clock time.
			Thread.sleep(i * 1000);
			main.findViewById(R.id.btn_start).performClick();
			// The start button only records the service start, so the service is built from that
			// intent and run by hand.
			ServiceController<Service_AllTimeGps> tracker = Robolectric.buildService(Service_AllTimeGps.class,
					TrackingTest.find(shadowOf(app)::getNextStartedService, Service_AllTimeGps.class)).create().startCommand(0, 1);
			TrackingTest.locate(tracker.get());
			// With a single start, a read broadcast followed by another fix supplies the second
			// point. With two starts, each contributes one point.
			if (starts == 1)
			{
				app.sendBroadcast(new Intent(Service_AllTimeGps.READ_INTENT));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				TrackingTest.locate(tracker.get());
			}
			main.findViewById(R.id.btn_stop).performClick();
			// Destroying the controller ends the service's life cycle after the stop button has
			// been pressed.
			tracker.destroy();
		}
		File[] files = dir.listFiles();
		// listFiles gives no fixed order, so the names are sorted, which keeps dated or per-start
		// files in a stable sequence.
		Arrays.sort(files);
		return files;
	}

	private static Document xml(File file) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the getElementsByTagNameNS lookups on the GPX and KML
		// documents.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(file);
	}
}
