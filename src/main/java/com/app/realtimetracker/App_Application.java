/*
 * Sets up process-wide state when the app starts: it applies the saved interface language, builds
 * the Room database and an event handler, and points the logger at a log folder. It also creates
 * default storage folders, registers the SQL wrapper's tables, and runs a chain of settings and
 * database migrations keyed on a stored "old_version" number. It then schedules the server-check
 * alarm and may start the accelerometer service. Other code reaches the shared database, event
 * handler and timing values through the static instance, which is set only once onCreate runs.
 * Most state lives in the default SharedPreferences, so the order of reads and commits in onCreate
 * and UpdateVersions matters.
 */
package com.app.realtimetracker;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;
import androidx.room.Room;

import com.app.rtt.dao.LocationDatabase;
import com.app.rtt.devadmin.DeviceAdminReceiverImpl;
import com.app.rtt.events.EventHandler;
import com.app.rtt.permissions.Activity_Permissions_List;
import com.app.rtt.sensors.AccelerometerService;
import com.app.rtt.settings.Settings_Export;
import com.app.rtt.settings.Settings_Import;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.ExceptionHandler;
import com.lib.logger.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class App_Application extends Application
{
    /**
     * Holds the runtime class name and is used as the log tag for the send and save time setters.
     */
    private final String Tag = getClass().getName();
    /**
     * Static handle to the single Application object, assigned in onCreate; getInstance returns
     * null before that point.
     */
    public static App_Application instance;
    /**
     * Room database named "lochistory", built in onCreate and handed out by getDatabase; it is
     * null until onCreate has run.
     */
    private LocationDatabase database;
    private EventHandler eventHandler;
    /**
     * Public flag with its own accessors, so callers may either touch the field directly or go
     * through isAppStart and setAppStart.
     */
    public boolean appStart = false;

    /**
     * Timestamps start at -1 to mark "not yet set" until a service calls the setter.
     */
    private long sendTime = -1;
    private long saveTime = -1;

    @Override
    protected void attachBaseContext(Context base)
    {
        // The locale is applied to the base context before super.attachBaseContext, so the context
        // the Application wraps already carries the chosen language.
        Commons.ContextUtils.setLocale(base);
        super.attachBaseContext(base);
        // SplitCompat and MultiDex are installed after super.attachBaseContext because both work
        // on this Application's attached context.
        SplitCompat.install(this);
        MultiDex.install(this);
    }

    /**
     * Returns the last value passed to setSendTime, or -1 if it was never called.
     */
    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        // Logged with the final argument false, like most Logger calls in this class that are not
        // meant to be forced through.
        Logger.v(Tag,"Set send coords time in send service: "+sendTime,false);
        this.sendTime = sendTime;
    }

    /**
     * Returns the last value passed to setSaveTime, or -1 if it was never called.
     */
    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        Logger.v(Tag,"Set save coords time in all time service: "+saveTime,false);
        this.saveTime = saveTime;
    }

    public boolean isAppStart()
    {
        return appStart;
    }

    public void setAppStart(boolean appStart)
    {
        this.appStart = appStart;
    }

    /**
     * Creates the handler lazily when it is still null, so callers get a usable handler even if
     * they run before onCreate has assigned one.
     */
    public EventHandler getEventHandler()
    {
        if (eventHandler == null)
        {
            eventHandler = new EventHandler(getApplicationContext());
        }

        return eventHandler;
    }

    /**
     * Replaces the shared handler unconditionally with one bound to the given context; any earlier
     * instance is simply dropped.
     */
    public void newEventInstace(Context context)
    {
        eventHandler = new EventHandler(context);
    }


    /**
     * Reads "pref_language" and applies it only when it parses to a positive number. It returns 0
     * when the key is missing or cannot be parsed, and the parsed value otherwise. For example,
     * "2" applies Russian and returns 2, while "0" returns 0 and leaves the locale as it is.
     */
    public int initLocale(Context context)
    {
        boolean b = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).contains("pref_language");
        int res = 0;
        if (b)
        {
            try
            {
                // The default is the first entry of R.array.language_int_values, used only if the
                // key disappears between the contains check and this read.
                res = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("pref_language", context.getResources().getStringArray(R.array.language_int_values)[0]));
                if (res > 0)
                {
                    setLocale(context, res);
                }
            }
            catch (NumberFormatException ex)
            {

            }
        }
        return res;
    }

    public void setLocale(Context context, int value)
    {
        // Maps 1 to "en" and 2 to "ru"; any other value also falls back to "en".
        String lang = "en";
        if (value == 1)
        {
            lang = "en";
        }
        else if (value == 2)
        {
            lang = "ru";
        }
        Locale locale = new Locale(lang);

        // Changes both the JVM default locale and the resources of the given context, so strings
        // loaded afterwards through that context use the new language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static App_Application getInstance()
    {
        return instance;
    }

    public LocationDatabase getDatabase()
    {
        return database;
    }


    /**
     * The steps run in this order: locale, preferences, static instance, database, logger,
     * folders, SQL wrapper, migrations, alarms, services, and a settings dump. super.onCreate is
     * called last.
     */
    @Override
    public void onCreate()
    {
        Log.v("App_Application", "Start app. Package name: " + getPackageName());
        // Runs before instance is assigned, and so before anything else in onCreate reads
        // resources.
        initLocale(this);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // One editor is shared across onCreate; each commit writes every change queued on it so
        // far.
        SharedPreferences.Editor editor = settings.edit();
        instance = this;
        // Room builds its database lazily, so this call only prepares the instance, and the first
        // real query opens the file.
        database = Room.databaseBuilder(this, LocationDatabase.class, "lochistory").build();
        eventHandler = new EventHandler(getApplicationContext());

        // Read before the logger is set up. It controls file logging and whether the crash handler
        // is installed further down.
        boolean log = settings.getBoolean("pref_log_mode", false);
        if (Build.VERSION.SDK_INT < 21)
        {
            // Scheduled jobs are switched off on devices below API 21, and the flag is committed
            // straight away.
            editor.putBoolean("pref_job", false);
            editor.commit();
        }

        //drop foreground mode for this package
        if (getPackageName().equals("com.app.realtimetracker"))
        {
            // On API 23 and above, "is_foreground" is reset at every start, but only for this
            // exact package name.
            if (Build.VERSION.SDK_INT >= 23)
            {
                editor.putBoolean("is_foreground", false).commit();
            }
        }

        //log file init
        boolean isDebug = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        // Debug logging follows the manifest's debuggable flag. The bitwise AND is non-zero only
        // when FLAG_DEBUGGABLE is set.
        Logger.setDebugLogging(isDebug);

        if (FileUtils.isNewApiRequired())
        {
            // When FileUtils reports that the newer storage API is needed, the logger also gets a
            // URI-based folder. A null URI leaves the logger's folder unchanged.
            Uri logFolderUri = Commons.getLogFolderUri(getApplicationContext());
            if (logFolderUri != null)
            {
                Logger.setLogFolder(logFolderUri);
            }
        }
        Logger.setFileLogging(log);
        Logger.setFileName("rtt");
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Puts the package's versionName into log output; "n/a" is used if the package lookup
            // fails.
            Logger.setAppVersion(pInfo.versionName);
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            Logger.e("Create string", "", ex, false);
            Logger.setAppVersion("n/a");
        }
        Logger.setContext(getApplicationContext());

        // A non-empty stored folder is created if it is missing. An empty one is replaced by a
        // default under external storage below API 30, or under the public Documents directory
        // from API 30, and that default is saved back. Either way, logs go to a "Log" subfolder of
        // it.
        String folder_path = settings.getString("app_folder", "");
        if (folder_path != null && !folder_path.equals(""))
        {
            File dir = new File(folder_path);
            if (!dir.exists())
                dir.mkdirs();
            // Only the parent folder is created here; the "/Log" subfolder is just appended to the
            // path passed to Logger.setFilePath.
            folder_path = folder_path + "/Log";
        }
        else
        {
            if (Build.VERSION.SDK_INT < 30)
            {
                folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_root_folder);
            }
            else
            {
                folder_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + getString(R.string.app_root_folder);
            }

            // The computed default is stored, so later starts take the first branch and reuse the
            // same path.
            editor.putString("app_folder", folder_path);
            editor.commit();
            File dir = new File(folder_path);
            if (!dir.exists())
                dir.mkdirs();
            folder_path = folder_path + "/Log";
        }
        Logger.setFilePath(folder_path);

        //handle application crash
        if (log)
        {
            // The uncaught-exception handler is replaced only when file logging is enabled, so
            // crashes go through ExceptionHandler only in that mode.
            Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler.inContext(this));
        }

        //osmdroid cache
        String path = settings.getString("pref_map_folder", "");
        // The osmdroid cache folder defaults to "/osmdroid" under external storage below API 30,
        // or under Documents from API 30. It is created and stored only when the preference is
        // empty or null.
        if (path == null || path.equals(""))
        {
            if (Build.VERSION.SDK_INT < 30)
            {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/osmdroid";
            }
            else
            {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/osmdroid";
            }

            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
            editor.putString("pref_map_folder", path);
            editor.commit();
        }

        //mapsforge cache
        String m_path = settings.getString("pref_mapsforge_folder", "");
        // The mapsforge folder gets the same root folder as the app folder when unset. This check
        // compares against "" directly, without the null test used for the other two paths.
        if (m_path.equals(""))
        {
            if (Build.VERSION.SDK_INT < 30)
            {
                m_path = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_root_folder);
            }
            else
            {
                m_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + getString(R.string.app_root_folder);
            }

            File dir = new File(m_path);
            if (!dir.exists())
                dir.mkdirs();
            editor.putString("pref_mapsforge_folder", m_path);
            editor.commit();
        }

        //init SQL Wrapper
        Map<String, String> tables = new HashMap<String, String>();
        // Each value is the column list appended to the table name when the wrapper creates the
        // table. The screens_table and events_table definitions here match the ones the migrations
        // recreate by hand.
        tables.put("coords_queue", "( _id integer primary key autoincrement, coord_string text not null);");
        tables.put("link_table", "( _id integer primary key autoincrement, link_address text not null, link_name text not null, link_password text not null, link_date_from text not null, link_date_to text not null, link_time_from text not null, link_time_to text not null, track_deny INTEGER DEFAULT 0, chat INTEGER DEFAULT 0);");
        tables.put("shedulers", "( _id integer primary key autoincrement, sc_name text not null, sc_days text not null, sc_state tinyint not null, sc_empty tinyint not null);");
        tables.put("times", "( _id integer primary key autoincrement, tm_sc_id integer not null, tm_time text not null, tm_action integer not null, tm_state tinyint not null, tm_empty tinyint not null);");
        tables.put("events_table", "( _id integer primary key autoincrement, event_code integer not null, event_param text not null,event_datetime text not null);");
        tables.put("cparams_table", "( _id integer primary key autoincrement, cparam_key text not null, cparam_value text not null,cparam_measure text not null);");
        tables.put("screens_table", "( _id integer primary key autoincrement, screen_name text not null,screen_available tinyint not null,screen_first tinyint not null,screen_class text not null);");
        // Registers seven tables in "rtt_queue.db" and passes 7 as the version argument. The
        // migrations below rely on this manager, so it must be initialised before UpdateVersions.
        SQL_DataBaseManager.initialize(getApplicationContext(), "rtt_queue.db", tables, 7);

        //update settings after current installation
        this.UpdateVersions(settings);
        // Migrations run before the WiFi service and alarms start, so those components read
        // preferences that have already been updated.
        Commons.startWifiService(this);

        //set alaarm for server online check
        setServerAlarms(this);

        int value = 0;
        try
        {
            // pref_acc_mode is kept as a string. Any unparseable value is logged and treated as 0,
            // which leaves the accelerometer service off.
            value = Integer.valueOf(settings.getString("pref_acc_mode", "0"));
        }
        catch (NumberFormatException ex)
        {
            Logger.e("", "", ex, false);
        }
        if (value == 1)
        {
            Intent intent = new Intent(this, AccelerometerService.class);
            // Mode 1 starts AccelerometerService directly when jobs are off, or through
            // StartJobService under the "AccelerometerService" name when pref_job is true.
            if (!settings.getBoolean("pref_job", false))
            {
                CustomTools.start_service(App_Application.this, intent, 1);
            }
            else
            {
                CustomTools.start_service(this, "AccelerometerService", null, StartJobService.class, 1);
            }
        }
        Logger.i("app_application", "onCreate", false);

        // Exports the current settings, with the first two flags false and the remaining 28 true,
        // and logs the result at startup with Logger's last argument set to true.
        Settings_Export se = new Settings_Export(getApplicationContext());
        String app_params = se.export(false, false, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true).toString();
        Logger.i("App_Params_On_Start", app_params, true);
        super.onCreate();
    }

    /**
     * Static so that other code can refresh the server-check alarm from any context. With control
     * enabled, the alarm starts with 5 only when both login and password are non-empty. With
     * control disabled, it is stopped. If control is enabled but either credential is empty,
     * nothing changes.
     */
    public static void setServerAlarms(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings.getBoolean("pref_server_control", true))
        {
            if (!settings.getString("pref_lgt_login", "").equals("") &&
                    !settings.getString("pref_lgt_passwd", "").equals(""))
            {
                // The tag "RTT_Application" is also passed to the stop call, so both calls refer
                // to the same alarm.
                Commons.startRemoteServerControlAlarm(context, 5, "RTT_Application");
            }
        }
        else
        {
            Commons.stopRemoteServerControlAlarm(context, "RTT_Application");
        }
    }

    /**
     * Runs on every start. It first resets a few always-overwritten keys, then handles either the
     * first-run setup or a step-by-step migration. Each migration step checks the stored
     * "old_version", applies its changes, and raises the number, so later steps see the value the
     * earlier ones committed.
     */
    private void UpdateVersions(SharedPreferences settings)
    {
        int version = -1;
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // version stays -1 if the package lookup fails. In that case "old_version < version"
            // is false for any stored value of -1 or above, so no migration runs.
            version = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {}

        SharedPreferences.Editor editor = settings.edit();

        // switch_mode is forced to false on every launch.
        editor.putBoolean("switch_mode", false);
        editor.commit();
        Logger.i("main", "Swith mode = false", false);

        String str = settings.getString("send_interval", "");
        // send_interval is set to "10" only when it is missing or empty; an existing value is
        // kept.
        if ("".equals(str))
        {
            editor.putString("send_interval", "10");
            editor.commit();
        }
        // The primary server host and port are overwritten on every start and saved by the commit
        // below.
        editor.putString("server_ip", "srv1.telemetry.example");
        editor.putInt("server_port", 3349);


        //job schedule init pref
        if (!settings.contains("pref_job"))
        {
            editor.putBoolean("pref_job", false);
        }
        editor.commit();
        //end init job schedule pref

        if (settings.getBoolean("first_run", true))
        {
            // "first_run" defaults to true, so a fresh install, or one whose preferences were
            // cleared, takes this branch once until the flag is committed as false at its end.
            Log.v("App_Application", "First run. setup params to default.");
            // On a fresh install old_version is set to the current version. Because the migration
            // check below compares old_version against version, it is then skipped, and a new
            // install never replays the upgrade steps.
            if (settings.getInt("old_version", 0) == 0)
            {
                editor.putInt("old_version", version);
                editor.commit();
            }
            editor.putBoolean("imei_valid", false).commit();

            // Applies the built-in default settings JSON. Of the thirty flags passed with it, all
            // are true except the 24th and 25th.
            Settings_Import imp = new Settings_Import(this);

            Log.v("App_Application", "Import default values");
            imp.import_settings("{\"language\":\"0\",\"job_schedule\": false,\"stop_button\": true,\"sos_mode\":{\"number1\":\"\",\"number2\":\"\",\"number3\":\"\",\"sos_sms\": {\"save_outcome\":false,\"coordinate\":false,\"map_link\":true,\"map\": \"2\",\"custom_text_state\":false,\"custom_text_text\":\"\",\"custom_text_possition\":\"0\"}},\"sms_control\":{\"state\":false,\"number1\":\"\",\"number2\":\"\",\"number3\":\"\"},\"update_po\": {\"indicator\": true,\"check_updates\": true},\"widgets\": \"111\",\"indicator\": true,\"imei\": \"\",\"server1\": {\"address\": \"0\",\"port\": \"3349\",\"protocol\": \"0\"},\"imei2\": \"\",\"server2\": {\"enable\": \"false\",\"address\": \"\",\"port\": \"\",\"protocol\": \"0\",\"version\": \"1\",\"password\": \"\"},\"authorization\": {\"password\": \"\",\"server\": \"\",\"login\": \"\",\"coded\": false},\"eco_mode\": {\"sbor_time\": \"310\",\"sbor_type\": \"1\",\"accuracy\": \"1\",\"wait_time\": \"180\"},\"log\": false,\"write_file_mode\": {\"lbs_data\": false,\"state\": false,\"offline_mode\": false,\"create_file\": \"1\",\"file_format\": \"0\"},\"full_time_mode\": {\"foreground_mode\": false,\"sbor_time\": \"10\",\"sbor_and_send_time\": \"10\",\"sbor_type\": \"1\",\"sbor_and_send\": false,\"adaptive_track\":{\"adaptive\":false,\"angle\":3,\"acceleration\":1,\"speed\":5}},\"gps_off_alert\": false,\"schedule\": {},\"settings_password\": {\"password\": \"\",\"coded\": false},\"charge\": {\"chargeon\": \"0\",\"chargeoff\": 0},\"admin_mode\": false,\"start_after_reboot\": \"1\",\"remote\":{\"remote_control\":false,\"update_time\":\"86400\"},\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false},\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\",\"screen_on_time\":\"0.5\",\"modes\":\"0\"},\"events\":{\"event_start\":true,\"event_stop\":true,\"event_change_mode\":true,\"event_charge_on\":false,\"event_charge_off\":false,\"event_settings_change\":false,\"event_screen_on\":false,\"event_screen_off\":false,\"event_internet_on\":false,\"event_internet_off\":false,\"event_gps_off\":false,\"event_gps_on\":false,\"event_gps_lost\":false,\"event_gps_accuire\":false},\"screens\":{\"screens_array\":[{\"name\":\"odometr\",\"available\":1,\"first\":1},{\"name\":\"parameters\",\"available\":1,\"first\":0},{\"name\":\"map\",\"available\":1,\"first\":0},{\"name\":\"sos\",\"available\":1,\"first\":0},{\"name\":\"check_state\",\"available\":0,\"first\":0},{\"name\":\"empty\",\"available\":0,\"first\":0}]},\"check_state\":{\"time_wait\": 10,\"time_before\":0,\"sound\":\"\",\"vibro\":false}}",
                    true, true, true, true, true, true, true, true, true, true,
                    true, true, true, true, true, true, true, true, true, true,
                    true, true, true, false, false, true, true, true, true, true);



            // Sets the language from the system locale unless one is already stored; it must run
            // after the import above.
            setFirstLocale();
            // The device identifier is filled in only when pref_imei is still empty, and is stored
            // only when the source returns a non-empty string. Below API 23 Commons.getImei is
            // used. On API 23 to 28 getImei is used if READ_PHONE_STATE is granted, and ANDROID_ID
            // otherwise. From API 29 ANDROID_ID is always used.
            if (settings.getString("pref_imei", "").equals(""))
            {
                if (Build.VERSION.SDK_INT < 23)
                {
                    String s = Commons.getImei(this);
                    if (s != null && !s.equals(""))
                    {
                        editor.putString("pref_imei", s);
                        editor.commit();
                    }
                }
                else if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28)
                {
                    String s = "";
                    if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE))
                    {
                        s = Commons.getImei(this);
                    }
                    else
                    {
                        //используем ID устройства
                        s = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                    if (s != null && !s.equals(""))
                    {
                        editor.putString("pref_imei", s);
                        editor.commit();
                    }
                }
                else
                {
                    String s = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (s != null && !s.equals(""))
                    {
                        editor.putString("pref_imei", s);
                        editor.commit();
                    }
                }
            }

            // A first run drops any device-admin rights left active for DeviceAdminReceiverImpl,
            // so admin mode begins switched off.
            DevicePolicyManager manager = (DevicePolicyManager) getSystemService(this.DEVICE_POLICY_SERVICE);
            ComponentName comp_name = new ComponentName(this, DeviceAdminReceiverImpl.class);
            boolean active = manager.isAdminActive(comp_name);
            if (active)
            {
                manager.removeActiveAdmin(comp_name);
            }

            // Clears the blocking flags and the tariff type. first_run is set to false in the same
            // commit, so if the process dies before this point, the whole first-run setup repeats
            // on the next start.
            editor.putBoolean("is_main_blocked", false);
            editor.putBoolean("is_settings_blocked", false);
            editor.putBoolean("is_buttons_blocked", false);
            editor.putInt("tarif_type", 0);
            editor.putBoolean("first_run", false);
            editor.commit();
        }
        else
        {
            // Every start after the first clears "first_dlg_run", using a separate editor with its
            // own commit.
            settings.edit().putBoolean("first_dlg_run", false).commit();
        }

        // The default here is 9, not the 0 used above. An install that never stored old_version is
        // treated as version 9 and goes through the whole chain. For example, 9 moves to 19, 25,
        // 26, 27, 28, 29, 30, 32, 34, 35, 38, 40, 43, 44, 53, 54, 65 and finally to version.
        int old_version = settings.getInt("old_version", 9);
        if (old_version < version)
        {
            // This step tests the local old_version. Every later step rereads the preference so it
            // can see the number the previous step committed.
            if (old_version == 9)
            {
                editor.putBoolean("notgps_alert", true);
                editor.putString("custom_sbor_type", String.valueOf(1));
                editor.putString("econom_sbor_type", String.valueOf(1));
                editor.putInt("old_version", 19);
                editor.commit();
            }
            // Stored values between 10 and 18 skip the data changes of the 9 step and are moved
            // straight to 19. The "< 25" check below does the same for values from 20 to 24.
            if (settings.getInt("old_version", 9) < 19)
            {
                editor.putInt("old_version", 19);
                editor.commit();
            }
            if (settings.getInt("old_version", 9) == 19)
            {
                editor.putBoolean("pref_update_notification", false);
                editor.putBoolean("pref_auto_check_updates", true);
                editor.putBoolean("pref_devadmin", false);
                editor.putInt("old_version", 25);
                editor.commit();
            }
            if (settings.getInt("old_version", 9) < 25)
            {
                editor.putInt("old_version", 25);
                editor.commit();
            }
            // Older releases stored the map choice and text placement as display strings. This
            // step turns them into index strings. For example, a map name equal to mmaps[1]
            // becomes "1", and a placement equal to text_place[0] becomes "0". A map name that
            // matches no entry is left as it is.
            if (settings.getInt("old_version", 9) == 25)
            {
                String s = settings.getString("pref_smsedit_mapslist", "Yandex maps");
                Resources res = getResources();
                String[] mmaps = res.getStringArray(R.array.mmaps);

                for (int i = 0; i < mmaps.length; i++)
                {
                    if (s.equals(mmaps[i]))
                    {
                        editor.putString("pref_smsedit_mapslist", String.valueOf(i));
                        editor.commit();
                        break;
                    }
                }
                String[] text_place = res.getStringArray(R.array.text_place);
                s = settings.getString("pref_smsedit_textplace", "");
                // An empty placement becomes "0". A placement that matches neither of the first
                // two text_place entries is kept unchanged.
                if (s.equals(""))
                {
                    editor.putString("pref_smsedit_textplace", "0");
                }
                else
                {
                    if (s.equals(text_place[0]))
                    {
                        editor.putString("pref_smsedit_textplace", "0");
                    }
                    else if (s.equals(text_place[1]))
                    {
                        editor.putString("pref_smsedit_textplace", "1");
                    }
                }

                editor.putInt("old_version", 26);

                editor.commit();
            }
            if (settings.getInt("old_version", 9) == 26)
            {
                // The server update interval is stored as seconds: 24 * 3600 = 86400.
                editor.putString("pref_server_updates", String.valueOf(24 * 3600));
                editor.putInt("old_version", 27);
                editor.commit();
            }
            if (settings.getInt("old_version", 9) == 27)
            {
                // Accelerometer preferences get their starting values, all stored as strings.
                editor.putString("pref_acc_sense", "1.0");
                editor.putString("pref_acc_time_sense", "60");
                editor.putString("pref_acc_mode", "0");
                editor.putString("pref_acc_shake", "0");
                editor.putString("pref_acc_sleep", "0");
                editor.putInt("old_version", 28);
                editor.commit();
            }
            if (settings.getInt("old_version", 9) == 28)
            {
                // Brightness is the only value here stored as a float; the others are strings or
                // booleans.
                editor.putString("accuracy_econom", "1");
                editor.putBoolean("pref_acc_screen", false);
                editor.putBoolean("pref_wakeup_device", false);
                editor.putFloat("pref_brightness", 0.1f);
                editor.putString("pref_time_screenon", "0.5");
                editor.putString("pref_wakeup_mode", "0");
                editor.putInt("old_version", 29);
                editor.commit();
            }
            if (settings.getInt("old_version", 9) == 29)
            {
                // Re-imports the defaults with only the 21st flag set, so only that part of the
                // JSON is applied.
                Settings_Import imp = new Settings_Import(this);
                imp.import_settings("{\"language\":\"0\",\"job_schedule\": false,\"stop_button\": true,\"sos_mode\":{\"number1\":\"\",\"number2\":\"\",\"number3\":\"\",\"sos_sms\": {\"save_outcome\":false,\"coordinate\":false,\"map_link\":true,\"map\": \"2\",\"custom_text_state\":false,\"custom_text_text\":\"\",\"custom_text_possition\":\"0\"}},\"sms_control\":{\"state\":false,\"number1\":\"\",\"number2\":\"\",\"number3\":\"\"},\"update_po\": {\"indicator\": true,\"check_updates\": true},\"widgets\": \"111\",\"indicator\": true,\"imei\": \"\",\"server1\": {\"address\": \"0\",\"port\": \"3349\",\"protocol\": \"0\"},\"imei2\": \"\",\"server2\": {\"enable\": \"false\",\"address\": \"\",\"port\": \"\",\"protocol\": \"0\",\"version\": \"1\",\"password\": \"\"},\"authorization\": {\"password\": \"\",\"server\": \"\",\"login\": \"\",\"coded\": false},\"eco_mode\": {\"sbor_time\": \"310\",\"sbor_type\": \"1\",\"accuracy\": \"1\",\"wait_time\": \"180\"},\"log\": false,\"write_file_mode\": {\"lbs_data\": false,\"state\": false,\"offline_mode\": false,\"create_file\": \"1\",\"file_format\": \"0\"},\"full_time_mode\": {\"foreground_mode\": false,\"sbor_time\": \"10\",\"sbor_and_send_time\": \"10\",\"sbor_type\": \"1\",\"sbor_and_send\": false,\"adaptive_track\":{\"adaptive\":false,\"angle\":3,\"acceleration\":1,\"speed\":5}},\"gps_off_alert\": false,\"schedule\": {},\"settings_password\": {\"password\": \"\",\"coded\": false},\"charge\": {\"chargeon\": \"0\",\"chargeoff\": 0},\"admin_mode\": false,\"start_after_reboot\": \"1\",\"remote\":{\"remote_control\":false,\"update_time\":\"86400\"},\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false},\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\",\"screen_on_time\":\"0.5\",\"modes\":\"0\"},\"events\":{\"event_start\":true,\"event_stop\":true,\"event_change_mode\":true,\"event_charge_on\":false,\"event_charge_off\":false,\"event_settings_change\":false,\"event_screen_on\":false,\"event_screen_off\":false,\"event_internet_on\":false,\"event_internet_off\":false,\"event_gps_off\":false,\"event_gps_on\":false,\"event_gps_lost\":false,\"event_gps_accuire\":false},\"screens\":{\"screens_array\":[{\"name\":\"odometr\",\"available\":1,\"first\":1},{\"name\":\"parameters\",\"available\":1,\"first\":0},{\"name\":\"map\",\"available\":1,\"first\":0},{\"name\":\"sos\",\"available\":1,\"first\":0},{\"name\":\"check_state\",\"available\":0,\"first\":0},{\"name\":\"empty\",\"available\":0,\"first\":0}]},\"check_state\":{\"time_wait\": 10,\"time_before\":0,\"sound\":\"\",\"vibro\":false}}",
                        false, false, false, false, false, false, false, false, false, false,
                        false, false, false, false, false, false, false, false, false, false,
                        true, false, false, false, false, false, false, false, false, false);

                try
                {
                    // Any map index above 1 is clamped to "2". For example, a stored "4" becomes
                    // "2", while "0" and "1" stay as they are. A non-numeric value is left
                    // unchanged.
                    int value = Integer.valueOf(settings.getString("pref_smsedit_mapslist", "0"));
                    Logger.i("app_appl", "value = " + value, false);
                    if (value > 1)
                    {
                        editor.putString("pref_smsedit_mapslist", "2");
                        editor.commit();
                    }
                }
                catch (NumberFormatException ex)
                {

                }

                editor.putInt("old_version", 30);
                editor.commit();

            }
            // Both 30 and 31 drop and recreate events_table, so any events stored before this step
            // are lost. The blocking flags are also cleared.
            if (settings.getInt("old_version", 9) == 30 || settings.getInt("old_version", 9) == 31)
            {
                //update database. Try rebuild table.
                SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS events_table");
                SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS events_table" + "( _id integer primary key autoincrement, event_code integer not null, event_param text not null,event_datetime text not null);");
                editor.putBoolean("is_main_blocked", false);
                editor.putBoolean("is_settings_blocked", false);
                editor.putBoolean("is_buttons_blocked", false);
                editor.commit();
                editor.putInt("old_version", 32);
                editor.commit();
            }
            // Versions 32 and 33 reset the tariff type, create screens_table if it is missing, and
            // import only the parts selected by the 22nd and 23rd flags. They then seed the
            // adaptive-track values as strings.
            if (settings.getInt("old_version", 9) == 32 || settings.getInt("old_version", 9) == 33)
            {
                editor.putInt("tarif_type", 0);
                editor.commit();
                SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS screens_table" + "( _id integer primary key autoincrement, screen_name text not null,screen_available tinyint not null,screen_first tinyint not null,screen_class text not null);");
                Settings_Import imp = new Settings_Import(this);
                imp.import_settings("{\"language\":\"0\",\"job_schedule\": false,\"stop_button\": true,\"sos_mode\":{\"number1\":\"\",\"number2\":\"\",\"number3\":\"\",\"sos_sms\": {\"save_outcome\":false,\"coordinate\":false,\"map_link\":true,\"map\": \"2\",\"custom_text_state\":false,\"custom_text_text\":\"\",\"custom_text_possition\":\"0\"}},\"sms_control\":{\"state\":false,\"number1\":\"\",\"number2\":\"\",\"number3\":\"\"},\"update_po\": {\"indicator\": true,\"check_updates\": true},\"widgets\": \"111\",\"indicator\": true,\"imei\": \"\",\"server1\": {\"address\": \"0\",\"port\": \"3349\",\"protocol\": \"0\"},\"imei2\": \"\",\"server2\": {\"enable\": \"false\",\"address\": \"\",\"port\": \"\",\"protocol\": \"0\",\"version\": \"1\",\"password\": \"\"},\"authorization\": {\"password\": \"\",\"server\": \"\",\"login\": \"\",\"coded\": false},\"eco_mode\": {\"sbor_time\": \"310\",\"sbor_type\": \"1\",\"accuracy\": \"1\",\"wait_time\": \"180\"},\"log\": false,\"write_file_mode\": {\"lbs_data\": false,\"state\": false,\"offline_mode\": false,\"create_file\": \"1\",\"file_format\": \"0\"},\"full_time_mode\": {\"foreground_mode\": false,\"sbor_time\": \"10\",\"sbor_and_send_time\": \"10\",\"sbor_type\": \"1\",\"sbor_and_send\": false,\"adaptive_track\":{\"adaptive\":false,\"angle\":3,\"acceleration\":1,\"speed\":5}},\"gps_off_alert\": false,\"schedule\": {},\"settings_password\": {\"password\": \"\",\"coded\": false},\"charge\": {\"chargeon\": \"0\",\"chargeoff\": 0},\"admin_mode\": false,\"start_after_reboot\": \"1\",\"remote\":{\"remote_control\":false,\"update_time\":\"86400\"},\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false},\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\",\"screen_on_time\":\"0.5\",\"modes\":\"0\"},\"events\":{\"event_start\":true,\"event_stop\":true,\"event_change_mode\":true,\"event_charge_on\":false,\"event_charge_off\":false,\"event_settings_change\":false,\"event_screen_on\":false,\"event_screen_off\":false,\"event_internet_on\":false,\"event_internet_off\":false,\"event_gps_off\":false,\"event_gps_on\":false,\"event_gps_lost\":false,\"event_gps_accuire\":false},\"screens\":{\"screens_array\":[{\"name\":\"odometr\",\"available\":1,\"first\":1},{\"name\":\"parameters\",\"available\":1,\"first\":0},{\"name\":\"map\",\"available\":1,\"first\":0},{\"name\":\"sos\",\"available\":1,\"first\":0},{\"name\":\"check_state\",\"available\":0,\"first\":0},{\"name\":\"empty\",\"available\":0,\"first\":0}]},\"check_state\":{\"time_wait\": 10,\"time_before\":0,\"sound\":\"\",\"vibro\":false}}",
                        false, false, false, false, false, false, false, false, false, false,
                        false, false, false, false, false, false, false, false, false, false,
                        false, true, true, false, false, false, false, false, false, false);

                editor.putBoolean("adaptive_track", false);
                editor.putString("adaptive_angle", "3");
                editor.putString("adaptive_acceleration", "1");
                editor.putString("adaptive_speed", "5");
                editor.commit();
                editor.putInt("old_version", 34);
                editor.commit();
            }
            if (settings.getInt("old_version", 9) == 34)
            {
                // The widget state string gets one more digit. "00" becomes "000", and anything
                // else has "1" appended, so "11" becomes "111" and "10" becomes "101".
                String mode = settings.getString("widgets_states", "111");
                if (mode.equals("00"))
                {
                    editor.putString("widgets_states", "000");
                    editor.commit();
                }
                else
                {
                    mode = mode + "1";
                    editor.putString("widgets_states", mode);
                    editor.commit();
                }
                editor.putInt("old_version", 35);
                editor.commit();
            }
            // Reapplies the system-derived language when none is stored. On API 26 and above it
            // also deletes every notification channel the app owns, so they can be created again
            // later.
            if (settings.getInt("old_version", 9) < 38)
            {
                setFirstLocale();
                if (Build.VERSION.SDK_INT >= 26)
                {
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    List<NotificationChannel> list = mNotificationManager.getNotificationChannels();
                    for (NotificationChannel nc : list)
                    {
                        mNotificationManager.deleteNotificationChannel(nc.getId());
                    }
                }
                editor.putInt("old_version", 38);
                editor.commit();
            }
            if (settings.getInt("old_version", 9) < 40)
            {
                String mode = settings.getString("widgets_states", "111");
                // An empty widget state is treated as "111" before its first character is read.
                if (mode == null || mode.equals(""))
                {
                    mode = "111";
                }

                boolean blk_buttons = settings.getBoolean("is_buttons_blocked", false);
                // The stop button appears in the notification only when buttons are not blocked
                // and the first widget digit is '1'. For example, "011" gives false, and "111"
                // with unblocked buttons gives true.
                if (!blk_buttons && mode.charAt(0) == '1')
                {
                    editor.putBoolean("stop_btn_notification", true);
                }
                else
                {
                    editor.putBoolean("stop_btn_notification", false);
                }
                editor.putInt("old_version", 40);
                editor.commit();
            }
            if (settings.getInt("old_version", 9) < 43)
            {
                try
                {
                    // Adds two columns to link_table. If either ALTER fails, the error is logged,
                    // and old_version still advances to 43, so the step is not retried.
                    SQL_DataBaseWrapper.ExecuteQuery("ALTER TABLE link_table ADD track_deny INTEGER DEFAULT 0;");
                    SQL_DataBaseWrapper.ExecuteQuery("ALTER TABLE link_table ADD chat INTEGER DEFAULT 0;");

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.e("APP", "Update link table faild. Can't create fields.", true);
                }
                editor.putInt("old_version", 43);
                editor.commit();
            }
            if (settings.getInt("old_version", 9) < 44)
            {
                // Reads the current screen settings, then rebuilds screens_table with six rows,
                // keeping the availability of the sos, check and empty screens and the one marked
                // first. first_screen codes are 1 sos, 2 check, 3 params, 4 empty, with sos as the
                // default.
                SQL_DataBaseManager dbm = SQL_DataBaseManager.getInstance();

                // 1 - sos, 2 - check, 3 - params, 4 - empty; sos by default
                int first_screen = 1;

                boolean sos_aval = false;
                boolean check_aval = false;
                boolean empty_aval = false;

                SQLiteDatabase db = dbm.openDatabase();
                Cursor cursor = db.rawQuery("SELECT * FROM screens_table", null);
                // Rows are read in order, and each row whose screen_first is 1 overwrites
                // first_screen, so when several are flagged the last one read wins. For example, a
                // flagged check row followed by a flagged empty row gives 4.
                if (cursor.moveToFirst())
                {
                    do
                    {
                        String name = cursor.getString(cursor.getColumnIndex("screen_name"));
                        if (name.equals(getString(R.string.screen_sos)))
                        {
                            int dbavailable = cursor.getInt(cursor.getColumnIndex("screen_available"));
                            if (dbavailable == 1)
                            {
                                sos_aval = true;
                            }
                            int first = cursor.getInt(cursor.getColumnIndex("screen_first"));
                            if (first == 1)
                            {
                                first_screen = 1;
                            }
                        }
                        if (name.equals(getString(R.string.screen_check)))
                        {
                            int dbavailable = cursor.getInt(cursor.getColumnIndex("screen_available"));
                            if (dbavailable == 1)
                            {
                                check_aval = true;
                            }
                            int first = cursor.getInt(cursor.getColumnIndex("screen_first"));
                            if (first == 1)
                            {
                                first_screen = 2;
                            }
                        }
                        if (name.equals(getString(R.string.screen_params)))
                        {
                            // For the params screen only screen_first matters; params is always
                            // reinserted as available.
                            cursor.getInt(cursor.getColumnIndex("screen_available"));
                            int first = cursor.getInt(cursor.getColumnIndex("screen_first"));
                            if (first == 1)
                            {
                                first_screen = 3;
                            }
                        }
                        if (name.equals(getString(R.string.screen_empty)))
                        {
                            int dbavailable = cursor.getInt(cursor.getColumnIndex("screen_available"));
                            if (dbavailable == 1)
                            {
                                empty_aval = true;
                            }
                            int first = cursor.getInt(cursor.getColumnIndex("screen_first"));
                            if (first == 1)
                            {
                                first_screen = 4;
                            }
                        }

                    }
                    while (cursor.moveToNext());
                }

                // The table is dropped and recreated, then repopulated from the values gathered
                // above. Odometer, parameters and map are always available; map and odometer are
                // never marked first.
                db.execSQL("DROP TABLE IF EXISTS screens_table");
                db.execSQL("CREATE TABLE IF NOT EXISTS screens_table" + "( _id integer primary key autoincrement, screen_name text not null,screen_available tinyint not null,screen_first tinyint not null,screen_class text not null);");
                db.execSQL("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES ('" + getString(R.string.screen_state) + "','1','0','FragmentOdometr')");
                db.execSQL("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES ('" + getString(R.string.screen_parameters) + "','" + "1" + "','" + (first_screen == 3 ? "1" : "0") + "','ParamsFragment')");
                db.execSQL("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES ('" + getString(R.string.screen_map) + "','1','0','MapFragment')");
                db.execSQL("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES ('" + getString(R.string.screen_sos) + "','" + (sos_aval ? "1" : "0") + "','" + (first_screen == 1 ? "1" : "0") + "','FragmentSos')");
                db.execSQL("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES ('" + getString(R.string.screen_check) + "','" + (check_aval ? "1" : "0") + "','" + (first_screen == 2 ? "1" : "0") + "','FragmentCheckState')");
                db.execSQL("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES ('" + getString(R.string.screen_empty) + "','" + (empty_aval ? "1" : "0") + "','" + (first_screen == 4 ? "1" : "0") + "','FragmentEmptyScreen')");
                // The database is closed through the manager that opened it, after all the
                // inserts.
                dbm.closeDatabase();

                editor.putInt("old_version", 44);

                // stat_enabled is committed through a new editor before the editor holding
                // old_version 44 is committed.
                settings.edit().putBoolean("stat_enabled", true).commit();
                editor.commit();
            }
            // Runs for any stored value below 53 except 52, so an install at 52 skips this step
            // and goes on to the "< 54" step.
            if (settings.getInt("old_version", 9) < 53 && settings.getInt("old_version", 9) != 52)
            {
                String str1 = settings.getString("wifi_actions", "");
                // A non-empty list of WiFi actions turns the WiFi switch feature on. It is not
                // turned off when the list is empty.
                if (str1.length() != 0)
                {
                    editor.putBoolean("wifi_switch_enabled", true);
                }
                // On API 26 and above, four channels are deleted by their fixed IDs. The null
                // check guards against the service lookup returning nothing.
                if (Build.VERSION.SDK_INT >= 26)
                {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null)
                    {
                        Logger.v("App_Application", "Delete old notfication channels", false);
                        String channelId = "Service_FakeChecker";
                        manager.deleteNotificationChannel(channelId);

                        channelId = "Service_WiFi";
                        manager.deleteNotificationChannel(channelId);

                        channelId = "FCM Channel";
                        manager.deleteNotificationChannel(channelId);

                        channelId = "PowerService";
                        manager.deleteNotificationChannel(channelId);
                    }
                }
                //clear old log files
                if (settings.getBoolean("pref_log_mode", false))
                {
                    // With file logging enabled, the log retention period is set to 7, and old
                    // logs are deleted only if write access to external storage is granted. An
                    // empty logger path falls back to the external storage root.
                    editor.putInt("pref_log_period", 7).commit();
                    if (CustomTools.check_permission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        String log_folder = Logger.getFilePath();
                        if (log_folder == null || log_folder.equals(""))
                        {
                            log_folder = Environment.getExternalStorageDirectory().getAbsolutePath();
                        }
                        Logger.deleteOldLogs(log_folder);
                    }
                }
                // pref_wakeup_device is forced off on every API level except 23, where the stored
                // value is kept.
                if (Build.VERSION.SDK_INT != 23)
                {
                    editor.putBoolean("pref_wakeup_device", false);
                }


                settings.edit().putBoolean("privacy_policy", true).commit();


                editor.putInt("old_version", 53);
                settings.edit().putBoolean("stat_enabled", true).commit();
                editor.commit();
            }
            if (settings.getInt("old_version", 9) < 54)
            {

                // From API 30 onward, each stored folder that is non-blank but not writable is
                // replaced by a default under the public Documents directory. dir.mkdir creates
                // only the last path level, so a missing parent leaves the folder uncreated.
                if (Build.VERSION.SDK_INT >= 30)
                {
                    String app_folder = settings.getString("app_folder", "");
                    String map_folder = settings.getString("pref_map_folder", "");
                    String msf_folder = settings.getString("pref_mapsforge_folder", "");

                    File dir;
                    if (app_folder != null && app_folder.trim().length() != 0 && !CustomTools.is_write_access(app_folder))
                    {
                        app_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + getString(R.string.app_root_folder);
                        editor.putString("app_folder", app_folder);
                        dir = new File(app_folder);
                        if (!dir.exists())
                        {
                            dir.mkdir();
                        }
                    }
                    if (map_folder != null && map_folder.trim().length() != 0 && !CustomTools.is_write_access(map_folder))
                    {
                        map_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/osmdroid";
                        editor.putString("pref_map_folder", map_folder);
                        dir = new File(map_folder);
                        if (!dir.exists())
                        {
                            dir.mkdir();
                        }
                    }
                    if (msf_folder != null && msf_folder.trim().length() != 0 && !CustomTools.is_write_access(msf_folder))
                    {
                        msf_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + getString(R.string.app_root_folder);
                        editor.putString("pref_mapsforge_folder", msf_folder);
                        dir = new File(msf_folder);
                        if (!dir.exists())
                        {
                            dir.mkdir();
                        }
                    }
                }
                editor.putInt("old_version", 54);
                editor.commit();
            }
            if (settings.getInt("old_version", 9) < 65)
            {
                // pref_alarm is set to the opposite of pref_job: job scheduling on means the alarm
                // is off, and the reverse.
                boolean job = settings.getBoolean("pref_job", false);
                if (job)
                    editor.putBoolean("pref_alarm", false);
                else
                    editor.putBoolean("pref_alarm", true);

                editor.putInt("old_version", 65);
                editor.commit();
            }

            // Any install still below the current version after the steps above clears the
            // pending-update state, asks for the change list to be shown, and records the current
            // version.
            if (settings.getInt("old_version", 9) < version)
            {
                reset_update(settings, true);
                editor.putInt("old_version", version);
                editor.commit();
            }
        }
    }

    /**
     * Runs only when no language is stored. Russian, Belarusian and Ukrainian system locales map
     * to "ru", and any other to "en". The matching entry of language_int_values is saved, and the
     * locale is then applied to the base context.
     */
    private void setFirstLocale()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean b = settings.contains("pref_language");
        if (!b)
        {
            String currentLang;
            if (Build.VERSION.SDK_INT >= 24)
            {
                // From API 24 the first entry of the system locale list is used; older versions
                // read the single configuration locale.
                currentLang = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            }
            else
            {
                currentLang = Resources.getSystem().getConfiguration().locale.getLanguage();
            }
            int res = 0;
            if (currentLang.equals("ru") || currentLang.equals("be") || currentLang.equals("uk"))
                currentLang = "ru";
            else
                currentLang = "en";

            if (currentLang.equals("en"))
                res = Integer.valueOf(getResources().getStringArray(R.array.language_int_values)[0]);
            else if (currentLang.equals("ru"))
                res = Integer.valueOf(getResources().getStringArray(R.array.language_int_values)[1]);

            // Stores the string from the resource array rather than a constant, so the saved value
            // always matches what initLocale later parses.
            if (currentLang.equals("en"))
                settings.edit().putString("pref_language", getResources().getStringArray(R.array.language_int_values)[0]).commit();
            else if (currentLang.equals("ru"))
                settings.edit().putString("pref_language", getResources().getStringArray(R.array.language_int_values)[1]).commit();

            String lang = currentLang;
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Updates the base context's resources, which the Application's own resource lookups
            // use.
            getBaseContext().getResources().
                    updateConfiguration(config, getBaseContext().
                            getResources().getDisplayMetrics());
        }
    }

    /**
     * Clears any update found earlier: the availability flag, its parameters and its timestamp. It
     * marks the app as started after an update, and show_changes decides whether the change list
     * is shown.
     */
    private void reset_update(SharedPreferences settings, boolean show_changes)
    {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("update_available", false);
        editor.putString("update_params", "");
        editor.putLong("update_timestamp", 0);
        editor.putBoolean("start_after_update", true);
        editor.putBoolean("show_update_changes", show_changes);
        editor.commit();
    }

    /**
     * From API 23 it opens the permissions list screen. FLAG_ACTIVITY_NEW_TASK is required because
     * the activity is started from the application context rather than from an Activity.
     */
    private void set_permissions()
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            Intent intent = new Intent(getApplicationContext(), Activity_Permissions_List.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
    }
}
