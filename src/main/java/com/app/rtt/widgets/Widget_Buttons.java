/*
 * Drives a home-screen widget with start, stop and eco buttons, using the default
 * SharedPreferences as shared state. onUpdate wires each button to a broadcast back to this
 * provider with its own action and picks icons from "Service_start_type", "pref_language" and
 * "econom_mode". onReceive dispatches on those actions: start and stop disable the buttons, call
 * Commons to start or stop the tracker and record times. Eco either begins a live mode switch,
 * then checks it later with an alarm or a job, or just toggles the stored "econom_mode" flag.
 */
package com.app.rtt.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Alarm_Switch_Checker;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.StartSettings;
import com.app.rtt.jobs.JobSwitchChecker;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.concurrent.TimeUnit;

public class Widget_Buttons extends AppWidgetProvider {

    private static final String Tag = "RTT_Widget_Buttons";
    /**
     * These action strings are compared in onReceive against the actions set on the pending
     * intents, so both sides must see the same value.
     */
    public static String ACTION_WIDGET_START = "action_start";
    public static String ACTION_WIDGET_STOP = "action_stop";
    public static String ACTION_WIDGET_ECO = "action_eco";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.i(Tag, "update Widget", false);
        // One RemoteViews is built and applied to every id in appWidgetIds, so all widget
        // instances show the same state.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.btns_widget);

        Intent startIntent = new Intent(context, Widget_Buttons.class);
        startIntent.setAction(ACTION_WIDGET_START);
        PendingIntent pendingIntent1 = null;

        // From Android 12 (S) on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is used there and no flags are used below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // All three pending intents use request code 0; they stay separate because their
            // intents differ in action, which counts in Intent matching.
            pendingIntent1 = PendingIntent.getBroadcast(context, 0, startIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent1 = PendingIntent.getBroadcast(context, 0, startIntent, 0);
        }
        remoteViews.setOnClickPendingIntent(R.id.widget_btn_start, pendingIntent1);

        Intent stopIntent = new Intent(context, Widget_Buttons.class);
        stopIntent.setAction(ACTION_WIDGET_STOP);
        PendingIntent pendingIntent2 = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent2 = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent2 = PendingIntent.getBroadcast(context, 0, stopIntent, 0);
        }
        remoteViews.setOnClickPendingIntent(R.id.widget_btn_stop, pendingIntent2);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int service_start_type = prefs.getInt("Service_start_type", 0);
        String lang = prefs.getString("pref_language", "1");
        if (lang.equals("2")) {
            // Types 1, 2 and 4 show start disabled and stop enabled; any other value, including
            // the default 0, shows the reverse.
            if (service_start_type == 4 || service_start_type == 2 || service_start_type == 1) {
                remoteViews.setImageViewResource(R.id.widget_btn_start, R.drawable.wd_start_disabled);
                remoteViews.setImageViewResource(R.id.widget_btn_stop, R.drawable.wd_stop);
            } else {
                remoteViews.setImageViewResource(R.id.widget_btn_start, R.drawable.wd_start);
                remoteViews.setImageViewResource(R.id.widget_btn_stop, R.drawable.wd_stop_disabled);
            }
        } else if (lang.equals("1")) {
            if (service_start_type == 4 || service_start_type == 2 || service_start_type == 1) {
                remoteViews.setImageViewResource(R.id.widget_btn_start, R.drawable.wd_start_disabled_en);
                remoteViews.setImageViewResource(R.id.widget_btn_stop, R.drawable.wd_stop_en);
            } else {
                remoteViews.setImageViewResource(R.id.widget_btn_start, R.drawable.wd_start_en);
                remoteViews.setImageViewResource(R.id.widget_btn_stop, R.drawable.wd_stop_disabled_en);
            }
        }

        Intent ecoIntent = new Intent(context, Widget_Buttons.class);
        ecoIntent.setAction(ACTION_WIDGET_ECO);
        PendingIntent pendingIntent3 = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent3 = PendingIntent.getBroadcast(context, 0, ecoIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent3 = PendingIntent.getBroadcast(context, 0, ecoIntent, 0);
        }

        boolean econ_mode = prefs.getBoolean("econom_mode", false);
        // The eco icon changes only for types 4 or 2, green when econom_mode is on and grey when
        // off; for other types the layout's icon stays.
        if (econ_mode && (service_start_type == 4 || service_start_type == 2))
            remoteViews.setImageViewResource(R.id.widget_btn_eco, R.drawable.wd_battery_green);
        else if (!econ_mode && (service_start_type == 4 || service_start_type == 2))
            remoteViews.setImageViewResource(R.id.widget_btn_eco, R.drawable.wd_battery_grey);
        remoteViews.setOnClickPendingIntent(R.id.widget_btn_eco, pendingIntent3);

        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The editor comes from a second getDefaultSharedPreferences call on the same context, so
        // its commits land in the same store that prefs reads.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Read once before dispatch; every branch below works from this snapshot even after it
        // writes new values.
        final int service_start_type = prefs.getInt("Service_start_type", 0);
        String action = intent.getAction();

        if (ACTION_WIDGET_START.equals(action)) {
            Logger.i(Tag, "Start from Widget", true);
            // is_buttons_blocked guards start and stop only; the eco branch does not check it.
            if (!prefs.getBoolean("is_buttons_blocked", false)) {
                int perm = Commons.check_app_permissions(context);
                // perm 0 proceeds, 1 and 2 each show their own toast, and any other value does
                // nothing.
                if (perm == 0) {
                    // Only a stored type of 0 starts the tracker; event parameter "4" is set here,
                    // the same value passed to StopTracker and SwitchEcoMode below.
                    if (service_start_type == 0) {
                        final StartSettings settings = new StartSettings(context, Tag);
                        settings.setEventParam("4");
                        Commons.EnableWidgetButton(context, R.id.widget_btn_eco, false);
                        Commons.EnableWidgetButton(context, R.id.widget_btn_start, false);
                        Commons.EnableWidgetButton(context, R.id.widget_btn_stop, false);
                        Commons.StartTracker(settings);
                    } else Logger.i(Tag, "Tracker already started", true);
                } else if (perm == 1) {
                    Logger.i(Tag, "GPS permission off", true);
                    CustomTools.ShowToast(context, context.getString(R.string.mainscreen_gps_permission_error));
                };
                if (perm == 2) {
                    Logger.i(Tag, "empty IMEI", true);
                    CustomTools.ShowToast(context, context.getString(R.string.mainscreen_imei_empty_error));
                };

                // Both times are written whenever buttons are not blocked, even if the permission
                // check failed or the tracker was already started; each commit writes
                // synchronously.
                editor.putLong("start_time", System.currentTimeMillis()).commit();
                editor.putLong("stop_time", 0).commit();
            } else {
                CustomTools.ShowToast(context, context.getString(R.string.buttonsblocked));
                Logger.i(Tag, "Not permitions for start/stop", true);
            }
        } else if (ACTION_WIDGET_STOP.equals(action)) {
            Logger.i(Tag, "Stop from Widget", true);
            if (!prefs.getBoolean("is_buttons_blocked", false)) {
                // Stop acts only for types 4 or 2; for every other type it only logs.
                if (service_start_type == 4 || service_start_type == 2) {
                    Commons.EnableWidgetButton(context, R.id.widget_btn_eco, false);
                    Commons.EnableWidgetButton(context, R.id.widget_btn_start, false);
                    Commons.EnableWidgetButton(context, R.id.widget_btn_stop, false);
                    Commons.StopTracker(context, true, Tag, "4");
                } else Logger.i(Tag, "Tracker already stopped", true);
                // stop_time is recorded even when nothing was stopped.
                editor.putLong("stop_time", System.currentTimeMillis()).commit();
            } else {
                CustomTools.ShowToast(context, context.getString(R.string.buttonsblocked));
                Logger.i(Tag, "Not permitions for start/stop", true);
            }
        } else if (ACTION_WIDGET_ECO.equals(action)) {
            Logger.i(Tag, "Switch mode from Widget", true);
            // For types 4 or 2 eco performs a live switch; for other types it only flips the
            // stored econom_mode flag and its icon.
            if (service_start_type == 4 || service_start_type == 2) {
                if (!prefs.getBoolean("switch_mode", false)) {
                    // switch_mode is committed before SwitchEcoMode is called, so a second tap
                    // during the switch finds it true and only logs.
                    editor.putBoolean("switch_mode", true);
                    editor.commit();
                    Commons.EnableWidgetButton(context, R.id.widget_btn_eco, false);
                    Commons.EnableWidgetButton(context, R.id.widget_btn_start, false);
                    Commons.EnableWidgetButton(context, R.id.widget_btn_stop, false);
                    Commons.SwitchEcoMode(context, Tag, "4");

                    // pref_job picks the follow-up check: an alarm for Alarm_Switch_Checker,
                    // called with 13 and 2, or a JobSwitchChecker job due in 2 seconds (2000 ms
                    // via TimeUnit).
                    if (!prefs.getBoolean("pref_job", false)) {
                        Intent intent_alarm = new Intent(context, Alarm_Switch_Checker.class);
                        CustomTools.start_alarm(context, intent_alarm, Tag, 13, 2);
                    } else {
                        CustomTools.start_job(context, JobSwitchChecker.class, null, TimeUnit.SECONDS.toMillis(2), Tag);
                    }

                } else Logger.i(Tag, "swith mode is already in progress", true);
            } else {
                // Toggle example: econom_mode true becomes false with the grey icon, and false
                // becomes true with the green one.
                if (prefs.getBoolean("econom_mode", false)) {
                    editor.putBoolean("econom_mode", false);
                    editor.commit();
                    Commons.UpdateWidgetButton(context, R.id.widget_btn_eco, R.drawable.wd_battery_grey);
                } else {
                    editor.putBoolean("econom_mode", true);
                    editor.commit();
                    Commons.UpdateWidgetButton(context, R.id.widget_btn_eco, R.drawable.wd_battery_green);
                }
            }
        }
        // super.onReceive runs for every action, so system widget broadcasts such as updates still
        // reach onUpdate.
        super.onReceive(context, intent);
    }
}
