/*
 * Reacts to any broadcast it is registered for by cancelling one notification, removing the stored
 * check timestamp and recording an event. The event uses the service start type saved in the
 * default shared preferences.
 */
package com.app.rtt.checkstate;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.rtt.events.Events;
import com.lib.logger.Logger;

public class Receiver_CheckState extends BroadcastReceiver{
	static final String Tag = "RTT_Receiver_CheckState";
	@Override
    public void onReceive(Context context, Intent intent) {
			
		
			Logger.i(Tag,"check state receiver", true);			
			
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();		
							
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Only the notification with this ID is removed, and cancelling one that is not shown
			// does nothing.
			mNotificationManager.cancel(100006);	
					
			editor.remove("check_state_timestamp");	
			// commit writes the removal synchronously, so the key is gone before the event below
			// is created.
			editor.commit();
			
			// The start type falls back to 0 when the preference was never stored.
			Events.makeEvent(context, mSharedPreferences.getInt("Service_start_type", 0), 106, "0");					        
    }
}
