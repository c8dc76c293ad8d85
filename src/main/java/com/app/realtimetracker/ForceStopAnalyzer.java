/*
 * Works out whether the tracker's background GPS services are alive, using
 * Service_Manager.isServiceRunning and timestamps kept in the default shared preferences.
 * check_empty_state stops any of the two services it finds running, recording in
 * Service_start_type which one it was before calling Commons.StopTracker. get_alltime_state and
 * get_eco_state return numeric state codes. The econom check compares the seconds since the
 * live_timestamp preference with a wait interval, and refreshes that timestamp while the service
 * is still within its wait.
 */
package com.app.realtimetracker;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lib.logger.Logger;

public class ForceStopAnalyzer {

	private static final String Tag = "RTT_ForceStopAnalyzer";
	
	public static void check_empty_state(Context context){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Type 4 is recorded for the all-time service and 2 for the one-time service. If both are
		// running, the later write leaves 2.
		if (Service_Manager.isServiceRunning(context, context.getPackageName(),"com.app.realtimetracker.Service_AllTimeGps")){
			editor.putInt("Service_start_type", Integer.valueOf(4));
			editor.commit();
			Logger.v(Tag, "Stop full time service", false);
			Commons.StopTracker(context, true, Tag, "0");
		}
		if (Service_Manager.isServiceRunning(context, context.getPackageName(),"com.app.realtimetracker.Service_OneTimeGps")){
			editor.putInt("Service_start_type", Integer.valueOf(2));
			editor.commit();
			Logger.v(Tag, "Stop one time service", false);
			Commons.StopTracker(context, true, Tag, "0");
		}
	}
	
	/**
	 * Returns 1 when the all-time GPS service is running and 0 otherwise.
	 */
	public static int get_alltime_state(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int state_update ;
		if (!Service_Manager.isServiceRunning(context, context.getPackageName(),"com.app.realtimetracker.Service_AllTimeGps")){
			Logger.i(Tag, "Service is not running.", true);
			state_update = 0;
		}else{
			Logger.i(Tag, "Service is running.", true);
			state_update = 1;
		}
		return  state_update;
	}

	/**
	 * Codes: 1 running and waiting, 2 running too long (restart), 3 sleeping, 4 force-stopped, 0
	 * in the remaining equal case. A missing live_timestamp defaults to now, so the elapsed time
	 * is 0.
	 */
	public static int get_eco_state(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		int state_update;
		if (!Service_Manager.isServiceRunning(context, context.getPackageName(),"com.app.realtimetracker.Service_OneTimeGps")){
			Logger.i(Tag, "Service is not running.", true);
			long last_timestamp = settings.getLong("live_timestamp", System.currentTimeMillis());
			int send_interval = Commons.GetSendTime(context, settings, "310"); //макс время ожидания
			// Elapsed time is whole seconds; with a 310 s limit, 311 s since the last timestamp
			// reports force-stopped.
			if ((System.currentTimeMillis()-last_timestamp)/1000>send_interval){
				Logger.i(Tag, "state = FORCE_STOPPED", true);
				state_update = 4;
			}else{
				Logger.i(Tag, "state = SLEEP_MODE", true);
				state_update = 3;
			}
		}else{
			Logger.i(Tag, "Service is running.", true);
			long last_timestamp = settings.getLong("live_timestamp", System.currentTimeMillis());
			long elapsed_interval = (System.currentTimeMillis()-last_timestamp)/1000;
			long send_interval = Integer.valueOf(settings.getString("wait_interval_econom", "310")); //макс время ожидания
			// With a wait of 310, 400 s elapsed gives 2, while 100 s gives 1 and resets
			// live_timestamp. Equal values give 2 only when both are 0.
			if (send_interval<elapsed_interval){
				Logger.i(Tag, "Service works too long. Restart", true);
				state_update = 2;
			}else if (send_interval>elapsed_interval){
				Logger.i(Tag, "Service wait coordinates.", true);
				editor.putLong("live_timestamp", System.currentTimeMillis());
				editor.commit();
				state_update = 1;
			}else{
				if (elapsed_interval == 0){
					Logger.i(Tag, "Service not responding. Restart.", true);
					state_update = 2;
				}else{
					state_update = 0;
				}
					
			}
		}
		return  state_update;
	}
	
}
