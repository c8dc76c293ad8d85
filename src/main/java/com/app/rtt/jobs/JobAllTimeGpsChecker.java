/*
 * Periodic watchdog job for the all-time GPS service, which does nothing unless the
 * restart_service preference is true. If the service is not running, it is started. If it is
 * running, its last live_timestamp preference is compared with the checker timestamp carried over
 * from the previous run. A newer live stamp counts as alive and triggers a live_timestamp_intent
 * broadcast; otherwise the tracker is stopped and a delayed restart is posted. The job then
 * reschedules itself for 60 seconds later with the current time as the next checker timestamp, but
 * only when Commons.GetSendTime returns at most 120.
 */
package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PersistableBundle;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.StartJobService;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.concurrent.TimeUnit;

public class JobAllTimeGpsChecker extends JobService  {

	private static final String Tag = "RTT_FullTimeGpsChecker";

	private JobParameters mParameters;
	private String className = "";

	public JobAllTimeGpsChecker() {
		Logger.i(Tag, "Start the new job", true);
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		Logger.i(Tag, "FullTimeGpsChecker start", true);

		Context context = getApplicationContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		boolean check = settings.getBoolean("restart_service", false);
		long liveTimeStamp=0;
		long checkerStampCurrent = System.currentTimeMillis();

		long checkerTimeStamp=0;
		if(check) {
			Logger.i(Tag, "Check service state", true);
			if(!Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_AllTimeGps")) {
				Logger.i(Tag, "Service was not running. Start.", true);
				CustomTools.start_service(context, "Service_AllTimeGps", null, StartJobService.class, 10);
			}else{
				Logger.i(Tag, "Service is running.", true);
				try {
					// When the extras are missing, the exception is logged and checkerTimeStamp
					// stays 0.
					checkerTimeStamp = params.getExtras().getLong("checker_timestamp");
				}catch(NullPointerException e){
					Logger.e(Tag, "", e, true);
				}catch(NumberFormatException e){
					Logger.e(Tag, "", e, true);
				}
				liveTimeStamp = settings.getLong("live_timestamp", 0);
				// Both sides subtract from the same current time, so this reduces to liveTimeStamp
				// > checkerTimeStamp. Example: previous check at 1000, live stamp 1030, now 1060
				// gives 30 < 60, so the service is alive. With checkerTimeStamp 0, any positive
				// live stamp passes.
				if(checkerStampCurrent-liveTimeStamp < checkerStampCurrent-checkerTimeStamp){
					Logger.i(Tag, "Service still alive. Send message", true);
					Intent intent = new Intent();
					intent.setAction("live_timestamp_intent");
					context.sendBroadcast(intent);
				} else {
					Logger.i(Tag, "Service was dead. Restart", true);
					Commons.StopTracker(context, true, Tag, "0");
					Commons.startPostDelayd(getApplicationContext(), Tag, 2, "6");
				}
			}
			Logger.i(Tag, "Set restart myself", true);
			PersistableBundle bundle = new PersistableBundle();
			// The stamp saved here is what the next run reads back as checker_timestamp.
			bundle.putLong("checker_timestamp", checkerStampCurrent);
			if (Commons.GetSendTime(context, settings, "10") <= 120) {
				Logger.i(Tag, "alarm_time = " + String.valueOf(60), true);
				CustomTools.start_job(context, JobAllTimeGpsChecker.class, bundle, TimeUnit.SECONDS.toMillis(60), Tag);
			}

		}

		// The job is finished here, before it returns true.
		jobFinished(params, false);

		return true;
	}

    @Override
    public boolean onStopJob(JobParameters params) {

        return false;
    }
}
