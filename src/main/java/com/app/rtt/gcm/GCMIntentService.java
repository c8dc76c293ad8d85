/*
 * IntentService that asks the server for a pending action and carries it out. For each intent it
 * posts action "4" through connect_to_lgt, reads the "result" field with GetServerAnswerCode and
 * branches on that code. Codes 1000–1006 and 1009 only log and optionally alert. 1007 fetches
 * settings with action "12" and imports them, and 1008 exports settings with action "22". 1010
 * fetches a command with action "72" and starts, stops or restarts the tracker, switches economy
 * mode, uploads the log, toggles UI lock flags or checks state. Work runs only when the privacy
 * policy is accepted and pref_server_control is on. State is shared with the rest of the app
 * through the default SharedPreferences.
 */
package com.app.rtt.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Activity_OK_Alert;
import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.StartSettings;
import com.app.realtimetracker.StopService;
import com.app.rtt.events.Events;
import com.app.rtt.settings.Settings_Export;
import com.app.rtt.settings.Settings_Import;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.MultipartUtility;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService
{

	private static final String Tag = "RTT_GCMIntentService";

	/**
	 * Foreground notification ID used by startForeground, separate from 100005 used for the sleep
	 * notification below.
	 */
	private final int NOTIFICATION_ID = 3379;

	public GCMIntentService()
	{
		// IntentService handles queued intents one at a time on a worker thread named after this
		// class.
		super(GCMIntentService.class.getName());
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the context applies the app locale, so getString calls below resolve in that
		// language.
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.install(this);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{

		Bundle extras = intent.getExtras();
		Logger.i(Tag, "push notification", true);

		// Alarm_Check_Server_Commands starts this service with startForegroundService on API 26+,
		// which obliges the service to call startForeground promptly.
		if (Build.VERSION.SDK_INT >= 26)
		{
			CharSequence name = getString(R.string.notification_fcm_channel);
			String channel = "FCMChannel";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel mChannel = new NotificationChannel(channel, name, importance);
			// Register the channel with the system. You can't change the importance
			// or other notification behaviors after this.
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Creating a channel that already exists only updates its name, so repeating this on
			// every intent is harmless.
			notificationManager.createNotificationChannel(mChannel);

			Notification notification;

			Notification.Builder builder = new Notification.Builder(getApplicationContext(), channel)
					.setCategory(Notification.CATEGORY_SERVICE)
					.setSmallIcon(com.lib.logger.R.drawable.ic_launcher)
					.setContentText(getString(R.string.bckg_commands))
					.setAutoCancel(false)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(getApplicationContext().getText(com.lib.logger.R.string.app_name))
					.setOngoing(true);
			notification = builder.build();
			startForeground(NOTIFICATION_ID, notification);
		};

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();


		// When the policy is not accepted, no server request is made and only the policy
		// notification is shown.
		if (!Commons.isPolicy(getApplicationContext())) {
			Logger.v(Tag, "Remote command doesn't executed. Privacy policy not allow", true);
			Commons.showPolicyNotification(getApplicationContext());
		} else if (settings.getBoolean("pref_server_control", true)) {

			if (!extras.isEmpty()) {
				String msg = extras.getString("message");

				// getBoolean returns false for a missing key, so alerts stay hidden unless the
				// caller passes true; the alarm receiver passes false.
				boolean flag_show_result = false;
				try {
					flag_show_result = extras.getBoolean("show_result");
				} catch (NullPointerException e) {};


				// A null list means only the standard credential parameters are posted.
				String server_answer = GCMIntentService.connect_to_lgt(getApplicationContext(), "4", null);
				Logger.i(Tag, "answer = " + server_answer, false);
				// An unparsable or empty answer yields "", so action_code is never null; ""
				// matches no branch below and marks the push code as synced.
				String action_code = GetServerAnswerCode(getApplicationContext(), server_answer, "result");

				Logger.i(Tag, "action code - " + action_code, true);

				// For 1001–1003, push_code_sync keeps its current value, which FCMService sets to
				// false on a new token; every other code, including "", sets it true.
				if (action_code.equals("1001") || action_code.equals("1002") || action_code.equals("1003")) {
					sendBroadcast(new Intent("sync_push_code").putExtra("code", action_code));
				} else {
					editor.putBoolean("push_code_sync", true).commit();
				}

				if (action_code.equalsIgnoreCase("1000")) {
					show_alert(flag_show_result, getApplicationContext().getString(R.string.push_text_1000));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1000), true);
				} else if (action_code.equalsIgnoreCase("1001")) {
					show_alert(flag_show_result, getApplicationContext().getString(R.string.push_text_1001));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1001), true);
				} else if (action_code.equalsIgnoreCase("1002")) {
					show_alert(flag_show_result, getApplicationContext().getString(R.string.push_text_1002));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1002), true);
				} else if (action_code.equalsIgnoreCase("1003")) {
					show_alert(flag_show_result, getApplicationContext().getString(R.string.push_text_1003));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1003), true);
				} else if (action_code.equalsIgnoreCase("1004")) {
					show_alert(flag_show_result, getApplicationContext().getString(R.string.push_text_1004));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1004), true);
				} else if (action_code.equalsIgnoreCase("1005")) {
					show_alert(flag_show_result, getApplicationContext().getString(R.string.push_text_1005));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1005), true);
				} else if (action_code.equalsIgnoreCase("1006")) {
					show_alert(flag_show_result, getApplicationContext().getString(R.string.push_text_1006));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1006), true);
				} else if (action_code.equalsIgnoreCase("1007")) { // settings import
					// Settings come from a second request; its raw answer string is handed to the
					// importer.
					server_answer = GCMIntentService.connect_to_lgt(getApplicationContext(), "12", null);
					Logger.i("", "answer = "+server_answer, false);

					Logger.i(Tag, "get settings from server", true);
					Settings_Import imp = new Settings_Import(getApplicationContext());
					imp.import_settings(server_answer, false, false, true, true, true, true, true, true, false, false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true);
					Logger.i(Tag, "settings loaded", true);

					// When Service_start_type is nonzero, the tracker is stopped, an event is
					// recorded and a restart is scheduled so the imported settings are used.
					int Service_start_type = settings.getInt("Service_start_type", 0);
					if(Service_start_type != 0) {
						Commons.StopTracker(getApplicationContext(), true, Tag, "0");
						Events.makeEvent(this, 6, 107, "5");
						Commons.startPostDelayd(getApplicationContext(), Tag,0, "0");
					}

				} else if (action_code.equalsIgnoreCase("1008")) { // settings export

					Logger.i(Tag, "export settings", true);
					Settings_Export exp = new Settings_Export(getApplication());
					// The exported settings are serialized to one JSON string and sent as the
					// single extra post field "Jkey".
					JSONObject json_data = exp.export(false, false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true);
					String json_data_string = json_data.toString();

					ArrayList<GCMIntentService.PostParams> postParams = new ArrayList<GCMIntentService.PostParams>();
					GCMIntentService.PostParams postParam = new GCMIntentService.PostParams();
					postParam.SetParamName("Jkey");
					postParam.SetParamValue(json_data_string);
					postParams.add(postParam);

					String export_answer = GCMIntentService.connect_to_lgt(getApplicationContext(), "22", postParams);
					Logger.i("", "answer = "+export_answer, false);
					Logger.i(Tag, "server answer - "+server_answer, true);

				} else if (action_code.equalsIgnoreCase("1009")) { // server action is empty. do nothing
					Logger.i(Tag, "server action is empty. do nothing", true);
					show_alert(flag_show_result, getApplicationContext().getString(R.string.push_text_1009));
				} else if (action_code.equalsIgnoreCase("1010")) { // server commands
					server_answer = GCMIntentService.connect_to_lgt(getApplicationContext(), "72", null);
					Logger.i("", "answer = "+server_answer, false);
					// action_code is overwritten with the result of the "72" answer, and only
					// "1000" goes on to read the "command" field.
					action_code = GetServerAnswerCode(getApplicationContext(), server_answer, "result");
					Logger.i(Tag, "action code - "+action_code, true);

					if (action_code.equalsIgnoreCase("1000")) {
						String command = GetServerAnswerCode(getApplicationContext(), server_answer, "command");

						// A missing command field gives "", which runs no command but still shows
						// the 1000 alert below.
						if (!command.equals("")) {
							// "start" and "stop" are matched case-sensitively, while the other
							// commands are matched with equalsIgnoreCase.
							if (command.equals("start")) { // start tracker
								StartSettings startSettings = new StartSettings(getApplicationContext(), Tag);
								startSettings.setEventParam("5");
								Commons.StartTracker(startSettings);
							} else if (command.equals("stop")) { // stop tracker
								Commons.StopTracker(getApplicationContext(), true, Tag, "5");
							} else if (command.equalsIgnoreCase("econom off"))  {
								int Service_start_type = settings.getInt("Service_start_type", 0);
								// The economy flag is committed before the tracker is stopped and
								// a restart is scheduled.
								editor.putBoolean("econom_mode", false);
								editor.commit();

								if(Service_start_type != 0) Commons.StopTracker(getApplicationContext(), false, Tag, "0");
								Events.makeEvent(this, 6, 120, "5");
								Commons.startPostDelayd(getApplicationContext(), Tag,0, "0");
							} else if (command.equalsIgnoreCase("econom on"))  {
								int Service_start_type = settings.getInt("Service_start_type", 0);
								editor.putBoolean("econom_mode", true);
								editor.commit();

								if(Service_start_type != 0) Commons.StopTracker(getApplicationContext(), false, Tag, "0");
								Events.makeEvent(this, 6, 120, "5");
								Commons.startPostDelayd(getApplicationContext(), Tag,0, "0");
							} else if (command.equalsIgnoreCase("restart")) {
								Commons.StopTracker(getApplicationContext(), true, Tag, "5");
								Commons.startPostDelayd(getApplicationContext(), Tag,0, "0");
							} else if (command.equalsIgnoreCase("get")) {
								StartSettings startSettings = new StartSettings(getApplicationContext(), Tag);
								startSettings.setEventParam("5");
								// Same start path as "start", but flagged as a one-time request.
								startSettings.setOneTimeRequest(true);
								Commons.StartTracker(startSettings);
							} else if (command.equalsIgnoreCase("getlog")) {
								// The path is built from app_folder, e.g. "/sdcard/RTT" gives
								// "/sdcard/RTT/Log/<current date>_rtt.log".
								String log_folder = settings.getString("app_folder", "")+"/Log";
								String log_name = log_folder+"/"+CustomTools.get_current_date("", 0)+"_rtt.log";

								File log_file = new File(log_name);

								try {
									MultipartUtility multipart = new MultipartUtility(WebApi.getLogPhpPath(getApplicationContext()));
									String imei = settings.getString("pref_imei", "");
									String login = settings.getString("pref_lgt_login", "");
									// The password is sent as an MD5 hash, as connect_to_lgt does.
									String pass_md5 = CustomTools.getMD5String(settings.getString("pref_lgt_passwd", ""));

									multipart.addFormField("login", login);
									multipart.addFormField("passmd", pass_md5);
									multipart.addFormField("imei", imei);
									multipart.addFilePart("filename", log_file);

									byte[] finish = multipart.finish();

									StringBuilder sb = new StringBuilder(finish.length);
									// Each byte becomes one char with no charset decoding, which
									// leaves ASCII JSON intact for GetServerAnswerCode.
									for (int i = 0; i < finish.length; i++) {
										sb.append((char) finish[i]);
									}

									String response = sb.toString();
									Logger.i(Tag, "COMMAND_GETLOG - " + response, false);
									// The upload result is only logged, and the command path
									// continues to the 1000 alert either way.
									action_code = GetServerAnswerCode(getApplicationContext(), response, "result");
									Logger.i(Tag, "get log result - " + action_code, true);
								} catch (IOException exception) {
									// On an I/O failure the upload is abandoned and only logged.
									Logger.e(Tag, "", exception, false);
								}

							} else if (command.equalsIgnoreCase("blockmain")) {
								// These lock flags are only stored here; nothing in this class
								// reads them.
								editor.putBoolean("is_main_blocked", true);
								editor.commit();
							} else if (command.equalsIgnoreCase("unblockmain")) {
								editor.putBoolean("is_main_blocked", false);
								editor.commit();
							} else if (command.equalsIgnoreCase("blocksettings")) {
								editor.putBoolean("is_settings_blocked", true);
								editor.commit();
							} else if (command.equalsIgnoreCase("unblocksettings")) {
								editor.putBoolean("is_settings_blocked", false);
								editor.commit();
							} else if (command.equalsIgnoreCase("blockbuttons")) {
								editor.putBoolean("is_buttons_blocked", true);

								// Blocking buttons also clears stop_btn_notification in the same
								// commit.
								editor.putBoolean("stop_btn_notification", false);

								editor.commit();

								int Service_start_type = 0;
								boolean Notification_show_icon = false;

								if (settings != null) {
									Service_start_type = settings.getInt("Service_start_type", 0);
									Notification_show_icon = settings.getBoolean("pref_notification", false);
								}

								// The grey sleep notification is reposted only in start type 2
								// with pref_notification on and Service_OneTimeGps not running.
								// Below API 26 it uses ShowNotification, otherwise a channel
								// notification with the same ID 100005.
								if(Service_start_type == 2 && Notification_show_icon) {
									NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
									Intent stop_service_intent = new Intent(this, StopService.class);

									if (!Service_Manager.isServiceRunning(this, this.getPackageName(), "com.app.realtimetracker.Service_OneTimeGps")) {
										if (Build.VERSION.SDK_INT < 26) {
											CustomTools.ShowNotification(this, new Intent(this, Activity_RealTimeTracker.class), nm,
													R.drawable.gps_indicator_grey, R.drawable.gps_indicator_large_grey, getText(R.string.mode_onetime).toString(),
													getText(R.string.notification_gps_sleep).toString(), 100005, false, true, stop_service_intent);
										} else {
											nm.notify(100005, CustomTools.get_chanel_notification(this, "Service_TimeGPS", new Intent(this, Activity_RealTimeTracker.class),
													R.drawable.gps_indicator_grey, R.drawable.gps_indicator_large_grey, getText(R.string.mode_onetime).toString(),
													getText(R.string.notification_gps_sleep).toString(), false, true, stop_service_intent));
										}
									}
								}

							} else if (command.equalsIgnoreCase("unblockbuttons")) {
								editor.putBoolean("is_buttons_blocked", false);
								editor.commit();
							} else if (command.equalsIgnoreCase("state")) {
								Commons.startCheckState(this, Tag);
							}
						}

						// Shown after any command, including unrecognized ones, once the "72"
						// result is 1000.
						show_alert(flag_show_result, getApplicationContext().getString(R.string.push_text_1000));					}

				}

			}

		} else {
			Logger.i(Tag, "remote control off", true);
		}

		// stopForeground(true) removes the notification posted by startForeground under the same
		// SDK check.
		if (Build.VERSION.SDK_INT >= 26) {
			stopForeground(true);
		}

	}


	/**
	 * Posts the stored login, MD5 password hash, pref_imei, push_code, app "rtt" and the given
	 * action to the config endpoint, and returns the HttpTools response. Extra params are put
	 * after the standard ones, so one named "action" or "login" replaces that standard value.
	 */
	public static String connect_to_lgt(Context ctx, String action, ArrayList<PostParams> postParams){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		final String android_id = settings.getString("pref_imei", "");
		String login = settings.getString("pref_lgt_login", "");
		String pass_md5 = CustomTools.getMD5String(settings.getString("pref_lgt_passwd", ""));
		String push_code = settings.getString("push_code", "");

		Map<String, String> params = new HashMap<String, String>();
		params.put("login", login);
		params.put("passmd", pass_md5);
		params.put("imei", android_id);
		params.put("pushcode", push_code);
		params.put("app", "rtt");
		params.put("action", action);

		if(postParams != null) {
			for (PostParams postParam : postParams) {
				params.put(postParam.GetParamName(), postParam.GetParamValue());
			}
		}

		String get_url = WebApi.getConfigPhpPath(ctx);
		return HttpTools.get_https_post_response(ctx, get_url, params);
	}


	/**
	 * Name and value holder for extra post fields; both stay null until set.
	 */
	public static class PostParams {
		private String param_name;
		private String param_value;

		public void SetParamName(String param_name){
			this.param_name=param_name;
		}

		public void SetParamValue(String param_value){
			this.param_value=param_value;
		}

		public String GetParamName(){
			return this.param_name;
		}

		public String GetParamValue(){
			return this.param_value;
		}
	}

	/**
	 * Expects a JSON array whose first element is an object, e.g. '[{"result":1010}]' with
	 * "result" gives "1010" because getString coerces numbers. A bare object, an empty array or a
	 * missing key each give "".
	 */
	public static String GetServerAnswerCode(Context ctx, String json_text, String param_name){
		JSONObject json_data = null;

		try {

			JSONArray jArray = new JSONArray(json_text);
			json_data = jArray.getJSONObject(0);

		} catch (JSONException e) {

		}

		String result="";

		if (json_data!=null) {
			try {
				result = json_data.getString(param_name);
			} catch (JSONException e) {
			}
		}

		return result;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context; nothing is
	 * shown when is_show is false.
	 */
	private void show_alert(boolean is_show, String message_text) {
		if (is_show) {
			Intent Intent_OK_Alert = new Intent(getApplicationContext(), Activity_OK_Alert.class);
			Intent_OK_Alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Intent_OK_Alert.putExtra("message_text", message_text);
			startActivity(Intent_OK_Alert);
		}
	}

}
