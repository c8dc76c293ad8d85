/*
 * Alarm-driven job that triggers a data send, and only for Service_start_type values 2, 3 and 4.
 * If Service_Send is not running, it is started with stopself and tracker_type 5, as a foreground
 * service on Android 8 and later. If it is already running, a send_by_alarm_intent broadcast asks
 * it to send. In both cases Commons.SetSendAlarm then sets the next send alarm; any other start
 * type does nothing and sets no alarm.
 */
package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.Service_Send;
import com.lib.logger.Logger;

public class JobCustomSend extends JobService {
	
	private static final String Tag = "RTT_CustomSendAlarm";

	private JobParameters mParameters;

	@Override
	public boolean onStartJob(JobParameters params) {

		Context context = getApplicationContext();
		ComponentName cmpName;
		Intent intent;
		Logger.i(Tag, "Alarm for custom send started", true);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		int startType = settings.getInt("Service_start_type", 0);
		if ((startType == 4) || (startType == 2) || (startType == 3)) {
			if (!Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_Send")) {
				Logger.i(Tag, "Send Module not started. Start.", true);

				cmpName = new ComponentName(context.getPackageName(), Service_Send.class.getName());
				intent = new Intent();

				intent.putExtra("stopself", true);
				intent.putExtra("tracker_type", 5);
				intent.setComponent(cmpName);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						ContextCompat.startForegroundService(context, intent);
					} else {
						context.startService(intent);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Logger.e(Tag, "Run send data failed.", true);
				}
			} else {
				Logger.i(Tag, "Send Module is already started. Send message.", true);
				intent = new Intent();
				intent.putExtra("stopself", true);
				intent.setAction("send_by_alarm_intent");
				context.sendBroadcast(intent);
			}
			// This call sits outside the running check, so the alarm chain continues whichever
			// path was taken.
			Commons.SetSendAlarm(context, Tag, startType, settings);
		}
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {

		// Returning true asks the scheduler to run the job again if it is stopped before
		// finishing.
		return true;
	}
}
