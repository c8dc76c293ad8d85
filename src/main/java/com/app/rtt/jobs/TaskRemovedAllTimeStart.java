/*
 * Job that starts the tracker again: each run builds a StartSettings tagged with this job's log
 * tag, sets its event parameter to "6" and passes it to Commons.StartTracker. It returns false
 * right away, so the system treats the job as finished.
 */
package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.StartSettings;
import com.lib.logger.Logger;

public class TaskRemovedAllTimeStart extends JobService {

    private String Tag = "TaskRemovedAllTimeGpsService";
    private String className = "";

    private Context context;

    private JobParameters mParameters;

    public TaskRemovedAllTimeStart() {

        Logger.i(Tag, "Create new job", true);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        context = getApplicationContext();

        StartSettings startSettings;

        startSettings = new StartSettings(context, Tag);
        startSettings.setEventParam("6");

        // All the startup work is handed to Commons.StartTracker; this job neither schedules
        // itself nor keeps running afterwards.
        Commons.StartTracker(startSettings);

        new Intent(this, getClass());

        // Return false to destroy this JobService
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.i(Tag, "Stop job", true);
        // Returning false means the system will not retry a run it stopped.
        return false;
    }
}
