/*
 * Builds a JSON snapshot of the app's tracking settings from the default SharedPreferences and two
 * SQLite tables, and can write such a snapshot to a file. The caller passes one boolean per
 * settings group to export, which calls a private builder for each chosen group and puts its
 * result under a fixed key. The builders read preferences through the settings field, and the
 * schedule and screens builders also open the shared database through SQL_DataBaseManager and
 * close it again before returning. Each put sits in its own try block, so a JSONException drops
 * only that one key and is logged while the rest of the snapshot is still built.
 * save_settings_in_file takes an already serialised JSON string and a target path.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a Context and its default preferences and turns selected settings groups into one
 * JSONObject, or writes a given JSON string to disk.
 */
public class Settings_Export {
    private final static String Tag = "RTT_Settings_Export";
    /**
     * Default SharedPreferences for the context, fetched once in the constructor and read by every
     * builder method.
     */
    private SharedPreferences settings;
    /**
     * Used for the package name check in export, for resource arrays and strings, and for the
     * fallback server domain in the authorization group.
     */
    private Context context;
    /**
     * The preferences are fetched here, so a Settings_Export built before the preferences change
     * still sees later writes through the same SharedPreferences instance.
     */
    public Settings_Export(Context context){
        this.context = context;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns a JSONObject that holds only the groups whose flag is true; with every flag false it
     * returns an empty object. Groups are added in a fixed order and each one is wrapped in its
     * own try, so a failing group is logged and left out while later groups are still exported.
     */
    public JSONObject export(boolean imei, boolean authorization, boolean schedule, boolean charge, boolean gps_off_alert, boolean full_mode,
                boolean eco_mode, boolean write_file, boolean sms_control, boolean sos, boolean settings_password, boolean start_after_reboot,
                boolean indicator, boolean log, boolean dev_admin, boolean widgets, boolean update_po, boolean remote, boolean accelerometr,
                boolean a6settings, boolean events, boolean screens, boolean check_state, boolean lang, boolean job, boolean notify,
                boolean wifi, boolean server1, boolean imei2, boolean server2){
        // The result object; keys are added only for requested groups, so a reader of the snapshot
        // must treat every key as optional.
        JSONObject jsonData = new JSONObject();
        // The IMEI preference is copied as a string, defaulting to an empty string when it was
        // never set.
        if(imei) {
            try {
                jsonData.put("imei", settings.getString("pref_imei", ""));
            } catch (JSONException e) {
                Logger.e(Tag, "IMEI", e, true);
            }
        }
        // Server settings are nested objects built by getServer1 and getServer2, while the two
        // IMEI values are flat strings at the top level.
        if(server1) {
            try {
                jsonData.put("server1", getServer1());
            } catch (JSONException e) {
                Logger.e(Tag, "server1", e, true);
            }
        }
        if(imei2) {
            try {
                jsonData.put("imei2", settings.getString("pref_imei2", ""));
            } catch (JSONException e) {
                Logger.e(Tag, "IMEI2", e, true);
            }
        }
        if(server2) {
            try {
                jsonData.put("server2", getServer2());
            } catch (JSONException e) {
                Logger.e(Tag, "server2", e, true);
            }
        }
        // The authorization object carries the login password only in coded form, or empty when no
        // password is stored.
        if(authorization) {
            try {
                jsonData.put("authorization", get_authorization_object());
            } catch (JSONException e) {
                Logger.e(Tag, "authorization", e, true);
            }
        }
        // Unlike most groups, schedule comes from the shedulers and times database tables, not
        // from preferences.
        if(schedule) {
            try {
                jsonData.put("schedule", get_schedule_object());
            } catch (JSONException e) {
                Logger.e(Tag, "schedule", e, true);
            }
        }
        if(charge) {
            try {
                jsonData.put("charge", get_charge_object());
            } catch (JSONException e) {
                Logger.e(Tag, "charge", e, true);
            }
        }
        if(full_mode) {
            try {
                jsonData.put("full_time_mode", get_full_time_mode_object());
            } catch (JSONException e) {
                Logger.e(Tag, "full_time_mode", e, true);
            }
        }
        if(eco_mode) {
            try {
                jsonData.put("eco_mode", get_eco_mode_object());
            } catch (JSONException e) {
                Logger.e(Tag, "eco_mode", e, true);
            }
        }
        if(write_file) {
            try {
                jsonData.put("write_file_mode", get_write_file_mode());
            } catch (JSONException e) {
                Logger.e(Tag, "write_file_mode", e, true);
            }
        }
        // The SMS control and SOS groups are exported only when the package name contains "ext";
        // in any other package both flags are ignored and the keys never appear.
        if(context.getPackageName().contains("ext")) {
            if (sms_control) {
                try {
                    jsonData.put("sms_control", get_sms_control_object());
                } catch (JSONException e) {
                    Logger.e(Tag, "write_file_mode", e, true);
                }
            }
            if(sos) {
                try {
                    jsonData.put("sos_mode", get_sos_mode_object());
                } catch (JSONException e) {
                    Logger.e(Tag, "sos_mode", e, true);
                }
            }
        }
        if (settings_password) {
            try {
                jsonData.put("settings_password", get_settings_passwd_obj());
            } catch (JSONException e) {
                Logger.e(Tag, "settings_password", e, true);
            }
        }
        // Autostart is stored and exported as a string, with "1" as the default when the
        // preference is missing.
        if (start_after_reboot) {
            try {
                jsonData.put("start_after_reboot", settings.getString("pref_autostart_new", "1"));
            } catch (JSONException e) {
                Logger.e(Tag, "start_after_reboot", e, true);
            }
        }
        if (indicator) {
            try {
                // The default for the notification indicator depends on the platform: true on API
                // 26 and above, false below. The default only matters when pref_notification was
                // never written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    jsonData.put("indicator", settings.getBoolean("pref_notification", true));
                } else {
                    jsonData.put("indicator", settings.getBoolean("pref_notification", false));
                }
            } catch (JSONException e) {
                Logger.e(Tag, "indicator", e, true);
            }
        }
        if (log) {
            try {
                jsonData.put("log", settings.getBoolean("pref_log_mode", false));
            } catch (JSONException e) {
                Logger.e(Tag, "log", e, true);
            }
        }
        if (dev_admin) {
            try {
                jsonData.put("admin_mode", settings.getBoolean("pref_devadmin", false));
            } catch (JSONException e) {
                Logger.e(Tag, "admin_mode", e, true);
            }
        }
        // Widget states are one string, "111" by default, copied as stored without parsing.
        if (widgets) {
            try {
                jsonData.put("widgets", settings.getString("widgets_states", "111"));
            } catch (JSONException e) {
                Logger.e(Tag, "widgets_object", e, true);
            }
        }
        if (update_po) {
            try {
                jsonData.put("update_po", get_update_po_object());
            } catch (JSONException e) {
                Logger.e(Tag, "update_po", e, true);
            }
        }
        if (remote) {
            try {
                jsonData.put("remote", get_remote_object());
            } catch (JSONException e) {
                Logger.e(Tag, "update_po", e, true);
            }
        }
        if (accelerometr) {
            try {
                jsonData.put("accelerometr", get_accelerometr_object());
            } catch (JSONException e) {
                Logger.e(Tag, "accelerometr", e, true);
            }
        }
        if (a6settings) {
            try {
                jsonData.put("a6settings", get_a6settings_object());
            } catch (JSONException e) {
                Logger.e(Tag, "a6settings", e, true);
            }
        }
        if (events) {
            try {
                jsonData.put("events", get_events_object());
            } catch (JSONException e) {
                Logger.e(Tag, "events", e, true);
            }
        }
        // Screens come from screens_table, with class names translated to short keys by
        // get_screens_object.
        if (screens) {
            try {
                jsonData.put("screens", get_screens_object());
            } catch (JSONException e) {
                Logger.e(Tag, "events", e, true);
            }
        }
        if (check_state) {
            try {
                jsonData.put("check_state", get_check_state_object());
            } catch (JSONException e) {
                Logger.e(Tag, "events", e, true);
            }
        }
        if (lang) {
            try {
                jsonData.put("language", get_lang_object());
            } catch (JSONException e) {
                Logger.e(Tag, "language", e, true);
            }
        }
        // The stop button and job flags are plain booleans read from preferences, false for the
        // job and true for the stop button by default.
        if (notify) {try{
                jsonData.put("stop_button", settings.getBoolean("stop_btn_notification", true));}
            catch(JSONException e){Logger.e(Tag, "stop_button", e, true);}
        }
        if (job) {try{
                jsonData.put("job_schedule", settings.getBoolean("pref_job", false));}
            catch(JSONException e){Logger.e(Tag, "job_schedule", e, true);}
        }
        // Both wifi keys share one try, so if wifi_actions holds text that is not a JSON array the
        // parse throws, and wifi_schedule_enabled is skipped as well.
        if (wifi){try {
            String wifis_settings = settings.getString("wifi_actions", "");
            // An empty wifi_actions string means no stored schedule, so wifi_schedule is omitted
            // and only the enabled flag is written.
            if (wifis_settings.length() != 0)
                jsonData.put("wifi_schedule", new JSONArray(settings.getString("wifi_actions", "")));
            // The enabled flag is written whether or not a schedule array exists, false by
            // default.
            jsonData.put("wifi_schedule_enabled", settings.getBoolean("wifi_switch_enabled", false));
            }catch (JSONException e) {
            Logger.e(Tag, "wifi_schedule", e, true);
        }
        }
        // The object is returned even when some groups failed; failures show up only in the log.
        return jsonData;
    }

    /**
     * Returns pref_language when set; otherwise the default is chosen by the device locale from
     * R.array.language_values.
     */
    private String get_lang_object(){
        String system_lang = settings.getString("pref_language", context.getResources().getStringArray(R.array.language_values)[0]);
        // For a default locale language of "ru", "be" or "uk" the fallback becomes the second
        // array entry instead of the first. For example, on a device set to "uk" with no stored
        // preference the second value is returned; with "en" the first. A stored preference wins
        // in both cases.
        if(Locale.getDefault().getLanguage().equals("ru") || Locale.getDefault().getLanguage().equals("be") || Locale.getDefault().getLanguage().equals("uk"))
            system_lang = settings.getString("pref_language", context.getResources().getStringArray(R.array.language_values)[1]);
        return system_lang;
    }

    /**
     * Builds the charge group from the power_connected and power_disconnected preferences, both
     * stored as strings defaulting to "0".
     */
    private JSONObject get_charge_object(){
        JSONObject job = new JSONObject();
        try {
            // chargeon is exported as the raw stored string.
            job.put("chargeon", settings.getString("power_connected", "0"));
        } catch (NumberFormatException e) {
            Logger.e(Tag, "", e, false);
        } catch (JSONException e) {
            Logger.e(Tag, "chargeon", e, true);
        }
        try {
            // chargeoff is parsed to an Integer before putting; a stored value such as "5" becomes
            // the number 5, while a non-numeric value throws NumberFormatException, which is
            // logged and leaves chargeoff out of the object.
            job.put("chargeoff", Integer.valueOf(settings.getString("power_disconnected", "0")));
        } catch (NumberFormatException e) {
            Logger.e(Tag, "", e, false);
        } catch (JSONException e) {
            Logger.e(Tag, "chargeoff", e, true);
        }
        return job;
    }

    /**
     * Builds the full-time mode group: collection interval, collection type, send-all flag and
     * time, foreground flag, plus a nested adaptive track object. The interval defaults to "10"
     * and the type to "2", both as strings.
     */
    private JSONObject get_full_time_mode_object(){
        JSONObject job = new JSONObject();
        try {
            job.put("sbor_time", settings.getString("send_interval_custom", "10"));
        } catch (JSONException e) {
            Logger.e(Tag, "sbor_time", e, true);
        }
        try {
            job.put("sbor_type", settings.getString("custom_sbor_type", "2"));
        } catch (JSONException e) {
            Logger.e(Tag, "sbor_type", e, true);
        }
        try {
            job.put("sbor_and_send", settings.getBoolean("custom_send_all", false));
        } catch (JSONException e) {
            Logger.e(Tag, "sbor_and_send", e, true);
        }
        try {
            job.put("sbor_and_send_time", settings.getString("custom_send_time_all", "0"));
        } catch (JSONException e) {
            Logger.e(Tag, "sbor_and_send_time", e, true);
        }
        try {
            job.put("foreground_mode", settings.getBoolean("is_foreground", false));
        } catch (JSONException e) {
            Logger.e(Tag, "foreground_mode", e, true);
        }
        try {
            // The adaptive track settings are nested inside this group rather than placed at the
            // top level, so a reader must look under full_time_mode.adaptive_track.
            job.put("adaptive_track", get_adaptive_track_object());
        } catch (JSONException e) {
            Logger.e(Tag, "events", e, true);
        }
        return job;
    }

    /**
     * Builds the economy mode group from its own preference keys; defaults are "310" for the
     * interval, "2" for the type, "1" for accuracy and "180" for the wait time, all kept as
     * strings.
     */
    private JSONObject get_eco_mode_object(){
        JSONObject job = new JSONObject();
        try {
            job.put("sbor_time", settings.getString("send_interval_econom", "310"));
        } catch (JSONException e) {
            Logger.e(Tag, "sbor_time", e, true);
        }
        try {
            job.put("sbor_type", settings.getString("econom_sbor_type", "2"));
        } catch (JSONException e) {
            Logger.e(Tag, "sbor_type", e, true);
        }
        try {
            job.put("accuracy", settings.getString("accuracy_econom", "1"));
        } catch (JSONException e) {
            Logger.e(Tag, "accuracy", e, true);
        }
        try {
            job.put("wait_time", settings.getString("wait_interval_econom", "180"));
        } catch (JSONException e) {
            Logger.e(Tag, "wait_time", e, true);
        }
        return job;
    }

    /**
     * Builds the file writing group: an on/off state, file change type and format as strings
     * defaulting to "1", and two boolean options for LBS data and offline writing.
     */
    private JSONObject get_write_file_mode(){
        JSONObject job = new JSONObject();
        try {
            job.put("state", settings.getBoolean("pref_file_activate_write", false));
        } catch (JSONException e) {
            Logger.e(Tag, "state", e, true);
        }
        try {
            job.put("create_file", settings.getString("file_change_type", "1"));
        } catch (JSONException e) {
            Logger.e(Tag, "create_file", e, true);
        }
        try {
            job.put("file_format", settings.getString("file_format", "1"));
        } catch (JSONException e) {
            Logger.e(Tag, "file_format", e, true);
        }
        try {
            job.put("lbs_data", settings.getBoolean("pref_file_write_lbs", false));
        } catch (JSONException e) {
            Logger.e(Tag, "lbs_data", e, true);
        }
        try {
            job.put("offline_mode", settings.getBoolean("pref_file_offline", false));
        } catch (JSONException e) {
            Logger.e(Tag, "offline_mode", e, true);
        }
        return job;
    }

    /**
     * Builds the SMS control group: an enable flag and three master numbers, each an empty string
     * when unset, so an unused slot is exported as "" rather than omitted.
     */
    private JSONObject get_sms_control_object(){
        JSONObject job = new JSONObject();
        try {
            job.put("state", settings.getBoolean("pref_enable_sms", false));
        } catch (JSONException e) {
            Logger.e(Tag, "state", e, true);
        }
        try {
            job.put("number1", settings.getString("master_num1", ""));
        } catch (JSONException e) {
            Logger.e(Tag, "number1", e, true);
        }
        try {
            job.put("number2", settings.getString("master_num2", ""));
        } catch (JSONException e) {
            Logger.e(Tag, "number2", e, true);
        }
        try {
            job.put("number3", settings.getString("master_num3", ""));
        } catch (JSONException e) {
            Logger.e(Tag, "number3", e, true);
        }
        return job;
    }

    /**
     * Builds the SOS group: three numbers, empty when unset, and a nested sos_sms object that
     * holds the SMS template options.
     */
    private JSONObject get_sos_mode_object() {
        JSONObject job = new JSONObject();
        try {
            job.put("number1", settings.getString("sos_number1", ""));
        } catch (JSONException e) {
            Logger.e(Tag, "number1", e, true);
        }
        try {
            job.put("number2", settings.getString("sos_number2", ""));
        } catch (JSONException e) {
            Logger.e(Tag, "number2", e, true);
        }
        try {
            job.put("number3", settings.getString("sos_number3", ""));
        } catch (JSONException e) {
            Logger.e(Tag, "number3", e, true);
        }
        try {
            // The template options are read from the pref_smsedit keys and nested under sos_sms,
            // so they are exported only together with the SOS group.
            job.put("sos_sms", get_sms_template_object());
        } catch (JSONException e) {
            Logger.e(Tag, "sos_sms", e, true);
        }
        return job;
    }

    /**
     * Builds the SMS template object from three boolean switches, the chosen map name, the custom
     * text switch, the custom text and its position. The map name has a non-empty default; the
     * text and position default to empty strings.
     */
    private JSONObject get_sms_template_object(){
        JSONObject job = new JSONObject();
        try {
            job.put("save_outcome", settings.getBoolean("pref_smsedit_saveoutbox", false));
        } catch (JSONException e) {
            Logger.e(Tag, "save_outcome", e, true);
        }
        try {
            job.put("coordinate", settings.getBoolean("pref_smsedit_coordinates", false));
        } catch (JSONException e) {
            Logger.e(Tag, "coordinate", e, true);
        }
        try {
            job.put("map_link", settings.getBoolean("pref_smsedit_maplink", false));
        } catch (JSONException e) {
            Logger.e(Tag, "map_link", e, true);
        }
        try {
            job.put("map", settings.getString("pref_smsedit_mapslist", "Yandex maps"));
        } catch (JSONException e) {
            Logger.e(Tag, "map", e, true);
        }
        try {
            job.put("custom_text_state", settings.getBoolean("pref_smsedit_text", false));
        } catch (JSONException e) {
            Logger.e(Tag, "map_link", e, true);
        }
        try {
            job.put("custom_text_text", settings.getString("pref_editsmstext", ""));
        } catch (JSONException e) {
            Logger.e(Tag, "custom_text_text", e, true);
        }
        try {
            job.put("custom_text_possition", settings.getString("pref_smsedit_textplace", ""));
        } catch (JSONException e) {
            Logger.e(Tag, "custom_text_possition", e, true);
        }
        return job;
    }

    /**
     * Builds the update group: auto check defaults to true and the update notification to false.
     */
    private JSONObject get_update_po_object() {
        JSONObject job = new JSONObject();
        try {
            job.put("check_updates", settings.getBoolean("pref_auto_check_updates", true));
        } catch (JSONException e) {
            Logger.e(Tag, "check_updates", e, true);
        }
        try {
            job.put("indicator", settings.getBoolean("pref_update_notification", false));
        } catch (JSONException e) {
            Logger.e(Tag, "indicator", e, true);
        }
        return job;
    }

    /**
     * Builds the remote control group; remote control defaults to true, and the update interval is
     * kept as the string "86400" by default rather than a number.
     */
    private JSONObject get_remote_object() {
        JSONObject job = new JSONObject();
        try {
            job.put("remote_control", settings.getBoolean("pref_server_control", true));
        } catch (JSONException e) {
            Logger.e(Tag, "check_updates", e, true);
        }
        try {
            job.put("update_time", settings.getString("pref_server_updates", "86400"));
        } catch (JSONException e) {
            Logger.e(Tag, "check_updates", e, true);
        }
        return job;
    }

    /**
     * Reads every row of shedulers and, for each row, every times row whose tm_sc_id matches that
     * schedule's _id, giving a schedules array whose entries each hold name, days, status and a
     * times array.
     */
    private JSONObject get_schedule_object(){
        JSONObject obj = new JSONObject();
        JSONArray shedule = new JSONArray();
        // The database is opened through the shared manager and closed again at the end of this
        // method, so the open and close must stay paired on every path.
        SQLiteDatabase database = SQL_DataBaseManager.getInstance().openDatabase();
        String query = "SELECT * FROM shedulers";
        Cursor cursor = database.rawQuery(query, null);
        try {
            // A schedule with no matching times rows still appears, with an empty times array.
            while(cursor.moveToNext()){
                JSONObject shed = new JSONObject();
                shed.put("name", cursor.getString(cursor.getColumnIndex("sc_name")));
                shed.put("days", cursor.getString(cursor.getColumnIndex("sc_days")));
                shed.put("status", cursor.getInt(cursor.getColumnIndex("sc_state")));
                // The id is read with getColumnIndexOrThrow, so a table without an _id column
                // throws IllegalArgumentException, which neither catch clause handles.
                query = "SELECT * FROM times WHERE tm_sc_id= '" +
                        String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))) + "'";
                Cursor time_cursor = database.rawQuery(query, null);
                JSONArray time_array = new JSONArray();
                while(time_cursor.moveToNext()){
                    JSONObject s_time = new JSONObject();
                    s_time.put("time", time_cursor.getString(time_cursor.getColumnIndex("tm_time")));
                    s_time.put("event", time_cursor.getInt(time_cursor.getColumnIndex("tm_action")));
                    s_time.put("status", time_cursor.getInt(time_cursor.getColumnIndex("tm_state")));
                    time_array.put(s_time);
                }
                // Each inner cursor is closed before the next schedule row is read, so only one
                // times cursor is open at a time.
                time_cursor.close();
                shed.put("times", time_array);
                shedule.put(shed);
            }
            // schedules is put only after the loop ends, so a SQLException or JSONException
            // anywhere in the loop leaves the returned object without a schedules key at all.
            obj.put("schedules", shedule);
        } catch (SQLException e) {Logger.e(Tag, "", e, true); } catch (JSONException e) {Logger.e(Tag, "", e, true); }
        // The outer cursor is closed and the database released after the try, so both run whether
        // the loop finished or was cut short by a caught exception.
        cursor.close();
        SQL_DataBaseManager.getInstance().closeDatabase();
        return obj;
    }

    /**
     * Exports the settings password together with a coded flag. An empty password is left as ""
     * with coded false; any other value is passed through CustomTools.Code with a fixed key and
     * coded is set to true.
     */
    private JSONObject get_settings_passwd_obj(){
        JSONObject obj = new JSONObject();
        String pass = settings.getString("pref_passwd", "");
        boolean isCoded = false;
        // The empty check comes first so that an unset password is never coded and coded stays
        // false for it.
        if(!pass.equals("")) {
            pass = CustomTools.Code(pass, "SETTINGS_PASSWORD_KEY_PLACEHOLDER");
            isCoded = true;
        }
        try {
            obj.put("password", pass);
        } catch (JSONException e) {
            Logger.e(Tag, "password", e, true);
        }
        try {
            obj.put("coded", isCoded);
        } catch (JSONException e) {
            Logger.e(Tag, "coded", e, true);
        }
        return obj;
    }

    /**
     * Builds the first server object: the address is read as an int preference, the port as a
     * string defaulting to "3349", and the protocol as an int defaulting to 0.
     */
    private JSONObject getServer1(){
        JSONObject jsonObject = new JSONObject();
        // getInt throws ClassCastException if server1_addr was stored as some other type; only
        // JSONException is caught here.
        try {jsonObject.put("address", settings.getInt("server1_addr", 0));
        } catch (JSONException e) {Logger.e(Tag, "address", e, true);}
        try {jsonObject.put("port", settings.getString("server1_port", "3349"));
        } catch (JSONException e) {Logger.e(Tag, "port", e, true);}
        try {jsonObject.put("protocol", settings.getInt("server1_protocol", 0));
        } catch (JSONException e) {Logger.e(Tag, "protocol", e, true);}
        return jsonObject;
    }

    /**
     * Builds the second server object; unlike the first, its address is a string, the port has no
     * default value, and it adds an enable flag, a version and a password.
     */
    private JSONObject getServer2(){
        JSONObject jsonObject = new JSONObject();
        try {jsonObject.put("enable", settings.getBoolean("server2_enabled", false));
        } catch (JSONException e) {Logger.e(Tag, "enable", e, true);}
        try {jsonObject.put("address", settings.getString("server2_addr", ""));
        } catch (JSONException e) {Logger.e(Tag, "address", e, true);}
        try {jsonObject.put("port", settings.getString("server2_port", ""));
        } catch (JSONException e) {Logger.e(Tag, "port", e, true);}
        try {jsonObject.put("protocol", settings.getInt("server2_protocol", 0));
        } catch (JSONException e) {Logger.e(Tag, "protocol", e, true);}
        try {jsonObject.put("version", settings.getInt("wialon_version", 1));
        } catch (JSONException e) {Logger.e(Tag, "version", e, true);}
        try {jsonObject.put("password", settings.getString("wialon_pwd", ""));
        } catch (JSONException e) {Logger.e(Tag, "password", e, true);}
        return jsonObject;
    }

    /**
     * Exports the login, the login password, a coded flag and the platform server.
     */
    private JSONObject get_authorization_object(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("login", settings.getString("pref_lgt_login", ""));
        } catch (JSONException e) {
            Logger.e(Tag, "login", e, true);
        }
        // The password is coded as in get_settings_passwd_obj but with a different fixed key; an
        // empty password stays "" and coded stays false.
        String pwd = settings.getString("pref_lgt_passwd","");
        boolean is_coded = false;
        if(!pwd.equals("")) {
            pwd = CustomTools.Code(pwd, "AUTH_PASSWORD_KEY_PLACEHOLDER");
            is_coded = true;
        }
        try {
            obj.put("password", pwd);
        } catch (JSONException e) {
            Logger.e(Tag, "password", e, true);
        }
        try {
            obj.put("coded", is_coded);
        } catch (JSONException e) {
            Logger.e(Tag, "coded", e, true);
        }
        try {
            // WebApi.getDomain(context) is evaluated as the default argument even when m_platform
            // is set, and its value is used only when the preference is missing.
            obj.put("server", settings.getString("m_platform", WebApi.getDomain(context)));
        } catch (JSONException e) {
            Logger.e(Tag, "coded", e, true);
        }
        return obj;
    }

    /**
     * Builds the accelerometer group; all values except the screen state are stored and exported
     * as strings, such as sensitivity "1.0" and time "60" by default.
     */
    private JSONObject get_accelerometr_object(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("sense", settings.getString("pref_acc_sense", "1.0"));
        } catch (JSONException e) {
            Logger.e(Tag, "login", e, true);
        }
        try {
            obj.put("time", settings.getString("pref_acc_time_sense", "60"));
        } catch (JSONException e) {
            Logger.e(Tag, "login", e, true);
        }
        try {
            obj.put("acc_mode", settings.getString("pref_acc_mode", "0"));
        } catch (JSONException e) {
            Logger.e(Tag, "login", e, true);
        }
        try {
            obj.put("acc_shake", settings.getString("pref_acc_shake", "0"));
        } catch (JSONException e) {
            Logger.e(Tag, "login", e, true);
        }
        try {
            obj.put("acc_sleep", settings.getString("pref_acc_sleep", "0"));
        } catch (JSONException e) {
            Logger.e(Tag, "login", e, true);
        }
        try {
            obj.put("screen_on_state", settings.getBoolean("pref_acc_screen", false));
        } catch (JSONException e) {
            Logger.e(Tag, "login", e, true);
        }
        return obj;
    }

    /**
     * Builds the wakeup group: a wakeup flag, screen brightness, screen-on time and mode.
     */
    private JSONObject get_a6settings_object(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("wakeup", settings.getBoolean("pref_wakeup_device", false));
        } catch (JSONException e) {
            Logger.e(Tag, "wakeup", e, true);
        }
        try {
            // Brightness is read as a float, default 0.1, and put as a double; a NaN or infinite
            // value makes JSONObject throw, which is logged and drops only this key.
            obj.put("brightness", settings.getFloat("pref_brightness", 0.1f));
        } catch (JSONException e) {
            Logger.e(Tag, "", e, true);
        }
        try {
            obj.put("screen_on_time", settings.getString("pref_time_screenon", "0.5"));
        } catch (JSONException e) {
            Logger.e(Tag, "", e, true);
        }
        try {
            obj.put("modes", settings.getString("pref_wakeup_mode", "1"));
        } catch (JSONException e) {
            Logger.e(Tag, "", e, true);
        }
        return obj;
    }

    /**
     * Builds the events group: fourteen boolean flags, each defaulting to false, one for every
     * event type such as start, stop, power changes, screen, internet and GPS changes.
     */
    private JSONObject get_events_object(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("event_start", settings.getBoolean("pref_event_start", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_start", e, true);
        }
        try {
            obj.put("event_stop", settings.getBoolean("pref_event_stop", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_stop", e, true);
        }
        try {
            obj.put("event_change_mode", settings.getBoolean("pref_event_change_mode", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_change_mode", e, true);
        }
        try {
            obj.put("event_charge_on", settings.getBoolean("pref_event_poweron", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_charge_on", e, true);
        }
        try {
            obj.put("event_charge_off", settings.getBoolean("pref_event_poweroff", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_charge_off", e, true);
        }
        try {
            obj.put("event_settings_change", settings.getBoolean("pref_event_settings_change", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_settings_change", e, true);
        }
        try {
            obj.put("event_screen_on", settings.getBoolean("pref_event_screenon", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_screen_on", e, true);
        }
        try {
            obj.put("event_screen_off", settings.getBoolean("pref_event_screenoff", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_screen_off", e, true);
        }
        try {
            obj.put("event_internet_on", settings.getBoolean("pref_event_interneton", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_internet_on", e, true);
        }
        try {
            obj.put("event_internet_off", settings.getBoolean("pref_event_internetoff", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_internet_off", e, true);
        }
        try {
            obj.put("event_gps_off", settings.getBoolean("pref_event_gpsoff", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_gps_off", e, true);
        }
        try {
            obj.put("event_gps_on", settings.getBoolean("pref_event_gpson", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_gps_on", e, true);
        }
        try {
            obj.put("event_gps_lost", settings.getBoolean("pref_event_gpslost", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_gps_lost", e, true);
        }
        try {
            obj.put("event_gps_accuire", settings.getBoolean("pref_event_gpsfind", false));
        } catch (JSONException e) {
            Logger.e(Tag, "event_gps_accuire", e, true);
        }
        return obj;
    }

    /**
     * Builds the adaptive track object: a boolean switch and three thresholds kept as strings,
     * with angle "3", acceleration "3" and speed "4" by default.
     */
    private JSONObject get_adaptive_track_object(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("adaptive", settings.getBoolean("adaptive_track", false));
        } catch (JSONException e) {
            Logger.e(Tag, "adaptive", e, true);
        }
        try {
            obj.put("angle", settings.getString("adaptive_angle", "3"));
        } catch (JSONException e) {
            Logger.e(Tag, "angle", e, true);
        }
        try {
            obj.put("acceleration", settings.getString("adaptive_acceleration", "3"));
        } catch (JSONException e) {
            Logger.e(Tag, "acceleration", e, true);
        }
        try {
            obj.put("speed", settings.getString("adaptive_speed", "4"));
        } catch (JSONException e) {
            Logger.e(Tag, "speed", e, true);
        }
        return obj;
    }

    /**
     * Reads every row of screens_table and exports each screen with a short name plus its
     * available and first flags as integers, wrapped in an object under screens_array.
     */
    private JSONObject get_screens_object(){
            SQLiteDatabase db_new = SQL_DataBaseManager.getInstance().openDatabase();
            String query = "SELECT * FROM screens_table";
            Cursor screens_cursor = db_new.rawQuery(query, null);
            JSONArray array = new JSONArray();
            // When the cursor is null the loop is skipped and screens_array is written as an empty
            // array.
            if (screens_cursor != null) {
                try {
                    while(screens_cursor.moveToNext()){
                        JSONObject scr = new JSONObject();
                        String s_name = screens_cursor.getString(screens_cursor.getColumnIndex("screen_class"));
                        // The class name is matched without regard to case, so both "MapFragment"
                        // and "mapfragment" map to "map"; a class name outside the six known ones
                        // is exported with an empty name.
                        String str_name = s_name.equalsIgnoreCase("FragmentSos") ? "sos": s_name.equalsIgnoreCase("FragmentCheckState") ? "check_state": s_name.equalsIgnoreCase("FragmentOdometr") ? "odometr": s_name.equalsIgnoreCase("FragmentEmptyScreen") ? "empty": s_name.equalsIgnoreCase("ParamsFragment") ? "parameters": s_name.equalsIgnoreCase("MapFragment") ? "map": "";
                        scr.put("name", str_name);
                        scr.put("available", screens_cursor.getInt(screens_cursor.getColumnIndex("screen_available")));
                        scr.put("first", screens_cursor.getInt(screens_cursor.getColumnIndex("screen_first")));
                        array.put(scr);
                    }
                } catch (SQLException e) {Logger.e(Tag, "", e, true); } catch (JSONException e) {Logger.e(Tag, "", e, true); }
            }
        // The wrapper object is built outside the try, so rows read before a caught exception are
        // still exported in the array.
        JSONObject obj = new JSONObject();
        try {
            obj.put("screens_array", array);
        } catch (JSONException e) {
            Logger.e(Tag, "", e, true);
        }
        // The cursor and database are released after the JSON is built, keeping the database open
        // for the whole read.
        screens_cursor.close();
        SQL_DataBaseManager.getInstance().closeDatabase();
        return obj;
    }

    /**
     * Builds the check-state group: wait time and before-time as strings defaulting to "10" and
     * "0", a sound string defaulting to empty, and a vibration flag.
     */
    private JSONObject get_check_state_object(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("time_wait", settings.getString("pref_checkstate_wait_time", "10"));
        } catch (JSONException e) {
            Logger.e(Tag, "time_wait", e, true);
        }
        try {
            obj.put("time_before", settings.getString("pref_checkstate_before_time", "0"));
        } catch (JSONException e) {
            Logger.e(Tag, "time_before", e, true);
        }
        try {
            obj.put("sound", settings.getString("pref_checkstate_sound", ""));
        } catch (JSONException e) {
            Logger.e(Tag, "sound", e, true);
        }
        try {
            obj.put("vibro", settings.getBoolean("pref_checkstate_vibro", false));
        } catch (JSONException e) {
            Logger.e(Tag, "vibro", e, true);
        }
        return obj;
    }
    /**
     * Writes the given JSON text to filename, or to a default settings.conf path when filename is
     * the empty string.
     */
    public void save_settings_in_file(String settings_in_json_format, String filename) {
        // With an empty filename, the folder comes from app_folder, falling back to external
        // storage plus the app root folder string, and "/settings.conf" is appended. For example,
        // an app_folder of "/sdcard/RTT" gives "/sdcard/RTT/settings.conf". Any other filename is
        // used unchanged as the full path.
        String path = filename.equals("") ? settings.getString("app_folder", Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.app_root_folder)) + "/settings.conf": filename;
        // The stream comes from Commons.GetFile, gets the whole text in one write and is then
        // closed, so a caller needs only this single call per file.
        FileOutputStream gpx = Commons.GetFile(path, true);
        Commons.WriteToFile(gpx, settings_in_json_format);
        Commons.CloseFile(gpx);
    }
}
