/*
 * Starts the update check when its alarm fires. While "pref_job" is false, which is its default
 * here, Service_CheckUpdate is started directly; otherwise it is started by name through
 * StartJobService. No other state is read or changed.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class Alarm_CheckUpdate extends BroadcastReceiver
{
    private static final String Tag = "RTT_Switch_Checker";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        Logger.i(Tag, "check update", true);

        if(settings.getBoolean("pref_job", false) == false)
        {
            CustomTools.start_service(context, new Intent(context, Service_CheckUpdate.class), 1);
        }
        else
        {
            CustomTools.start_service(context, "Service_CheckUpdate", null, StartJobService.class, 1);
        }
    }
}
