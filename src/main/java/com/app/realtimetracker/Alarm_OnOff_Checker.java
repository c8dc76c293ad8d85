/*
 * Applies a start or stop command delivered by alarm to the tracker's user-facing state. The
 * "intent_command" extra, compared case-insensitively, picks the branch: "start" and "stop"
 * refresh the activity and widgets, re-enable widget buttons and queue a tracker event, while any
 * other value, or none, does nothing. Events go through the application's EventHandler when one
 * exists; otherwise they are sent through the static EventHandler.postMessage with the given
 * context.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.app.rtt.events.EventHandler;
import com.app.rtt.events.EventMessage;
import com.lib.logger.Logger;

public class Alarm_OnOff_Checker extends BroadcastReceiver
{
    private static final String Tag = "RTT_OnOff_Checker";

    /**
     * Reloaded at the start of every onReceive before use, so it carries no value over from an
     * earlier broadcast.
     */
    private SharedPreferences settings;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.i(Tag, "start/stop tracker", true);

        settings = PreferenceManager.getDefaultSharedPreferences(context);

        Bundle extras = null;

        // Смотрим полученые данные
        try{
            extras=intent.getExtras();
        }catch(NullPointerException e){
            Logger.e(Tag, "", e, false);
        };

        String command = "";
        try
        {
            command = extras.getString("intent_command");
        }
        catch(NullPointerException e)
        {
            Logger.e(Tag, "", e, false);
        };

        // Получаем тип трекера
        int tracker_type = 0;
        try
        {
            // getInt yields 0 when the key is missing, and type 0 leaves the eco button icon
            // unchanged below.
            tracker_type = extras.getInt("tracker_type");

        }catch(NullPointerException e)
        {
            Logger.e(Tag, "", e, false);
        }

        if((command != null) && (!command.equals("")))
        {
            if(command.equalsIgnoreCase("start"))
            {
                // Обновляем все виджеты в "старт"
                Commons.UpdateActivity(context, "start");
                Commons.UpdateWidget(context, "start");

                Commons.EnableWidgetButton(context, R.id.widget_btn_eco, true);
                Commons.EnableWidgetButton(context, R.id.widget_btn_stop, true);

                // В зависимости от типа трекера, меняем иконку кнопки эконом-режима
                if(tracker_type == 4)
                {
                    Commons.UpdateWidgetButton(context, R.id.widget_btn_eco, R.drawable.wd_battery_grey);
                }
                else if((tracker_type == 2)||(tracker_type == 1))
                {
                    Commons.UpdateWidgetButton(context, R.id.widget_btn_eco, R.drawable.wd_battery_green);
                }

                // Пробуем поместить в обработчик событий
                EventHandler mHandler = App_Application.getInstance().getEventHandler();

                if(mHandler != null)
                {
                    // The "pref_file_activate_write" setting chooses between the plain working
                    // event and the file-writing variant; it defaults to false, which gives
                    // TRACKER_WORK.
                    if(settings.getBoolean("pref_file_activate_write", false) == false)
                    {
                        mHandler.add(new EventMessage(context, EventMessage.Event.TRACKER_WORK));
                    }
                    else
                    {
                        mHandler.add(new EventMessage(context, EventMessage.Event.TRACKER_WORK_WRITE_FILE));
                    }
                }
                else
                {
                    // Иначе просто отправим из контекста
                    if(settings.getBoolean("pref_file_activate_write", false) == false)
                    {
                        EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.TRACKER_WORK));
                    }
                    else
                    {
                        EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.TRACKER_WORK_WRITE_FILE));
                    }
                }
            }
            else if(command.equalsIgnoreCase("stop"))
            {
                // Обновляем все виджеты в "стоп"
                Commons.UpdateActivity(context, "stop");
                Commons.UpdateWidget(context, "stop");

                // Stop also re-enables the start button, while the start branch leaves the start
                // button's state untouched.
                Commons.EnableWidgetButton(context, R.id.widget_btn_eco, true);
                Commons.EnableWidgetButton(context, R.id.widget_btn_start, true);
                Commons.EnableWidgetButton(context, R.id.widget_btn_stop, true);

                EventHandler mHandler = App_Application.getInstance().getEventHandler();

                // Stop sends TRACKER_OFF whatever the file-writing setting is.
                if(mHandler != null)
                {
                    mHandler.add(new EventMessage(context, EventMessage.Event.TRACKER_OFF));
                }
                else
                {
                    EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.TRACKER_OFF));
                }
            }
        }
    }
}
