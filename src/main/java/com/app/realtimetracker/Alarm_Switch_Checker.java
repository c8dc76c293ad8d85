/*
 * Sets the "switch_mode" preference to false when its alarm fires, marking that the switch period
 * has run out.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lib.logger.Logger;

public class Alarm_Switch_Checker extends BroadcastReceiver
{
    private static final String Tag = "RTT_Switch_Checker";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.i(Tag, "switch mode finished", true);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // Ставим признак того, что прошло актуальное время
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("switch_mode", false);
        // commit writes synchronously, so the flag is stored before onReceive returns.
        PE.commit();
    }
}
