package com.app.lgtlogin;

import static com.app.rtt.settings.ServerSettingsTest.await;
import static com.app.rtt.settings.ServerSettingsTest.newViewModelFactory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.R;
import com.app.rtt.permissions.DeviceCheckActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.servers.MonitoringSite;
import stubs.servers.StandIns;

/** Job: IMEI check of a device missing from the account, adding it (DeviceCheckActivity, AddDeviceActivity). */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest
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
	public void missingDeviceIsCheckedAndAdded() throws Exception
	{
		newViewModelFactory();
		StandIns.site().clear();
		StandIns.site().addAccount("anna@mail.example", "secret");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The login and password match the account added above, but the identifier is never
		// registered as a device, so the main screen must start the device check.
		settings.edit().putBoolean("first_dlg_run", false).putString("pref_imei", "356938035643809")
				.putString("pref_lgt_login", "anna@mail.example").putString("pref_lgt_passwd", "secret").commit();

		Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
		Intent[] started = new Intent[1];
		// Each getNextStartedActivity call removes an intent from the queue, so any other
		// activities the main screen starts are skipped until DeviceCheckActivity shows up.
		await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(DeviceCheckActivity.class.getName()));
		assertEquals("1104", started[0].getStringExtra("imeicheck"));

		DeviceCheckActivity check = Robolectric.buildActivity(DeviceCheckActivity.class, started[0]).setup().get();
		TextView button = check.findViewById(R.id.login_button);
		// The button reads as the add-device action, which shows the check screen is in its
		// missing-device state.
		assertEquals(check.getString(R.string.add_device_button), button.getText().toString());
		button.performClick();
		// The click starts AddDeviceActivity for a result, and this record's intent is reused
		// below when the result is delivered.
		ShadowActivity.IntentForResult add = shadowOf(check).getNextStartedActivityForResult();

		AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, add.intent).setup().get();
		// The form is filled only once its progress indicator is gone.
		await(() -> form.findViewById(R.id.progress).getVisibility() == View.GONE);
		form.findViewById(R.id.law_check).performClick();
		((TextView) form.findViewById(R.id.name_edit)).setText("Anna's phone");
		form.findViewById(R.id.add_button).performClick();
		// The form finishes itself after submission, and only then is the site's record of the new
		// device read.
		await(form::isFinishing);
		MonitoringSite.Device device = StandIns.site().device("356938035643809");
		assertEquals("anna@mail.example", device.owner);
		assertEquals("Anna's phone", device.name);

		// Resetting the flag means the wait below succeeds only if handling the form's result sets
		// it to true again.
		settings.edit().putBoolean("imei_valid", false).commit();
		// Robolectric does not pass results between activities built separately, so the form's
		// result intent is handed to the check screen by hand.
		shadowOf(check).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		await(() -> settings.getBoolean("imei_valid", false));
		assertEquals(check.getString(R.string.imei_added_message, "356938035643809"),
				((TextView) check.findViewById(R.id.check_text)).getText().toString());
	}
}
