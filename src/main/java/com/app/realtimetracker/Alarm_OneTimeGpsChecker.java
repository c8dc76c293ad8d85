/*
 * Periodic alarm that keeps the one-shot location service cycling, then re-arms itself. The
 * "econom_sbor_type" preference picks the mode. Mode 10 always gives Service_OneTimeGps a fresh
 * start, stopping a running instance first. Modes 0 and 1 first call Commons.wake_up_from_idle and
 * then act on the state reported by ForceStopAnalyzer.get_eco_state. Any other type skips the
 * service step. Whatever the mode, the next run is scheduled after the delay from
 * Commons.GetSendTime.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.Calendar;

public class Alarm_OneTimeGpsChecker extends BroadcastReceiver
{
    private static final String Tag = "RTT_OneTimeGpsChecker";

    private SharedPreferences settings;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.i(Tag, "OneTimeGpsChecker start", true);

        settings = PreferenceManager.getDefaultSharedPreferences(context);

        // The preference is stored as a string and has to parse as an integer, because
        // Integer.valueOf throws NumberFormatException otherwise.
        int type = Integer.valueOf(settings.getString("econom_sbor_type", "1"));

        if(type == 10)
        {
            Logger.i(Tag, "Mode LBS.", true);

            // Проверяем, запущен ли сервис определения координат по сети и GPS
            if (!Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_OneTimeGps"))
            {
                // Сервис не был запущен. Запускаем
                Logger.i(Tag, "Service was not running. Start.", true);

                // Here "pref_job" defaults to true, so with no stored value the service is started
                // by name through StartJobService.
                if (settings.getBoolean("pref_job", true) == false)
                {
                    CustomTools.start_service(context, new Intent(context, Service_OneTimeGps.class), 5);
                }
                else
                {
                    CustomTools.start_service(context, "Service_OneTimeGps", null, StartJobService.class, 5);
                }
            }
            else
            {
                Logger.i(Tag, "Service is running.", true);

                // Останавливаем сервис и запускаем заново
                Commons.stopService(context, Service_OneTimeGps.class);

                if (settings.getBoolean("pref_job", true) == false)
                {
                    CustomTools.start_service(context, new Intent(context, Service_OneTimeGps.class), 5);
                }
                else
                {
                    CustomTools.start_service(context, "Service_OneTimeGps", null, StartJobService.class, 5);
                }
            }
        }
        else if((type == 0) || (type == 1))
        {
            Logger.i(Tag, "Mode with GPS.", true);

            Commons.wake_up_from_idle(context, 2, settings);

            int state = ForceStopAnalyzer.get_eco_state(context);

             // State 3 only starts the service, states 2 and 4 stop it and start it again, and any
             // other state leaves it as it is.
             if(state == 3)
             {
                 // Запускаем сервис
                 if (settings.getBoolean("pref_job", true) == false)
                 {
                     CustomTools.start_service(context, new Intent(context, Service_OneTimeGps.class), 5);
                 }
                 else
                 {
                     CustomTools.start_service(context, "Service_OneTimeGps", null, StartJobService.class, 5);
                 }
             }
             else if((state == 2) || (state == 4))
             {
                 // Останавливаем сервис
                 Commons.stopService(context, Service_OneTimeGps.class);

                 // Запускаем сервис заново
                 if (settings.getBoolean("pref_job", true) == false)
                 {
                     CustomTools.start_service(context, new Intent(context, Service_OneTimeGps.class), 5);
                 }
                 else
                 {
                     CustomTools.start_service(context, "Service_OneTimeGps", null, StartJobService.class, 5);
                 }
             }
        }

        // Запускаем повторную проверку модулей
        Logger.i(Tag, "Set restart myself", true);

        // Получем время отсылки данных
        int alarm_time = Commons.GetSendTime(context, settings,"310"); // базовое значение 310 секунд

        Intent i_not = new Intent(context, Alarm_OneTimeGpsChecker.class);
        CustomTools.start_alarm(context, i_not, Tag, Calendar.SECOND, alarm_time);
    }
}
