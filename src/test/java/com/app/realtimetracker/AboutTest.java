package com.app.realtimetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.app.rtt.permissions.FirstRunActivity;
import com.google.android.material.navigation.NavigationView;
import com.lib.instructions.ManualAppCompatActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.servers.StandIns;

/** Job: about, instructions and manual (drawer items, first-run instructions button). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest
{
	@BeforeClass
	public static void startServers() throws Exception
	{
		StandIns.start();
	}

	@AfterClass
	public static void stopServers()
	{
		StandIns.stop();
	}

	@Test
	public void drawerOpensAboutAndManualAndFirstRunOpensInstructions() throws Exception
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		settings.edit().putBoolean("first_dlg_run", false).putBoolean("select_country_dialog", false).putBoolean("privacy_policy", true)
				.putString("pref_imei", "356938035643809").putString("pref_language", "2").commit();
		Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		// Two hundred milliseconds of looper time let delayed start-up work post its activity
		// starts, and the loop below then discards them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		while (shadowOf(main).getNextStartedActivity() != null);
		NavigationView drawer = main.findViewById(R.id.nav_view);

		// performIdentifierAction runs the drawer's item handler just as a tap would, without
		// needing the drawer to be open.
		drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_About.class.getName(), about.getComponent().getClassName());
		Activity_About aboutScreen = Robolectric.buildActivity(Activity_About.class, about).setup().get();
		aboutScreen.findViewById(R.id.change_layout).performClick();
		// The expected caption comes from the same string resource, formatted with version 3.9.1,
		// so the check covers the version the dialog inserts.
		assertEquals(aboutScreen.getString(R.string.changes_caption, "3.9.1"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_caption)).getText().toString());
		aboutScreen.findViewById(R.id.oferta_layout).performClick();
		// The offer item starts a view intent whose data is the document URL on the site's host.
		assertEquals("https://mainsite.example/docs/oferta.pdf", shadowOf(aboutScreen).getNextStartedActivity().getDataString());

		// The manual entry has to be visible in the drawer for this configuration before it is
		// invoked.
		assertTrue(drawer.getMenu().findItem(R.id.nav_manual).isVisible());
		drawer.getMenu().performIdentifierAction(R.id.nav_manual, 0);
		Intent manual = shadowOf(main).getNextStartedActivity();
		assertEquals(ManualAppCompatActivity.class.getName(), manual.getComponent().getClassName());
		ManualAppCompatActivity manualScreen = Robolectric.buildActivity(ManualAppCompatActivity.class, manual).setup().get();
		WebView page = manualScreen.findViewById(R.id.manual_web);
		// The manual page loads in the background. The loop gives it up to 100 rounds of 50 ms
		// sleep plus a looper idle, about five seconds, so posted callbacks can load the WebView
		// before the assertions run.
		for (int i = 0; i < 100 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("https://mainsite.example/phpb/viewtopic.php?f=57&t=895&type=text", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<b>Real Time Tracker</b><br>Приложение передаёт координаты телефона на сайт "
				+ "<a href=\"https://mainsite.example\">https://mainsite.example</a>."));

		// FLAG_SETTINGS_SCREEN opens the first-run screen in the mode that offers the manual
		// button.
		FirstRunActivity first = Robolectric.buildActivity(FirstRunActivity.class,
				new Intent().putExtra("flag", FirstRunActivity.FLAG_SETTINGS_SCREEN)).setup().get();
		first.findViewById(R.id.manual_button).performClick();
		Intent instructions = shadowOf(first).getNextStartedActivity();
		// The instructions activity gets its asset page through the "page" extra.
		assertEquals("file:///android_asset/instr_a8.html", instructions.getStringExtra("page"));
		Activity_Instructions instrScreen = Robolectric.buildActivity(Activity_Instructions.class, instructions).setup().get();
		assertTrue(shadowOf((WebView) instrScreen.findViewById(R.id.webview_instr)).getLastLoadDataWithBaseURL().data.contains("support@mainsite.example"));
	}
}
