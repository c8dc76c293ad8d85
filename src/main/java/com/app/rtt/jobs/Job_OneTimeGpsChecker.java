/*
 * Periodic job that makes sure the one-shot location service runs in the current collection mode,
 * and then schedules itself to run again. Each run reads the default shared preferences, takes the
 * mode from econom_sbor_type and, for GPS modes, may wake the device and looks up the state from
 * ForceStopAnalyzer to decide whether to start, restart or leave the service alone. The pref_job
 * flag chooses how the service is started: directly through an Intent, or by name through
 * StartJobService. After the mode branches the job always schedules a new run of this same class,
 * so the chain continues only through that call.
 */
package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Activity_EmptyScreen;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.ForceStopAnalyzer;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.Service_OneTimeGps;
import com.app.realtimetracker.StartJobService;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.concurrent.TimeUnit;

public class Job_OneTimeGpsChecker extends JobService {

    private String Tag = "RTTJob_OneTimeGpsChecker";
    private String className = "";

    private Context context;

    private JobParameters mParameters;

    public Job_OneTimeGpsChecker() {

        Logger.i ("RTTJob_OneTimeGpsChecker", "Create new job", true);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        SharedPreferences settings;
        int econom_type;
        int eco_state;

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        context = getApplicationContext();

        // The mode is stored as a string, so it is parsed here; the default "1" falls into the GPS
        // branch.
        econom_type = Integer.valueOf(settings.getString("econom_sbor_type", "1"));

        // 10 - LBS mode, 0 and 1 - modes with GPS
        if(econom_type == 10){
            Logger.i(Tag, "Mode LBS.", true);
            // In this mode a service that is already running is stopped and started again, so each
            // run begins a fresh one.
            if(!Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_OneTimeGps")) {
                Logger.i(Tag, "Service was not running. Start.", true);
                // With pref_job off, the service is started with an explicit Intent; with it on,
                // StartJobService starts it by class name.
                if(settings.getBoolean("pref_job", false) == false) {
                    CustomTools.start_service(context, new Intent(context, Service_OneTimeGps.class), 5);
                }else{
                    CustomTools.start_service(context, "Service_OneTimeGps", null, StartJobService.class, 5);
                }
            }else{
                Logger.i(Tag, "Service is running.", true);
                Commons.stopService(context, Service_OneTimeGps.class);
                if(settings.getBoolean("pref_job", false) == false) {
                    CustomTools.start_service(context, new Intent(context, Service_OneTimeGps.class), 5);
                }else{
                    CustomTools.start_service(context, "Service_OneTimeGps", null, StartJobService.class, 5);
                }
            }
        }else if(econom_type == 0 || econom_type == 1){
            Logger.i(Tag, "Mode with GPS.", true);
            if(settings.getBoolean("pref_job", false) == false) {
                // With pref_job off, all wake-up handling is left to Commons.wake_up_from_idle
                // with mode 2; the inline code below runs only when pref_job is on.
                Commons.wake_up_from_idle(this.context, 2, settings);
            }else{
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (settings.getBoolean("pref_wakeup_device", false)) {
                    // A screen that is on is woken by acquiring a wake lock with
                    // ACQUIRE_CAUSES_WAKEUP, which takes effect at acquire time, so it can be
                    // released straight away.
                    if(pm.isInteractive()){
                        // On
                        PowerManager.WakeLock w1;

                        w1 = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyApp:ServiceJob_1");
                        w1.acquire();
                        w1.release();
                    }else {
                        // Off
                        Logger.i("Wake up mode", "Wake up from idle", true);
                        Intent intent = new Intent(context, Activity_EmptyScreen.class);
                        // The context is the application context, not an Activity, so starting an
                        // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }

            // State 3 starts the service and states 2 or 4 stop and restart it; any other value
            // leaves the service as it is.
            eco_state = ForceStopAnalyzer.get_eco_state(context);

            if(eco_state == 3){
                if(settings.getBoolean("pref_job", false) == false) {
                    CustomTools.start_service(context, new Intent(context, Service_OneTimeGps.class), 5);
                }else {
                    CustomTools.start_service(context, "Service_OneTimeGps", null, StartJobService.class, 5);
                }
            }else if(eco_state == 2 || eco_state == 4){
                Commons.stopService(context, Service_OneTimeGps.class);
                if(settings.getBoolean("pref_job", false) == false) {
                    CustomTools.start_service(context, new Intent(context, Service_OneTimeGps.class), 5);
                }else{
                    CustomTools.start_service(context, "Service_OneTimeGps", null, StartJobService.class, 5);
                }
            }
        }

        // This runs for every mode, including values of econom_type other than 10, 0 and 1, which
        // start nothing.
        Logger.i(Tag, "Set restart myself", true);
        int send_time;
        // The result is taken as seconds and converted to milliseconds for the delay; for example,
        // 310 gives a delay of 310000 ms.
        send_time = Commons.GetSendTime(context, settings, "310");
        CustomTools.start_job(context, Job_OneTimeGpsChecker.class, null, TimeUnit.SECONDS.toMillis(send_time), Tag);

        // Return false to destroy this JobService
         return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.i(Tag, "Stop job", true);
        // Returning false asks the system not to reschedule an interrupted run; later runs come
        // only from the self-scheduling in onStartJob.
        return false;
    }
}
