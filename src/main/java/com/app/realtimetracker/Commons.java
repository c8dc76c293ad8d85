/*
 * Keeps the tracker's shared static helpers, built around one stored value: the Service_start_type
 * preference (0 stopped, 1 one-time request, 2 econom, 4 all time, with 3 handled like 2).
 * StartTracker and StopTracker write that value first. They then set or cancel the checker,
 * delayed-send and on/off schedules, each either as an alarm through CustomTools.start_alarm or as
 * a job through CustomTools.start_job, chosen by the pref_job flag. Position data reaches
 * Service_Send by broadcast or by a fresh service start, depending on the session counters that
 * check_send compares. The other helpers cover widgets, dialogs, animations, tariff limits,
 * monitoring-link requests, locale, track files and watch messages.
 */
package com.app.realtimetracker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.app.lgtlogin.Activity_LoginForm;
import com.app.lgtlogin.AddDeviceActivity;
import com.app.rtt.checkstate.Activity_CheckState;
import com.app.rtt.checkstate.Receiver_CheckState;
import com.app.rtt.events.Events;
import com.app.rtt.gcm.Alarm_Check_Server_Commands;
import com.app.rtt.gcm.WifiService;
import com.app.rtt.jobs.JobAllTimeGpsChecker;
import com.app.rtt.jobs.JobCheckServerCommands;
import com.app.rtt.jobs.JobCheckState;
import com.app.rtt.jobs.JobCustomSend;
import com.app.rtt.jobs.JobOnOffChecker;
import com.app.rtt.jobs.Job_OneTimeGpsChecker;
import com.app.rtt.jobs.TaskRemovedAllTimeStart;
import com.app.rtt.permissions.FirstRunActivity;
import com.app.rtt.settings.Activity_WiFi;
import com.app.rtt.wear.MessageThread;
import com.app.rtt.wear.WearViewModel;
import com.app.rtt.widgets.Widget_Buttons;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The app's shared logic: starting and stopping the tracker, widgets, account, policy, links, locale, files */
public class Commons {

    /**
     * Log tag for this class's own messages; methods that take a tag argument log under the
     * caller's tag instead.
     */
    private static final String Tag = "RTT_Commons";
    // tags the self-rescheduling jobs use for themselves, so one job id is started and stopped
    private static final String JOB_ALLTIME = "RTT_FullTimeGpsChecker";
    private static final String JOB_ONETIME = "RTTJob_OneTimeGpsChecker";
    private static final String JOB_SEND = "RTT_CustomSendAlarm";
    private static final String JOB_ONOFF = "RTT_OnOff_Checker";
    private static final String JOB_SERVER = "RTT_Alarm_Check_Server_Commands";
    /**
     * Fixed notification id, so each showPolicyNotification call replaces the earlier policy
     * notification rather than adding another.
     */
    private static final int POLICY_NOTIFICATION = 100008;

    /** Locale wrapper for attachBaseContext: the one in com.lib.constants */
    public static class ContextUtils extends com.lib.constants.ContextUtils {
        public ContextUtils(Context base) {
            super(base);
        }
    }

    /** Restrictions set by the account's pin code (pref apppass, 9 digits) */
    public static class PincodeParams {
        /**
         * Always nine characters: the pref value when it has exactly nine, else nine zeros, so
         * digit(i) for 0 to 8 never runs past the end.
         */
        private final String code;

        public PincodeParams(Context context) {
            // The default "0" has length 1, so a missing pref falls to the all-zero code and every
            // restriction is off.
            String pass = PreferenceManager.getDefaultSharedPreferences(context).getString("apppass", "0");
            code = pass != null && pass.length() == 9 ? pass : "000000000";
        }

        /**
         * Character at position i as a number, with any non-digit counting as 0. Example: code
         * "120000000" gives digit(0)=1 and digit(1)=2, so isSettingsDeny is true, isControlDeny
         * false, and getLinkDeny returns 0.
         */
        private int digit(int i) {
            return Character.isDigit(code.charAt(i)) ? code.charAt(i) - '0' : 0;
        }

        public boolean isSettingsDeny() { return digit(0) == 1; }

        public boolean isControlDeny() { return digit(1) == 1; }

        /** 0 allowed, 1 links denied, 2 links can't be changed */
        public int getLinkDeny() { return digit(2); }
    }

    /** Monitoring link as the server lists it */
    public static class Link {
        /**
         * There are no setters; the empty-string defaults and zero ints are what the getters
         * return for fields left unfilled.
         */
        private String code = "";
        private String comment = "";
        private String pass = "";
        private String start = "";
        private String stop = "";
        private int notrack;
        private int chat;

        public String getCode() { return code; }
        public String getComment() { return comment; }
        public String getPass() { return pass; }
        public String getStart() { return start; }
        public String getStop() { return stop; }
        public int getNotrack() { return notrack; }
        public int getChat() { return chat; }
    }

    /** Cell data of a position */
    public static class lbs_info {
        /**
         * The string defaults "na" and "0" and the int zeros stand for any cell value the setters
         * never fill.
         */
        private String phoneType = "na";
        private String mcc = "0";
        private String mnc = "0";
        private int cell;
        private int lac;
        private int strength;

        public String getPhoneType() { return phoneType; }
        public void setPhoneType(String phoneType) { this.phoneType = phoneType; }
        public String getMcc() { return mcc; }
        public void setMcc(String mcc) { this.mcc = mcc; }
        public String getMnc() { return mnc; }
        public void setMnc(String mnc) { this.mnc = mnc; }
        public int getCell() { return cell; }
        public void setCell(int cell) { this.cell = cell; }
        public int getLac() { return lac; }
        public void setLac(int lac) { this.lac = lac; }
        public int getStrength() { return strength; }
        public void setStrength(int strength) { this.strength = strength; }
    }

    /** Asks the network locator for a position; on success keeps it as last_lat/last_lon */
    public static class GetLBSCoordinatesTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Called on the main thread from onPostExecute; left null, the result is dropped.
         */
        public AsyncTaskComplete delegate = null;
        private final Context context;
        private final lbs_info info;

        public GetLBSCoordinatesTask(Context context, lbs_info info) {
            // Only the application context is kept, so the task holds no reference to an activity
            // that may close while it runs.
            this.context = context.getApplicationContext();
            this.info = info;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Logs the cell and lac from info, but the lookup below uses only the system's
            // network-provider location, not these values.
            Logger.i(Tag, "LBS request, cell " + info.getCell() + " lac " + info.getLac(), true);
            Location location = null;
            try {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Reads the last cached network-provider location; no new fix is requested, so the
                // result may be old or null.
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.e(Tag, "", e, false);
            }
            if (location == null) return false;
            // Coordinates are stored as strings, and commit writes synchronously, which runs here
            // on the background thread.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("last_lat", String.valueOf(location.getLatitude()))
                    .putString("last_lon", String.valueOf(location.getLongitude())).commit();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The delegate gets true only when a position was found and saved.
            if (delegate != null) delegate.processYandexFinish(result);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Integer from a string preference with surrounding spaces trimmed; null or non-numeric text
     * gives def. Example: " 30 " gives 30, "abc" gives def.
     */
    private static int parse(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return def;
        }
    }

    /**
     * A parameter counts as an event only when it is non-null, non-empty and not "0"; callers pass
     * "0" to mean no event.
     */
    private static boolean hasEventParam(String param) {
        return param != null && !param.equals("") && !param.equals("0");
    }

    /*
     * Tracking
     */

    /** Starts the tracker (Service_start_type 4 all time, 2 econom) or a one-time request (1) */
    public static void StartTracker(StartSettings startSettings) {
        Context context = startSettings.getContext();
        SharedPreferences settings = prefs(context);
        int type = settings.getInt("Service_start_type", 0);
        Logger.i(Tag, "Start tracker from " + startSettings.getTag() + ", current type " + type, true);

        // Offline mode writes positions only to a file and may start without an IMEI; in any other
        // mode an empty pref_imei cancels the start and sends "imei_empty" to the main screen.
        boolean offline = is_offline_mode(context, settings);
        if (settings.getString("pref_imei", "").equals("") && !offline) {
            Logger.i(Tag, "IMEI is empty. Start canceled", true);
            UpdateActivity(context, "imei_empty");
            return;
        }
        // One-time requests are handled before the running check, since a request to a tracker
        // that is already running is still served.
        if (startSettings.getOneTimeRequest()) {
            startRequest(context, settings, startSettings, type);
            return;
        }
        // Types 2, 3 and 4 block a second start; 1 is not in the list, so a full start during a
        // one-time request goes on.
        if (type == 4 || type == 2 || type == 3) {
            Logger.i(Tag, "Tracker already started", true);
            return;
        }
        boolean econom = settings.getBoolean("econom_mode", false);
        // The collection type is read from the key of the chosen mode; "0" is the GPS case, which
        // the log and the screen message tie to the fine location permission.
        String sbor = settings.getString(econom ? "econom_sbor_type" : "custom_sbor_type", "1");
        if ("0".equals(sbor) && !CustomTools.check_permission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.i(Tag, "GPS mode without location permission. Start canceled", true);
            UpdateActivity(context, "gps_permission");
            return;
        }
        // Econom maps to type 2, standard to 4, and restart_service is set only for 4. The type is
        // committed before any service or schedule starts, so they all read the new value.
        int newType = econom ? 2 : 4;
        settings.edit().putInt("Service_start_type", newType)
                .putBoolean("restart_service", newType == 4)
                .remove("stopevent").commit();

        // init_file sets folder and format first. A new file prefix from the current time is set
        // only when switch_mode is off; otherwise the prefix stays as it was.
        if (settings.getBoolean("pref_file_activate_write", false)) {
            init_file(context);
            if (!settings.getBoolean("switch_mode", false)) TrackTools.setFilePrefix(CustomTools.get_current_time());
            TrackTools.start_file_write();
        }
        // Type 4 runs Service_AllTimeGps with the SOS flag. Econom goes through startOneTime with
        // the result channel, SOS flag and phone.
        if (newType == 4) {
            Intent intent = new Intent(context, Service_AllTimeGps.class).putExtra("sos_mode", startSettings.getSOS());
            startTrackerService(context, settings, intent, "Service_AllTimeGps", null, startSettings.getPauseTime());
        } else {
            startOneTime(context, settings, startSettings);
        }
        // After the service start come the checker for the new type, the delayed send (which acts
        // only for type 4), an optional start event with code 100, and the on/off checker one
        // second after the pause.
        StartStopAlarm(context, settings, false);
        SetSendAlarm(context, startSettings.getTag(), newType, settings);
        if (hasEventParam(startSettings.getEventParam())) Events.makeEvent(context, 6, 100, startSettings.getEventParam());
        onOffChecker(context, settings, "start", newType, startSettings.getPauseTime() + 1);
    }

    /** A start that survives the removed task: through the TaskRemovedAllTimeStart job when jobs are chosen */
    public static void startTracker(SharedPreferences settings, StartSettings startSettings) {
        Context context = startSettings.getContext();
        // With pref_job the start goes through the TaskRemovedAllTimeStart job after the pause, at
        // least one second; otherwise through a delayed StartTracker call on the main thread.
        if (settings.getBoolean("pref_job", false)) {
            CustomTools.start_job(context, TaskRemovedAllTimeStart.class, null,
                    TimeUnit.SECONDS.toMillis(Math.max(startSettings.getPauseTime(), 1)), startSettings.getTag());
        } else {
            startPostDelayd(context, startSettings.getTag(), startSettings.getPauseTime(), startSettings.getEventParam());
        }
    }

    /**
     * Chooses between asking a running tracker and starting the one-time service. Example: type 4
     * broadcasts request_notification and coordinate_request_intent. Type 2 with
     * Service_OneTimeGps running broadcasts only request_notification. Type 0 sets the type to 1,
     * arms the on/off checker and starts the service. Type 2 with no service running starts the
     * service and leaves the type as it is.
     */
    private static void startRequest(Context context, SharedPreferences settings, StartSettings s, int type) {
        boolean oneTimeRunning = Service_Manager.isMyServiceRunning(context, Service_OneTimeGps.class);
        if (type == 4 || (type != 0 && oneTimeRunning)) {
            Logger.i(Tag, "Request to the running tracker", true);
            context.sendBroadcast(new Intent("request_notification").setPackage(context.getPackageName())
                    .putExtra("result_chanel", s.getResultChanel())
                    .putExtra("sos_mode", s.getSOS())
                    .putExtra("result_phone", s.getPhone()));
            if (type == 4) context.sendBroadcast(new Intent("coordinate_request_intent").setPackage(context.getPackageName()));
            return;
        }
        if (type == 0) {
            settings.edit().putInt("Service_start_type", 1).remove("stopevent").commit();
            onOffChecker(context, settings, "start", 1, s.getPauseTime() + 1);
        }
        startOneTime(context, settings, s);
    }

    /**
     * The same three values are built twice: as Intent extras for a direct service start and as a
     * PersistableBundle for the job path, since a job carries a bundle rather than an Intent.
     */
    private static void startOneTime(Context context, SharedPreferences settings, StartSettings s) {
        Intent intent = new Intent(context, Service_OneTimeGps.class)
                .putExtra("result_chanel", s.getResultChanel())
                .putExtra("sos_mode", s.getSOS())
                .putExtra("result_phone", s.getPhone());
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("result_chanel", s.getResultChanel());
        extras.putBoolean("sos_mode", s.getSOS());
        extras.putString("result_phone", s.getPhone());
        startTrackerService(context, settings, intent, "Service_OneTimeGps", extras, s.getPauseTime());
    }

    /**
     * Without pref_job a direct start is tried first; a RuntimeException is logged and the code
     * falls through to the job path. With pref_job the job path is the only one, and it names the
     * service by string for StartJobService.
     */
    private static void startTrackerService(Context context, SharedPreferences settings, Intent intent, String name,
                                            PersistableBundle extras, int pause) {
        if (!settings.getBoolean("pref_job", false)) {
            try {
                // Returning here skips the job path once the direct start has gone through.
                CustomTools.start_service(context, intent, pause);
                return;
            } catch (RuntimeException e) {
                Logger.e(Tag, "Start " + name + " failed. Start by job", e, true);
            }
        }
        CustomTools.start_service(context, name, extras, StartJobService.class, pause);
    }

    /** Updates the activity and widgets by Alarm_OnOff_Checker / JobOnOffChecker after delay seconds */
    private static void onOffChecker(Context context, SharedPreferences settings, String command, int type, int delay) {
        // Command and tracker type travel as Intent extras for the alarm or in a PersistableBundle
        // for the job. The delay is in seconds and is converted to milliseconds for the job.
        if (!settings.getBoolean("pref_job", false)) {
            Intent intent = new Intent(context, Alarm_OnOff_Checker.class)
                    .putExtra("intent_command", command).putExtra("tracker_type", type);
            CustomTools.start_alarm(context, intent, Tag, Calendar.SECOND, delay);
        } else {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("intent_command", command);
            bundle.putInt("tracker_type", type);
            CustomTools.start_job(context, JobOnOffChecker.class, bundle, TimeUnit.SECONDS.toMillis(delay), JOB_ONOFF);
        }
    }

    /**
     * Stops the tracker. stopSend: the send module is stopped too (its queue is kept in the database),
     * else it sends what it has and quits. param: the stop event parameter, "0" for none
     */
    public static void StopTracker(Context context, boolean stopSend, String tag, String param) {
        SharedPreferences settings = prefs(context);
        int type = settings.getInt("Service_start_type", 0);
        Logger.i(Tag, "Stop tracker from " + tag + ", type " + type, true);

        // The stop event is made while the old type is still known: source 4 for all time, 6
        // otherwise, code 101. A failure is logged and the stop goes on.
        if (hasEventParam(param) && type != 0) {
            try {
                // the all time service sends its last position with the event
                Events.makeEvent(context, type == 4 ? 4 : 6, 101, param);
            } catch (RuntimeException e) {
                Logger.e(Tag, "Stop event", e, true);
            }
        }
        // Type 0 is committed before any schedule or service is stopped, and restart_service is
        // cleared along with it.
        settings.edit().putInt("Service_start_type", 0).putBoolean("restart_service", false).commit();

        // Cancels both checkers and the delayed send in both alarm and job form, whichever was
        // used.
        StartStopAlarm(context, settings, true);
        CustomTools.stop_alarm(context, new Intent(context, Alarm_CustomSend.class), Tag);
        CustomTools.stop_job(context, JobCustomSend.class, JOB_SEND);

        stopService(context, Service_AllTimeGps.class);
        stopService(context, Service_OneTimeGps.class);
        // Service_Send is stopped outright only when stopSend is set and the old type is neither
        // 1, 2 nor 3. In every other case it gets send_and_quite and quits after sending. Example:
        // SwitchEcoMode passes false, so data still queued goes out during a mode switch.
        if (stopSend && type != 1 && type != 2 && type != 3) {
            stopService(context, Service_Send.class);
        } else {
            context.sendBroadcast(new Intent("send_and_quite").setPackage(context.getPackageName()));
        }
        TrackTools.stop_file_write();
        // The on/off checker gets "stop" with the old type, one second later.
        onOffChecker(context, settings, "stop", type, 1);
    }

    /** Restart after delay seconds with the event parameter (null for none) */
    public static void startPostDelayd(final Context context, final String tag, int delay, final String param) {
        // A null param becomes "0", which hasEventParam treats as no event. The StartSettings
        // pause keeps the raw delay.
        final StartSettings startSettings = new StartSettings(context, tag);
        startSettings.setPauseTime(delay);
        startSettings.setEventParam(param != null ? param : "0");
        Logger.i(Tag, "Start tracker in " + delay + " s from " + tag, true);
        // Posted on the main looper, so StartTracker runs on the main thread whichever thread
        // calls this. The delay is at least one second, and the post is not kept, so it can't be
        // cancelled from here.
        new Handler(Looper.getMainLooper()).postDelayed(() -> StartTracker(startSettings),
                TimeUnit.SECONDS.toMillis(Math.max(delay, 1)));
    }

    /** Switches the running tracker between standard and econom mode */
    public static void SwitchEcoMode(Context context, String tag, String param) {
        SharedPreferences settings = prefs(context);
        int type = settings.getInt("Service_start_type", 0);
        boolean eco = settings.getBoolean("econom_mode", false);
        // When the tracker isn't running, only the preference is flipped and the screen told;
        // nothing starts.
        if (type != 4 && type != 2 && type != 3) {
            settings.edit().putBoolean("econom_mode", !eco).commit();
            UpdateActivity(context, "econom");
            return;
        }
        // Type 4 counts as standard; 2 and 3 count as econom.
        boolean runningEco = type != 4;
        // a mode already set by the caller wins, else the running one is turned over
        boolean target = eco != runningEco ? eco : !runningEco;
        // Example: running type 4 with econom_mode true gives target true (the caller's choice).
        // Type 4 with econom_mode false also gives true, since the running mode is turned over.
        // Type 2 with econom_mode true gives false.
        Logger.i(Tag, "Switch mode to " + (target ? "econom" : "standard") + " from " + tag, true);
        settings.edit().putBoolean("econom_mode", target).commit();
        UpdateActivity(context, "econom");
        // Stops without stopping the send module and with no stop event, makes event 120 with the
        // caller's param, then starts again one second later, reading the new econom_mode.
        StopTracker(context, false, tag, "0");
        Events.makeEvent(context, 6, 120, param);
        startPostDelayd(context, tag, 1, "0");
    }

    /** Starts (stop false) the checker of the running mode or stops (true) all checkers */
    public static void StartStopAlarm(Context context, SharedPreferences settings, boolean stop) {
        // Stop cancels the alarm and job forms of both checkers whatever the current type or
        // pref_job, so a change of either in between leaves none behind.
        if (stop) {
            CustomTools.stop_alarm(context, new Intent(context, Alarm_AllTimeGpsChecker.class), Tag);
            CustomTools.stop_alarm(context, new Intent(context, Alarm_OneTimeGpsChecker.class), Tag);
            CustomTools.stop_job(context, JobAllTimeGpsChecker.class, JOB_ALLTIME);
            CustomTools.stop_job(context, Job_OneTimeGpsChecker.class, JOB_ONETIME);
            return;
        }
        int type = settings.getInt("Service_start_type", 0);
        boolean job = settings.getBoolean("pref_job", false);
        long now = System.currentTimeMillis();
        if (type == 4) {
            // The all time checker is armed for 60 s only when the save interval is at most 120 s.
            // Example: interval "10" arms it; "300" returns with no checker. The start time is
            // passed along as checker_timestamp.
            if (GetSendTime(context, settings, "10") > 120) return;
            if (!job) {
                Intent intent = new Intent(context, Alarm_AllTimeGpsChecker.class).putExtra("checker_timestamp", now);
                CustomTools.start_alarm(context, intent, Tag, Calendar.SECOND, 60);
            } else {
                PersistableBundle bundle = new PersistableBundle();
                bundle.putLong("checker_timestamp", now);
                CustomTools.start_job(context, JobAllTimeGpsChecker.class, bundle, TimeUnit.SECONDS.toMillis(60), JOB_ALLTIME);
            }
        } else if (type == 2 || type == 3) {
            // The econom checker fires after one econom interval, 310 s by default. Example:
            // send_interval_econom "600" arms it for 600 s. Types 0 and 1 arm no checker.
            int time = GetSendTime(context, settings, "310");
            if (!job) CustomTools.start_alarm(context, new Intent(context, Alarm_OneTimeGpsChecker.class), Tag, Calendar.SECOND, time);
            else CustomTools.start_job(context, Job_OneTimeGpsChecker.class, null, TimeUnit.SECONDS.toMillis(time), JOB_ONETIME);
        }
    }

    /** Delayed sending of the all time tracker: Alarm_CustomSend / JobCustomSend after the send period */
    public static void SetSendAlarm(Context context, String tag, int type, SharedPreferences settings) {
        // Acts only for type 4 with one of the two delayed-send options on. custom_send_all wins
        // and uses its own period; otherwise the fixed Constants.CUSTOM_SEND_TIME_DEV applies.
        boolean all = settings.getBoolean("custom_send_all", false);
        boolean dev = settings.getBoolean("custom_send_dev", false);
        if (type != 4 || (!all && !dev)) return;
        // An unparsable custom_send_time_all gives 10, and the next line turns 0 or a negative
        // value into 10 as well. Example: "0" becomes 10 and "abc" becomes 10.
        int period = all ? parse(settings.getString("custom_send_time_all", "10"), 10) : Constants.CUSTOM_SEND_TIME_DEV;
        if (period <= 0) period = 10;
        Logger.i(Tag, "Send alarm in " + period + " s from " + tag, true);
        if (!settings.getBoolean("pref_job", false))
            CustomTools.start_alarm(context, new Intent(context, Alarm_CustomSend.class), tag, Calendar.SECOND, period);
        else
            CustomTools.start_job(context, JobCustomSend.class, null, TimeUnit.SECONDS.toMillis(period), JOB_SEND);
    }

    /** Interval of the current mode in seconds (def when not set) */
    public static int GetSendTime(Context context, SharedPreferences settings, String def) {
        // Reads the econom interval when the tracker runs as 2 or 3, or when it isn't running as 4
        // and econom_mode is set; type 4 always reads the standard one. An unparsable value falls
        // back to def, or to -1 if def isn't a number. Example: type 0, econom_mode true, key
        // missing, def "310" gives 310.
        int type = settings.getInt("Service_start_type", 0);
        boolean econom = type == 2 || type == 3 || (type != 4 && settings.getBoolean("econom_mode", false));
        String value = settings.getString(econom ? "send_interval_econom" : "send_interval_custom", def);
        return parse(value, parse(def, -1));
    }

    /** The send period can't be shorter than the save interval: returns the interval when it is, else 0 */
    public static int GetMinSendTime(String sendValue, int type, SharedPreferences settings) {
        // Only type 2 uses the econom interval; every other type compares against the standard
        // one.
        String interval = type == 2 ? settings.getString("send_interval_econom", "310") : settings.getString("send_interval_custom", "10");
        return GetMinSendTime(sendValue, interval, settings);
    }

    /**
     * Unparsable values count as 0. Example: send "5" with interval "10" gives 10, a raise is
     * needed; send "30" gives 0; send "x" with interval "10" gives 10.
     */
    public static int GetMinSendTime(String sendValue, String interval, SharedPreferences settings) {
        int send = parse(sendValue, 0);
        int min = parse(interval, 0);
        return send < min ? min : 0;
    }

    /** Hands the protocol strings to Service_Send: by broadcast when it runs and answers, else by starting it */
    public static void SendCoordToServiceSend(Context context, SharedPreferences settings, ArrayList<String> data, int type,
                                              boolean stopSelf, boolean checkSend, String tag) {
        // An empty or null list ends the call with only a log line.
        if (data == null || data.isEmpty()) {
            Logger.i(tag, "Nothing to send", true);
            return;
        }
        // checkSend is the caller's check_send result: true means the running service took the
        // last data, so the new data goes to its queue by the coordinate_intent broadcast.
        if (checkSend) {
            Logger.i(tag, "Send module is running. Send message", true);
            context.sendBroadcast(new Intent("coordinate_intent").setPackage(context.getPackageName())
                    .putStringArrayListExtra("data_to_queue", data)
                    .putExtra("tracker_type", type)
                    .putExtra("stopself", stopSelf));
            return;
        }
        Intent intent = new Intent(context, Service_Send.class);
        // A running service that didn't answer is stopped first, so the start that follows hands
        // the data to a new instance.
        if (Service_Manager.isMyServiceRunning(context, Service_Send.class)) {
            Logger.i(tag, "Send module doesn't answer. Restart", true);
            context.stopService(intent);
        }
        intent.putStringArrayListExtra("data_to_queue", data);
        intent.putExtra("tracker_type", type);
        intent.putExtra("stopself", stopSelf);
        try {
            CustomTools.start_service(context, intent, 1);
        } catch (RuntimeException e) {
            Logger.e(tag, "Start send module failed", e, true);
        }
    }

    /** true when Service_Send runs and took the last data (send_session follows service_session) */
    public static boolean check_send(Context context, SharedPreferences settings) {
        // The handshake runs on two counters: send_session is meant to follow service_session.
        // Example: service_session 5, send_session 5 and the service running gives true, and
        // service_session becomes 6; the next call gives false unless send_session has reached 6
        // by then. The counter is raised whether or not the service is alive.
        int service = settings.getInt("service_session", 0);
        int send = settings.getInt("send_session", 0);
        boolean alive = Service_Manager.isServiceRunning(context, context.getPackageName(), Service_Send.class.getName()) && send == service;
        settings.edit().putInt("service_session", service + 1).commit();
        return alive;
    }

    /** Free tariff: the save interval is at least 10 s, the send period not shorter than it */
    public static void check_intervals(Context context, SharedPreferences settings, String tag) {
        // Applies only to tarif_type 2 on the main platform; a user on another monitoring platform
        // is never limited here.
        if (settings.getInt("tarif_type", 0) != 2 || isHostingUser(context)) return;
        SharedPreferences.Editor editor = settings.edit();
        // The interval is committed before the send period is checked, so GetMinSendTime compares
        // against the raised value. Example: interval "5" becomes the default constant, then a
        // send period "5" below it is raised to match.
        if (parse(settings.getString("send_interval_custom", "10"), 10) < Constants.TIME_DEFAULT_STANDART_VALUE) {
            Logger.i(tag, "Free tariff. Interval set to 10 s", true);
            editor.putString("send_interval_custom", String.valueOf(Constants.TIME_DEFAULT_STANDART_VALUE)).commit();
        }
        // A returned 0 means the send period is already long enough and is left as it is.
        if (settings.getBoolean("custom_send_all", false)) {
            int min = GetMinSendTime(settings.getString("custom_send_time_all", "10"), 4, settings);
            if (min > 0) editor.putString("custom_send_time_all", String.valueOf(min)).commit();
        }
    }

    /** Free tariff: no adaptive track */
    public static void check_adaptive(Context context, SharedPreferences settings, String tag) {
        if (settings.getInt("tarif_type", 0) == 2 && settings.getBoolean("adaptive_track", false)) {
            Logger.i(tag, "Free tariff. Adaptive track off", true);
            settings.edit().putBoolean("adaptive_track", false).commit();
        }
    }

    /** Remote control is for the paid tariff only, unless the pin code forces it */
    public static void check_servercontrol(Context context, SharedPreferences settings, String tag) {
        // For any tariff but 1, remote control is switched off unless pin digit 1 forces it, and
        // pending server-command checks are cancelled with it.
        if (settings.getInt("tarif_type", 0) != 1 && settings.getBoolean("pref_server_control", false)
                && !new PincodeParams(context).isControlDeny()) {
            Logger.i(tag, "Tariff without remote control. Control off", true);
            settings.edit().putBoolean("pref_server_control", false).commit();
            stopRemoteServerControlAlarm(context, tag);
        }
    }

    /** Positions are only written to the file */
    public static boolean is_offline_mode(Context context, SharedPreferences settings) {
        // Both file writing and its offline option must be on; StartTracker then starts even
        // without an IMEI.
        return settings.getBoolean("pref_file_activate_write", false) && settings.getBoolean("pref_file_offline", false);
    }

    @SuppressWarnings("deprecation")
    public static boolean isMock(Context context, Location location) {
        // A null location counts as real. API 31 and up uses isMock, older versions
        // isFromMockProvider.
        if (location == null) return false;
        return Build.VERSION.SDK_INT >= 31 ? location.isMock() : location.isFromMockProvider();
    }

    /** Positions are read by TimerService instead of alarms */
    public static boolean isTimerPrefSelected(Context context) {
        return prefs(context).getBoolean("pref_timer_mode", false);
    }

    public static boolean isAlarmStarted(Context context, Intent intent) {
        // FLAG_NO_CREATE returns null instead of creating, so this only tests whether a broadcast
        // PendingIntent with request code 0 and a matching intent exists; extras play no part in
        // the match.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    public static boolean isAlarmStarted(Context context, Class<?> receiver) {
        return isAlarmStarted(context, new Intent(context, receiver));
    }

    /** Wakes the device (pref_wakeup_device) so positions can be read in doze */
    @SuppressWarnings("deprecation")
    public static void wake_up_from_idle(Context context, int type, SharedPreferences settings) {
        // Does nothing unless pref_wakeup_device is on.
        if (!settings.getBoolean("pref_wakeup_device", false)) return;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Interactive: a bright wake lock that also wakes the screen is taken for at most a second
        // and released at once. Not interactive: Activity_EmptyScreen is started in a new task,
        // since the context may not be an activity, and a failure is only logged.
        if (pm.isInteractive()) {
            PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "rtt:wakeup");
            lock.acquire(1000);
            lock.release();
        } else {
            Logger.i(Tag, "Wake up from idle, mode " + type, true);
            try {
                context.startActivity(new Intent(context, Activity_EmptyScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (RuntimeException e) {
                Logger.e(Tag, "", e, false);
            }
        }
    }

    /** Stops a service by the stop_service action it handles */
    public static void stopService(Context context, Class<?> service) {
        // A running service is asked to stop through its STOPFOREGROUND_ACTION, so it handles its
        // own shutdown. If it isn't running, or that start throws, stopService is called directly.
        if (Service_Manager.isMyServiceRunning(context, service)) {
            try {
                context.startService(new Intent(context, service).setAction(Constants.STOPFOREGROUND_ACTION));
                return;
            } catch (RuntimeException e) {
                Logger.e(Tag, "Stop " + service.getSimpleName(), e, false);
            }
        }
        context.stopService(new Intent(context, service));
    }

    /** 0 ok, 1 no location permission, 2 empty IMEI */
    public static int check_app_permissions(Context context) {
        // Permission is checked first, so when both are missing the result is 1.
        if (!CustomTools.check_permission(context, Manifest.permission.ACCESS_FINE_LOCATION)) return 1;
        if (prefs(context).getString("pref_imei", "").equals("")) return 2;
        return 0;
    }

    /** Stop event "alarms are off" (param 15) sent by a one-time request */
    public static void sendEventAlarmOff(Context context) {
        // Source 0 and code 101, the stop code StopTracker uses, with parameter "15".
        Events.makeEvent(context, 0, 101, "15");
    }

    /** Exact alarms allowed again: the schedules, the server check and a running tracker are set up anew */
    public static void startAlarmsOnEnablePermission(Context context, String tag) {
        // Every schedule and the server alarms are set up anew. A running tracker is stopped
        // together with its send module and started again two seconds later with event "14", so
        // its own schedules are armed again too.
        Logger.i(tag, "Alarms allowed. Restart alarms", true);
        com.lorvito.sheduler.Commons.RestartAllAlarms(context);
        App_Application.setServerAlarms(context);
        if (prefs(context).getInt("Service_start_type", 0) != 0) {
            StopTracker(context, true, tag, "0");
            startPostDelayd(context, tag, 2, "14");
        }
    }

    /** The actions a schedule can run (action_code read by the scheduler's receiver) */
    public static JSONArray getScheduleActionsArray(Context context) {
        // Codes and names pair by index, so both arrays must keep the same length and order. On a
        // JSONException the partly filled array is returned.
        int[] codes = {3001, 3002, 3003, 3004, 3005, 3006};
        int[] names = {R.string.commons_action_start, R.string.commons_action_stop, R.string.commons_action_standard,
                R.string.commons_action_econom, R.string.commons_action_request, R.string.commons_action_checkstate};
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < codes.length; i++)
                array.put(new JSONObject().put("action_name", context.getString(names[i])).put("action_code", codes[i]));
        } catch (JSONException e) {
            Logger.e(Tag, "", e, false);
        }
        return array;
    }

    /*
     * Activity and widgets
     */

    /** GPS indicator of the main screen (0 fix, 1 wait, 2 off, 3 sleep, 4 lost, 5 LBS) */
    public static void UpdateActivity(Context context, int state) {
        // setPackage keeps this broadcast, and the next one, inside the app's own package.
        context.sendBroadcast(new Intent("update_gps_state_intent").setPackage(context.getPackageName()).putExtra("gps_state", state));
    }

    /** Message to the main screen: start, stop, econom, gps_permission, imei_empty ... */
    public static void UpdateActivity(Context context, String message) {
        context.sendBroadcast(new Intent("rtt_update_activity_intent").setPackage(context.getPackageName()).putExtra("sms_command", message));
    }

    /**
     * partiallyUpdateAppWidget merges the given views into each widget's current layout instead of
     * replacing it, so a single button can change alone; no placed widgets means no update.
     */
    private static void updateButtonsWidget(Context context, RemoteViews views) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, Widget_Buttons.class));
            if (ids != null && ids.length > 0) manager.partiallyUpdateAppWidget(ids, views);
        } catch (RuntimeException e) {
            Logger.e(Tag, "Widget update", e, false);
        }
    }

    /** Widget_Buttons redraws its start/stop/eco images from the tracker state ("start" or "stop") */
    public static void UpdateWidget(Context context, String state) {
        // Sends Widget_Buttons the standard update broadcast with all its ids so it redraws
        // itself; with no widgets placed nothing is sent. The state value is only logged.
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget_Buttons.class));
        Logger.v(Tag, "Update widgets: " + state, false);
        if (ids == null || ids.length == 0) return;
        context.sendBroadcast(new Intent(context, Widget_Buttons.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }

    public static void UpdateWidgetButton(Context context, int button, int image) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.btns_widget);
        views.setImageViewResource(button, image);
        updateButtonsWidget(context, views);
    }

    /**
     * Calls setEnabled on the button view through RemoteViews.
     */
    public static void EnableWidgetButton(Context context, int button, boolean enabled) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.btns_widget);
        views.setBoolean(button, "setEnabled", enabled);
        updateButtonsWidget(context, views);
    }

    /** Turns a widget provider on (1) or off (2) */
    public static void Widget_State(Context context, String widgetClass, int state) {
        // state is a PackageManager component setting (1 enabled, 2 disabled); DONT_KILL_APP keeps
        // the app running while the provider changes.
        try {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(), widgetClass),
                    state, PackageManager.DONT_KILL_APP);
        } catch (RuntimeException e) {
            Logger.e(Tag, "Widget " + widgetClass, e, false);
        }
    }

    /** Dialog with the given layout, not shown yet */
    public static Dialog init_alert(Context context, Activity activity, int layout) {
        // No title and a transparent window background, so only the layout's own shape shows; the
        // caller shows the dialog.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        if (activity != null) dialog.setOwnerActivity(activity);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public static void showAlertDialog(Activity activity, String message) {
        final Dialog dialog = init_alert(activity, activity, R.layout.alert_message_ok);
        ((TextView) dialog.findViewById(R.id.textview_message)).setText(message);
        ((Button) dialog.findViewById(R.id.btn_alert_close)).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * When nothing has focus a new View is used, so the call still has a view whose token it can
     * pass.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Vertical slide over 300 ms in fractions of the view's own height: 1 is one height below, -1
     * one height above, 0 in place. The view is made visible before it moves.
     */
    private static void slide(final View view, float from, float to, final boolean hide, final Animation.AnimationListener listener) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) { if (listener != null) listener.onAnimationStart(a); }

            @Override
            public void onAnimationEnd(Animation a) {
                // For hides the view turns GONE only when the animation ends, so it stays visible
                // while it moves; the caller's listener then gets each callback after this one's
                // own work.
                if (hide) view.setVisibility(View.GONE);
                if (listener != null) listener.onAnimationEnd(a);
            }

            @Override
            public void onAnimationRepeat(Animation a) { if (listener != null) listener.onAnimationRepeat(a); }
        });
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /** Shows the view coming up from below */
    public static void animationSlideUp(View view, Animation.AnimationListener listener) { slide(view, 1f, 0f, false, listener); }

    /** Hides the view going down */
    public static void animationSlideDown(View view) { slide(view, 0f, 1f, true, null); }

    /** Shows the view coming down from above */
    public static void animationShowSlideDown(View view, Animation.AnimationListener listener) { slide(view, -1f, 0f, false, listener); }

    /** Hides the view going up */
    public static void animationHideSlideUp(View view) { slide(view, 0f, -1f, true, null); }

    /** Fills screens_table (the main pager's pages) when empty and names its rows in the current language */
    public static void loadScreens(Context context) {
        // On an empty table six rows go in this order: the first four available, only the first
        // marked as first. On a filled table only the names are updated by class, so the other
        // columns stay as they are. Example: i=2 MapFragment is inserted with available 1, first
        // 0.
        String[] classes = {"FragmentOdometr", "ParamsFragment", "MapFragment", "FragmentSos", "FragmentCheckState", "FragmentEmptyScreen"};
        int[] names = {R.string.screen_state, R.string.screen_parameters, R.string.screen_map, R.string.screen_sos,
                R.string.screen_check, R.string.screen_empty};
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM screens_table", null);
            long count = cursor.moveToFirst() ? cursor.getLong(0) : 0;
            cursor.close();
            for (int i = 0; i < classes.length; i++) {
                String name = context.getString(names[i]);
                // count is read once before the loop, so every row takes the same branch.
                if (count == 0)
                    db.execSQL("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES (?,?,?,?)",
                            new Object[]{name, i < 4 ? 1 : 0, i == 0 ? 1 : 0, classes[i]});
                else
                    db.execSQL("UPDATE screens_table SET screen_name = ? WHERE screen_class = ?", new Object[]{name, classes[i]});
            }
        } catch (RuntimeException e) {
            Logger.e(Tag, "Load screens", e, true);
        }
        // The catch doesn't return, so closeDatabase also runs after a failed query and stays
        // paired with openDatabase.
        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    /** Shares a monitoring link as text */
    public static void ShareChooser(Activity activity, String link, String pass, String dateFrom, String dateTo) {
        // An empty dateTo shows dateFrom alone; otherwise a from/to text. The message parts are
        // joined with CRLF line breaks.
        String range = dateTo.equals("") ? dateFrom : activity.getString(R.string.pref_link_from_small) + " " + dateFrom + " "
                + activity.getString(R.string.pref_link_to_small) + " " + dateTo;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.mainscreen_share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.mainscreen_share_body_p1) + "\r\n" + link + "\r\n\r\n"
                + activity.getString(R.string.mainscreen_share_body_p8) + " " + range + "\r\n\r\n"
                + activity.getString(R.string.mainscreen_share_body_p9) + " " + pass + "\r\n\r\n"
                + activity.getString(R.string.mainscreen_share_body_p2, CustomTools.get_version_name(activity)));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_content_description)));
    }

    /*
     * Account and server
     */

    /** Device IMEI, else ANDROID_ID */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getImei(Context context) {
        // The hardware id is read only with READ_PHONE_STATE, and the call may throw on newer
        // systems. Any failure or empty result falls back to ANDROID_ID, and "" is returned if
        // that is null too.
        String imei = null;
        if (CustomTools.check_permission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            } catch (RuntimeException e) {
                Logger.e(Tag, "IMEI", e, false);
            }
        }
        // An empty IMEI is treated like a missing one, so ANDROID_ID is used.
        if (imei == null || imei.equals(""))
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return imei != null ? imei : "";
    }

    /** Intent of the login form */
    public static Intent get_login_form_params(Context context) {
        return new Intent(context, Activity_LoginForm.class).putExtra("reg_hosting", isHostingUser(context));
    }

    public static void startLogin(Activity activity, SharedPreferences settings, int request) {
        Intent intent = get_login_form_params(activity);
        // reg_state 2 marks a registration not yet confirmed; the caption names the platform only
        // for users of the main site.
        intent.putExtra("reg_not_confirm", settings.getInt("reg_state", -1) == 2);
        intent.putExtra("login_caption", isHostingUser(activity) ? activity.getString(R.string.login_form_caption)
                : activity.getString(R.string.login_form_caption_lgt, WebApi.getMonitoringPlatformName(activity)));
        activity.startActivityForResult(intent, request);
    }

    public static void addDeviceActivity(Activity activity, String message, boolean hosting, ActivityResultLauncher<Intent> launcher) {
        SharedPreferences settings = prefs(activity);
        // add_device_running is set after the launch and blocks a second launch until something
        // clears it.
        if (settings.getBoolean("add_device_running", false)) return;
        launcher.launch(new Intent(activity, AddDeviceActivity.class).putExtra("message", message).putExtra("hosting", hosting));
        settings.edit().putBoolean("add_device_running", true).commit();
    }

    /** The tracker works with another monitoring platform than the main site */
    public static boolean isHostingUser(Context context) {
        // An empty platform pref means the main site, and a non-empty platform on the main domain
        // counts as the main site too.
        String platform = WebApi.getMonitoringPlatform(context, "");
        return !platform.equals("") && !WebApi.equalMainDomain(platform);
    }

    public static String getTparamError(Context context, int code) {
        return com.lib.constants.Connection.getTparamError(context, code);
    }

    public static void startRemoteServerControlAlarm(Context context, int seconds, String tag) {
        // With pref_job the job form (type 1) is chosen, otherwise the alarm form (type 0).
        startRemoteServerControlAlarm(context, seconds, tag, prefs(context).getBoolean("pref_job", false) ? 1 : 0);
    }

    /** Server commands check after seconds: type 0 by Alarm_Check_Server_Commands, 1 by JobCheckServerCommands */
    public static void startRemoteServerControlAlarm(Context context, int seconds, String tag, int type) {
        Logger.i(tag, "Server commands check in " + seconds + " s", true);
        // The alarm form is used only when type 0 is asked and CustomTools.isAlarmEnabled allows
        // it; otherwise the job is used, so type 0 can still end as a job.
        if (type == 0 && CustomTools.isAlarmEnabled(context))
            CustomTools.start_alarm(context, new Intent(context, Alarm_Check_Server_Commands.class), tag, Calendar.SECOND, seconds);
        else
            CustomTools.start_job(context, JobCheckServerCommands.class, null, TimeUnit.SECONDS.toMillis(seconds), JOB_SERVER);
    }

    public static void stopRemoteServerControlAlarm(Context context, String tag) {
        CustomTools.stop_alarm(context, new Intent(context, Alarm_Check_Server_Commands.class), tag);
        CustomTools.stop_job(context, JobCheckServerCommands.class, JOB_SERVER);
        // Cancels the alarm and the job under both JOB_SERVER and "RTT_Application", since a check
        // may have been scheduled under either tag.
        CustomTools.stop_job(context, JobCheckServerCommands.class, "RTT_Application");
    }

    /** (Re)starts WifiService; the service itself stops when no Wi-Fi or power action is set */
    public static void startWifiService(Context context) {
        Intent intent = new Intent(context, WifiService.class);
        // Stopping first turns the start into a restart, so the service starts fresh.
        context.stopService(intent);
        try {
            CustomTools.start_service(context, intent, 1);
        } catch (RuntimeException e) {
            Logger.e(Tag, "Start WifiService", e, true);
        }
    }

    /** "Are you OK": notification and screen; without an answer Receiver_CheckState / JobCheckState makes the SOS event */
    public static void startCheckState(Context context, String tag) {
        SharedPreferences settings = prefs(context);
        // Wait time in minutes, 10 when missing or unparsable. Example: "15" arms the timeout for
        // 15 minutes, 900000 ms for the job.
        int minutes = parse(settings.getString("pref_checkstate_wait_time", "10"), 10);
        Logger.i(tag, "Check state, wait " + minutes + " min", true);
        // The timestamp is committed before the timeout is armed.
        settings.edit().putLong("check_state_timestamp", System.currentTimeMillis()).commit();
        if (!settings.getBoolean("pref_job", false))
            CustomTools.start_alarm(context, new Intent(context, Receiver_CheckState.class), tag, Calendar.MINUTE, minutes);
        else
            CustomTools.start_job(context, JobCheckState.class, null, TimeUnit.MINUTES.toMillis(minutes), "RTT_FragmentCheckState");
        Intent intent = new Intent(context, Activity_CheckState.class);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CustomTools.ShowNotification(context, intent, nm, R.drawable.sos_icon_new, R.drawable.sos_icon_gray_fon,
                context.getString(R.string.health_status_tray_header), context.getString(R.string.health_status_tray_text),
                Constants.NOTIFICATION_CHECKSTATE, false, true);
        try {
            // NEW_TASK is needed because the context may not be an activity; if the start fails,
            // it is only logged and the notification stays.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (RuntimeException e) {
            Logger.e(tag, "", e, false);
        }
    }

    /** System screen that allows exact alarms (Android 12+) */
    public static void startAlarmActivity(Context context, String tag, ActivityResultLauncher<Intent> launcher) {
        // ACTION_REQUEST_SCHEDULE_EXACT_ALARM exists from API 31, so older versions return at
        // once. With a launcher the result goes back to the caller; without one the screen opens
        // in a new task.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        Logger.i(tag, "Ask for exact alarms", true);
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + context.getPackageName()));
        if (launcher != null) launcher.launch(intent);
        else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** First settings screen of the wear build; false when there is none */
    public static boolean startFirstSetParamsActivity(Context context, ActivityResultLauncher<Intent> launcher) {
        // A null intent means there is no first settings screen to show, and the caller gets
        // false.
        Intent intent = Wear.getFirstSettingsIntent(context);
        if (intent == null) return false;
        launcher.launch(intent);
        return true;
    }

    /*
     * Policy and blocking
     */

    public static boolean isPolicy(Context context) {
        return prefs(context).getBoolean("privacy_policy", false);
    }

    /** true when the privacy policy is accepted, else opens it (result to request) */
    public static boolean checkPolicy(Activity activity, int request) {
        if (isPolicy(activity)) return true;
        FirstRunActivity.startForResult(activity, FirstRunActivity.FLAG_POLICY, request);
        return false;
    }

    public static boolean checkPolicy(Fragment fragment, int request) {
        if (isPolicy(fragment.requireContext())) return true;
        FirstRunActivity.startForResult(fragment, FirstRunActivity.FLAG_POLICY, request);
        return false;
    }

    public static void showPolicyNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = "Policy";
        // Notification channels exist from API 26; creating one that already exists leaves it in
        // place.
        if (Build.VERSION.SDK_INT >= 26)
            nm.createNotificationChannel(new NotificationChannel(channel, context.getString(R.string.commons_policy_channel), NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(POLICY_NOTIFICATION, CustomTools.get_chanel_notification(context, channel, new Intent(context, Activity_RealTimeTracker.class),
                R.drawable.ic_warning_red, 0, context.getString(R.string.policy_title), context.getString(R.string.commons_policy_text), true, false));
    }

    /** The Wi-Fi action that blocks modes now (pref lock_ext_modes_item) */
    public static Activity_WiFi.NetworkEvent getBlockEvent(Context context) {
        // An empty or missing pref gives null, meaning no Wi-Fi action is blocking a mode;
        // otherwise Gson maps the stored JSON to a NetworkEvent.
        String json = prefs(context).getString(Constants.LOCK_EXT_MODES, "");
        if (json == null || json.length() == 0) return null;
        return new Gson().fromJson(json, Activity_WiFi.NetworkEvent.class);
    }

    public static boolean isModeBlocked(Context context, byte scope, int event) {
        return com.lorvito.sheduler.Commons.isModeBlocked(context, scope, event);
    }

    public static void showBlockNotification(Context context, View view, byte event) {
        com.lorvito.sheduler.Commons.showBlockNotification(context, view, event);
    }

    /*
     * Monitoring links (rttlink2.php, answers [{"result":1000},...])
     */

    private static String linkRequest(Context context, String imei, Map<String, String> params) {
        // Adds the account fields to the caller's map (login, MD5 of the stored password, imei,
        // language), then posts it to the link script. The response text is returned as HttpTools
        // gives it.
        SharedPreferences settings = prefs(context);
        params.put("login", settings.getString("pref_lgt_login", ""));
        params.put("passmd", CustomTools.getMD5String(settings.getString("pref_lgt_passwd", "")));
        params.put("imei", imei);
        params.put("lang", getCurrentLocale(context));
        return HttpTools.get_https_post_response(context, WebApi.getLinkPhpPath(context), params);
    }

    public static String getTrackerLinks(Context context, String imei) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "list");
        return linkRequest(context, imei, params);
    }

    /** Adds (mode 0) or changes (mode 1, link code) a link */
    public static String addTrackerLink(Context context, String imei, String name, String pass, String dateStart, String timeStart,
                                        String dateStop, String timeStop, int network, int notrack, int chat, int mode, String code) {
        Map<String, String> params = new HashMap<>();
        // Mode 0 adds and any other value edits; the link code is sent in both cases, as the
        // caller passes it.
        params.put("action", mode == 0 ? "add" : "edit");
        params.put("link", code);
        params.put("linkname", name);
        params.put("linkpass", pass);
        params.put("datestart", dateStart);
        params.put("timestart", timeStart);
        params.put("datestop", dateStop);
        params.put("timestop", timeStop);
        params.put("network", String.valueOf(network));
        params.put("notrack", String.valueOf(notrack));
        params.put("chat", String.valueOf(chat));
        return linkRequest(context, imei, params);
    }

    /** Deletes links, codes separated by commas */
    public static String deleteTrackerLink(Context context, String imei, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "delete");
        params.put("link", code);
        return linkRequest(context, imei, params);
    }

    /*
     * Locale and files
     */

    /** Applies pref_language; returns it (0 when not set) */
    public static int initLocale(Context context) {
        // Before the application instance exists nothing is applied and 0 is returned; setLocale
        // below does nothing in that case too.
        App_Application app = App_Application.getInstance();
        return app != null ? app.initLocale(context) : 0;
    }

    /** "ru", "en" */
    public static String getCurrentLocale(Context context) {
        return WebApi.getCurrentLocale(context);
    }

    /** Language of the system: 2 Russian (ru, be, uk), else 1 English */
    @SuppressWarnings("deprecation")
    public static int getDefaultLocale(Context context) {
        // API 24 and up uses the first entry of the locale list. Example: "uk" gives 2, "de" gives
        // 1.
        String lang = Build.VERSION.SDK_INT >= 24 ? Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage()
                : Resources.getSystem().getConfiguration().locale.getLanguage();
        return lang.equals("ru") || lang.equals("be") || lang.equals("uk") ? 2 : 1;
    }

    /** Applies pref_language, the system's language when it is not chosen */
    public static void setDefaultLocale(Context context) {
        SharedPreferences settings = prefs(context);
        // Any value below 1 means not chosen, including "0", a missing key or an unparsable one.
        // The detected language is saved, so later starts keep it even if the system language
        // changes.
        int lang = parse(settings.getString("pref_language", "0"), 0);
        if (lang < 1) {
            lang = getDefaultLocale(context);
            settings.edit().putString("pref_language", String.valueOf(lang)).commit();
        }
        setLocale(context, lang);
    }

    public static void setLocale(Context context, int value) {
        App_Application app = App_Application.getInstance();
        if (app != null) app.setLocale(context, value);
    }

    public static Map<String, ?> getAllPreferences(Context context) {
        return prefs(context).getAll();
    }

    /** Log folder inside the app folder chosen by SAF (app_folder_tree), null when there is none */
    public static Uri getLogFolderUri(Context context) {
        // Needs a stored tree that is writable. Any runtime failure in the document calls gives
        // null.
        String tree = prefs(context).getString(Constants.APP_FOLDER_TREE, "");
        if (tree == null || tree.equals("")) return null;
        try {
            DocumentFile root = DocumentFile.fromTreeUri(context, Uri.parse(tree));
            if (root == null || !root.canWrite()) return null;
            // An existing entry named Log is reused; otherwise the folder is created, and a failed
            // create gives null.
            DocumentFile log = root.findFile("Log");
            if (log == null) log = root.createDirectory("Log");
            return log != null ? log.getUri() : null;
        } catch (RuntimeException e) {
            Logger.e(Tag, "Log folder", e, false);
            return null;
        }
    }

    /** Track file folder: pref track_folder, else <app_folder>/track; format and new-file rule from file_format and file_change_type */
    public static void init_file(Context context) {
        SharedPreferences settings = prefs(context);
        String folder = settings.getString(Constants.TRACK_FOLDER, "");
        // Example: empty track_folder and app_folder "/sdcard/RTT" give "/sdcard/RTT/track".
        if (folder == null || folder.equals("")) folder = settings.getString(Constants.APP_FOLDER, "") + "/track";
        TrackTools.setFileMode(parse(settings.getString(Constants.FILE_FORMAT, "0"), 0), parse(settings.getString(Constants.FILE_CHANGE_TYPE, "1"), 1));
        TrackTools.setFilePath(folder);
    }

    /** Opens the file for writing; rewrite (the settings export) starts it anew instead of appending */
    public static FileOutputStream GetFile(String path, boolean rewrite) {
        try {
            java.io.File file = new java.io.File(path);
            // Parent folders are created first. The mkdirs result isn't checked; a failure shows
            // up as the IOException of the open. Append is !rewrite.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            return new FileOutputStream(file, !rewrite);
        } catch (IOException e) {
            Logger.e(Tag, "Open " + path, e, true);
            return null;
        }
    }

    public static void WriteToFile(FileOutputStream file, String text) {
        // A null stream is ignored, so a failed GetFile result can be passed on. Text is written
        // as UTF-8 bytes with no newline added.
        if (file == null) return;
        try {
            file.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.e(Tag, "Write file", e, true);
        }
    }

    public static void CloseFile(FileOutputStream file) {
        // A null stream is ignored, and a close failure is logged, not thrown.
        if (file == null) return;
        try {
            file.close();
        } catch (IOException e) {
            Logger.e(Tag, "Close file", e, true);
        }
    }

    /*
     * Wear
     */

    public static boolean isWearable(Context context) {
        // True for the wear build flag or for a device that reports the watch feature.
        return Wear.WEAR_APP || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }

    /** Sends the message as JSON to the connected watches (path /rtt_wear) */
    public static void sendWearMesasage(Context context, WearViewModel.WearMesssage message, String tag) {
        String json = new Gson().toJson(message);
        Logger.v(tag, "Send message for wear: " + json, false);
        // The message goes as JSON on the /rtt_wear path and is sent through start(), apart from
        // the calling code.
        new MessageThread(context, "/rtt_wear", json).start();
    }
}
