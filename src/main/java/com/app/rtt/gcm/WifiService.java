/*
 * Runs as a started, unbound service that holds a partial wake lock and a foreground notification
 * while wifi or power event preferences are set, and listens for connectivity, power and command
 * broadcasts. onCreate acquires the wake lock and posts the notifications. onStartCommand either
 * stops on the "stop_service" action or, when the preference conditions hold, registers the
 * receivers; otherwise it stops itself. WIFI_COMMAND broadcasts are queued in commandList, and a
 * 5-second Timer later runs only the last queued command on the main thread, so a burst of
 * commands collapses into one action. onDestroy unregisters every receiver and releases the wake
 * lock.
 */
package com.app.rtt.gcm;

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
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Receiver_NetworkChange;
import com.app.realtimetracker.Receiver_PowerConnection;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.Service_Send;
import com.app.realtimetracker.StartSettings;
import com.app.rtt.events.Events;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WifiService extends Service {

  private final String Tag = "Wifi_Service";
  private SharedPreferences preferences;
  private Receiver_NetworkChange receiverNetworkChange;
  private Receiver_PowerConnection receiver_powerConnection;
  private PowerManager.WakeLock wakelock;
  public static final String WIFI_COMMAND = "com.app.rtt.wifichangestate";
  /**
   * Non-null while a delayed run is pending; queueTask resets it to null after executing, so the
   * next command opens a new 5-second window.
   */
  private Timer comTimer;
  /**
   * Command codes received since the last timer run; only the last element is executed, then the
   * whole list is cleared.
   */
  private ArrayList<Integer> commandList = new ArrayList<>();
  /**
   * Set true only after the wifi notification took the foreground with id 23378; the power block
   * then posts id 23379 through notify, and onDestroy cancels 23379 only in that case.
   */
  private boolean isStartForeground = false;

  @Override
  protected void attachBaseContext(Context base) {
    // The locale is applied to the base context before super, so resources read by this service
    // resolve in the chosen language; SplitCompat.install then makes split-module resources
    // reachable.
    super.attachBaseContext(Commons.ContextUtils.setLocale(base));
    SplitCompat.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    receiverNetworkChange = new Receiver_NetworkChange();
    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    Commons.initLocale(this);
    showNotifications();
    PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
    final String LOCK_TAG;
    // On API level 23, Huawei devices get the "LocationManagerService" tag; every other device and
    // level gets the app's own tag.
    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M){
      if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
        LOCK_TAG = "LocationManagerService";
      } else {
        LOCK_TAG = "com.app.realtimetracker:LOCK";
      }
    }else{
      LOCK_TAG = "com.app.realtimetracker:LOCK";
    }
    PowerManager powerManager1 = ((PowerManager) getSystemService(POWER_SERVICE));
    wakelock = powerManager1.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG);
    // Not reference-counted, so the single release in onDestroy frees the lock even if acquire ran
    // more than once; acquire has no timeout and holds until onDestroy.
    wakelock.setReferenceCounted(false);
    wakelock.acquire();
  }

  /**
   * Registered in onStartCommand for app-block and channel-block changes; it rebuilds the channels
   * and notifications after the user changes notification settings.
   */
  BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      Logger.v(Tag, "Change notification policy " + intent.getAction(), false);
      showNotifications();
    }
  };

  /**
   * Does nothing below API 26. The wifi notification needs a non-empty wifi_actions and
   * wifi_switch_enabled; the power notification needs any one power preference. Example: with both
   * enabled, wifi becomes foreground as 23378 and power is posted as 23379; with only power, 23379
   * becomes the foreground notification.
   */
  private void showNotifications() {
    if (Build.VERSION.SDK_INT >= 26) {
      // Tapping either notification opens the system settings for the channel whose id is the
      // package name.
      Intent showTaskIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).addFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
          .putExtra(Settings.EXTRA_CHANNEL_ID, getPackageName());

      PendingIntent contentIntent;
      // API 31 and above require an explicit mutability flag on a PendingIntent, so FLAG_IMMUTABLE
      // is used there and 0 on older levels.
      if (Build.VERSION.SDK_INT >= 31) {
        contentIntent = PendingIntent.getActivity(this, 0, showTaskIntent, PendingIntent.FLAG_IMMUTABLE);
      } else {
        contentIntent = PendingIntent.getActivity(this, 0, showTaskIntent, 0);
      }
      // wifi
      if (preferences.getString("wifi_actions", "").length() != 0 && preferences.getBoolean(
          "wifi_switch_enabled", false)) {
        Logger.v(Tag, "Set Wifi mode notification", false);
        final String CHANNEL_ID = getString(R.string.notification_wifi_channel_id);
        final CharSequence channelName = getString(R.string.notification_wifi_channel);
        // Creating a channel whose id already exists only updates its name and description, so
        // repeated calls from notifyReceiver keep the user's own importance setting.
        NotificationChannel channel =
            new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
        channel.setDescription(getString(R.string.notification_wifi_channel_desc));
        NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        Notification notification =
            new Notification.Builder(getApplicationContext(), CHANNEL_ID).setCategory("service")
                .setSmallIcon(com.lib.logger.R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.notification_wifi_channel_title))
                .setContentText(getString(R.string.notification_wifi_channel))
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true).setContentIntent(contentIntent)
                .setStyle(new Notification.BigTextStyle().bigText(
                    getString(R.string.notification_wifi_channel) + "\n\n" + getString(
                        R.string.notification_go_settings))).build();
        startForeground(23378, notification);
        isStartForeground = true;
      }

      // power
      if (preferences.getBoolean("pref_event_poweron", false) || preferences.getBoolean(
          "pref_event_poweroff", false) || !preferences.getString("power_connected", "0")
          .equals("0") || !preferences.getString("power_disconnected", "0").equals("0")) {
        Logger.v(Tag, "Set Power mode notification", false);
        final String CHANNEL_ID = getString(R.string.notification_power_channel_id);
        final CharSequence channelName = getString(R.string.notification_power_channel);
        NotificationChannel channel =
            new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
        channel.setDescription(getString(R.string.notification_power_channel_desc));
        NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        Notification.Builder builder =
            new Notification.Builder(getApplicationContext(), CHANNEL_ID).setCategory("service")
                .setSmallIcon(com.lib.logger.R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.notification_power_channel_title))
                .setContentText(getString(R.string.notification_power_channel))
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true).setContentIntent(contentIntent)
                .setStyle(new Notification.BigTextStyle().bigText(
                    getString(R.string.notification_power_channel) + "\n\n" + getString(
                        R.string.notification_go_settings)));
        // startForeground is skipped when wifi already holds the foreground, so the power
        // notification is posted as a plain ongoing notification instead.
        if (!isStartForeground) {
          startForeground(23379, builder.build());
        } else {
          // update notification
          NotificationManager notificationManagerP =
              (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
          if (notificationManagerP != null) {
            notificationManagerP.notify(23379, builder.build());
          }
        }
      }
    }
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, final int startId) {
    Logger.i(Tag, "Start control network state service", true);
    super.onStartCommand(intent, flags, startId);
    // stopSelfResult stops the service only if startId is the most recent start, so a later start
    // request keeps it alive.
    if(intent != null && intent.getAction() != null && intent.getAction().equals("stop_service")) {
      Logger.v(Tag, "Received Stop Foreground Intent", false);
      stopForeground(true);
      stopSelfResult(startId);
    }else{
      // && binds tighter than ||, so the wifi case needs both a non-empty wifi_actions and the
      // switch, while any single power condition is enough; this matches the checks in
      // showNotifications.
      if (preferences.getString("wifi_actions", "").length() != 0 && preferences.getBoolean("wifi_switch_enabled", false)
          || preferences.getBoolean("pref_event_poweron", false)
          || preferences.getBoolean("pref_event_poweroff", false)
          || !preferences.getString("power_connected", "0").equals("0")
          || !preferences.getString("power_disconnected", "0").equals("0")) {
        IntentFilter filter = new IntentFilter();
        // change wifi state
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("android.intent.action.MANAGE_NETWORK_USAGE");
        filter.addAction("activity_wifi_start");
        try {
          // commit writes the "wifitime" timestamp synchronously before the network receiver is
          // registered.
          preferences.edit().putLong("wifitime", System.currentTimeMillis()).commit();
          ContextCompat.registerReceiver(this, receiverNetworkChange, filter,
              ContextCompat.RECEIVER_NOT_EXPORTED);
          Logger.i(Tag, "Register network receiver", true);
        } catch (Exception e) {
          e.printStackTrace();
          Logger.i(Tag, "Register network receiver error " + e.getMessage(), true);
        }
        // power state
        IntentFilter filterPower = new IntentFilter();
        filterPower.addAction(Intent.ACTION_POWER_CONNECTED);
        filterPower.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // An existing power receiver instance is reused, so onDestroy unregisters the same object
        // that was registered.
        if (receiver_powerConnection == null) {
          receiver_powerConnection = new Receiver_PowerConnection();
        }
        ContextCompat.registerReceiver(this, receiver_powerConnection, filterPower,
            ContextCompat.RECEIVER_NOT_EXPORTED);
        // register change command
        ContextCompat.registerReceiver(this, comReceiver, new IntentFilter(WIFI_COMMAND),
            ContextCompat.RECEIVER_NOT_EXPORTED);
      } else {
        // No preference condition holds, so the service removes its notification on API 26+ and
        // stops.
        if (Build.VERSION.SDK_INT >= 26) {
          stopForeground(true);
        }
        stopSelf();
      }
      // notifyReceiver is registered in both branches, including the stopping one, so onDestroy
      // always tries to unregister it.
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.app.action.APP_BLOCK_STATE_CHANGED");
      filter.addAction("android.app.action.NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED");
      ContextCompat.registerReceiver(this, notifyReceiver, filter,
          ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    // START_STICKY lets the system restart the service with a null intent, which the null check
    // above routes to the registering branch.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.i(Tag, "Destroy WiFi Service", true);
    // Each unregister sits in its own try because unregisterReceiver throws for a receiver that
    // was never registered, as happens when onStartCommand took the stopping branch; one failure
    // does not skip the others.
    try {
      unregisterReceiver(receiverNetworkChange);
      Logger.i(Tag, "Unregister network receiver", true);
    } catch (Exception e) {
      e.printStackTrace();
      Logger.i(Tag, "Unregister network receiver error " + e.getMessage(), true);
    }
    try {
      unregisterReceiver(notifyReceiver);
      Logger.i(Tag, "Unregister notify receiver", true);
    } catch (Exception e) {
      e.printStackTrace();
      Logger.i(Tag, "Unregister notify receiver error " + e.getMessage(), true);
    }

    try {
      unregisterReceiver(receiver_powerConnection);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try{
      unregisterReceiver(comReceiver);
    } catch (Exception e){
      e.printStackTrace();
    }

    // When wifi held the foreground, 23379 was posted through notify and would not be removed with
    // the foreground notification, so it is cancelled here.
    if (isStartForeground) {
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        notificationManager.cancel(23379);
      }
    }

    if (wakelock != null) {
      wakelock.release();
    }

    Logger.i(Tag, "Stop control network state service", true);
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * onReceive runs on the main thread, so the no-argument Handler binds to the main looper and
   * queueTask runs there.
   */
  private BroadcastReceiver comReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, final Intent intent) {
      if (intent.getAction().equals(WIFI_COMMAND)) {
        Logger.v(Tag, "Add command to WiFi queue.", true);
        Handler mainHandler = new Handler();
        mainHandler.post(new Runnable() {
          @Override public void run() {
            queueTask(1, intent);
          }
        });
      }
    }
  };

  // task 1 queues a command, task 2 executes the last queued command
  private synchronized void queueTask(int task, Intent intent) {
    // The command code comes from the "command" extra; getInt returns 0 when the key is absent, so
    // an intent with extras but no code queues command 0. Example: codes 1 then 2 within 5 seconds
    // give list [1, 2]; one timer fires and executes only 2.
    if (task == 1) {
      Logger.v(Tag, "Task 1 start", false);
      if (intent.getExtras() != null) {
        int commandCode = intent.getExtras().getInt("command");
        commandList.add(commandCode);
        Logger.v(Tag, "Command code = " + commandCode + " queue size = " + commandList.size(), true);
        // Only the first command of a burst schedules the timer; later ones just append to the
        // list.
        if(comTimer == null) {
          comTimer = new Timer();
          comTimer.schedule(new CommandTimerTask(), 5000);
        }
      }
      Logger.v(Tag, "Task 1 end", false);
    }
    // Runs when the timer fires; an empty list executes nothing but still clears comTimer.
    if (task == 2) {
      Logger.v(Tag, "Task 2 start", false);
      if (commandList.size() != 0) {
        execute(getApplicationContext(), commandList.get(commandList.size() - 1));
        commandList.clear();
      }
      // Clearing the reference lets the next command schedule a fresh Timer.
      comTimer = null;
      Logger.v(Tag, "Task 2 end", false);
    }
  }

  private class CommandTimerTask extends TimerTask {
    @Override public void run() {
      // TimerTask.run executes on the Timer's own thread, so the work is posted to the main
      // looper, keeping queueTask and execute on the main thread like task 1.
      Handler mainHandler = new Handler(Looper.getMainLooper());
      mainHandler.post(new Runnable() {
        @Override public void run() {
          Logger.v(Tag, "Get last command from queue. Queue size = " + commandList.size(), true);
          queueTask(2, null);
        }
      });
    }
  }

  /**
   * Nothing runs unless Commons.isPolicy allows it; a blocked command is dropped and a policy
   * notification is shown. Codes outside 0 to 4 only reach the log.
   */
  private void execute(Context context, int command) {
    Logger.v(Tag, "Execute command with code " + command, true);
    if (!Commons.isPolicy(context)) {
      Logger.v(Tag, "Command doesn't executed. Privacy policy not allow", true);
      Commons.showPolicyNotification(context);
      return;
    }
    // Full-time mode starts only if Service_AllTimeGps is not running and the start type is not 4;
    // a running tracker of any nonzero type is stopped first, then a delayed start follows with
    // econom_mode false.
    if (command == 0) {
      int type = preferences.getInt("Service_start_type", 0);
      if (!Service_Manager.isServiceRunning(this, getPackageName(),
          "com.app.realtimetracker.Service_AllTimeGps") && type != 4) {
        Logger.i(Tag, "Start full time on WiFi", true);
        preferences.edit().putBoolean("econom_mode", false).commit();
        if (type != 0) {
          Commons.StopTracker(context, false, Tag, "0");
        }
        Commons.startPostDelayd(context, Tag, 0, "13");
      }
    }
    // Eco mode always sets econom_mode true and restarts; the event code passed to makeEvent is
    // 120 when a tracker of nonzero type was stopped and 100 otherwise.
    if (command == 1) {
      int type = preferences.getInt("Service_start_type", 0);
      Logger.i(Tag, "Start eco mode on WiFi", true);
      preferences.edit().putBoolean("econom_mode", true).commit();
      if (type != 0) {
        Commons.StopTracker(context, false, Tag, "0");
        Events.makeEvent(context, 6, 120, "0");
      } else {
        Events.makeEvent(context, 6, 100, "0");
      }
      Commons.startPostDelayd(context, Tag, 0, "13");
    }
    // Stops the tracker only when a start type is recorded; type 0 leaves nothing to stop.
    if (command == 2) {
      int type = preferences.getInt("Service_start_type", 0);
      Logger.i(Tag, "Stop tracker on WiFi", true);
      if (type != 0) {
        Commons.StopTracker(context, false, Tag, "13");
      }
    }
    // Requests a one-time tracker start with event parameter "13".
    if (command == 4) {
      StartSettings settings = new StartSettings(context, Tag);
      settings.setEventParam("13");
      settings.setOneTimeRequest(true);
      Commons.StartTracker(settings);
    }
    // If Service_Send is not running it is started with stopself and tracker_type 5, as a
    // foreground service on API 26+; if it is running, a "send_by_alarm_intent" broadcast asks it
    // to send instead.
    if (command == 3) {
      if (!Service_Manager.isServiceRunning(context, context.getPackageName(),
          "com.app.realtimetracker.Service_Send")) {
        Logger.i(Tag, "Send Module not started. Start.", true);
        ComponentName cn =
            new ComponentName(context.getPackageName(), Service_Send.class.getName());
        Intent i = new Intent();
        i.putExtra("stopself", true);
        i.putExtra("tracker_type", 5);
        i.setComponent(cn);
        if (Build.VERSION.SDK_INT >= 26) {
          ContextCompat.startForegroundService(context, i);
        } else {
          context.startService(i);
        }
      } else {
        Logger.i(Tag, "Send Module is already started. Send message.", true);
        Intent intent = new Intent();
        intent.putExtra("stopself", true);
        intent.setAction("send_by_alarm_intent");
        context.sendBroadcast(intent);
      }
    }
  }
}
