/*
 * Handles the alarm broadcast and, only for the "get_signal" action, starts SignalListenerService
 * through WakefulIntentService.sendWakefulWork, which keeps the device awake while that work runs.
 */
package com.lib.holdwakelock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.lib.logger.Logger;

public class Receiver_Alarm extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {

        Logger.i("Alarmer", "Alarmer receive signal", true);

        if ("get_signal".equals(intent.getAction())) {
            WakefulIntentService.sendWakefulWork(context, SignalListenerService.class);
        }
    }
}
