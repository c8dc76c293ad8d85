/*
 * A started service that sends one broadcast and then stops itself. On API 26 and above it first
 * creates a low-importance notification channel and runs in the foreground with a waiting
 * notification that opens the main tracker activity. The broadcast action comes from the intent's
 * "name" extra. Foreground mode and the service end right after the broadcast.
 */
package com.app.rtt.checkstate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;

public class TestService extends Service {
    /**
     * Channel ID used both to create the channel and to build the foreground notification, so the
     * two must match.
     */
    String CHANNEL_ID = "Service_TimeGPS";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Notification channels exist only from API 26, and a notification posted there needs an
        // existing channel.
        if (Build.VERSION.SDK_INT>=26) {
            String progress = getString(R.string.notification_main_service_channel);

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, progress, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose ID already exists does not make a second one, so repeated
            // starts are harmless.
            manager.createNotificationChannel(channel);

            Intent notificationIntent = new Intent(this, Activity_RealTimeTracker.class);

            startForeground(1, CustomTools.get_chanel_notification(
                    this,
                    CHANNEL_ID,
                    notificationIntent,
                    R.drawable.gps_indicator_yellow,
                    R.drawable.gps_indicator_large_yellow,
                    getText(R.string.notification_gps_wait).toString(),
                    "",
                    false,
                    true));
        }

        // The default is used only when the intent is null. If an intent arrives without a "name"
        // extra, the action becomes null.
        String ALARM_ACTION = "test_rtt_service";
        if (intent != null) {
            ALARM_ACTION = intent.getStringExtra("name");
        }

        Intent intentToBroadcast = new Intent(ALARM_ACTION);
        sendBroadcast(intentToBroadcast);

        if (Build.VERSION.SDK_INT>=26) {
            // true also removes the foreground notification, so it is shown only while the
            // broadcast is sent.
            stopForeground(true);
        }

        stopSelf();

        // START_STICKY lets the system recreate the service after its process is killed, and in
        // that case the intent is null and the default action is used.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
