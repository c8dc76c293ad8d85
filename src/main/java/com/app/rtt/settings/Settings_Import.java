/*
 * Applies a JSON settings export to the app's default SharedPreferences and SQLite tables, one
 * section at a time, each section chosen by a boolean flag. import_settings parses the text once
 * and then runs the selected sections in a fixed order; most sections hand their sub-object to a
 * private load_ method. Every section has its own try/catch, so a missing key or a bad value is
 * logged and only that part is skipped. Some sections have side effects beyond storage: they
 * rebuild tables, restart alarms, or start and stop services. Later sections read preferences that
 * earlier sections in the same call have already committed. load_from_file reads the text from a
 * file and then goes through import_settings.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.StartJobService;
import com.app.rtt.gcm.WifiService;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.sensors.AccelerometerManager;
import com.app.rtt.sensors.AccelerometerService;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings_Import
{
	/**
	 * Log tag passed to every Logger call in this class.
	 */
	private static final String Tag = "RTT_Settings_Import";
	
	/**
	 * Used to open preferences, resolve screen string resources, and start or stop services and
	 * alarms during import.
	 */
	private Context context;
	
	/**
	 * Reads through this object see only committed values, which is why sections commit before
	 * later code reads back a key they wrote.
	 */
	private SharedPreferences settings;
	/**
	 * One editor is shared by every section. A put whose section later throws before its commit
	 * stays pending, and the next commit anywhere in the class writes it.
	 */
	private SharedPreferences.Editor editor;
	
	/**
	 * The preferences and the shared editor are fetched once here and reused by every import call
	 * made on this instance.
	 */
	public Settings_Import(Context context)
	{
		this.context = context;
		
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		editor = settings.edit();
	}
	
	/**
	 * The boolean parameters are positional, and the sections run in a fixed order. Order matters:
	 * imei2 is written before server2 reads it, authorization before the remote section checks
	 * login and password, and the accelerometer section runs before the job section, so it sees
	 * the pref_job value stored before this call. The import_gps flag is accepted here, but no
	 * section in this method reads it.
	 */
	public void import_settings(
			String data,
			boolean import_imei,
			boolean import_authorization, 
			boolean import_schedule,
			boolean import_charge, 
			boolean import_gps,
			boolean import_fulltime, 
			boolean import_eco, 
			boolean import_file,
			boolean import_sms_control, 
			boolean import_sos, 
			boolean import_pwd,
			boolean import_start_id, 
			boolean import_indicator, 
			boolean import_log_mode,
			boolean import_admin_mode,
			boolean import_widgets,
			boolean import_update,
			boolean import_remote_control,
			boolean import_accelerometr,
			boolean import_a6_settings,
			boolean import_events,
			boolean import_screens,
			boolean import_check_state,
			boolean import_language,
			boolean import_job,
			boolean import_notify,
			boolean import_wifi,
			boolean import_server1,
			boolean import_imei2,
			boolean import_server2
			)
	{
		// If parsing fails, json_all stays null. Every enabled section then throws
		// NullPointerException, which its own catch logs, so nothing is imported, but the method
		// still returns normally.
		JSONObject json_all = null;
		try
		{
			json_all = new JSONObject(data);
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		// Copies the top-level "imei" string unchanged. A missing key throws JSONException and
		// leaves pref_imei as it was.
		if (import_imei)
		{
			try
			{
				editor.putString("pref_imei", json_all.getString("imei"));
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}	
		}
		
		// This must run before the server2 section, because server2 decides server2_enabled from
		// the pref_imei2 value committed here.
		if (import_imei2)
		{
			try
			{
				editor.putString("pref_imei2", json_all.getString("imei2"));
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_server1)
		{
			try
			{
				// With Android's org.json, getInt also accepts numeric strings such as "0", so
				// exports that quote numbers still load into these int preferences.
				JSONObject json_server1 = json_all.getJSONObject("server1");
				
				editor.putInt("server1_addr", json_server1.getInt("address"));
				editor.putInt("server1_protocol", json_server1.getInt("protocol"));
				
				String port = json_server1.getString("port");
				String default_port = "3349";
				
				if (port.equals(default_port)) editor.putString("server1_port", port);
				else editor.putString("server1_port", default_port);

				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_server2)
		{
			try
			{
				JSONObject json_server2 = json_all.getJSONObject("server2");
				
				String address = json_server2.getString("address");
				editor.putString("server2_addr", address);
				
				// getBoolean also accepts the strings "true" and "false", as the default export
				// elsewhere in this class uses.
				boolean enable = json_server2.getBoolean("enable");
				
				int protocol = json_server2.getInt("protocol");
				editor.putInt("server2_protocol", protocol);
				
				// A cache table for slot 2 is created only when the export enables the server.
				// Protocols 0 to 3 each map to one table name, and any other protocol number
				// creates none.
				if (enable)
				{
					if (protocol == 0) ProtocolCache.createCacheTable(2, "wialon");
					if (protocol == 1) ProtocolCache.createCacheTable(2, "mt_60");
					if (protocol == 2) ProtocolCache.createCacheTable(2, "tk_102");
					if (protocol == 3) ProtocolCache.createCacheTable(2, "gl_200");
				}

				String port = json_server2.getString("port");
				editor.putString("server2_port", port);
				editor.putInt("wialon_version", json_server2.getInt("version"));
				editor.putString("wialon_pwd", json_server2.getString("password"));
				
				// server2 is switched off whenever the stored imei2, the port or the address is
				// empty, whatever the export says. For example, enable true with port "" stores
				// false, while enable true with imei2, port and address all set stores true.
				if (settings.getString("pref_imei2", "").length() == 0 || port.length() == 0 || address.length() == 0) editor.putBoolean("server2_enabled", false);
				else editor.putBoolean("server2_enabled", enable);
				
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		// A missing "authorization" object throws before load_authorization runs. If the object is
		// present, each of its three keys is handled separately inside that method.
		if (import_authorization)
		{
			JSONObject authorization = null;
			try
			{
				authorization = json_all.getJSONObject("authorization");
				load_authorization(authorization);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
			
			
		}
		
		// Reaching load_schedule always ends with all alarms being restarted, even when the
		// schedule object holds no "schedules" array.
		if (import_schedule)
		{
			JSONObject schedule = null;
			try
			{
				schedule = json_all.getJSONObject("schedule");
				load_schedule(schedule);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_charge)
		{
			JSONObject charge = null;
			try
			{
				charge = json_all.getJSONObject("charge");
				load_charge(charge);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_fulltime)
		{
			JSONObject full_time_mode = null;
			try
			{
				full_time_mode = json_all.getJSONObject("full_time_mode");
				load_fulltimemode(full_time_mode);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_eco)
		{
			JSONObject eco_mode = null;
			try
			{
				eco_mode = json_all.getJSONObject("eco_mode");
				load_ecomode(eco_mode);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_file)
		{
			JSONObject write_file_mode = null;
			try
			{
				write_file_mode = json_all.getJSONObject("write_file_mode");
				load_write_file_mode(write_file_mode);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
			
			
		}
		
		if (import_sms_control)
		{
			JSONObject sms_control = null;
			try
			{
				sms_control = json_all.getJSONObject("sms_control");
				load_sms_control(sms_control);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_sos)
		{
			JSONObject sos_mode = null;
			try
			{
				sos_mode = json_all.getJSONObject("sos_mode");
				load_sos_mode(sos_mode);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_pwd)
		{
			JSONObject settings_password = null;
			try
			{
				settings_password = json_all.getJSONObject("settings_password");
				load_settings_password(settings_password);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		// The "start_after_reboot" value is stored as a string under pref_autostart_new without
		// any check.
		if (import_start_id)
		{
			try
			{
				editor.putString("pref_autostart_new", json_all.getString("start_after_reboot"));				
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_indicator)
		{
			// On API 26 and above the tray notification is forced on, and the export's "indicator"
			// value is never read. On older versions the exported value is used.
			if (Build.VERSION.SDK_INT >= 26)
			{
				editor.putBoolean("pref_notification", true);
				editor.commit();
			}
			else
			{
				try
				{
					editor.putBoolean("pref_notification", json_all.getBoolean("indicator"));
					editor.commit();
				}
				catch (JSONException e)
				{
					Logger.e(Tag, "", e, true);
				}
				catch (NullPointerException e)
				{
					Logger.e(Tag, "", e, true);
				}
			}
			// This reads back the committed value. If the older-API branch failed, the log shows
			// the previous value, or true when the key was never set.
			Logger.v(Tag, "Tray notification value = " + settings.getBoolean("pref_notification", true), false);
		}
		
		if (import_log_mode)
		{
			try
			{
				// Besides storing the flag, file logging is switched at once, so the new mode
				// takes effect without a restart.
				boolean state = json_all.getBoolean("log");
				
				editor.putBoolean("pref_log_mode", state);
				editor.commit();
				
				Logger.setFileLogging(state);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_admin_mode)
		{
			try
			{
				editor.putBoolean("pref_devadmin", json_all.getBoolean("admin_mode"));				
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_widgets)
		{
			try
			{
				// The string is stored as-is, and then each of its first three characters drives
				// one widget: '0' passes state 2 and '1' passes state 1. Any other character
				// leaves that widget unchanged.
				String code = json_all.getString("widgets");
				editor.putString("widgets_states", code);				
				editor.commit();
				
				try
				{
					// For example, with code "101" Widget_Buttons gets 1, Widget_SOS gets 2 and
					// Widget_CustomText gets 1. With code "10", the first two widgets are handled
					// and charAt(2) throws.
					if (code.charAt(0) == '0') Commons.Widget_State(context, "com.app.rtt.widgets.Widget_Buttons", 2);
					else if (code.charAt(0) == '1') Commons.Widget_State(context, "com.app.rtt.widgets.Widget_Buttons", 1);
					
					if (code.charAt(1) == '0') Commons.Widget_State(context, "com.app.rtt.widgets.Widget_SOS", 2);
					else if (code.charAt(1) == '1') Commons.Widget_State(context, "com.app.rtt.widgets.Widget_SOS", 1);
					
					if (code.charAt(2) == '0') Commons.Widget_State(context, "com.app.rtt.widgets.Widget_CustomText", 2);
					else if (code.charAt(2) == '1') Commons.Widget_State(context, "com.app.rtt.widgets.Widget_CustomText", 1);
				}
				catch (StringIndexOutOfBoundsException e)
				{
					Logger.e(Tag, "", e, false);
				}
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_update)
		{
			JSONObject update_po = null;
			try
			{
				update_po = json_all.getJSONObject("update_po");
				load_update_po(update_po);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_remote_control)
		{
			// The sub-object is fetched in its own try, so that the two keys below can fail
			// independently of each other.
			JSONObject remote = null;
			
			try
			{
				remote = json_all.getJSONObject("remote");
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}

			boolean remote_enable = true;
			
			try
			{
				remote_enable = remote.getBoolean("remote_control");
				
				editor.putBoolean("pref_server_control", remote_enable);
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
			
			try
			{
				// "update_time" is stored as a string under pref_server_updates. It is not checked
				// to be a number here.
				String update_time = remote.getString("update_time");
				editor.putString("pref_server_updates", update_time);				
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
			
			// The remote-control alarm starts only when both the login and the password are
			// non-empty. When remote control is turned off, the alarm is stopped.
			if (remote_enable)
			{
				// These values come from preferences, so credentials imported by the authorization
				// section earlier in this same call are already visible here.
				if (!settings.getString("pref_lgt_login", "").equals("") && !settings.getString("pref_lgt_passwd", "").equals("")) 
					Commons.startRemoteServerControlAlarm(context, 5, Tag);
			}
			else Commons.stopRemoteServerControlAlarm(context, Tag);
		}
		
		// Besides storing values, load_accelerometr starts or stops the accelerometer service to
		// match the imported mode.
		if (import_accelerometr)
		{
			JSONObject accelerometr = null;
			try
			{
				accelerometr = json_all.getJSONObject("accelerometr");
				load_accelerometr(accelerometr);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		// load_a6settings stores most values only on API 23. On every other version it just forces
		// wake-up off.
		if (import_a6_settings)
		{
			JSONObject a6_settings = null;
			try
			{
				a6_settings = json_all.getJSONObject("a6settings");
				load_a6settings(a6_settings);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_events)
		{
			JSONObject events = null;
			try
			{
				events = json_all.getJSONObject("events");
				load_events(events);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		// Importing screens drops and rebuilds screens_table, so the table's previous rows are
		// lost even when the array is incomplete.
		if (import_screens)
		{
			JSONObject screens = null;
			try
			{
				screens = json_all.getJSONObject("screens");
				load_screens(screens);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_check_state)
		{
			JSONObject check_state = null;
			try
			{
				check_state = json_all.getJSONObject("check_state");
				load_check_state(check_state);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_language)
		{
			try
			{
				// The stored value is a positive number as a string. For example, "3" stays "3",
				// while "0", "-1" or "abc" all fall back to Commons.getDefaultLocale.
				int locale = 0;
				try
				{
					String loc = json_all.getString("language");
					
					locale = Integer.valueOf(loc);
					
					if (locale < 1) locale = Commons.getDefaultLocale(context);
				}
				catch (NumberFormatException e)
				{
					locale = Commons.getDefaultLocale(context);
				}
				
				editor.putString("pref_language", String.valueOf(locale));				
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_job)
		{
			try
			{
				// isNull is true for a missing key as well as for an explicit null, and in both
				// cases pref_job is left unchanged.
				if (!json_all.isNull("job_schedule"))
				{
					// Below API 21 the job option is always stored as false, whatever the export
					// says.
					if (Build.VERSION.SDK_INT < 21) editor.putBoolean("pref_job", false);
					else editor.putBoolean("pref_job", json_all.getBoolean("job_schedule"));				
					editor.commit();
				}
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		
		if (import_wifi)
		{
			try
			{
				if (!json_all.isNull("wifi_schedule"))
				{
					// Any schedule string that contains "[]", such as an empty array, is stored as
					// an empty string. A missing or null schedule also clears the stored actions.
					editor.putString("wifi_actions", json_all.getString("wifi_schedule").contains("[]") ? "" : json_all.getString("wifi_schedule"));
					editor.commit();
				}
				else
				{
					editor.putString("wifi_actions", "");
					editor.commit();
				}
				
				// When the export has no enabled flag, switching is turned on exactly when the
				// stored action string is non-empty.
				if (!json_all.isNull("wifi_schedule_enabled")) editor.putBoolean("wifi_switch_enabled", json_all.getBoolean("wifi_schedule_enabled"));
				else
				{
					// This reads the committed wifi_actions value, which is why the lines above
					// commit before this fallback.
					if (settings.getString("wifi_actions", "").length() != 0) editor.putBoolean("wifi_switch_enabled", true);
					else editor.putBoolean("wifi_switch_enabled", false);
				}
				
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
			
			// This check runs even if the try above failed, so it works from whatever is stored at
			// this point.
			if (settings.getString("wifi_actions", "").length() != 0 && settings.getBoolean("wifi_switch_enabled", false))
			{
				Intent intent = new Intent(context, WifiService.class);
				
				// A running WifiService is stopped first, so that the following start makes it
				// begin again with the newly imported actions.
				if (Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.rtt.gcm.WifiService")) context.stopService(intent);
				
				// From API 26 onward startForegroundService is used, as the platform requires for
				// starting a service that is not in the foreground.
				if (Build.VERSION.SDK_INT >= 26) context.startForegroundService(intent);
				else context.startService(intent);
			}
		}
		
		if (import_notify)
		{
			try
			{
				// A missing or null stop_button leaves the preference as it was.
				if (!json_all.isNull("stop_button"))
				{
					// When is_buttons_blocked is set, the stop button in the notification is
					// forced off, whatever the export says.
					if (!settings.getBoolean("is_buttons_blocked", false)) editor.putBoolean("stop_btn_notification", json_all.getBoolean("stop_button"));
					else editor.putBoolean("stop_btn_notification", false);
					
					editor.commit();
				}
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
	}
	
	/**
	 * Login, password and server are each read in their own try, so a missing key skips only that
	 * one preference.
	 */
	private void load_authorization(JSONObject authorization)
	{
		try
		{
			editor.putString("pref_lgt_login", authorization.getString("login"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			String str_pwd = authorization.getString("password");
			
			// When "coded" is true, the password is passed through CustomTools.Decode with a fixed
			// key before it is stored. Otherwise the text is stored as given. If "coded" is
			// missing, the whole password step is skipped.
			if (authorization.getBoolean("coded"))
			{
				str_pwd = CustomTools.Decode(str_pwd, "AUTH_PASSWORD_KEY_PLACEHOLDER");
				
				editor.putString("pref_lgt_passwd", str_pwd);
				editor.commit();
			}
			else
			{
				editor.putString("pref_lgt_passwd", str_pwd);
				editor.commit();
			}
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			// The "server" value goes to m_platform unchanged.
			editor.putString("m_platform", authorization.getString("server"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
	}
	
	/**
	 * Rebuilds the shedulers and times tables from the "schedules" array. Each schedule row is
	 * inserted first, and then its times are linked to that row's id.
	 */
	private void load_schedule(JSONObject schedule)
	{
		if (!schedule.isNull("schedules"))
		{
			// The database is opened here and closed once after the try, on the success path and
			// on the JSONException path alike.
			SQLiteDatabase mSQLDB = SQL_DataBaseManager.getInstance().openDatabase();
			
			try
			{
				JSONArray array = schedule.getJSONArray("schedules");
				
				// The tables are cleared only when the array has entries, so an empty array keeps
				// the existing schedules.
				if (array.length() > 0) recreate_schedule(); //Грохаем таблицы
				
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject shedule = array.getJSONObject(i);
					
					// Single quotes in name and days are doubled, so that each value stays inside
					// its SQL string literal. sc_empty is always written as 1.
					SQL_DataBaseWrapper.ExecuteQuery("REPLACE INTO shedulers (sc_name,sc_days,sc_state,sc_empty) VALUES " + "('" + shedule.getString("name").replace("'", "''") + "','" + shedule.getString("days").replace("'", "''") + "','" + shedule.getInt("status") + "','" + "1" + "')");
					
					JSONArray times = shedule.getJSONArray("times");
					
					if (times.length() > 0)
					{
						// The id from last_insert_rowid is used as tm_sc_id for this schedule's
						// times. If the cursor has no row, last stays an empty string.
						Cursor cursor = mSQLDB.rawQuery("SELECT last_insert_rowid();", null);
						
						String last = "";
						
						if (cursor.moveToFirst()) last = String.valueOf(cursor.getInt(0));
						
						cursor.close();
						
						for (int t = 0; t < times.length(); t++)
						{
							JSONObject time = times.getJSONObject(t);
							
							// Only times in two-digit "HH:MM" form are inserted. For example,
							// "07:30" is stored, while "7:30" is logged and skipped.
							if (time.getString("time").matches("\\d\\d:\\d\\d"))
							{
								SQL_DataBaseWrapper.ExecuteQuery("REPLACE INTO times (tm_sc_id,tm_time,tm_action,tm_state,tm_empty) VALUES " + "('" + last + "','" + time.getString("time") + "','" + time.getInt("event") + "'," + "'" + time.getInt("status") + "', '1')");
							}
							else Logger.i(Tag, "Wrong time format. Ignore", true);
						}
					}
				}
			}
			catch (JSONException e)
			{
				// Any JSON error part-way through leaves partial data, so both tables are rebuilt
				// empty, which discards the rows already inserted.
				Logger.e(Tag, "", e, true);
				recreate_schedule();
			}
			
			SQL_DataBaseManager.getInstance().closeDatabase();
		}
		
		// Alarms are restarted so they match the tables as they now stand, including the case
		// where the tables were just emptied.
		com.lorvito.sheduler.Commons.RestartAllAlarms(context);
	}
	
	/**
	 * Drops times before shedulers and then recreates both with an empty structure. Both
	 * statements use IF EXISTS and IF NOT EXISTS, so the method can run whether or not the tables
	 * exist yet.
	 */
	private void recreate_schedule()
	{
		SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS times");
		SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS shedulers");
		
		SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS times" + "( _id integer primary key autoincrement," + " tm_sc_id integer not null," + " tm_time text not null," + " tm_action integer not null," + " tm_state tinyint not null," + " tm_empty tinyint not null" + ");");
		
		SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS shedulers" + "( _id integer primary key autoincrement," + " sc_name text not null," + " sc_days text not null," + " sc_state tinyint not null," + " sc_empty tinyint not null" + ");");
	}
	
	/**
	 * The charge-on and charge-off values are stored as strings. getString turns a bare number,
	 * such as the 0 used in the default export, into "0".
	 */
	private void load_charge(JSONObject charge)
	{
		try
		{
			editor.putString("power_connected", charge.getString("chargeon"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("power_disconnected", charge.getString("chargeoff"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
	}
	
	/**
	 * Stores the collection interval for full-time mode after clamping it, then the mode's other
	 * options and the optional adaptive-track group.
	 */
	private void load_fulltimemode(JSONObject json_full_time_mode)
	{
		try
		{
			String sbor_time = json_full_time_mode.getString("sbor_time");
			String send_interval;
			
			if (sbor_time.length() != 0)
			{
				int intValue;
				
				try
				{
					// Text that is not a number becomes 10.
					intValue = Integer.parseInt(sbor_time);
				}
				catch (NumberFormatException nfe)
				{
					nfe.printStackTrace();
					
					intValue = 10;
				}
				
				// This reads adaptive_track as stored before this import, because the adaptive
				// block further down in this method writes it later. With adaptive tracking on,
				// values below 40 are raised to 40, so "25" is stored as "40".
				if (settings.getBoolean("adaptive_track", false))
				{ 
					if (intValue < 40) intValue = 40;
				}
				else
				{
					// Without adaptive tracking, values outside 1 to 119 become 10. For example,
					// "150" is stored as "10" and "0" as "10".
					if (intValue > 119 || intValue < 1) intValue = 10;
					
					if (intValue < 10)
					{
						// A value from 1 to 9 is kept only for hosting users or for a tarif_type
						// other than 0 and 2. For example, "5" with tarif_type 2 and no hosting is
						// stored as "10".
						if (!Commons.isHostingUser(context)) 
						{
							int type = settings.getInt("tarif_type", 0);
							
							if (type == 2 || type == 0) intValue = 10;
						}
					}
				}
				
				send_interval = String.valueOf(intValue);
			}
			else send_interval = "10";

			editor.putString("send_interval_custom", send_interval);
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("custom_sbor_type", json_full_time_mode.getString("sbor_type"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putBoolean("custom_send_all", json_full_time_mode.getBoolean("sbor_and_send"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("custom_send_time_all", json_full_time_mode.getString("sbor_and_send_time"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			// On API 23 and above is_foreground is always stored as false, and foreground_mode is
			// not read.
			if (Build.VERSION.SDK_INT >= 23)
			{
				editor.putBoolean("is_foreground", false);
				editor.commit();
			}
			else
			{
				editor.putBoolean("is_foreground", json_full_time_mode.getBoolean("foreground_mode"));
				editor.commit();
			}
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}

		// The adaptive_track group is optional. If it is absent, the error is logged and the four
		// adaptive preferences keep their previous values.
		JSONObject json_adaptive_track = null;
		try
		{
			json_adaptive_track = json_full_time_mode.getJSONObject("adaptive_track");
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}

		if (json_adaptive_track != null)
		{
			try
			{
				editor.putBoolean("adaptive_track", json_adaptive_track.getBoolean("adaptive"));
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}

			try
			{
				// Angle, acceleration and speed are stored as strings. getString turns numeric
				// JSON values such as 3 into "3".
				editor.putString("adaptive_angle", json_adaptive_track.getString("angle"));
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			try
			{
				editor.putString("adaptive_acceleration", json_adaptive_track.getString("acceleration"));
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			try
			{
				editor.putString("adaptive_speed", json_adaptive_track.getString("speed"));
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
	}
	
	/**
	 * Each eco-mode key is copied as a string in its own try, so a missing key skips only its own
	 * preference.
	 */
	private void load_ecomode(JSONObject json_eco_mode)
	{
		try
		{
			editor.putString("send_interval_econom", json_eco_mode.getString("sbor_time"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("econom_sbor_type", json_eco_mode.getString("sbor_type"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("wait_interval_econom", json_eco_mode.getString("wait_time"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("accuracy_econom", json_eco_mode.getString("accuracy"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
	}
	
	/**
	 * Each file-writing option is copied in its own try. Boolean keys must hold JSON booleans or
	 * the strings "true" and "false".
	 */
	private void load_write_file_mode(JSONObject json_write_file_mode)
	{
		try
		{
			editor.putBoolean("pref_file_activate_write", json_write_file_mode.getBoolean("state"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("file_change_type", json_write_file_mode.getString("create_file"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("file_format", json_write_file_mode.getString("file_format"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putBoolean("pref_file_write_lbs", json_write_file_mode.getBoolean("lbs_data"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putBoolean("pref_file_offline", json_write_file_mode.getBoolean("offline_mode"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
	}
	
	/**
	 * The SMS control state and up to three master numbers are stored separately, and a missing
	 * number leaves its stored value as it was.
	 */
	private void load_sms_control(JSONObject json_sms_control)
	{
		try
		{
			editor.putBoolean("pref_enable_sms", json_sms_control.getBoolean("state"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("master_num1", json_sms_control.getString("number1"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("master_num2", json_sms_control.getString("number2"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("master_num3", json_sms_control.getString("number3"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
	}
	
	/**
	 * The three SOS numbers are stored first. The nested sos_sms object then feeds the message
	 * options.
	 */
	private void load_sos_mode(JSONObject json_sos_mode)
	{
		try
		{
			editor.putString("sos_number1", json_sos_mode.getString("number1"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("sos_number2", json_sos_mode.getString("number2"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("sos_number3", json_sos_mode.getString("number3"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		// If sos_sms is missing, json_sos_sms stays null, and each of the reads below fails on its
		// own with a NullPointerException that is caught and logged.
		JSONObject json_sos_sms = null;
		try
		{
			json_sos_sms = json_sos_mode.getJSONObject("sos_sms");
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putBoolean("pref_smsedit_saveoutbox", json_sos_sms.getBoolean("save_outcome"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putBoolean("pref_smsedit_coordinates", json_sos_sms.getBoolean("coordinate"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putBoolean("pref_smsedit_maplink", json_sos_sms.getBoolean("map_link"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			// Map codes above 2 are capped at 2. For example, "5" is stored as "2" and "1" stays
			// "1". Text that is not a number is logged, and the preference is left unchanged.
			String imp = json_sos_sms.getString("map");
			
			//Коды карт больше 2 заменяем на 2
			int intValue = Integer.valueOf(imp);
			if (intValue > 2) intValue = 2;

			editor.putString("pref_smsedit_mapslist", String.valueOf(intValue));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NumberFormatException nfe)
		{
			Logger.e(Tag, "", nfe, true);
		}
		try
		{
			editor.putBoolean("pref_smsedit_text", json_sos_sms.getBoolean("custom_text_state"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("pref_editsmstext", json_sos_sms.getString("custom_text_text"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putString("pref_smsedit_textplace", json_sos_sms.getString("custom_text_possition"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
	}
	
	/**
	 * Works like the authorization password: when "coded" is true the value is decoded with a
	 * fixed key, and otherwise it is stored as given.
	 */
	private void load_settings_password(JSONObject settings_password)
	{
		try
		{
			String str_pwd = settings_password.getString("password");
			
			if (settings_password.getBoolean("coded"))
			{
				str_pwd = CustomTools.Decode(str_pwd, "SETTINGS_PASSWORD_KEY_PLACEHOLDER");
				
				editor.putString("pref_passwd", str_pwd);
				editor.commit();
			}
			else
			{
				editor.putString("pref_passwd", str_pwd);
				editor.commit();
			}
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
	}
	
	/**
	 * The two update flags are read independently of each other.
	 */
	private void load_update_po(JSONObject update_po)
	{
		try
		{
			editor.putBoolean("pref_auto_check_updates", update_po.getBoolean("check_updates"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		try
		{
			editor.putBoolean("pref_update_notification", update_po.getBoolean("indicator"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
	}
	
	/**
	 * Stores the sensor options as strings, then starts or stops AccelerometerService so that it
	 * matches acc_mode.
	 */
	private void load_accelerometr(JSONObject accelerometr)
	{
		try
		{
			String sense = accelerometr.getString("sense");
			editor.putString("pref_acc_sense", sense);
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			String time = accelerometr.getString("time");
			editor.putString("pref_acc_time_sense", time);
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		// If acc_mode is missing or unreadable, it stays "0", so the service is stopped when it is
		// listening.
		String acc_mode = "0";
		try
		{
			acc_mode = accelerometr.getString("acc_mode");
			editor.putString("pref_acc_mode", acc_mode);
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			String acc_shake = accelerometr.getString("acc_shake");
			editor.putString("pref_acc_shake", acc_shake);
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			String acc_sleep = accelerometr.getString("acc_sleep");
			editor.putString("pref_acc_sleep", acc_sleep);
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_acc_screen", accelerometr.getBoolean("screen_on_state"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		// Mode "0" stops the service only when the manager reports that it is listening. Mode
		// values other than "0", "1" and "2" do nothing.
		if (acc_mode.equalsIgnoreCase("0"))
		{
			if (AccelerometerManager.isListening()) context.stopService(new Intent(context, AccelerometerService.class));
		}
		
		if (acc_mode.equalsIgnoreCase("1"))
		{
			if (!AccelerometerManager.isListening())
			{
				// Only mode "1" calls configure_first_run before starting the service. The start
				// in mode "2" skips that call.
				AccelerometerManager.configure_first_run(true);
				
				// When pref_job is set, the service is started through StartJobService. Otherwise
				// an Intent for the service is started directly.
				if (!settings.getBoolean("pref_job", false)) CustomTools.start_service(context, new Intent(context, AccelerometerService.class), 1);
				else CustomTools.start_service(context, "AccelerometerService", null, StartJobService.class, 1);
			}
		}
		
		if (acc_mode.equalsIgnoreCase("2"))
		{
			// In mode "2" the action depends on Service_start_type: 0 stops the service, 2 or 4
			// start it when it is not listening, and any other value does nothing.
			int type = settings.getInt("Service_start_type", 0);
			
			if (type == 0)
			{
				if (AccelerometerManager.isListening()) context.stopService(new Intent(context, AccelerometerService.class));
			}
			else if (type == 4 || type == 2)
			{
				if (!AccelerometerManager.isListening())
				{
					if (!settings.getBoolean("pref_job", false)) CustomTools.start_service(context, new Intent(context, AccelerometerService.class), 1);
					else CustomTools.start_service(context, "AccelerometerService", null, StartJobService.class, 1);
				}
			}
		}
	}
	
	private void load_a6settings(JSONObject a6settings)
	{
		// These options are read only on API level 23. On every other level the else branch just
		// turns wake-up off.
		if (Build.VERSION.SDK_INT == 23)
		{
			try
			{
				editor.putBoolean("pref_wakeup_device", a6settings.getBoolean("wakeup"));
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}

			try
			{
				float brightness = Float.valueOf(a6settings.getString("brightness"));
				
				// Brightness is clamped to between 0.01 and 1.0. For example, "0" becomes 0.01,
				// "1.5" becomes 1.0 and "0.1" stays 0.1.
				if (brightness <= 0) brightness = 0.01f;
				if (brightness > 1.0f) brightness = 1.0f;
				
				editor.putFloat("pref_brightness", brightness);
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}

			try
			{
				editor.putString("pref_time_screenon", a6settings.getString("screen_on_time"));
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
			
			try
			{
				editor.putString("pref_wakeup_mode", a6settings.getString("modes"));
				editor.commit();
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			catch (NullPointerException e)
			{
				Logger.e(Tag, "", e, true);
			}
		}
		else
		{
			editor.putBoolean("pref_wakeup_device", false);
			editor.commit();
		}
	}
	
	/**
	 * Fourteen event flags are copied one by one into pref_event_ keys. Each one is in its own
	 * try, so a missing flag skips only itself.
	 */
	private void load_events(JSONObject events)
	{
		try
		{
			editor.putBoolean("pref_event_start", events.getBoolean("event_start"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_event_stop", events.getBoolean("event_stop"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_event_change_mode", events.getBoolean("event_change_mode"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_event_poweron", events.getBoolean("event_charge_on"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_event_poweroff", events.getBoolean("event_charge_off"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_event_settings_change", events.getBoolean("event_settings_change"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_event_screenon", events.getBoolean("event_screen_on"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_event_screenoff", events.getBoolean("event_screen_off"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_event_interneton", events.getBoolean("event_internet_on"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_event_internetoff", events.getBoolean("event_internet_off"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_event_gpsoff", events.getBoolean("event_gps_off"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_event_gpson", events.getBoolean("event_gps_on"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_event_gpslost", events.getBoolean("event_gps_lost"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_event_gpsfind", events.getBoolean("event_gps_accuire"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
	}
	
	/**
	 * The screens table is always rebuilt. A full list of six or more entries is inserted
	 * directly. A shorter list is applied on top of the default six screens.
	 */
	private void load_screens(JSONObject screens)
	{
		SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS screens_table");
		SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS screens_table" + "( _id integer primary key autoincrement," + " screen_name text not null," + "screen_available tinyint not null," + "screen_first tinyint not null," + "screen_class text not null" + ");");
		
		// If "screens_array" is missing, this empty array is kept. Its length of 0 sends the
		// import down the partial-list path, which leaves only the default rows, all of them
		// hidden.
		JSONArray screens_array = new JSONArray();
		
		try
		{
			screens_array = screens.getJSONArray("screens_array");
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		// With a list of under six entries, the default screens are created first and the entries
		// that were passed in are applied to them afterwards.
		if (screens_array.length() < 6) //Неполный список: сначала создаём экраны по умолчанию, затем применяем переданные
		{
			// A new instance imports the default export below. Its array has six entries, so the
			// nested load_screens inserts all of them, and the recursion stops after one level.
			Settings_Import settings_import = new Settings_Import(context);
			
			String oldVersionData = "{\"language\":\"0\",\"job_schedule\": false,\"stop_button\": true,\"sos_mode\":{\"number1\":\"\",\"number2\":\"\",\"number3\":\"\",\"sos_sms\": {\"save_outcome\":false,\"coordinate\":false,\"map_link\":true,\"map\": \"2\",\"custom_text_state\":false,\"custom_text_text\":\"\",\"custom_text_possition\":\"0\"}},\"sms_control\":{\"state\":false,\"number1\":\"\",\"number2\":\"\",\"number3\":\"\"},\"update_po\": {\"indicator\": true,\"check_updates\": true},\"widgets\": \"111\",\"indicator\": true,\"imei\": \"\",\"server1\": {\"address\": \"0\",\"port\": \"3349\",\"protocol\": \"0\"},\"imei2\": \"\",\"server2\": {\"enable\": \"false\",\"address\": \"\",\"port\": \"\",\"protocol\": \"0\",\"version\": \"1\",\"password\": \"\"},\"authorization\": {\"password\": \"\",\"server\": \"\",\"login\": \"\",\"coded\": false},\"eco_mode\": {\"sbor_time\": \"310\",\"sbor_type\": \"1\",\"accuracy\": \"1\",\"wait_time\": \"180\"},\"log\": false,\"write_file_mode\": {\"lbs_data\": false,\"state\": false,\"offline_mode\": false,\"create_file\": \"1\",\"file_format\": \"0\"},\"full_time_mode\": {\"foreground_mode\": false,\"sbor_time\": \"10\",\"sbor_and_send_time\": \"10\",\"sbor_type\": \"1\",\"sbor_and_send\": false,\"adaptive_track\":{\"adaptive\":false,\"angle\":3,\"acceleration\":1,\"speed\":5}},\"gps_off_alert\": false,\"schedule\": {},\"settings_password\": {\"password\": \"\",\"coded\": false},\"charge\": {\"chargeon\": \"0\",\"chargeoff\": 0},\"admin_mode\": false,\"start_after_reboot\": \"1\",\"remote\":{\"remote_control\":false,\"update_time\":\"86400\"},\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false},\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\",\"screen_on_time\":\"0.5\",\"modes\":\"0\"},\"events\":{\"event_start\":true,\"event_stop\":true,\"event_change_mode\":true,\"event_charge_on\":false,\"event_charge_off\":false,\"event_settings_change\":false,\"event_screen_on\":false,\"event_screen_off\":false,\"event_internet_on\":false,\"event_internet_off\":false,\"event_gps_off\":false,\"event_gps_on\":false,\"event_gps_lost\":false,\"event_gps_accuire\":false},\"screens\":{\"screens_array\":[{\"name\":\"odometr\",\"available\":1,\"first\":1},{\"name\":\"parameters\",\"available\":1,\"first\":0},{\"name\":\"map\",\"available\":1,\"first\":0},{\"name\":\"sos\",\"available\":1,\"first\":0},{\"name\":\"check_state\",\"available\":0,\"first\":0},{\"name\":\"empty\",\"available\":0,\"first\":0}]},\"check_state\":{\"time_wait\": 10,\"time_before\":0,\"sound\":\"\",\"vibro\":false}}";

			// Only the 22nd flag, import_screens, is true, so the embedded defaults change nothing
			// but the screens table and stat_enabled.
			settings_import.import_settings(oldVersionData,
					false, false, false, false, false, false, false, false, false, false,
					false, false, false, false, false, false, false, false, false, false,
					false, true, false, false, false, false, false, false, false, false);
			
			// After the defaults are in, every screen is hidden and none is first. Only the
			// entries that were passed in are then turned back on by the call below.
			SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_available = 0");
			SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_first = 0");
			// For example, the array [{"name":"map","available":1,"first":1}] leaves only the map
			// row available and first, and sets stat_enabled to true.
			setScreens(screens_array, false);
		}
		else setScreens(screens_array, true);
	}
	
	/**
	 * When is_not_old is true, each recognised entry is inserted as a new row. When it is false,
	 * existing rows are updated by class name.
	 */
	private void setScreens(JSONArray screens_array, boolean is_not_old)
	{
		boolean eco = false;
		
		for (int i = 0; i < screens_array.length(); i++)
		{
			JSONObject work_json = null;
			
			try
			{
				work_json = screens_array.getJSONObject(i);
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "", e, true);
			}
			
			String name = "";
			try
			{
				name = work_json.getString("name");
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "name", e, true);
			}
			
			String class_name = "";
			String screen_name = "";
			
			// Only six names are recognised, matched without regard to case. An unknown name
			// leaves class_name empty, and the entry is skipped further down.
			if (name.equalsIgnoreCase("sos"))
			{
				class_name = "FragmentSos";
				screen_name = context.getString(R.string.screen_sos);
			}
			else if (name.equalsIgnoreCase("check_state"))
			{
				class_name = "FragmentCheckState";
				screen_name = context.getString(R.string.screen_check);
			}
			else if (name.equalsIgnoreCase("odometr"))
			{
				class_name = "FragmentOdometr";
				screen_name = context.getString(R.string.screen_state);
			}
			else if (name.equalsIgnoreCase("empty"))
			{
				class_name = "FragmentEmptyScreen";
				screen_name = context.getString(R.string.screen_empty);
			}
			else if (name.equalsIgnoreCase("parameters"))
			{
				class_name = "ParamsFragment";
				screen_name = context.getString(R.string.screen_parameters);
			}
			else if (name.equalsIgnoreCase("map"))
			{
				class_name = "MapFragment";
				screen_name = context.getString(R.string.screen_map);
			}
			
			String available = "";
			try
			{
				available = work_json.getString("available");
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "available", e, true);
			}
			
			Logger.v(Tag, "Import screens. Available " + screen_name + " value = " + available, false);
			
			String first = "";
			try
			{
				first = work_json.getString("first");
			}
			catch (JSONException e)
			{
				Logger.e(Tag, "first", e, true);
			}

			// An entry is written only when its name was recognised and both "available" and
			// "first" were read.
			if (!screen_name.equals("") && !available.equals("") && !first.equals("") && !class_name.equals(""))
			{
				// Statistics are enabled when the odometer or the map screen is available,
				// whichever entry sets it.
				if ((class_name.equalsIgnoreCase("FragmentOdometr") || class_name.equalsIgnoreCase("MapFragment")) && available.equals("1")) eco = true;

				// In update mode the class name is matched against rows created from the defaults.
				// Its value comes from the fixed list above, so it is not escaped.
				if (!is_not_old) SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_available = '" + available.replace("'", "''") + "',screen_first = '" + first.replace("'", "''") + "' " + "WHERE screen_class = '" + class_name + "'");
				else SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES " + "('" + screen_name.replace("'", "''") + "','" + available.replace("'", "''") + "','" + first.replace("'", "''") + "','" + class_name + "')");
			}
			
		}
		// stat_enabled is written on every call. In the partial-list path the outer call runs
		// last, so its result replaces the value from the nested default import.
		if (eco) settings.edit().putBoolean("stat_enabled", true).commit();
		else settings.edit().putBoolean("stat_enabled", false).commit();
	}
	
	/**
	 * All four check-state options are optional. Numeric wait and before times are turned into
	 * strings by getString.
	 */
	private void load_check_state(JSONObject check_state)
	{
		try
		{
			editor.putString("pref_checkstate_wait_time", check_state.getString("time_wait"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putString("pref_checkstate_before_time", check_state.getString("time_before"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putString("pref_checkstate_sound", check_state.getString("sound"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		
		try
		{
			editor.putBoolean("pref_checkstate_vibro", check_state.getBoolean("vibro"));
			editor.commit();
		}
		catch (JSONException e)
		{
			Logger.e(Tag, "", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
	}
	
	/**
	 * Reads a settings file and passes its text, along with every flag in the same order, to
	 * import_settings.
	 */
	public void load_from_file(String file_path,
			boolean import_imei, 
			boolean import_authorization, 
			boolean import_schedule,
			boolean import_charge, 
			boolean import_gps,
			boolean import_fulltime,
			boolean import_eco, 
			boolean import_file,
			boolean import_sms_control, 
			boolean import_sos, 
			boolean import_pwd,
			boolean import_start_id, 
			boolean import_indicator, 
			boolean import_log_mode,
			boolean import_admin_mode,
			boolean import_widgets,
			boolean import_update,
			boolean import_remote_control,
			boolean import_accelerometr,
			boolean import_a6_settings,
			boolean import_events,
			boolean import_screens,
			boolean import_check_state,
			boolean import_language,
			boolean import_job,
			boolean import_notify,
			boolean import_wifi,
			boolean import_server1, 
			boolean import_imei2, 
			boolean import_server2)
	{
		try
		{
			String json_text;
			
			// Config files are read through FileUtils when it reports that the newer API is
			// required. Otherwise the path is read directly as a string.
			if (FileUtils.isNewApiRequired()) json_text = FileUtils.readConfigFile(context, file_path);
			else json_text = TrackTools.read_file_as_string(file_path);
			
			import_settings(
					json_text, 
					import_imei, 
					import_authorization, 
					import_schedule, 
					import_charge,
					import_gps, 
					import_fulltime, 
					import_eco, 
					import_file, 
					import_sms_control, 
					import_sos, 
					import_pwd, 
					import_start_id,
					import_indicator, 
					import_log_mode, 
					import_admin_mode, 
					import_widgets, 
					import_update, 
					import_remote_control,
					import_accelerometr,
					import_a6_settings,
					import_events,
					import_screens,
					import_check_state,
					import_language,
					import_job,
					import_notify,
					import_wifi,
					import_server1, 
					import_imei2, 
					import_server2);
		}
		catch (IOException e)
		{
			Logger.e(Tag, "", e, true);
		}
	}
}
