/*
 * When run, clears the pending check-state record: it cancels notification 100006, removes
 * check_state_timestamp from the default preferences, and raises event 106 through
 * Events.makeEvent with the saved Service_start_type (0 when absent). It returns false, so the
 * work is treated as complete within the call.
 */
package com.app.rtt.jobs;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.rtt.events.Events;
import com.lib.logger.Logger;

public class JobCheckState extends JobService {

	static final String Tag = "RTT_Receiver_CheckState";
	private JobParameters mParameters;

	public JobCheckState(){
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		Logger.i(Tag, "check state receiver", true);

		Context context = getApplicationContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(100006);
		editor.remove("check_state_timestamp");
		// commit writes synchronously, so the timestamp is already gone from preferences when the
		// event is made below.
		editor.commit();
		Events.makeEvent(context, settings.getInt("Service_start_type", 0), 106, "0");

		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
}
