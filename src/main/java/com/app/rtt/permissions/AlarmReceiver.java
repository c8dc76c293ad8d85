/*
 * On each broadcast it only writes a verbose log line tagged with its class name and does nothing
 * else.
 */
package com.app.rtt.permissions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lib.logger.Logger;

public class AlarmReceiver extends BroadcastReceiver {

	private final String Tag = this.getClass().getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		Logger.v(Tag, "OnAlarmReceive", true);
	}
}
