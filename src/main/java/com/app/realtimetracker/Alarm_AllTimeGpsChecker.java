/*
 * Watchdog alarm for the continuous GPS service, active only while the "restart_service"
 * preference is true. When Service_AllTimeGps is not running, each run schedules its start ten
 * seconds later. When it is running, the run compares the service's stored "live_timestamp" with
 * the time of the previous watchdog run: a fresh timestamp triggers a "live_timestamp_intent"
 * broadcast, and a stale one makes Commons stop the tracker and restart it after a delay. Finally
 * the receiver re-arms itself and passes its own start time in the intent, so the next run has a
 * reference point. When the preference is false nothing is done and no further run is scheduled.
 */
package com.app.realtimetracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.Calendar;

public class Alarm_AllTimeGpsChecker extends BroadcastReceiver
{
    private static final String Tag = "RTT_FullTimeGpsChecker";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.i(Tag, "FullTimeGpsChecker start", true);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        boolean gps_enabled = settings.getBoolean("restart_service", false);

        long timestamp_current = System.currentTimeMillis();

        if(gps_enabled)
        {
            Logger.i(Tag, "Check service state", true);

            // Проверяем, запущен ли сервис определения координат по GPS
            if (!Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_AllTimeGps"))
            {
                // Сервис не был запущен. Запускаем
                Logger.i(Tag, "Service was not running. Start.", true);

                Intent i_not = new Intent(context, Service_AllTimeGps.class);
                AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

                // В зависимости от версии API, создаём интент
                PendingIntent pendingIntent;
                // Android 12 and later require a PendingIntent to declare its mutability, so
                // FLAG_IMMUTABLE is added there.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    pendingIntent = PendingIntent.getService(context, 0, i_not,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                else
                {
                    pendingIntent = PendingIntent.getService(context, 0, i_not,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());

                int restart_itme = 10;

                cal.add(Calendar.SECOND, restart_itme);

                long next_alarm_time = cal.getTimeInMillis();

                // Ставим сигнал на повторный запуск модуля
                alarmMgr.set(AlarmManager.RTC_WAKEUP, next_alarm_time, pendingIntent);
            }
            else
            {
                Logger.i(Tag, "Service is running.", true);

                // Читаем переданные данные
                long timestamp_checker = 0;
                // When the extra is absent, timestamp_checker stays 0, so difference_1 becomes the
                // whole current epoch time.
                try{timestamp_checker = intent.getExtras().getLong("checker_timestamp");}catch(NullPointerException e){Logger.e(Tag, "", e, true);}catch(NumberFormatException e){Logger.e(Tag, "", e, true);};

                long timestamp_service = settings.getLong("live_timestamp", 0);

                // Проверяем - обновился ли timestamp сервиса после прошлого запуска этого модуля
                long difference_1 = timestamp_current - timestamp_checker;
                long difference_2 = timestamp_current - timestamp_service;

                // The service counts as alive when it wrote its timestamp after the previous
                // watchdog run. For example, a previous run 60 s ago and a service timestamp 5 s
                // ago give 5 < 60, so it is alive; a service timestamp 90 s ago gives 90 ≥ 60, so
                // it is restarted. If both stored values are 0, the differences are equal and the
                // service is restarted.
                if(difference_2 < difference_1)
                {
                    Logger.i(Tag, "Service still alive. Send message", true);

                    Intent intent_new = new Intent();
                    intent_new.setAction("live_timestamp_intent");

                    context.sendBroadcast(intent_new);
                }
                else
                {
                    Logger.i(Tag, "Service was dead. Restart", true);

                    String recovery_timeout = "6";

                    Commons.StopTracker(context, true, Tag, "0");
                    Commons.startPostDelayd(context, Tag, 2, recovery_timeout);
                }
            }

            // Запускаем повторную проверку модулей
            Logger.i(Tag, "Set restart myself", true);

            Intent i_not = new Intent(context, Alarm_AllTimeGpsChecker.class);

            // Засекаем timestamp запуска
            i_not.putExtra("checker_timestamp", timestamp_current);

            // Получем время отсылки данных
            int alarm_time = Commons.GetSendTime(context, settings, "10"); // Базовое значение 10 секунд

            // The watchdog re-arms only when the send time is at most 120 seconds, and then always
            // at a fixed 60-second interval rather than at alarm_time; a longer send time ends
            // this alarm chain.
            if (alarm_time <= 120)
            {
                Logger.i(Tag, "alarm_time = " + String.valueOf(60), true);

                CustomTools.start_alarm(context, i_not, Tag, Calendar.SECOND, 60);
            }
        }
    }
}
