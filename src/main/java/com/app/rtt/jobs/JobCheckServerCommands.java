/*
 * Job that asks the server for commands, unless tarif_type is 2. When there is a network
 * connection and a login and password are saved, it clears pref_server_control_failed and starts
 * GCMIntentService with message "cmd" and show_result false. Without a network connection it sets
 * that flag instead. It then reschedules itself after pref_server_updates seconds (default 86400,
 * one day), but only while both credentials remain non-empty.
 */
package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.rtt.gcm.GCMIntentService;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.concurrent.TimeUnit;

public class JobCheckServerCommands extends JobService {
    private static final String Tag = "RTT_Alarm_Check_Server_Commands";

    private JobParameters mParameters;
    private SharedPreferences settings;

    @Override
    public boolean onStartJob(JobParameters params) {

        int tarif = 0;
        Intent intent;
        int interval = 86400;

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        tarif = settings.getInt("tarif_type", 0);
        // Returning here skips the rescheduling at the end, so for this tariff the periodic chain
        // stops.
        if(tarif == 2){
            return false;
        }

        if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
            if (!settings.getString("pref_lgt_login", "").equals("") && !settings.getString("pref_lgt_passwd", "").equals("")) {
                settings.edit().putBoolean("pref_server_control_failed", false).commit();
                intent = new Intent(getApplicationContext(), GCMIntentService.class);
                intent.putExtra("message", "cmd");
                intent.putExtra("show_result", false);
                try {
                    // On Android 8 and later the service must be started as a foreground service;
                    // an IllegalStateException from starting it is ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(this, intent);
                    } else {
                        startService(intent);
                    }
                } catch (IllegalStateException e) {
                }
            }
        } else {
            Logger.i(Tag, "not internet.", true);
            settings.edit().putBoolean("pref_server_control_failed", true).commit();

        }

        // If the setting is not a number, a retry is queued for 10 seconds later and interval
        // keeps 86400, so the regular rescheduling below still runs with a one-day delay when
        // credentials are set.
        try {
            interval = Integer.valueOf(settings.getString("pref_server_updates", "86400"));
        }catch(NumberFormatException e){
            e.printStackTrace();
            Logger.e(Tag, "Check Server command star failed. Restarting...", true);
            CustomTools.start_job(getApplicationContext(), JobCheckServerCommands.class, null, TimeUnit.SECONDS.toMillis(10), "RTT_Application");
        }

        Logger.i(Tag, "next check - " + String.valueOf(interval), true);

        if (!settings.getString("pref_lgt_login", "").equals("") && !settings.getString("pref_lgt_passwd", "").equals("")) {
            CustomTools.start_job(getApplicationContext(), JobCheckServerCommands.class, null, TimeUnit.SECONDS.toMillis(interval), Tag);
        }
        // false tells the scheduler that all work was done synchronously in this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
