/*
 * Walks the monitoring-link screens against the local MonitoringSite, whose device record starts
 * each test with one link, "old1". Rows come from a background sync, so each step waits with await
 * until the list count or the site's state reaches the expected value. Activities are built one by
 * one, so each started intent is read from the shadow and results are forwarded by hand with
 * receiveResult. code() reads a row's link address from the list cursor, and popup() opens a row's
 * menu and picks an entry.
 */
package com.app.rtt.links;

import static com.app.rtt.settings.ServerSettingsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Constants;
import com.app.realtimetracker.QrActivity;
import com.app.realtimetracker.R;
import com.app.rtt.settings.ModesSettingsFragment;
import com.app.rtt.settings.SettingsActivity;
import com.app.sqlwrapper.SQL_DataBaseManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import app.calendar.CalendarView;
import stubs.servers.MonitoringSite;
import stubs.servers.StandIns;

/** Job: monitoring links (Activity_Link sync, create, QR, delete; Activity_ShareLink) with the site's rttlink2.php. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest
{
	private static final String LOGIN = "guest@mail.example";
	private static final String IMEI = "356938035643809";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The site's record for IMEI; tests read its links list to see what the app sent or deleted.
	 */
	private MonitoringSite.Device device;

	@BeforeClass
	public static void startStandIns() throws IOException
	{
		StandIns.start();
	}

	@AfterClass
	public static void stopStandIns()
	{
		StandIns.stop();
	}

	@Before
	public void account()
	{
		StandIns.site().clear();
		StandIns.site().addAccount(LOGIN, "secret");
		device = StandIns.site().addDevice(LOGIN, IMEI);
		// A link that already exists, so the first sync has exactly one row to show.
		MonitoringSite.Link old = new MonitoringSite.Link();
		old.code = "old1";
		old.comment = "Family";
		device.links.add(old);
		// m_platform is the host that the QR and share links are built on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_lgt_login", LOGIN).putString("pref_lgt_passwd", "secret")
				.putString("pref_imei", IMEI).putString("m_platform", "mainsite.example").commit();
	}

	@Test
	public void linksSyncCreateShowDeleteShare() throws InterruptedException
	{
		// Mode 4 shows the fragment that holds pref_lgt_link, whose click opens Activity_Link.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class).putExtra("mode", 4)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((ModesSettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("pref_lgt_link").performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(Activity_Link.class.getName(), open.getComponent().getClassName());
		Activity_Link links = Robolectric.buildActivity(Activity_Link.class, open).setup().get();
		ListView list = links.findViewById(android.R.id.list);
		// The first sync loads the one existing link from the site.
		await(() -> list.getCount() == 1);
		assertEquals("old1", code(list, 0));

		links.findViewById(R.id.header_link_create).performClick();
		Intent create = shadowOf(links).getNextStartedActivity();
		Activity_CreateLink form = Robolectric.buildActivity(Activity_CreateLink.class, create).setup().get();
		((EditTextPreference) form.findPreference("pref_link_name")).setText("Guests");
		// The date-from preference's row is inflated through getView so its btn_date can be
		// clicked; the click starts CalendarView.
		form.findPreference("pref_link_date_from").getView(null, form.getListView()).findViewById(R.id.btn_date).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(CalendarView.class.getName(), pick.getComponent().getClassName());
		CalendarView calendar = Robolectric.buildActivity(CalendarView.class, pick).setup().get();
		android.widget.CalendarView month = (android.widget.CalendarView) ((android.view.ViewGroup) calendar.findViewById(android.R.id.content)).getChildAt(0);
		// The platform calendar keeps its date listener in the private field mOnDateChangeListener
		// of its mDelegate, read here by reflection so a day tap can be simulated.
		android.widget.CalendarView.OnDateChangeListener tap = ReflectionHelpers.getField(ReflectionHelpers.getField(month, "mDelegate"), "mOnDateChangeListener");
		// The month argument is zero-based, so 0 is the first month; this sets the start that is
		// checked as "2030-01-05 00:00:00" below.
		tap.onSelectedDayChange(month, 2030, 0, 5);
		// Separately built activities are not linked, so the calendar's result is delivered to the
		// form by hand, and later the form's result to the list.
		shadowOf(form).receiveResult(pick, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		form.findViewById(R.id.link_edit_save).performClick();
		shadowOf(links).receiveResult(create, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// The new row counts only once its code is filled in, which the sync takes from the site.
		await(() -> list.getCount() == 2 && !code(list, 1).isEmpty());
		assertEquals(2, device.links.size());
		assertEquals("Guests", device.links.get(1).comment);
		assertEquals("2030-01-05 00:00:00", device.links.get(1).start);
		String code = device.links.get(1).code;
		assertEquals(code, code(list, 1));

		// Menu entry 2 opens QrActivity with the dv_ page link built from m_platform and the new
		// code.
		popup(list, 1, 2);
		Intent qr = shadowOf(links).getNextStartedActivity();
		assertEquals("https://mainsite.example/dv_" + code + ".html", qr.getStringExtra("link"));
		LinearLayout shown = (LinearLayout) ((android.view.ViewGroup) Robolectric.buildActivity(QrActivity.class, qr).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		// A drawn QR code means the image view holds a non-null bitmap.
		assertNotNull(((BitmapDrawable) ((ImageView) shown.getChildAt(0)).getDrawable()).getBitmap());

		// Menu entry 3 asks for confirmation before deleting; after the confirm, only "old1" is
		// left on both sides.
		popup(list, 1, 3);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> list.getCount() == 1);
		assertEquals(1, device.links.size());
		assertEquals("old1", device.links.get(0).code);

		Activity_ShareLink share = Robolectric.buildActivity(Activity_ShareLink.class).setup().get();
		share.getListView().performItemClick(null, 0, 0);
		// The share activity starts asynchronously. The started intent wraps the send intent in
		// EXTRA_INTENT, whose text carries the old link's page.
		await(() -> shadowOf(share).peekNextStartedActivity() != null);
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/dv_old1.html"));
		// The share is logged by the site as rttlink2.php with action=3.
		assertTrue(StandIns.site().requests().get(StandIns.site().requests().size() - 1).matches("/rttlink2.php .*action=3.*"));
	}

	@Test
	public void longPressedLinkIsDeleted() throws InterruptedException
	{
		Activity_Link links = Robolectric.buildActivity(Activity_Link.class).setup().get();
		ListView list = links.findViewById(android.R.id.list);
		await(() -> list.getCount() == 1);
		// A long press on row 0, then delete-all and its confirm, removes the site's only link.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		links.findViewById(R.id.header_link_delete_all).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> device.links.isEmpty());
	}

	@Test
	public void refusedAddLeavesNoRow() throws InterruptedException
	{
		// Changing the site's password makes the stored login fail on every call.
		StandIns.site().account(LOGIN).password = "changed";
		Activity_Link links = Robolectric.buildActivity(Activity_Link.class).setup().get();
		// The initial sync already fails with a toast; resetting lets the next await see only the
		// add's toast.
		await(() -> ShadowToast.getLatestToast() != null);
		ShadowToast.reset();
		// Mirrors the extras the create form returns, with every optional field empty.
		Intent data = new Intent().putExtra("link_name", "Guests").putExtra("link_password", "").putExtra("link_date_from", "")
				.putExtra("link_date_to", "").putExtra("link_time_from", "").putExtra("link_time_to", "");
		links.findViewById(R.id.header_link_create).performClick();
		// CREATE_LINK_BACK_CODE is the result code under which Activity_Link treats the data as a
		// new link.
		shadowOf(links).receiveResult(shadowOf(links).getNextStartedActivityForResult().intent, Constants.CREATE_LINK_BACK_CODE, data);
		await(() -> ShadowToast.getLatestToast() != null);
		// A refused add leaves no row in the local link_table and the site's single link
		// untouched.
		assertEquals(0, DatabaseUtils.queryNumEntries(SQL_DataBaseManager.getInstance().openDatabase(), "link_table"));
		assertEquals(1, device.links.size());
		assertEquals(Commons.getTparamError(app, 1001), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Items of the list are cursor rows; the link code is read from their link_address column.
	 */
	private static String code(ListView list, int position)
	{
		Cursor row = (Cursor) list.getItemAtPosition(position);
		return row.getString(row.getColumnIndexOrThrow("link_address"));
	}

	/**
	 * Inflates the row view to click its menu icon, clicks the given entry in the dialog that
	 * opens, then idles so the action runs.
	 */
	private static void popup(ListView list, int position, int item)
	{
		list.getAdapter().getView(position, null, list).findViewById(R.id.menu_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
