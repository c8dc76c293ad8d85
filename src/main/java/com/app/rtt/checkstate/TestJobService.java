/*
 * A scheduled job whose only work is to send a "test_rtt_job" broadcast. The job completes inside
 * onStartJob.
 */
package com.app.rtt.checkstate;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import com.app.realtimetracker.Commons;
import com.google.android.play.core.splitcompat.SplitCompat;

public class TestJobService extends JobService {
    private JobParameters mParameters;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.install(this);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        handleActionWriteExercise();
        // Returning false tells the scheduler the work is already done, so jobFinished never has
        // to be called.
        return false;
    }

    private void handleActionWriteExercise() {
        sendBroadcast(new Intent("test_rtt_job"));
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to run the job again if it is stopped early.
        return true;
    }
}
