/*
 * Fills each custom-text widget it is asked to update with one layout whose button launches
 * Activity_CastomText through a PendingIntent. onUpdate builds the RemoteViews, wires the click
 * and pushes the same views to all the given widget ids at once.
 */
package com.app.rtt.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.app.realtimetracker.R;
import com.lib.logger.Logger;

// Home screen widget: opens Activity_CastomText, which sends the typed text to ExControl
public class Widget_CustomText extends AppWidgetProvider {

    private static final String Tag = "RTT_Widget_CustomText";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.i(Tag, "update Widget", false);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_customtext);

        Intent intent = new Intent(context, Activity_CastomText.class);
        // CLEAR_TASK together with NEW_TASK clears any existing task of the activity before it
        // starts, so each tap opens a fresh screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Android 12 (S) and later need an explicit mutability flag on every PendingIntent; older
        // versions get 0, the default.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
        remoteViews.setOnClickPendingIntent(R.id.open_customtext_dlg, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }
}
