package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.rtt.events.EventsConstants;
import com.lib.logger.Logger;

/*
 * The device's shutdown stops the tracker with the "before reboot" event and keeps the running mode;
 * its boot starts the tracker as pref_autostart_new says: 0 do not start, 1 restore the mode before the reboot, 2 always start
 */
public class Receiver_Boot extends BroadcastReceiver
{
	private static final String Tag = "RTT_Boot";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int type = settings.getInt("Service_start_type", 0);
		String autostart = settings.getString("pref_autostart_new", "1");
		Logger.v(Tag, intent.getAction() + ", tracker type " + type + ", start after reboot " + autostart, false);
		if (Intent.ACTION_SHUTDOWN.equals(intent.getAction()))
		{
			Commons.StopTracker(context, false, Tag, EventsConstants.EVENT_PARAM_BEFORE_REBOOT);
			settings.edit().putInt("Service_start_type", type).commit();
			return;
		}
		settings.edit().putInt("Service_start_type", 0).commit();
		boolean wasTracking = type == 4 || type == 2 || type == 3;
		if (autostart.equals("0") || (autostart.equals("1") && !wasTracking))
			return;
		if (autostart.equals("1"))
			settings.edit().putBoolean("econom_mode", type != 4).commit();
		StartSettings startSettings = new StartSettings(context, Tag);
		startSettings.setEventParam(EventsConstants.EVENT_PARAM_AFTER_REBOOT);
		Commons.StartTracker(startSettings);
	}
}
