package com.app.rtt.widgets;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.realtimetracker.Service_OneTimeGps;
import com.app.realtimetracker.TrackingTest;
import com.app.rtt.events.Events;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job: home-screen widgets: start, econom and stop buttons, the SOS button, the custom text sent to ExControl. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@Before
	public void tracker()
	{
		prefs.edit().putString("pref_imei", "356938035643809").putBoolean("privacy_policy", true).commit();
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
	}

	@Test
	public void buttonsStartSwitchToEconomAndStop()
	{
		View buttons = widgets.getViewFor(widgets.createWidget(Widget_Buttons.class, R.layout.btns_widget));
		click(buttons, R.id.widget_btn_start);
		assertEquals(4, prefs.getInt("Service_start_type", 0));
		TrackingTest.find(shadowOf(app)::getNextStartedService, Service_AllTimeGps.class);
		click(buttons, R.id.widget_btn_eco);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(prefs.getBoolean("econom_mode", false));
		assertEquals(2, prefs.getInt("Service_start_type", 0));
		TrackingTest.find(shadowOf(app)::getNextStartedService, Service_OneTimeGps.class);
		click(buttons, R.id.widget_btn_stop);
		assertEquals(0, prefs.getInt("Service_start_type", -1));
		TrackingTest.find(shadowOf(app)::getNextStoppedService, Service_OneTimeGps.class);
	}

	@Test
	public void sosButtonStartsSosRequest()
	{
		click(widgets.getViewFor(widgets.createWidget(Widget_SOS.class, R.layout.sos_widget)), R.id.widget_btn_sos);
		assertTrue(Events.getEventString().startsWith("106|"));
		assertTrue(TrackingTest.find(shadowOf(app)::getNextStartedService, Service_OneTimeGps.class).getBooleanExtra("sos_mode", false));
	}

	@Test
	public void customTextGoesToServerAsEvent()
	{
		click(widgets.getViewFor(widgets.createWidget(Widget_CustomText.class, R.layout.widget_customtext)), R.id.open_customtext_dlg);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_CastomText.class.getName(), open.getComponent().getClassName());
		Robolectric.buildActivity(Activity_CastomText.class, open).setup();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText("Door open");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Events.getEventString().startsWith("121|637573746f6d74657874#446f6f72206f70656e|"));
		assertEquals(1, prefs.getInt("Service_start_type", 0));
	}

	private static void click(View widget, int button)
	{
		widget.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
