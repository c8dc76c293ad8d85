/*
 * Reacts to a power-state intent by reading the battery status and then switching the tracker's
 * mode, starting it or stopping it, as the power_connected and power_disconnected preferences
 * direct. onHandleIntent runs on the IntentService worker thread. On Android O and later it first
 * shows a foreground notification, then loads preferences, waits two seconds and runs
 * checkPowerState synchronously. Mode changes pass through switch_mode, whose switch_mode
 * preference flag blocks a second switch while it is set.
 */
package com.app.rtt.power;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Alarm_Switch_Checker;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Receiver_PowerConnection;
import com.app.realtimetracker.StartSettings;
import com.app.rtt.events.Events;
import com.app.rtt.jobs.JobSwitchChecker;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.concurrent.TimeUnit;

public class PowerIntentService extends IntentService {
    private static final String Tag = "RTT_" + PowerIntentService.class.getSimpleName();
    /**
     * Assigned in onHandleIntent before checkPowerState runs. The Runnable and switch_mode both
     * read them, so they are null until an intent is handled.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    /**
     * When charging, power_connected 1 switches mode if the start type is non-zero, and 2 starts
     * the tracker when the start type is 0 or switches mode otherwise. When not charging,
     * power_disconnected 1 switches mode if the start type is non-zero, and 2 stops the tracker.
     * Every other combination only logs, plus an event when the start type is 2 or 4.
     */
    private final Runnable checkPowerState = new Runnable() {
        @Override
        public void run() {
            Logger.i(Tag, "check power state", true);
            // Stored as strings; text that does not parse leaves 0, which matches neither 1 nor 2
            // and so ends in the do-nothing branch.
            Integer powerConnected = 0;
            try {
                powerConnected = Integer.valueOf(preferences.getString("power_connected", "0"));
            }catch (NumberFormatException ex){
                Logger.e(Tag, "", ex, false);
            }
            Integer powerDisconnected = 0;
            try {
                powerDisconnected = Integer.valueOf(preferences.getString("power_disconnected", "0"));
            }catch (NumberFormatException ex){
                Logger.e(Tag, "", ex, false);
            }
            int Service_start_type = preferences.getInt("Service_start_type", 0);
            // A null receiver makes registerReceiver return the last sticky ACTION_BATTERY_CHANGED
            // intent without registering anything, so this is a one-off read.
            Intent intent = getApplicationContext()
                    .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging, so a device still plugged in at 100% takes the
            // connected branch.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            Logger.i(Tag,"is charging - " + String.valueOf(isCharging), true);
            if(isCharging){
                if(powerConnected == 1 && Service_start_type != 0){
                    Logger.i(Tag,"Switch mode to standart", true);
                    Events.makeEvent(PowerIntentService.this, 6, 102,"0");
                    switch_mode(PowerIntentService.this, true);
                }else if(powerConnected == 2){
                    if(Service_start_type == 0){
                        Logger.i(Tag,"Start tracker", true);
                        editor.putBoolean("econom_mode", false);
                        editor.commit();
                        Events.makeEvent(PowerIntentService.this, 6, 102,"0");
                        StartSettings settings = new StartSettings(PowerIntentService.this, Tag);
                        settings.setEventParam("10");
                        Commons.StartTracker(settings);
                    }else{
                        Logger.i(Tag,"Tracker is already started. Switch mode to standart", true);
                        switch_mode(PowerIntentService.this, true);
                    }
                }else{
                    Logger.i(Tag,"Power connected state. Do nothing", true);
                    // Here the start type itself is passed to makeEvent, where the other branches
                    // pass 6.
                    if (Service_start_type == 4 || Service_start_type == 2)
                        Events.makeEvent(PowerIntentService.this, Service_start_type, 102,"0");
                }
            }else{
                if(powerDisconnected == 1 && Service_start_type != 0){
                    Logger.i(Tag,"Switch mode to econom", true);
                    Events.makeEvent(PowerIntentService.this, 6, 103,"0");
                    switch_mode(PowerIntentService.this, false);
                }else if(powerDisconnected == 2){
                    Logger.i(Tag,"Stop tracker", true);
                    Events.makeEvent(PowerIntentService.this, 6, 103,"0");
                    Commons.StopTracker(PowerIntentService.this, true, Tag, "10");
                }else{
                    Logger.i(Tag,"Power disconnected state. Do nothing", true);
                    if (Service_start_type == 4 || Service_start_type == 2)
                        Events.makeEvent(PowerIntentService.this, Service_start_type, 103,"0");
                }
            }
        }
    };

    public PowerIntentService() {
        super(PowerIntentService.class.getName());
    }

    /**
     * The base context is replaced by the one Commons.ContextUtils.setLocale returns.
     * SplitCompat.install runs after attaching so split APK code and resources are reachable from
     * this service.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.install(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.i(Tag,"Handle power state", true);
        // Creating a channel whose ID already exists adds no second channel, so doing it on each
        // intent is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getString(R.string.notification_power_channel_id);
            String CHANNEL_NAME = getString(R.string.notification_power_channel);
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(com.lib.logger.R.drawable.ic_launcher)
                        .setContentText(getString(R.string.app_check_title))
                        .setAutoCancel(false)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(getApplicationContext().getText(com.lib.logger.R.string.app_name))
                        .setOngoing(true)
                        .build();
            startForeground(4378, notification);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        // Check the battery state after a short delay so it has time to settle
        SystemClock.sleep(2000);
        // Called directly on the worker thread, so onHandleIntent returns only after the check and
        // whatever start, stop or switch it triggers.
        checkPowerState.run();
        // Completion is signalled only after all the work above, and stopForeground(true) then
        // also removes the notification.
        Receiver_PowerConnection.completeWakefulIntent(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    /**
     * When the switch_mode flag is already true, this only logs. Otherwise it stores is_eco as
     * econom_mode and sets the flag, each with its own synchronous commit, then schedules a
     * checker and calls Commons.SwitchEcoMode. Nothing in this method clears the flag.
     */
    private void switch_mode(Context context, boolean is_eco) {
            if(!preferences.getBoolean("switch_mode", false)){
            editor.putBoolean("econom_mode", is_eco);
            editor.commit();
            editor.putBoolean("switch_mode", true);
            editor.commit();
            // false schedules Alarm_Switch_Checker through CustomTools.start_alarm; true schedules
            // JobSwitchChecker with a delay of TimeUnit.SECONDS.toMillis(2), which is 2000 ms.
            if (!preferences.getBoolean("pref_job", false)) {
                CustomTools.start_alarm(context, new Intent(context, Alarm_Switch_Checker.class), Tag, 13, 2);
            } else {
                CustomTools.start_job(context, JobSwitchChecker.class, null, TimeUnit.SECONDS.toMillis(2), Tag);
            }
            Commons.SwitchEcoMode(context, Tag, "10");
        }else{
                Logger.i(Tag, "switch mode is already in progress", true);
        }
    }
}
