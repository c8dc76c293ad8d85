/*
 * Schedules and cancels a one-shot wakeup alarm that broadcasts the "get_signal" action to
 * Receiver_Alarm. Both methods build the same PendingIntent, with the same receiver, action and
 * request code 0, so stopHoldAlarm's copy matches and cancels the alarm startHoldAlarm armed.
 */
package com.lib.holdwakelock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lib.logger.Logger;

import java.util.Calendar;

public class Alarmer {
    public static void startHoldAlarm(Context context, int seconds) {

        Logger.i("Alarmer", "Alarmer starts", true);

        Intent intent = new Intent(context, Receiver_Alarm.class);
        intent.setAction("get_signal");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Clears any earlier alarm for this PendingIntent before rearming, so repeated calls move
        // the trigger time.
        alarmManager.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, seconds);


        // RTC_WAKEUP wakes the device at wall-clock now + seconds, e.g. seconds = 30 fires about
        // 30 s later; the alarm does not repeat.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public static void stopHoldAlarm(Context context){
        Intent intent = new Intent(context, Receiver_Alarm.class);
        intent.setAction("get_signal");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
