package com.app.rtt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.lgtlogin.Activity_LoginForm;
import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubs.servers.StandIns;

/** Job: login from the server settings, the account in the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest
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

	/**
	 * Sets the static sInstance field to null, so the next factory request builds a new instance
	 * instead of reusing one tied to an earlier test's application.
	 */
	public static void newViewModelFactory()
	{
		ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
	}

	/**
	 * Idles the main looper and sleeps 10 ms per round until the condition holds, failing after
	 * 1000 rounds (about 10 s of sleep).
	 */
	public static void await(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; !done.getAsBoolean(); i++)
		{
			assertTrue(i < 1000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void loginFromServerSettingsShowsAccountInDrawer() throws Exception
	{
		newViewModelFactory();
		StandIns.site().clear();
		// The tariff name set here is what the drawer must show later.
		StandIns.site().addAccount("anna@mail.example", "secret").tarname = "Business";
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		settings.edit().putBoolean("first_dlg_run", false).putString("pref_imei", "356938035643809").commit();

		ServerSettingsActivity server = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
		// Switching on server 2 with no login shows a dialog; its positive button leads to the
		// login form, started for a result.
		server.findViewById(R.id.server2_enable_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(server).getNextStartedActivityForResult().intent;
		assertEquals(Activity_LoginForm.class.getName(), login.getComponent().getClassName());

		Activity_LoginForm form = Robolectric.buildActivity(Activity_LoginForm.class, login).setup().get();
		((TextView) form.findViewById(R.id.login_form_login)).setText("anna@mail.example");
		((TextView) form.findViewById(R.id.login_form_password)).setText("secret");
		form.findViewById(R.id.login_form_button).performClick();
		// The form finishes itself once the login succeeds; the credentials must then be stored.
		await(form::isFinishing);
		assertEquals("anna@mail.example", settings.getString("pref_lgt_login", ""));
		assertEquals("secret", settings.getString("pref_lgt_passwd", ""));

		// The main screen is built after login, and the name item becomes visible only once the
		// account is loaded.
		Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		MenuItem name = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_name);
		MenuItem tariff = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_tarif);
		await(name::isVisible);
		assertEquals("anna@mail.example", name.getTitle().toString());
		assertTrue(tariff.getTitle().toString().contains("Business"));
	}

	@Test
	public void loginRefusedWhenEmptyWrongOrOffline() throws Exception
	{
		StandIns.site().clear();
		StandIns.site().addAccount("anna@mail.example", "secret");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		Activity_LoginForm form = Robolectric.buildActivity(Activity_LoginForm.class).setup().get();
		TextView login = form.findViewById(R.id.login_form_login);
		((TextView) form.findViewById(R.id.login_form_password)).setText("wrong");
		// With the login empty, the click only sets an error on the field.
		form.findViewById(R.id.login_form_button).performClick();
		assertNotNull(login.getError());

		login.setText("anna@mail.example");
		// Wrong password: the site replies and the form stays open with nothing stored.
		form.findViewById(R.id.login_form_button).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Wrong login or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isFinishing());
		assertEquals("", settings.getString("pref_lgt_login", ""));

		ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the click shows the no-internet toast. The single logged request
		// shows that only the wrong-password attempt reached the site.
		shadowOf(cm).setActiveNetworkInfo(null);
		form.findViewById(R.id.login_form_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(form.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(1, StandIns.site().requests().size());
	}

	@Test
	public void freeAccountRefusedSecondServerAdaptiveTrackAndPayment() throws Exception
	{
		newViewModelFactory();
		StandIns.site().clear();
		StandIns.site().addAccount("anna@mail.example", "secret");
		// testdev = 1 marks the device, and the await below waits until the app has stored tariff
		// type 2 for it.
		StandIns.site().addDevice("anna@mail.example", "356938035643809").testdev = 1;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		settings.edit().putBoolean("first_dlg_run", false).putString("pref_imei", "356938035643809")
				.putString("pref_lgt_login", "anna@mail.example").putString("pref_lgt_passwd", "secret").commit();
		Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		await(() -> settings.getInt("tarif_type", 0) == 2);
		while (shadowOf(main).getNextStartedActivity() != null);
		Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();

		drawer.performIdentifierAction(R.id.nav_server, 0);
		ServerSettingsActivity server = Robolectric.buildActivity(ServerSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		server.findViewById(R.id.server2_enable_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Enabling server 2 on this tariff shows the tariff error, and the box stays unticked.
		assertEquals(server.getString(R.string.server2_tarr_error),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		assertFalse(((CheckBox) server.findViewById(R.id.server2_enable_check)).isChecked());

		drawer.performIdentifierAction(R.id.nav_main, 0);
		SettingsActivity modes = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((PreferenceFragmentCompat) modes.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("pref_main_mode").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((PreferenceFragmentCompat) modes.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("adaptive_track").performClick();
		// The adaptive track item answers with the option-access toast instead of changing.
		assertEquals(modes.getString(R.string.alert_option_access), ShadowToast.getTextOfLatestToast());

		StandIns.site().account("anna@mail.example").tarid = 5;
		Activity_RealTimeTracker again = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		await(() -> again.findViewById(R.id.test_card).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.go_button).performClick();
		android.app.AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) pay.findViewById(R.id.check_item)).setChecked(true);
		pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast is formatted with 1007; the wait ends only when exactly that text is shown.
		await(() -> again.getString(R.string.connection_tparam_error, 1007).equals(ShadowToast.getTextOfLatestToast()));
	}
}
