/*
 * Job that ends switch mode in the same way as JobCheckService: it sets switch_mode false in the
 * default preferences with a synchronous commit and returns false. onStopJob also returns false,
 * so the scheduler does not reschedule it.
 */
package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lib.logger.Logger;

public class JobSwitchChecker extends JobService  {

	private static final String Tag = "RTT_Switch_Checker";

	private JobParameters mParameters;

	@Override
	public boolean onStartJob(JobParameters params) {
		Logger.i(Tag, "switch mode finished", true);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		editor.putBoolean("switch_mode", false);
		editor.commit();
		return false; 
	}

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
