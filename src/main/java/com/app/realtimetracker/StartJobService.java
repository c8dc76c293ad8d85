/*
 * Job entry point that starts one of the app's services, chosen by the service_name string in the
 * job extras. onStartJob builds the matching intent and starts it as a foreground service on API
 * 26+. It then either finishes the job at once or, for Service_AllTimeGps, reports the job as
 * still running. className is kept in a field so that onStopJob can give the matching answer.
 */
package com.app.realtimetracker;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.core.content.ContextCompat;

import com.app.rtt.sensors.AccelerometerService;
import com.lib.logger.Logger;

public class StartJobService extends JobService {

    private String Tag = "StartJobService";
    private String className = "";
    private JobParameters mParameters;

    public StartJobService() {
        Logger.i(Tag, "Start the new job", true);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        PersistableBundle bundle = jobParameters.getExtras();
        Intent intent = null;
        if (bundle!=null)
        {
            // Names are compared ignoring case; an unknown name leaves intent null, so nothing is
            // started and the job simply finishes.
            className = bundle.getString("service_name");
            if (className.equalsIgnoreCase("Service_OneTimeGps")) {
                intent = new Intent(StartJobService.this, Service_OneTimeGps.class);
                // Only the one-time GPS service receives extras: the result channel, SOS flag and
                // reply phone number, copied from the job bundle.
                intent.putExtra("result_chanel", bundle.getInt("result_chanel"));
                intent.putExtra("sos_mode", bundle.getBoolean("sos_mode"));
                intent.putExtra("result_phone", bundle.getString("result_phone"));
            }
            if (className.equalsIgnoreCase("AccelerometerService")) intent = new Intent(StartJobService.this, AccelerometerService.class);
            if (className.equalsIgnoreCase("Service_CheckUpdate")) intent = new Intent(StartJobService.this, Service_CheckUpdate.class);
            if (className.equalsIgnoreCase("Service_AllTimeGps")) intent = new Intent(StartJobService.this, Service_AllTimeGps.class);
            if (className.equalsIgnoreCase("Service_CheckPlatform")) intent = new Intent(StartJobService.this, Service_CheckPlatform.class);
            if (className.equalsIgnoreCase("Service_Send")) intent = new Intent(StartJobService.this, Service_Send.class);
        }

        boolean isRun = false;
        if (intent!=null)
        {
            Logger.i(Tag, "Start service "+className, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) ContextCompat.startForegroundService(StartJobService.this, intent);
            else startService(intent);
        }

        // Returning true tells the scheduler the work continues; that holds only for
        // Service_AllTimeGps, and every other job is finished without rescheduling.
        if (!className.equalsIgnoreCase("Service_AllTimeGps")) jobFinished(jobParameters, false);
        else isRun = true;
        return isRun;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.i(Tag, "Stop job "+className, true);
        boolean isRun = false;
        // True asks the scheduler to reschedule a stopped Service_AllTimeGps job; other jobs are
        // not rescheduled.
        if (!className.equalsIgnoreCase("Service_AllTimeGps")) isRun = false;
        else isRun = true;
        return isRun;
    }
}
