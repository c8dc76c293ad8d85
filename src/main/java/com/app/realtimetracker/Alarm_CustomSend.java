/*
 * Alarm handler for scheduled data sending, active only when "Service_start_type" is 2, 3 or 4. If
 * Service_Send is not running it is started; otherwise "send_by_alarm_intent" is broadcast to the
 * running instance. In both cases Commons schedules the next send alarm. For any other start type
 * nothing is sent and the alarm is not re-armed, which ends the chain.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.lib.logger.Logger;

public class Alarm_CustomSend extends BroadcastReceiver
{
    private static final String Tag = "RTT_CustomSendAlarm";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.i(Tag, "Alarm for custom send started", true);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        int type = settings.getInt("Service_start_type", 0);

        if((type == 4) || (type == 2) || (type == 3))
        {
            if (!Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_Send"))
            {
                Logger.i(Tag, "Send Module not started. Start.", true);

                // An explicit component name targets this app's Service_Send, with the "stopself"
                // flag and tracker_type 5 set as extras.
                ComponentName service = new ComponentName(context.getPackageName(), Service_Send.class.getName());

                Intent intent_service = new Intent();
                intent_service.putExtra("stopself", true);
                intent_service.putExtra("tracker_type", 5);
                intent_service.setComponent(service);

                // From API 26 on, a service started from the background has to be started as a
                // foreground service, hence startForegroundService.
                if (Build.VERSION.SDK_INT >= 26)
                {
                    ContextCompat.startForegroundService(context, intent_service);
                }
                else
                {
                    context.startService(intent_service);
                }
            }
            else
            {
                Logger.i(Tag, "Send Module is already started. Send message.", true);

                Intent intent_new = new Intent();
                intent_new.putExtra("stopself", true);
                intent_new.setAction("send_by_alarm_intent");

                context.sendBroadcast(intent_new);
            }

            // Восставливаем alarm для повторного запуска
            Commons.SetSendAlarm(context, Tag, type, settings);
        }
    }
}
