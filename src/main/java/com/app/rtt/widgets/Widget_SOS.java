/*
 * Places an SOS button on the home screen and handles its taps. onUpdate points the button at a
 * broadcast back to this same provider carrying ACTION_WIDGET_SOS. onReceive matches that action
 * and raises an SOS event through Events.makeEvent once the privacy policy is accepted; otherwise
 * it shows the policy notification. Every broadcast, the SOS one included, is then passed on to
 * AppWidgetProvider, which dispatches the normal widget callbacks such as onUpdate.
 */
package com.app.rtt.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.events.Events;
import com.app.rtt.events.EventsConstants;
import com.lib.logger.Logger;

// Home screen SOS button: makes the same SOS event as the SOS page of the main screen
public class Widget_SOS extends AppWidgetProvider {

    private static final String Tag = "RTT_Widget_SOS";
    /**
     * Action of the click broadcast; onUpdate sets it and onReceive matches on it, so both must
     * see the same value.
     */
    public static String ACTION_WIDGET_SOS = "action_sos";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.i(Tag, "update Widget", false);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.sos_widget);

        // Explicit intent to this provider, so the tap comes back to this class's onReceive rather
        // than to another receiver.
        Intent sosIntent = new Intent(context, Widget_SOS.class);
        sosIntent.setAction(ACTION_WIDGET_SOS);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, sosIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_btn_sos, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_WIDGET_SOS.equals(intent.getAction())) {
            Logger.i(Tag, "SOS from Widget", true);
            // Without an accepted policy no event is made; the user only gets the notification
            // asking for acceptance.
            if (!Commons.isPolicy(context)) {
                Logger.i(Tag, "Privacy policy not accepted", true);
                Commons.showPolicyNotification(context);
            } else {
                // Service_start_type is 0 when it was never stored; it is passed unchanged to
                // Events.makeEvent together with the widget source flag.
                int service_start_type = PreferenceManager.getDefaultSharedPreferences(context).getInt("Service_start_type", 0);
                Events.makeEvent(context, service_start_type, EventsConstants.EVENT_SOS, EventsConstants.EVENT_PARAM_WIDGET);
            }
        }
        // Runs for every intent so AppWidgetProvider still turns update, delete and other widget
        // broadcasts into their callbacks.
        super.onReceive(context, intent);
    }
}
