/*
 * Stops the tracker on request unless the buttons are blocked, then ends itself at once.
 */
package com.app.realtimetracker;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.preference.PreferenceManager;

public class StopService extends Service
{
	private static final String TAG = "StopService";
	
	@Override
	public IBinder onBind(Intent paramIntent) 
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean is_buttons_blocked = settings.getBoolean("is_buttons_blocked", false);
		
		// With is_buttons_blocked set, the request is ignored and no stop time is written.
		if (!is_buttons_blocked)
		{
			Commons.StopTracker(StopService.this, true, TAG, "1");
			// stop_time records the moment of stopping in milliseconds since the epoch.
			settings.edit().putLong("stop_time", System.currentTimeMillis()).commit();
		}
		stopSelf();
		return START_NOT_STICKY;
	}
}
