/*
 * Relays an alarm into an app broadcast: the string extra "intent_command" becomes the action of a
 * new broadcast that carries no extras.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lib.logger.Logger;

public class Alarm_Intent_Sender extends BroadcastReceiver
{
    private static final String Tag = "RTT_IntentSender";

    @Override
    public void onReceive(Context context, Intent intent)
    {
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
            // With no extras this call throws, and the caught exception keeps the empty default.
            command = extras.getString("intent_command");
        }
        catch(NullPointerException e)
        {
            Logger.e(Tag, "", e, false);
        };

        // A missing bundle or key leaves the command empty or null, and then nothing is sent.
        if((command != null) && (!command.equals("")))
        {
            // Отсылаем полученную команду
            Intent intent_new = new Intent();
            intent_new.setAction(command);
            context.sendBroadcast(intent_new);
        }
    }
}
