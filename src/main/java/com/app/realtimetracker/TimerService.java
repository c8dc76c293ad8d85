/*
 * Keeps the tracker alive in the background. It holds a partial wake lock and, on Android O and
 * later, runs in the foreground with a low-importance notification. On its first start command it
 * schedules a repeating timer task. Each tick either restarts the tracker through Commons when
 * Service_AllTimeGps is not running, or broadcasts the timer action and restarts Service_Send when
 * the last finished send is more than three send periods old. The "senddata" receiver writes
 * lastSendedTime on the main thread, and the timer thread reads it.
 */
package com.app.realtimetracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {

    private final String Tag = getClass().getName();
    /**
     * Not reference counted, so the single release in onDestroy frees the lock however many times
     * acquire ran.
     */
    private PowerManager.WakeLock wakelock;
    /**
     * Created in onCreate, scheduled only on the first start command, and cancelled in onDestroy.
     */
    private Timer timer;
    private static final int FOREGROUND_ID = 5555;
    private SharedPreferences preferences;
    /**
     * Both are in milliseconds. sborPeriod is the tick interval; sendPeriod sets the stall limit,
     * so 10 seconds gives 10000 ms and a limit of 30000 ms.
     */
    private int sborPeriod,sendPeriod;
    /**
     * Both -1 (not yet reported, or just reset after a restart) and 0 (a "senddata" broadcast with
     * no "time" extra) turn the stall check off.
     */
    private long lastSendedTime = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Logger.v(Tag,"Create",false);
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        String wakelock_name = "com.app.realtimetracker:LOCK";

        // Only on API 23 Huawei devices is the tag replaced; every other device keeps the
        // package-prefixed tag.
        if(android.os.Build.VERSION.SDK_INT == 23) {
            if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                wakelock_name = "LocationManagerService";
            }
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakelock_name);
        wakelock.setReferenceCounted(false);
        // Acquired with no timeout, so the CPU stays awake until onDestroy releases it.
        wakelock.acquire();
        // NotificationChannel and the channel-aware Notification.Builder need API 26, so older
        // devices run as a plain background service.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            showNotifications();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.app.realtimetracker.senddata");
        // The receiver feeds lastSendedTime for the stall check, and onDestroy unregisters it.
        registerReceiver(receiver, filter);
    }

    private void showNotifications(){
        String Id = getString(R.string.notification_send_service_channel_id);
        String Name = getString(R.string.notification_send_service_channel);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(Id, Name, importance);
        channel.setDescription(getString(R.string.notification_send_service_channel_desc));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        // Tapping the notification opens the system notification-channel settings screen rather
        // than an app screen.
        Intent notificationIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                .putExtra(Settings.EXTRA_CHANNEL_ID, getPackageName());
        PendingIntent pendingIntent;
        // Android 12 (API 31) and later require a mutability flag on a PendingIntent, so
        // FLAG_IMMUTABLE is passed there and no flags before.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getActivity(TimerService.this,0,notificationIntent,PendingIntent.FLAG_IMMUTABLE);
        }
        else{
            pendingIntent = PendingIntent.getActivity(TimerService.this,0,notificationIntent,0);
        }
        Notification notification = new Notification.Builder(getApplicationContext(), Id)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.bckg_timer))
                .setContentText(getString(R.string.notification_go_settings))
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setStyle(new Notification.BigTextStyle().bigText(getString(R.string.notification_go_settings)))
                .build();
        // Must run soon after the service starts on O and later; stopForeground(true) in onDestroy
        // removes this notification.
        startForeground(FOREGROUND_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        super.onStartCommand(intent, flags, startID);
        // Only the first start ID schedules the task, so repeated start commands do not stack
        // extra timer tasks on the same Timer.
        if((startID==1)&&(timer!=null)) {
            // Timer.schedule takes milliseconds, so a value of 10 becomes a 10000 ms period; it
            // must be positive, because Timer.schedule rejects a zero or negative period.
            sborPeriod = Commons.GetSendTime(getApplicationContext(),preferences,"10")*1000;
            sendPeriod = sborPeriod;
            // The override changes only sendPeriod. If the stored text is not an integer,
            // sendPeriod keeps the sborPeriod value.
            if (preferences.getBoolean("custom_send_all", false)) {
                try {
                    sendPeriod = Integer.valueOf(preferences.getString("custom_send_time_all", "10")) * 1000;
                }
                catch(NumberFormatException e){
                    e.printStackTrace();
                }
            }
            Logger.v(Tag,"Send sborPeriod = "+sborPeriod+" sendPeriod = "+sendPeriod,false);
            // A delay of 0 runs the first tick at once, then every sborPeriod ms on the Timer's
            // own background thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Context context = getApplicationContext();
                    if (Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_AllTimeGps")) {
                        sendBroadcast(new Intent("com.app.realtimetracker.timer"));
                        // Worked example: with sendPeriod 10000 and the last send at 100000, a
                        // tick at 130001 sees 30001 > 30000 and restarts the send service.
                        if ((lastSendedTime != -1) && (lastSendedTime != 0) && ((System.currentTimeMillis() - lastSendedTime) > (sendPeriod * 3))) {
                            Logger.v(Tag, "Send Service is hold. Restart service...", true);
                            // Resetting stops later ticks from restarting again until a new
                            // "senddata" broadcast arrives.
                            lastSendedTime = -1;
                            if (context != null) {
                                if (Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_Send")) {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                        Intent intent = new Intent(context, Service_Send.class);
                                        intent.setAction("stop_service");
                                        context.startService(intent);
                                    } else {
                                        context.stopService(new Intent(context, Service_Send.class));
                                    }
                                }
                                // The restart intent asks Service_Send to stop itself and names
                                // tracker type 4; the "pref_job" preference picks a direct start
                                // or a start through StartJobService.
                                ComponentName cp = new ComponentName(context.getPackageName(), Service_Send.class.getName());
                                Intent service_intent = new Intent();
                                service_intent.putExtra("stopself", true);
                                service_intent.putExtra("tracker_type", 4);
                                service_intent.setComponent(cp);
                                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_job", false))
                                    CustomTools.start_service(context, service_intent, 3);
                                else
                                    CustomTools.start_service(context,"Service_Send",null,StartJobService.class,3);
                            }
                        }
                    } else {
                        // The GPS service is gone, so the whole tracker is stopped and started
                        // again.
                        restartFullTimeService(context);
                    }
                }
            }, 0, sborPeriod);
        }
        return START_STICKY;
    }

    /**
     * Stops the tracker and then starts it again through Commons with a delay of 0.
     */
    private void restartFullTimeService(Context context){
        Logger.i(Tag, "FullTimeGPS service is hold. Restart service...", true);
        Commons.StopTracker(context,true,Tag,"0");
        Commons.startPostDelayd(context,Tag,0,"6");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.v(Tag,"Destroy Time Service",true);
        // Cancelling the Timer discards pending ticks, so no restart check runs after destruction.
        if(timer!=null) timer.cancel();
        try {
            // Unregistering a receiver that is not registered throws, and here that exception is
            // only logged.
            unregisterReceiver(receiver);
        }
        catch(Exception e){
            e.printStackTrace();
            Logger.v(Tag,"Unregister receiver false",false);
        }
        wakelock.release();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        // Runs after cleanup, so any new instance starts from a fresh onCreate.
        restartService();
    }

    private void restartService(){
        // Only start type 4 brings the service back; any other value leaves it stopped.
        if(preferences.getInt("Service_start_type",0)==4) {
            Intent service_intent = new Intent(this, TimerService.class);
            CustomTools.start_service(getApplicationContext(), service_intent, 1);
        }
    }

    /**
     * Runs when the user removes the app's task, and reuses the same conditional self-restart.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        restartService();
    }

    /**
     * The "time" extra defaults to 0, which the stall check treats as "no send recorded".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.app.realtimetracker.senddata")) {
                lastSendedTime = intent.getLongExtra("time",0);
                Logger.v(Tag,"Last received data was finished. Time "+lastSendedTime,true);
            }
        }
    };

}
