/*
 * Job that launches the update check. When pref_job is false (the default), Service_CheckUpdate is
 * started directly by an explicit intent. Otherwise its name is handed to
 * CustomTools.start_service to be run through StartJobService. Either way the job returns false,
 * so it finishes at once.
 */
package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Service_CheckUpdate;
import com.app.realtimetracker.StartJobService;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class JobCheckUpdater extends JobService {
	
	private static final String Tag = "RTT_Switch_Checker";

	private JobParameters mParameters;

	@Override
	public boolean onStartJob(JobParameters params) {
		Context context = getApplicationContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Logger.i(Tag, "check update", true);
		if(!settings.getBoolean("pref_job", false)){
			CustomTools.start_service(context, new Intent(context, Service_CheckUpdate.class), 1);
		}else{
			CustomTools.start_service(context, "Service_CheckUpdate", null, StartJobService.class, 1);
		}
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
}
