/*
 * Static Android helpers used across the app: service starts and JobScheduler jobs, exact alarms,
 * notifications, hashing and reversible text coding, network, version and permission checks, WiFi
 * locks and folder-access dialogs. Jobs and alarms are identified by derived keys, so a later
 * start or stop with the same class and tag, or an equal intent, replaces or cancels the earlier
 * one. All notification variants share one builder. Folder dialogs first check the saved tree uri
 * and only ask the user when access is missing.
 */
package com.lib.customtools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.lib.logger.Logger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CustomTools {

	private static final String Tag = "CustomTools";

	/** Starts a service directly (foreground service on Android 8+) */
	public static void start_service(Context context, Intent intent, int type) {
		Logger.v(Tag, "Start service " + intent.getComponent() + ", type " + type, false);
		// type is only logged; on Android 8+ the started service has to call startForeground soon
		// after, or the system stops it.
		ContextCompat.startForegroundService(context, intent);
	}

	/**
	 * Starts a service through a job: jobClass (StartJobService) gets service_name and the extras,
	 * and runs within deadline seconds
	 */
	public static void start_service(Context context, String serviceName, PersistableBundle extras, Class<?> jobClass, int deadline) {
		// The extras are copied, so adding service_name doesn't change the caller's bundle.
		PersistableBundle bundle = extras != null ? new PersistableBundle(extras) : new PersistableBundle();
		bundle.putString("service_name", serviceName);
		// The job id is the hash of the class name plus the service name, so scheduling the same
		// service again replaces its pending job; deadline is in seconds and is turned into ms
		// with a long multiply, e.g. 30 gives 30000.
		JobInfo job = new JobInfo.Builder((jobClass.getName() + serviceName).hashCode(), new ComponentName(context, jobClass))
				.setMinimumLatency(0)
				.setOverrideDeadline(deadline * 1000L)
				.setExtras(bundle)
				.build();
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		int res = scheduler.schedule(job);
		Logger.v(Tag, "Schedule service job " + serviceName + ", result " + res, false);
	}

	private static int job_id(Class<?> jobClass, String tag) {
		// Same derivation as the service job id, so start_job and stop_job called with equal class
		// and tag address the same job.
		return (jobClass.getName() + tag).hashCode();
	}

	/** Schedules jobClass to run after delay ms; tag tells the jobs of one class apart */
	public static void start_job(Context context, Class<?> jobClass, PersistableBundle extras, long delay, String tag) {
		JobInfo.Builder builder = new JobInfo.Builder(job_id(jobClass, tag), new ComponentName(context, jobClass))
				.setMinimumLatency(delay);
		// Without extras the job keeps its empty default bundle.
		if (extras != null) builder.setExtras(extras);
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		int res = scheduler.schedule(builder.build());
		Logger.v(Tag, "Schedule job " + jobClass.getSimpleName() + " (" + tag + ") in " + delay + " ms, result " + res, false);
	}

	public static void stop_job(Context context, Class<?> jobClass, String tag) {
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		scheduler.cancel(job_id(jobClass, tag));
		Logger.v(Tag, "Cancel job " + jobClass.getSimpleName() + " (" + tag + ")", false);
	}

	private static PendingIntent alarm_intent(Context context, Intent intent) {
		// Request code 0 with FLAG_UPDATE_CURRENT makes intents that are equal under
		// Intent.filterEquals share one PendingIntent; this is how stop_alarm finds the alarm set
		// by start_alarm, and extras are not part of that match.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Sets an alarm broadcasting intent after amount units of the Calendar field */
	public static void start_alarm(Context context, Intent intent, String tag, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		// field and amount go straight to Calendar.add, e.g. Calendar.MINUTE and 5 fire five
		// minutes from now; a past time fires at once.
		calendar.add(field, amount);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = alarm_intent(context, intent);
		// Before Android 6 setExact is used; from 6 on the idle-allowed variants fire in Doze,
		// exact only when permitted and inexact otherwise.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		else if (isAlarmEnabled(context)) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		else am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		Logger.v(tag, "Set alarm " + intent + " at " + calendar.getTime(), false);
	}

	public static void stop_alarm(Context context, Intent intent, String tag) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = alarm_intent(context, intent);
		am.cancel(pi);
		// Cancelling the PendingIntent as well as the alarm keeps a stale one from being handed
		// out again for an equal intent.
		pi.cancel();
		Logger.v(tag, "Cancel alarm " + intent, false);
	}

	/** Exact alarms allowed (Android 12+ asks the user) */
	public static boolean isAlarmEnabled(Context context) {
		// Before Android 12 exact alarms need no user permission.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		return am.canScheduleExactAlarms();
	}

	public static void ShowToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	private static NotificationCompat.Builder notification_builder(Context context, String channel, Intent intent, int icon, int largeIcon,
			String title, String text, int id, boolean autoCancel, boolean ongoing, Intent stopIntent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(autoCancel)
				.setOngoing(ongoing)
				.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// 0 means no large icon; any other value must be a drawable resource id.
		if (largeIcon != 0) builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
		// The stop action sends stopIntent to a service and uses the same request code as the
		// content intent.
		if (stopIntent != null) {
			PendingIntent stop = PendingIntent.getService(context, id, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.addAction(0, context.getString(R.string.customtools_stop), stop);
		}
		return builder;
	}

	/** Notification for Android before 8.0 */
	public static Notification get_notification(Context context, Intent intent, int icon, int largeIcon, String title, String text,
			int id, boolean autoCancel, boolean ongoing, Intent stopIntent) {
		// An empty channel id is passed; NotificationCompat ignores channels before Android 8.
		return notification_builder(context, "", intent, icon, largeIcon, title, text, id, autoCancel, ongoing, stopIntent).build();
	}

	/** Notification in a channel (Android 8.0+) */
	public static Notification get_chanel_notification(Context context, String channel, Intent intent, int icon, int largeIcon,
			String title, String text, boolean autoCancel, boolean ongoing, Intent stopIntent) {
		// Every channel notification uses request code 0 for its PendingIntents, while
		// get_notification uses the notification id.
		return notification_builder(context, channel, intent, icon, largeIcon, title, text, 0, autoCancel, ongoing, stopIntent).build();
	}

	public static Notification get_chanel_notification(Context context, String channel, Intent intent, int icon, int largeIcon,
			String title, String text, boolean autoCancel, boolean ongoing) {
		return get_chanel_notification(context, channel, intent, icon, largeIcon, title, text, autoCancel, ongoing, null);
	}

	public static void ShowNotification(Context context, Intent intent, NotificationManager nm, int icon, int largeIcon, String title,
			String text, int id, boolean autoCancel, boolean ongoing, Intent stopIntent) {
		// The notification id also serves as the PendingIntent request code, which keeps the
		// intents of different notifications apart.
		nm.notify(id, get_notification(context, intent, icon, largeIcon, title, text, id, autoCancel, ongoing, stopIntent));
	}

	public static void ShowNotification(Context context, Intent intent, NotificationManager nm, int icon, int largeIcon, String title,
			String text, int id, boolean autoCancel, boolean ongoing) {
		ShowNotification(context, intent, nm, icon, largeIcon, title, text, id, autoCancel, ongoing, null);
	}

	public static String getMD5String(String value) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			// Masking with 0xff turns the signed byte into 0..255, so each byte gives exactly two
			// lowercase hex digits, e.g. -1 becomes ff; 16 digest bytes give 32 characters.
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e) {
			Logger.e(Tag, "", e, false);
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean haveNetworkConnection(Context context, String tag) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts the same as no connection.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		boolean connected = info != null && info.isConnected();
		if (!connected) Logger.v(tag, "No network connection", false);
		return connected;
	}

	public static boolean check_permission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	@SuppressWarnings("deprecation")
	public static int get_version_code(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			Logger.e(Tag, "", e, false);
			return 0;
		}
	}

	public static String get_version_name(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			Logger.e(Tag, "", e, false);
			return "";
		}
	}

	/** String resource by its name, "" when there is none */
	public static String get_string(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		// getIdentifier returns 0 for an unknown name, which is mapped to an empty string here.
		return id == 0 ? "" : context.getString(id);
	}

	/** Date shifted by days, in format (yyyy-MM-dd when empty) */
	public static String get_current_date(String format, int days) {
		Calendar calendar = Calendar.getInstance();
		// days may be negative, e.g. -1 gives yesterday; Calendar carries over month and year
		// ends.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		// Locale.US keeps the digits ASCII whatever the device language is.
		return new SimpleDateFormat(format == null || format.equals("") ? "yyyy-MM-dd" : format, Locale.US).format(calendar.getTime());
	}

	public static String get_current_time() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Calendar.getInstance().getTime());
	}

	/** XOR with the key, then Base64 */
	public static String Code(String text, String key) {
		// Reversible with Decode and the same key; NO_WRAP keeps the Base64 output on one line.
		return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
	}

	public static String Decode(String text, String key) {
		return new String(xor(Base64.decode(text, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] data, String key) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[data.length];
		// The key repeats over the data: with a 3-byte key, data byte index 3 uses key byte 0 (3 %
		// 3 = 0); an empty key makes the modulo throw ArithmeticException on non-empty data.
		for (int i = 0; i < data.length; i++) out[i] = (byte) (data[i] ^ k[i % k.length]);
		return out;
	}

	public static void CopyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/** true when the folder can be written: a test file is made and deleted */
	public static boolean is_write_access(String path) {
		try {
			File dir = new File(path);
			// Missing folders are created first; if that fails, createNewFile throws and the catch
			// returns false.
			if (!dir.exists()) dir.mkdirs();
			File test = new File(dir, ".write_test");
			// A test file that already exists counts the same as a newly made one.
			boolean ok = test.createNewFile() || test.exists();
			test.delete();
			return ok;
		}
		catch (Exception e) {
			Logger.e(Tag, "", e, false);
			return false;
		}
	}

	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isInteractive();
	}

	@SuppressWarnings("deprecation")
	public static WifiManager.WifiLock keepWiFiConnection(Context context) {
		// The WifiManager is taken from the application context, so the lock isn't tied to an
		// activity.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The caller owns the returned, already acquired lock and has to pass it to
		// releaseWiFiConnection.
		WifiManager.WifiLock lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "rtt:wifi_lock");
		lock.acquire();
		Logger.v(Tag, "WiFi lock acquired", false);
		return lock;
	}

	public static void releaseWiFiConnection(WifiManager.WifiLock lock) {
		// Null or already released locks are ignored, so release may be called more than once.
		if (lock != null && lock.isHeld()) {
			lock.release();
			Logger.v(Tag, "WiFi lock released", false);
		}
	}

	public static void recreateActivityCompat(Activity activity) {
		activity.recreate();
	}

	/** Folder access already given (Android 11+ keeps it in pref prefName as a tree uri) */
	private static boolean has_folder_access(Context context, String prefName) {
		// When FileUtils.isNewApiRequired is false, access is assumed and no stored uri is
		// checked.
		if (!FileUtils.isNewApiRequired()) return true;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String uri = sp.getString(prefName, "");
		if (uri.equals("")) return false;
		DocumentFile dir = DocumentFile.fromTreeUri(context, Uri.parse(uri));
		// A saved uri whose grant was revoked or whose folder is gone gives a null or non-writable
		// DocumentFile, so the user is asked again.
		return dir != null && dir.canWrite();
	}

	private static void show_folder_dialog(Context context, String message, int style, int color, Runnable open, DialogInterface.OnClickListener cancel) {
		AlertDialog dialog = new AlertDialog.Builder(context, style)
				.setMessage(message)
				.setPositiveButton(R.string.customtools_select_folder, (d, w) -> open.run())
				.setNegativeButton(android.R.string.cancel, cancel)
				.create();
		// color 0 keeps the theme background; any other value is a color resource id.
		if (color != 0 && dialog.getWindow() != null)
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, color)));
		dialog.show();
	}

	/**
	 * Asks for the app folder (SAF tree) when there is no access to it yet.
	 * @return true when the dialog was shown (the result comes to launcher)
	 */
	public static boolean setAppFoldersDialog(Activity activity, String prefName, String message, int style, int color,
			Uri initialUri, ActivityResultLauncher<Intent> launcher, DialogInterface.OnClickListener cancel) {
		// Returns false without a dialog when access already exists, so the caller can go on
		// straight away.
		if (has_folder_access(activity, prefName)) return false;
		show_folder_dialog(activity, message, style, color, () -> FileUtils.openStorageFolder(activity, initialUri, launcher), cancel);
		return true;
	}

	/** As above, the result comes to fragment.onActivityResult with requestCode */
	public static boolean setAppFoldersDialog(Fragment fragment, String prefName, String message, int style, int color,
			Uri initialUri, int requestCode, DialogInterface.OnClickListener cancel) {
		if (has_folder_access(fragment.requireContext(), prefName)) return false;
		show_folder_dialog(fragment.requireContext(), message, style, color, () -> FileUtils.openStorageFolder(fragment, initialUri, requestCode), cancel);
		return true;
	}
}
