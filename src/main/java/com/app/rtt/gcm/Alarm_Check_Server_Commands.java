/*
 * Receiver that runs on an alarm to trigger a server command check and then schedule the next one.
 * Unless the stored tariff is 2, and only with a network and a non-empty login and password, it
 * clears the failure flag and starts GCMIntentService with message "cmd" and show_result false.
 * Without a network it logs and sets pref_server_control_failed to true instead. It then reads the
 * check period in seconds and re-arms the alarm through Commons.startRemoteServerControlAlarm, but
 * only when credentials are set and CustomTools.isAlarmEnabled agrees.
 */
package com.app.rtt.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class Alarm_Check_Server_Commands extends BroadcastReceiver {

	private static final String Tag = "RTT_Alarm_Check_Server_Commands";

	private SharedPreferences settings;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    settings = PreferenceManager.getDefaultSharedPreferences(context);
	    
	    int tarif =  settings.getInt("tarif_type", 0);
	    // Returning here also skips the rescheduling below, so this receiver sets no further alarm
	    // for tariff 2.
	    if (tarif==2) return;

	    if (CustomTools.haveNetworkConnection(context, Tag)) {
	    	if (!settings.getString("pref_lgt_login", "").equals("") && !settings.getString("pref_lgt_passwd", "").equals("")) {
				settings.edit().putBoolean("pref_server_control_failed", false).commit();

	    		Intent service_sync_intent = new Intent(context, GCMIntentService.class);
	    		service_sync_intent.putExtra("message", "cmd");
	    		service_sync_intent.putExtra("show_result", false);
	    		// GCMIntentService calls startForeground under the same SDK check, which
	    		// startForegroundService requires.
	    		if (Build.VERSION.SDK_INT >= 26){
	    			ContextCompat.startForegroundService(context, service_sync_intent);
	    		} else {
	    			context.startService(service_sync_intent);
	    		}
	    		
	    	};
	    } else {
	    	Logger.i(Tag, "not internet.", true);
	    	settings.edit().putBoolean("pref_server_control_failed", true).commit();
	    }
	    
	    int update_period=0;
		try {
			// The period is stored as a string, e.g. "3600" gives 3600 seconds and "abc" falls
			// back to 86400.
			int sec =Integer.valueOf(settings.getString("pref_server_updates", "86400"));
			update_period = sec;
		} catch(NumberFormatException nfe) {   
			update_period = 86400; 
		}
		
		Logger.i(Tag, "next check - "+String.valueOf(update_period), true);
	    
	    if (!settings.getString("pref_lgt_login", "").equals("") && !settings.getString("pref_lgt_passwd", "").equals("")) {
	    	if (CustomTools.isAlarmEnabled(context)){
	    		Commons.startRemoteServerControlAlarm(context, update_period, Tag, 0);
	    	}
	    }
	}

}
