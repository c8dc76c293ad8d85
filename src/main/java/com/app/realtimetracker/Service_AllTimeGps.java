/*
 * Keeps a continuous location tracker running as a service. On the first start command it reads
 * the collection mode from "custom_sbor_type": 0 for GPS, 1 for GPS plus cell-based LBS, and 10
 * for LBS only. It then starts the matching LocationHelper sources and schedules repeating
 * READ_INTENT and LBS_UPDATE_INTENT broadcasts, using alarms, jobs or a one-second Timer depending
 * on "pref_job". Those broadcasts, together with screen, idle, notification and request actions,
 * arrive at serviceReceiver, which triggers reads and reschedules them. LocationHelper reports
 * back through the listener callbacks: fix callbacks change has_gps_fix and state_stopped, which
 * choose the notification icon and text, and onLocationUpdate builds packets and hands them to the
 * sending service. onDestroy undoes the setup: location sources, receivers, alarms, locks and
 * notifications.
 */
package com.app.realtimetracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.rtt.customparams.CustomParams;
import com.app.rtt.events.Events;
import com.app.rtt.jobs.JobSendBroadcast;
import com.app.rtt.location.DataProtocol;
import com.app.rtt.location.LocationData;
import com.app.rtt.location.LocationEventListener;
import com.app.rtt.location.LocationHelper;
import com.app.rtt.protocols.ConnectionParams;
import com.app.rtt.protocols.Gl200;
import com.app.rtt.protocols.Mt60;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.protocols.Tk102;
import com.app.rtt.protocols.Wialon;
import com.app.rtt.sensors.LinearAcceleration;
import com.app.rtt.settings.extrimchannels.ChannelBroadcastReceiver;
import com.app.rtt.settings.extrimchannels.ChannelViewModel;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Service_AllTimeGps extends Service implements LocationEventListener.OnLocationListener, Events.onEventsListener, CustomParams.onParamsListener {

    /**
     * Notification channel id, used for the foreground notification on API 26 and later and for
     * the SOS error notification built in onLocationUpdate.
     */
    String CHANNEL_ID = "Service_TimeGPS";
    private static final String Tag = "RTT_FullTimeGps";
    private LocationHelper locHelper;
    /**
     * Static and assigned on the first start command, or lazily in manageReadAlarm and
     * onTaskRemoved; the receivers and listener callbacks read it without a null check, so they
     * rely on one of those paths having run.
     */
    private static SharedPreferences settings;
    /**
     * Created only on the first start command (startId 1); onDestroy builds its own editor if this
     * is still null.
     */
    private SharedPreferences.Editor settings_editor;
    /**
     * Action carried by the LBS alarm or job; the serviceReceiver handler refreshes LBS and
     * schedules the next refresh.
     */
    private static final String LBS_UPDATE_INTENT = "lbs_update_intent";
    /**
     * Action fired by the read alarm or by the Timer path in manageReadAlarm; handling it requests
     * a location and re-arms the next read.
     */
    public static final String READ_INTENT = "read_intent";
    /**
     * Shared by startForeground and by mNM.notify on API 26+, so a notify with this id replaces
     * the foreground notification in place.
     */
    private final static int FOREGROUND_ID = 3377;
    /**
     * Used only when "pref_job" is true; it always refers to the most recently created Timer,
     * which STATE_STOP cancels.
     */
    private Timer sendTimer;
    /**
     * Passed as the stop action to every notification builder; onLocationUpdate sets it to null
     * while "is_buttons_blocked" is on, so notifications built then carry no stop target.
     */
    private Intent stopIntent;
    private int mStrength;
    /**
     * state_stopped is set by onGPSOutOfService and cleared by onGPSInService; restart_timer set
     * to false makes the next manageReadAlarm call skip scheduling and only set it back to true.
     */
    private boolean state_stopped = false, isFirstStart = true, restart_timer = true;//restart timer - if true move timer
    private long last_location_millis;
    private Location last_location;
    /**
     * Changed only on transitions in onFixAcuired and onFixLost (plus the GPS-off paths); the
     * receiver lets it take priority over state_stopped when choosing a notification.
     */
    private boolean has_gps_fix;
    /**
     * Overwritten from Commons.GetSendTime on the first start; in the Timer path of
     * manageReadAlarm it is used as a count of one-second ticks, and values of zero or below are
     * replaced with 10.
     */
    private int send_interval = 10 * 1000;
    private NotificationManager mNM;
    /**
     * Set to 1 by "request_notification" with channel 1 or 2, or by event 106; the next
     * onLocationUpdate then sends a channel message and resets it to 0.
     */
    private int result_chanel = 0;
    private boolean isSOS = false;
    /**
     * Phone passed to ChannelViewModel.sendChannelMessage; cleared to "" once that send finishes.
     */
    private String result_phone = "";
    private ArrayList<Integer> startedId = new ArrayList<Integer>();
    private WifiManager.WifiLock wifiLock = null;
    /**
     * Counts one-second Timer ticks toward send_interval; reset to 0 when a READ_INTENT is
     * broadcast.
     */
    private int sendCount =0;
    /**
     * True when fine location permission was missing at creation or found missing during an
     * update; the next update with permission and no fix re-runs init_gps_mode once and clears it.
     */
    private boolean firstPermissionFix;
    private boolean external_gps;
    private ConnectionParams connectionParams;
    /**
     * notifyIcon and notifyText cache the last drawn icon and body so update_notification can skip
     * identical redraws; they are stored only on the pre-26 branch, and resetting them to 0 and ""
     * forces the next redraw.
     */
    private int notifyIcon = 0;
    private String notifyText = "";
    private boolean savecoordinate;
    /**
     * Record whether each receiver was registered, so onDestroy unregisters only those that were,
     * avoiding the exception unregisterReceiver throws for an unknown receiver.
     */
    private boolean isServiceReceiver = false, isProviderReceiver = false;
    /**
     * Arguments for manageReadAlarm and manageLbsAlarm; manageReadAlarm acts only on STATE_REPEAT
     * and STATE_STOP, and manageLbsAlarm acts on all three.
     */
    private static final int STATE_STOP = 0, //остановка таймера
            STATE_REPEAT = 1, //перезаток таймера
            STATE_FIRST = 2;//первый запуск таймера
    /**
     * Partial wake lock acquired without a timeout in onCreate and released in onDestroy, keeping
     * the CPU running for the whole life of the service.
     */
    private PowerManager.WakeLock wakelock;

    /**
     * Registered only on the first start command and unregistered in onDestroy; it dispatches
     * every action in the filter built in onStartCommand by comparing action strings.
     */
    BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A one-shot coordinate request sets restart_timer to false, so the next
            // manageReadAlarm call does not reschedule and only re-arms the flag for the call
            // after it.
            if (intent.getAction().equals("coordinate_request_intent")) {
                Logger.i(Tag, "one time request", true);

                savecoordinate = true;
                restart_timer = false;
            } else if (intent.getAction().equals("get_states_intent")) {

			/*
             * определение режима работы трекера
			 * 0 - GPS режим + отправка с заданным интервалом
			 * 1 - GPS + LBS
			 * 10 только LBS
			 */
                int sbor_type = Integer.valueOf(settings.getString("custom_sbor_type", String.valueOf(1)));
                // Mode 10 always reports 5; modes 0 and 1 report 0 with a fix, 4 when stopped and
                // 1 otherwise; any other mode sends no update.
                if (sbor_type == 10) {
                    Commons.UpdateActivity(Service_AllTimeGps.this, 5);
                } else if (sbor_type == 1 || sbor_type == 0) {
                    if (has_gps_fix) {
                        Commons.UpdateActivity(Service_AllTimeGps.this, 0);
                    } else if (state_stopped) {
                        Commons.UpdateActivity(Service_AllTimeGps.this, 4);
                    } else {
                        Commons.UpdateActivity(Service_AllTimeGps.this, 1);
                    }
                }
            } else if (intent.getAction().equals("show_notification_intent")) {
                // The "sendservice" extra clears the cached icon and text, so the
                // update_notification calls below redraw even when the content is unchanged.
                if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey("sendservice")){
                    notifyIcon = 0;
                    notifyText = "";
                }
                // Before API 26, when neither the notification preference nor foreground mode is
                // on, a notification that is still showing is removed along with foreground state,
                // under both ids used in this class.
                if (Build.VERSION.SDK_INT < 26) {
                    if (!settings.getBoolean("pref_notification", false) && !settings.getBoolean("is_foreground", false)) {
                        if (notifyIcon != 0) {
                            stopForeground(true);
                            if (mNM != null) {
                                mNM.cancel(100005);
                                mNM.cancel(Service_AllTimeGps.FOREGROUND_ID);
                            }
                            notifyIcon = 0;
                            notifyText = "";
                        }
                    }
                }
                // The redraw follows the same mode rules as the state query: with no fix and not
                // stopped, yellow needs GPS and permission; otherwise mode 1 falls back to the
                // blue LBS text and mode 0 to red. A mode other than 0, 1 or 10 draws nothing.
                int sbor_type = Integer.valueOf(settings.getString("custom_sbor_type", String.valueOf(1)));
                Commons.initLocale(Service_AllTimeGps.this);
                if (sbor_type == 10) {
                    update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue,
                            Service_AllTimeGps.this.getText(R.string.notification_lbs).toString());
                } else if (sbor_type == 1 || sbor_type == 0) {
                    if (has_gps_fix) {
                        update_notification(R.drawable.gps_indicator_green, R.drawable.gps_indicator_large_green,
                                Service_AllTimeGps.this.getText(R.string.notification_gps_read).toString());
                    } else if (!has_gps_fix && !state_stopped) {
                        if (locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
                            update_notification(R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow,
                                    Service_AllTimeGps.this.getText(R.string.notification_gps_lost).toString());
                        } else {
                            if (sbor_type == 1) {
                                update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue,
                                        Service_AllTimeGps.this.getText(R.string.notification_lbs).toString());
                            } else {
                                update_notification(R.drawable.gps_indicator_red, R.drawable.gps_indicator_large_red,
                                        Service_AllTimeGps.this.getText(R.string.notification_gps_off).toString());
                            }
                        }
                    }
                    else if (state_stopped) {
                        update_notification(R.drawable.gps_indicator_red, R.drawable.gps_indicator_large_red,
                                Service_AllTimeGps.this.getText(R.string.notification_gps_off).toString());
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // The log line depends on the mode, but the event below is recorded in every mode,
                // even after the parse fails and the catch runs.
                try {
                    int sbor_type = Integer.valueOf(settings.getString("custom_sbor_type", String.valueOf(1)));
                    if (sbor_type == 1 || sbor_type == 10) {
                        Logger.i(Tag, "SCREEN_OFF", true);
                    }
                } catch (Exception e) {
                    Logger.e(Tag, "Error execute for screen off event", true);
                    e.printStackTrace();
                }

                Events.makeEvent(Service_AllTimeGps.this, 4, 111, "0");
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                int sbor_type = Integer.valueOf(settings.getString("custom_sbor_type", String.valueOf(1)));
                if (sbor_type == 1 || sbor_type == 10) {
                    Logger.i(Tag, "SCREEN_ON", true);
                }
                Events.makeEvent(Service_AllTimeGps.this, 4, 110, "0");
            } else if (intent.getAction().equals("live_timestamp_intent")) {
                Logger.i(Tag, "live timestamp", true);
                // Stores the current time under "live_timestamp" with an asynchronous apply, the
                // same key the first start command writes synchronously.
                settings_editor.putLong("live_timestamp", System.currentTimeMillis());
                settings_editor.apply();
            } else if (intent.getAction().equals("foreground_mode_intent")) {
                Logger.i(Tag, "foreground mode switch state", true);
                try {
                    // "new_value" true moves the notification into foreground mode; false leaves
                    // foreground and posts it as an ordinary notification under id 100005.
                    boolean newVal = intent.getBooleanExtra("new_value", false);
                    Notification notification;
                    // This starting notification remains in use only when the mode is outside 0, 1
                    // and 10, or when the mode chain below matches no branch.
                    if (!locHelper.isGPSAvailable() || !locHelper.isLocationPermission())
                        notification = CustomTools.get_notification(Service_AllTimeGps.this, new Intent(Service_AllTimeGps.this, Activity_RealTimeTracker.class), R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.mode_alltime).toString(), Service_AllTimeGps.this.getText(R.string.gps_off_send_ping_message).toString(), 100005, false, true, stopIntent);
                    else
                        notification = CustomTools.get_notification(Service_AllTimeGps.this, new Intent(Service_AllTimeGps.this, Activity_RealTimeTracker.class), R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.mode_alltime).toString(), Service_AllTimeGps.this.getText(R.string.notification_gps_wait).toString(), 100005, false, true, stopIntent);
                    int sbor_type = Integer.valueOf(settings.getString("custom_sbor_type", String.valueOf(1)));
                    if (sbor_type == 10) {
                        notification = CustomTools.get_notification(Service_AllTimeGps.this, new Intent(Service_AllTimeGps.this, Activity_RealTimeTracker.class), R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.mode_alltime).toString(), Service_AllTimeGps.this.getText(R.string.notification_lbs).toString(), 100005, false, true, stopIntent);
                    } else if (sbor_type == 1 || sbor_type == 0) {
                        if (has_gps_fix) {
                            notification = CustomTools.get_notification(Service_AllTimeGps.this, new Intent(Service_AllTimeGps.this, Activity_RealTimeTracker.class), R.drawable.gps_indicator_green, R.drawable.gps_indicator_large_green, getText(R.string.mode_alltime).toString(), Service_AllTimeGps.this.getText(R.string.notification_gps_read).toString(), 100005, false, true, stopIntent);
                        } else if (!has_gps_fix && !state_stopped) {
                            if (locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
                                notification = CustomTools.get_notification(Service_AllTimeGps.this, new Intent(Service_AllTimeGps.this, Activity_RealTimeTracker.class), R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.mode_alltime).toString(), Service_AllTimeGps.this.getText(R.string.notification_gps_lost).toString(), 100005, false, true, stopIntent);
                            } else {
                                notification = CustomTools.get_notification(Service_AllTimeGps.this, new Intent(Service_AllTimeGps.this, Activity_RealTimeTracker.class), R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.mode_alltime).toString(), Service_AllTimeGps.this.getText(R.string.gps_off_send_ping_message).toString(), 100005, false, true, stopIntent);
                            }
                        } else if (state_stopped) {
                            notification = CustomTools.get_notification(Service_AllTimeGps.this, new Intent(Service_AllTimeGps.this, Activity_RealTimeTracker.class), R.drawable.gps_indicator_red, R.drawable.gps_indicator_large_red, getText(R.string.mode_alltime).toString(), Service_AllTimeGps.this.getText(R.string.notification_gps_off).toString(), 100005, false, true, stopIntent);
                        }
                    }
                    // Before the service goes foreground, the separate notification under 100005
                    // is cancelled so the user does not see it twice.
                    if (newVal) {
                        try {
                            mNM.cancel(100005);
                        } catch (NullPointerException e) {
                            Logger.e(Tag, "", e, false);
                        }
                        startForeground(FOREGROUND_ID, notification);
                    } else {
                        stopForeground(true);
                        mNM.notify(100005, notification);
                    }
                } catch (NullPointerException e) {
                    Logger.e(Tag, "", e, true);
                }
            } else if (intent.getAction().equals("android.os.action.DEVICE_IDLE_MODE_CHANGED")) {
                Logger.i(Tag, "Idle mode changed", true);
                Commons.wake_up_from_idle(getApplicationContext(), 4, settings);
            } else if (intent.getAction().equals(READ_INTENT)) {
                // READ_INTENT and the timer action are exclusive by the timer preference:
                // READ_INTENT acts only when the preference is off and re-arms itself; the timer
                // action acts only when it is on and schedules nothing.
                if (!Commons.isTimerPrefSelected(getApplicationContext())) {
                    Logger.i(Tag, "save location for alarm", true);
                    locHelper.getLocation();
                    manageReadAlarm(STATE_REPEAT);
                }
            } else if (intent.getAction().equals("com.app.realtimetracker.timer")) {
                if (Commons.isTimerPrefSelected(getApplicationContext())) {
                    Logger.i(Tag, "save location for time", true);
                    locHelper.getLocation();
                }
            } else if (intent.getAction().equals(LBS_UPDATE_INTENT)) {
                Logger.e(Tag, "update lbs", true);
                // Each LBS refresh schedules the next one through STATE_REPEAT, so the refresh
                // keeps repeating until manageLbsAlarm(STATE_STOP) runs.
                locHelper.startLBS(false);
                manageLbsAlarm(STATE_REPEAT);
            }else if(intent.getAction().equals("request_notification")){
                // Channel values 1 and 2 both arm a send; any other value leaves result_chanel as
                // it was instead of clearing it. A missing "result_phone" extra stores null.
                int channel = 0;
                try {
                    channel = intent.getIntExtra("result_chanel", 0);
                }catch (NullPointerException e){
                    Logger.e(Tag, "", e, false);
                }
                if(channel == 1 || channel == 2)
                    result_chanel = 1;
                try{
                    isSOS = intent.getBooleanExtra("sos_mode", false);
                }catch (NullPointerException e){
                    Logger.e(Tag, "", e, false);
                }
                try{
                    result_phone = intent.getStringExtra("result_phone");
                }catch (NullPointerException e){
                    Logger.e(Tag, "", e, false);
                }
            }
        }
    };

    /**
     * Registered on every start command that is not a stop request; it only logs whether location
     * is enabled, using isLocationEnabled.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                boolean isGpsActive = isLocationEnabled(context);
                Logger.v(Tag, "Location provider turn state: " + isGpsActive, false);
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the stored locale before SplitCompat installs, so
        // resources loaded from split modules also use that locale.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.install(this);
    }

    @SuppressLint("Wakelock")
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.v(Tag, "Create", false);
        stopIntent = new Intent(this, StopService.class);
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        String locktag = "com.app.realtimetracker:LOCK";
        // On API 23 devices from one manufacturer the lock uses this other tag instead of the
        // package tag; every other device uses "com.app.realtimetracker:LOCK".
        if(Build.VERSION.SDK_INT == 23 && Build.MANUFACTURER.equalsIgnoreCase("Huawei"))
            locktag = "LocationManagerService";
        wakelock =  ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, locktag);
        // With reference counting off, the single release in onDestroy frees the lock however many
        // times it was acquired.
        wakelock.setReferenceCounted(false);
        wakelock.acquire();
        // Set to true when fine location is not yet granted, so onLocationUpdate knows it must
        // start GPS once the permission appears.
        firstPermissionFix = !CustomTools.check_permission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        locHelper = new LocationHelper(Service_AllTimeGps.this);
        // On API 26 and later the service becomes foreground already in onCreate, inside the
        // platform's time limit for a started foreground service. The icon is blue when GPS or
        // permission is missing and yellow while waiting for a fix.
        if(Build.VERSION.SDK_INT >= 26){
            CharSequence name = getString(R.string.notification_main_service_channel);
            NotificationChannel chan1 = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(chan1);

            Notification notification;
            if (!locHelper.isGPSAvailable() || !locHelper.isLocationPermission()) {
                notification = CustomTools.get_chanel_notification(Service_AllTimeGps.this, CHANNEL_ID, new Intent(this, Activity_RealTimeTracker.class), R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.gps_off_send_ping_message).toString(), "", false, true, stopIntent);
            } else {
                notification = CustomTools.get_chanel_notification(Service_AllTimeGps.this, CHANNEL_ID, new Intent(this, Activity_RealTimeTracker.class), R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.notification_gps_wait).toString(), "", false, true, stopIntent);
            }
            startForeground(Service_AllTimeGps.FOREGROUND_ID, notification);
        }
        startTimerService();
    }

    private void startTimerService(){
        // TimerService is started only when the timer preference is selected; onDestroy stops it
        // under the same condition.
        if(Commons.isTimerPrefSelected(Service_AllTimeGps.this)) {
            Intent timerService = new Intent(this, TimerService.class);
            CustomTools.start_service(getApplicationContext(), timerService, 1);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.v(Tag, "Start service full time gps", true);
        Commons.initLocale(Service_AllTimeGps.this);

        // A "stop_service" action ends the service; the method still returns START_STICKY, and
        // onDestroy does the cleanup.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("stop_service")) {
            Logger.v(Tag, "Received Stop Foreground Intent", false);
            stopForeground(true);
            stopSelf();
        } else {
            // Runs on every start command that is not a stop request: connection parameters are
            // reloaded, mode 0 is broadcast and providerReceiver is registered again.
            connectionParams = new ConnectionParams(getApplicationContext());
            Intent i = new Intent();
            i.setAction("com.app.rtt.changemode");
            i.putExtra("mode", 0);
            Service_AllTimeGps.this.sendBroadcast(i);

            registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            isProviderReceiver = true;

            // Only the first start command after creation does the full setup; later commands
            // (startId 2, 3, …) reload only the parameters above.
            if (startId == 1) {
            /*
			 * Регистрируем интент для получения координат
			 */
                settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                settings_editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

                // Resets both session counters and the live timestamp; commit writes them
                // synchronously before the receivers registered below can run.
                settings_editor.putInt("service_session", 0);
                settings_editor.putInt("send_session", 0);
                settings_editor.putLong("live_timestamp", System.currentTimeMillis());
                settings_editor.commit();

                IntentFilter filter = new IntentFilter("coordinate_request_intent");
                filter.addAction("get_states_intent");
                filter.addAction("show_notification_intent");
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction("live_timestamp_intent");
                filter.addAction("foreground_mode_intent");
                filter.addAction(READ_INTENT);
                filter.addAction(LBS_UPDATE_INTENT);
                filter.addAction("request_notification");
                filter.addAction("com.app.realtimetracker.timer");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    filter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");

                // Registered as not exported, so broadcasts from other apps are not delivered;
                // system broadcasts such as screen on and off still arrive.
                ContextCompat.registerReceiver(this, serviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                isServiceReceiver = true;

                wifiLock = CustomTools.keepWiFiConnection(this);

                // Telephony and location objects are set up before the listeners are set below, so
                // every callback delivered here finds locHelper ready.
                locHelper.initTelephonyManager();
                locHelper.initLocationObject();
                LocationEventListener.getInstance().setListener(this);
                Events.getInstance().setListener(this);
                CustomParams.getInstance().setListener(this);

                // Read from preferences with "10" as the default; manageReadAlarm uses it as the
                // alarm interval or as the Timer tick count.
                send_interval = Commons.GetSendTime(this.getApplicationContext(), settings, "10");
                // Ensures the first manageReadAlarm call below really schedules, even if an
                // earlier coordinate request left the flag false.
                restart_timer = true;//for first start

			/*
             * определение режима работы трекера
			 * 0 - GPS режим + отправка с заданным интервалом
			 * 1 - GPS + LBS
			 * 10 только LBS
			 */
                int sbor_type;
                // A non-numeric mode falls back to 1 (GPS plus LBS) instead of stopping the
                // service.
                try {
                    sbor_type = Integer.valueOf(settings.getString("custom_sbor_type", String.valueOf(1)));
                } catch (NumberFormatException e1) {
                    Logger.e(Tag, "", e1, true);
                    sbor_type = 1;
                }
                // LBS only: no GPS is started, the LBS alarm fires almost at once, and a separate
                // notification is shown only when notifications are on and foreground mode is off.
                if (sbor_type == 10) {
                    Logger.i(Tag, "init LBS mode", true);
                    locHelper.init_lbs_mode();
                    manageLbsAlarm(STATE_FIRST);
                    Commons.UpdateActivity(this, 5);
                    if (settings.getBoolean("pref_notification", false) && !settings.getBoolean("is_foreground", false)) {
                        CustomTools.ShowNotification(Service_AllTimeGps.this, new Intent(Service_AllTimeGps.this, Activity_RealTimeTracker.class), mNM, R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.mode_alltime).toString(), Service_AllTimeGps.this.getText(R.string.notification_lbs).toString(), 100005, false, true, stopIntent);
                    }
                } else if (sbor_type == 0) {
                    // GPS only: the read cycle starts even before permission is checked. With GPS
                    // off, "notgps_alert" (default true) opens Activity_GPS_LBS_off; otherwise the
                    // service marks itself stopped and shows red.
                    Logger.i(Tag, "init mode only GPS", true);
                    Commons.wake_up_from_idle(Service_AllTimeGps.this, 4, settings);
                    locHelper.init_gps_mode();
                    locHelper.init_acceleration();
                    manageReadAlarm(STATE_REPEAT);
                    if (CustomTools.check_permission(Service_AllTimeGps.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Logger.i(Tag, "GPS prmissions are correct.", true);
                        if (locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
                            Commons.UpdateActivity(this, 1);

                            Commons.initLocale(Service_AllTimeGps.this);
                            if (locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
                                update_notification(R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow,
                                        Service_AllTimeGps.this.getText(R.string.notification_gps_wait).toString());
                            } else {
                                update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue,
                                        Service_AllTimeGps.this.getText(R.string.gps_off_send_ping_message).toString());
                            }
                        } else {
                            Logger.i(Tag, "GPS provider off", true);
                            if (settings.getBoolean("notgps_alert", true)) {
                                Logger.i(Tag, "Open settings activity", true);
                                Intent intent_show_notification = new Intent(Service_AllTimeGps.this.getApplicationContext(), Activity_GPS_LBS_off.class);
                                intent_show_notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent_show_notification.putExtra("who", 0);
                                Service_AllTimeGps.this.getApplicationContext().startActivity(intent_show_notification);
                            } else {
                                Logger.i(Tag, "GPS off.", true);

                                has_gps_fix = false;
                                state_stopped = true;
                                Commons.initLocale(Service_AllTimeGps.this);
                                update_notification(R.drawable.gps_indicator_red, R.drawable.gps_indicator_large_red,
                                        Service_AllTimeGps.this.getText(R.string.notification_gps_off).toString());

                                Commons.UpdateActivity(this, 2);
                            }
                        }
                    }else{
                        Logger.i(Tag, "Not GPS prmissions. Tracker off.", true);
                    }
                } else if (sbor_type == 1) {
                    // GPS plus LBS: LBS and both schedules always start. Without location
                    // permission the service stays on LBS; with permission it also starts GPS and
                    // acceleration, and shows blue instead of yellow when the GPS provider is off.
                    Logger.i(Tag, "init mode GPS+LBS", true);
                    locHelper.init_lbs_mode();
                    manageReadAlarm(STATE_REPEAT);
                    manageLbsAlarm(STATE_FIRST);

                    if(!locHelper.isLocationPermission()){
                        Logger.i(Tag, "Not GPS permissions.", true);
                        Commons.UpdateActivity(this, 5);

                        Commons.initLocale(Service_AllTimeGps.this);
                        update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue,
                                Service_AllTimeGps.this.getText(R.string.notification_lbs).toString());
                    }else {
                        Commons.wake_up_from_idle(Service_AllTimeGps.this, 4, settings);
                        locHelper.init_gps_mode();
                        locHelper.init_acceleration();
                        if (locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
                            Logger.i(Tag, "GPS provider on.", true);
                            Commons.UpdateActivity(this, 1);

                            Commons.initLocale(Service_AllTimeGps.this);
                            update_notification(R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow,
                                    Service_AllTimeGps.this.getText(R.string.notification_gps_wait).toString());
                        } else {
                            Logger.i(Tag, "GPS provider off. Init LBS", true);

                            Commons.UpdateActivity(this, 5);
                            Commons.initLocale(Service_AllTimeGps.this);
                            update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue,
                                    Service_AllTimeGps.this.getText(R.string.notification_lbs).toString());
                        }
                    }
                }else {
                    // Any mode outside 0, 1 and 10 stops the service at once, also leaving
                    // foreground on API 26+ because onCreate entered it there.
                    Logger.i(Tag, "incorrect mode. Stop self.", true);
                    if (Build.VERSION.SDK_INT >= 26) {
                        stopForeground(true);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
            }

        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; clients talk to the service only through broadcasts.
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.v(Tag, "Destroy full time gps module", true);

        // Stores -1 as the save time, the counterpart of onLocationUpdate storing the current
        // time.
        App_Application app = App_Application.getInstance();
        if(app != null)
            app.setSaveTime(-1);
        // TimerService is stopped only if the timer preference is selected and the service manager
        // reports it running.
        if(Commons.isTimerPrefSelected(Service_AllTimeGps.this)) {
            if(Service_Manager.isServiceRunning(this, getPackageName(), "com.app.realtimetracker.TimerService")) {
                Intent stopTimer = new Intent(Service_AllTimeGps.this, TimerService.class);
                stopService(stopTimer);
            }
        }

        // Mode 3 is broadcast here where onStartCommand broadcast mode 0, so listeners can follow
        // the tracker's start and stop.
        Intent i = new Intent();
        i.setAction("com.app.rtt.changemode");
        i.putExtra("mode", 3);
        Service_AllTimeGps.this.sendBroadcast(i);
        // Each source is stopped in its own try block, so an exception in one does not skip
        // stopping the others.
        try {
            if (locHelper != null)
                locHelper.stopGPS();
        } catch (IllegalArgumentException e) {
            Logger.e(Tag, "", e, false);
        }catch(NullPointerException e){
            Logger.e(Tag, "", e, false);
        }

        try {
            if (locHelper != null)
                locHelper.stopLBS();
        } catch (IllegalArgumentException e) {
            Logger.e(Tag, "", e, false);
        }catch(NullPointerException e){
            Logger.e(Tag, "", e, false);
        }

        try {
            if (locHelper != null)
                locHelper.stopTelephony();
        } catch (IllegalArgumentException e) {
            Logger.e(Tag, "", e, false);
        }catch(NullPointerException e){
            Logger.e(Tag, "", e, false);
        }

        try {
            if (isServiceReceiver) {
                unregisterReceiver(serviceReceiver);
                isServiceReceiver = false;
            }
        } catch (Exception e) {
            Logger.e(Tag, "", e, false);
        }
        try {
            if (isProviderReceiver) {
                unregisterReceiver(providerReceiver);
                isProviderReceiver = false;
            }
        } catch (Exception e) {
            Logger.e(Tag, "", e, false);
        }

        // manageReadAlarm(STATE_STOP) acts only while restart_timer is true; after a pending
        // coordinate request it only re-arms the flag and leaves the read schedule in place.
        manageReadAlarm(STATE_STOP);
        manageLbsAlarm(STATE_STOP);

        try {
            // wifiLock stays null when the first start command never ran; the catch covers that
            // case.
            CustomTools.releaseWiFiConnection(wifiLock);
        }catch(NullPointerException e){
            Logger.e(Tag, "", e, false);
        }
        try {
            // A NullPointerException here means settings was never assigned, because this service
            // never received its first start command.
            if (settings.getBoolean("pref_notification", false)) {// removing the notification
                if (mNM != null) {
                    Logger.v(Tag, "Cancel notification", false);
                    mNM.cancel(100005);
                }
            }
        }catch(NullPointerException e){
            Logger.e(Tag, "", e, false);
        }
        try {
            // On API 26+ foreground is always left, because onCreate always entered it; before 26
            // only when foreground mode was chosen.
            if (settings.getBoolean("is_foreground", false) || Build.VERSION.SDK_INT >= 26)
                stopForeground(true);
        }catch(NullPointerException e){
            Logger.e(Tag, "", e, false);
        }
        if (LinearAcceleration.isListening())
            LinearAcceleration.stopListening();
        try{
            if(mNM != null){
                Logger.v(Tag, "Cancel all notification", false);
                // mNM is set to null after cancelAll so that a later update_notification on API
                // 26+ does nothing instead of posting again.
                mNM.cancelAll();

                mNM = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // "set_alarm_again" switches scheduling from jobs to alarms for the next run and is then
        // removed, so the switch happens once.
        if(settings.getBoolean("set_alarm_again", false)) {
            if (settings_editor == null) {
                settings_editor = settings.edit();
            }
            if (settings_editor != null) {
                settings_editor.putBoolean("pref_job", false);
                settings_editor.putBoolean("pref_alarm", true);
                settings_editor.remove("set_alarm_again");
                settings_editor.apply();
            }
        }

        if (wakelock != null) {
            wakelock.release();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.i(Tag, "onTaskRemoved", false);
        // Removing the task stops the tracker and starts it again at once with event parameter
        // "6", so tracking continues without the UI task.
        Commons.StopTracker(Service_AllTimeGps.this, true,Tag,"0");

        StartSettings startSettings = new StartSettings(this, Tag);
        startSettings.setEventParam("6");
        // settings is static, so it may still be null if no start command reached the setup, and
        // is loaded here before it is used.
        if (settings == null)
            settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Commons.startTracker(settings, startSettings);
    }

    @Override
    public void onTrimMemory(int level) {
        // Only logs the trim level; nothing is released in response.
        Logger.i(Tag, "Memory usage level - " + String.valueOf(level), true);
    }

    /**
     * Redraws only when the icon or text differs from the cache. Before API 26 it either posts a
     * separate notification or restarts foreground with the new content, and does nothing when
     * neither preference is on. On API 26+ it replaces the foreground notification by id and
     * leaves the cache unchanged.
     */
    private void update_notification(int icid, int large_icid, String body) {
        if (notifyIcon != icid || !notifyText.equals(body)) {
            Commons.initLocale(Service_AllTimeGps.this);
            Logger.v(Tag, "Update notification. Time: " + System.currentTimeMillis(), false);
            if (Build.VERSION.SDK_INT < 26) {
                if (settings.getBoolean("pref_notification", false) && !settings.getBoolean("is_foreground", false)) {
                    CustomTools.ShowNotification(Service_AllTimeGps.this, new Intent(Service_AllTimeGps.this, Activity_RealTimeTracker.class), mNM, icid, large_icid, getText(R.string.mode_alltime).toString(), body, 100005, false, true, stopIntent);
                    notifyIcon = icid;
                    notifyText = body;
                } else if (settings.getBoolean("is_foreground", false)) {
                    stopForeground(true);
                    Notification notification = CustomTools.get_notification(Service_AllTimeGps.this, new Intent(Service_AllTimeGps.this, Activity_RealTimeTracker.class), icid, large_icid, getText(R.string.mode_alltime).toString(), body, 100005, false, true, stopIntent);
                    startForeground(FOREGROUND_ID, notification);
                    notifyIcon = icid;
                    notifyText = body;
                }
            } else {
                if (mNM != null) {
                    Notification notification = CustomTools.get_chanel_notification(this, CHANNEL_ID, new Intent(this, Activity_RealTimeTracker.class), icid, large_icid, getText(R.string.mode_alltime).toString(), body, false, true, stopIntent);
                    mNM.notify(Service_AllTimeGps.FOREGROUND_ID, notification);
                }
            }
        }
    }

    /*
     * говорим AlarmManager читать координаты каждые SEND_INTERVAL секунд
     */
    private void manageReadAlarm(int state) {
        // A false restart_timer consumes one call: nothing is scheduled or stopped, and the flag
        // returns to true.
        if (restart_timer) {
            final Intent intent = new Intent();
            intent.setAction(READ_INTENT);
            if (settings == null)
                settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (settings != null) {
                if (state == STATE_REPEAT) {
                    // Without jobs, an alarm fires READ_INTENT every send_interval when alarms are
                    // enabled; otherwise TimerService is started instead.
                    if (!settings.getBoolean("pref_job", false)) {
                        if (CustomTools.isAlarmEnabled(getApplicationContext()))
                            CustomTools.start_alarm(Service_AllTimeGps.this, intent, Tag, 13, send_interval);
                        else {
                            startTimerService();
                        }
                    } else {
                        // Job mode uses a one-shot one-second Timer for each tick. With
                        // send_interval 10, ticks 1 to 9 read a location without sending and
                        // reschedule; tick 10 broadcasts READ_INTENT and resets the count, and
                        // that handler re-enters here to continue the cycle.
                        sendTimer = new Timer();
                        if (send_interval <= 0)
                            send_interval = 10;
                        sendTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                sendCount++;
                                if (sendCount >= send_interval) {
                                    Service_AllTimeGps.this.getApplicationContext().sendBroadcast(intent);
                                    sendCount = 0;
                                }else{
                                    locHelper.getLocationWithoutSend();
                                    manageReadAlarm(STATE_REPEAT);
                                }
                            }
                        }, TimeUnit.SECONDS.toMillis(1));
                    }
                } else if (state == STATE_STOP) {
                    // Stopping chooses the mechanism by the current "pref_job" value, the same
                    // test used when scheduling.
                    if (!settings.getBoolean("pref_job", false)) {
                        CustomTools.stop_alarm(Service_AllTimeGps.this, intent, Tag);
                    } else {
                        if (sendTimer != null)
                            sendTimer.cancel();
                    }
                }
            }
        } else {
            restart_timer = true;
        }
    }

    /*
     * Алармы для загрузки LBS данных
     */
    private void manageLbsAlarm(int state) {
        // STATE_FIRST gives a short first delay (1, or a 1-second job) and STATE_REPEAT a longer
        // one (120, or a 120-second job). STATE_STOP cancels whichever mechanism "pref_job"
        // selects.
        final Intent intent = new Intent();
        intent.setAction(LBS_UPDATE_INTENT);
        if (state == STATE_FIRST) {
            if (!settings.getBoolean("pref_job", false)) {
                CustomTools.start_alarm(Service_AllTimeGps.this, intent, Tag, 13, 1);
            }else {
                PersistableBundle persistableBundle = new PersistableBundle();
                persistableBundle.putString("intent", LBS_UPDATE_INTENT);
                CustomTools.start_job(Service_AllTimeGps.this, JobSendBroadcast.class, persistableBundle, TimeUnit.SECONDS.toMillis(1), LBS_UPDATE_INTENT);
            }
        } else if (state == STATE_REPEAT) {
            if (!settings.getBoolean("pref_job", false)) {
                CustomTools.start_alarm(Service_AllTimeGps.this, intent, Tag, 13, 120);
            }else {
                PersistableBundle persistableBundle = new PersistableBundle();
                persistableBundle.putString("intent", LBS_UPDATE_INTENT);
                CustomTools.start_job(Service_AllTimeGps.this, JobSendBroadcast.class, persistableBundle, TimeUnit.SECONDS.toMillis(120), LBS_UPDATE_INTENT);
            }
        } else if (state == STATE_STOP) {
            if (!settings.getBoolean("pref_job", false)) {
                CustomTools.stop_alarm(Service_AllTimeGps.this, intent, Tag);
            }else {
                CustomTools.stop_job(Service_AllTimeGps.this, JobSendBroadcast.class, LBS_UPDATE_INTENT);
            }
        }

    }

    // When the location changed
    @Override
    public void onLocationUpdate(LocationData locationData) {
        Logger.i(Tag, "onLocationUpdate", true);
        // Losing permission arms firstPermissionFix; on the first update after it is granted again
        // with no fix, GPS mode is started and the flag cleared.
        if(!CustomTools.check_permission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)){
            Logger.v(Tag, "Location permission deactivated. Gps fixed = " + has_gps_fix, false);
            firstPermissionFix = true;
        }else {
            if (!has_gps_fix && firstPermissionFix) {
                Logger.v(Tag, "Gps fixed = " + has_gps_fix, false);
                locHelper.init_gps_mode();
                firstPermissionFix = false;
            }
        }
        // While buttons are blocked, stopIntent is cleared once and the notification redrawn
        // without the stop action. While they are not blocked, a new stopIntent is created and a
        // redraw requested on every update, which update_notification skips when nothing changed.
        if(settings.getBoolean("is_buttons_blocked", false) && stopIntent != null) {
            stopIntent = null;
            sendBroadcast(new Intent("show_notification_intent"));
        }
        else if(!settings.getBoolean("is_buttons_blocked", false)) {
            stopIntent = new Intent(this, StopService.class);
            sendBroadcast(new Intent("show_notification_intent"));
        }
        locHelper.resetReadRequest();
        ArrayList<Wialon.Param> customParameters = new ArrayList<Wialon.Param>();
        // The counter label becomes "Sos" and a Wialon "SOS" parameter is added while SOS is
        // armed; both are fixed here, before the channel send below clears isSOS.
        String fcolschet = "Timer";
        if(isSOS) {
            fcolschet = "Sos";
            customParameters.add(new Wialon.Param("SOS", "1", "1"));
        }
        int sbor_type;
        try {
            sbor_type = Integer.valueOf(settings.getString("custom_sbor_type", String.valueOf(1)));
        } catch (NumberFormatException e) {
            Logger.e(Tag, "", e, true);
            sbor_type = 1;
        }
        // In GPS-only mode a location of type "V" is reported as type "P".
        if(sbor_type == 0 && locationData.getLocationType().equalsIgnoreCase("V"))
            locationData.setLocationType("P");
        // The flag is cleared before the background send starts, so a second update arriving
        // meanwhile does not send the message again.
        if(result_chanel == 1){
            Logger.i(Tag, "Send SMS notification", true);
            result_chanel = 0;
            // The message is sent on a background thread; onPostExecute runs on the main thread,
            // clears the SOS state and evaluates the per-channel results.
            new AsyncTask<Void, Void, Void>() {
                private int[] results;

                @Override
                protected Void doInBackground(Void... params) {
                    results = ChannelViewModel.sendChannelMessage(getApplicationContext(), Tag, locationData, result_phone, isSOS);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    isSOS = false;
                    result_phone = "";

                    if (results != null) {
                        String message = "";
                        int count = 0, errors = 0;
                        boolean haveEmtyQueue = false;
                        int i = 0;
                        // Results are matched to channel names by index 0 to 4; an index beyond 4
                        // produces an empty name in the error message.
                        for (int result : results) {
                            String channel = "";
                            switch (i) {
                                case 0:
                                    channel = getString(R.string.telegram_channel);
                                    break;
                                case 1:
                                    channel = getString(R.string.viber_channel);
                                    break;
                                case 2:
                                    channel = getString(R.string.vkontakte);
                                    break;
                                case 3:
                                    channel = getString(R.string.email_channel);
                                    break;
                                case 4:
                                    channel = getString(R.string.sms_channel);
                                    break;
                            }
                            // -1 is excluded from the count, 1000 sets haveEmtyQueue, and any
                            // other non-zero code counts as an error. Example: {0, -1, -1, 5,
                            // 1000} gives count 3, errors 1 and haveEmtyQueue true, so sendResult
                            // is true and the error for index 3 is reported.
                            if (result != -1)
                                count++;
                            if (result != -1 && result != 1000 && result != 0) {
                                errors++;
                                message += channel + ": " + Commons.getTparamError(getApplicationContext(), result) + "\n";
                            } else if (result == 1000) {
                                haveEmtyQueue = true;
                            }
                            i++;
                        }
                        boolean sendResult = haveEmtyQueue || count == errors;
                        // When the app is running, the result goes out as a broadcast; otherwise a
                        // notification with id 99999 is posted whose delete action sends
                        // "com.app.rtt.clear_queue" to ChannelBroadcastReceiver.
                        if (errors != 0 || !sendResult) {
                            App_Application app = App_Application.getInstance();
                            if (app.isAppStart()) {
                                String action = "send_sos_message_error";
                                Intent intent = new Intent(action);
                                intent.putExtra("message", message);
                                intent.putExtra("sendresult", sendResult);
                                sendBroadcast(intent);
                            } else {
                                if (!sendResult)
                                    message = getString(R.string.sos_send_queue_error);
                                else
                                    message = getString(R.string.sos_send_error) + message;
                                Intent intent = new Intent(getApplicationContext(), ChannelBroadcastReceiver.class);
                                intent.setAction("com.app.rtt.clear_queue");
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

                                // From API 31 (S) on, every PendingIntent must declare its
                                // mutability, so FLAG_IMMUTABLE is passed there.
                                PendingIntent cancelPending;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                    cancelPending = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
                                else
                                    cancelPending = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

                                String title = getString(R.string.sos_notify_title);
                                // From API 26 on, a notification must name a channel, so the
                                // builder is given CHANNEL_ID there.
                                Notification notification = (Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(Service_AllTimeGps.this, CHANNEL_ID) : new Notification.Builder(Service_AllTimeGps.this))
                                        .setContentText(title)
                                        .setSmallIcon(R.drawable.ic_sos_modes)
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                                R.drawable.ic_sos_button))
                                        .setStyle(new Notification.BigTextStyle().bigText(message))
                                        .addAction(R.drawable.ic_action_stop, getString(R.string.menu_delete), cancelPending)
                                        .build();
                                if (mNM != null)
                                    mNM.notify(99999, notification);
                            }
                        }
                    }
                }
            }.execute();
        }
        // In online mode a packet is queued for the secondary server when one is enabled, with
        // protocol number 0 for Wialon, 1 for Mt60, 2 for Tk102 and 3 for Gl200. A non-numeric
        // secondary port makes parseInt throw NumberFormatException.
        if (!Commons.is_offline_mode(this, settings)) {
            DataProtocol dataProtocol = new DataProtocol(Service_AllTimeGps.this, locationData);
            if (connectionParams.isSecondaryServerEnable()) {
                if (connectionParams.getSecondaryProtocol() == 0) {
                    Wialon wialon = new Wialon(getApplicationContext(), 
                    		connectionParams.getServerName(ConnectionParams.ServerType.SECONDARY), Integer
                            .parseInt(connectionParams.getSecondaryPort()));
                    String packet = wialon.createDataPacket(locationData, "", "", "", "", customParameters);
                    ProtocolCache.insertCaheItem(2, "wialon", packet);
                }
                if(connectionParams.getSecondaryProtocol() == 1){
                    Mt60 mt60 = new Mt60(getApplicationContext(),
                            connectionParams.getServerName(ConnectionParams.ServerType.SECONDARY),
                            Integer.parseInt(connectionParams.getSecondaryPort()));
                    String packet = mt60.createDataPacket(connectionParams.getSecondaryImei(), connectionParams.getSecondaryImei(),
                            "S", locationData, fcolschet);
                    ProtocolCache.insertCaheItem(2, "mt_60", packet);
                }
                if(connectionParams.getSecondaryProtocol() == 3){
                    Gl200 gl200 = new Gl200(getApplicationContext(),
                            connectionParams.getServerName(ConnectionParams.ServerType.SECONDARY),
                            Integer.parseInt(connectionParams.getSecondaryPort()));
                    String packet = gl200.createDataPacket(connectionParams.getSecondaryImei(), locationData);
                    ProtocolCache.insertCaheItem(2, "gl_200", packet);
                }
                if(connectionParams.getSecondaryProtocol() == 2){
                    Tk102 tk102 = new Tk102(getApplicationContext(),
                            connectionParams.getServerName(ConnectionParams.ServerType.SECONDARY),
                            Integer.parseInt(connectionParams.getSecondaryPort()));
                    String packet = tk102.createDataPacket(connectionParams.getSecondaryImei(), locationData, "");
                    ProtocolCache.insertCaheItem(2, "tk_102", packet);
                }
            }
            /*
             * Отправка координат
             */
            boolean check_send = Commons.check_send(this, settings);
            // The point is saved to history before the protocol strings are built; the strings
            // then go to the sending service, and "com.app.rtt.changequeue" tells listeners the
            // queue has changed.
            if(locHelper != null && locationData != null)
                locHelper.saveLocationHistory(locationData.getLocation(), true);
            ArrayList<String> locationstr = dataProtocol.CreateProtocolString();
            Commons.SendCoordToServiceSend(getApplicationContext(), settings, locationstr, 4, false, check_send, Tag);

            Intent i = new Intent();
            i.setAction("com.app.rtt.changequeue");
            Service_AllTimeGps.this.sendBroadcast(i);
        }else {
            Logger.i(Tag, "offline mode on", true);
            // In offline mode nothing is sent; the pending events and parameters are cleared, so
            // they are not sent later, but the point still goes into history.
            Events.clearEventsTable();
            CustomParams.clearParamsTable();
            if(locHelper != null && locationData != null)
                locHelper.saveLocationHistory(locationData.getLocation(), true);
        }
        // The last coordinates are stored as strings after every update, in both online and
        // offline mode.
        settings_editor.putString("last_lat", String.valueOf(locationData.getLocation().getLatitude()));
		settings_editor.putString("last_lon", String.valueOf(locationData.getLocation().getLongitude()));
        settings_editor.apply();

        // File output needs both the preference and storage permission; points of type "V" or "P"
        // are also gated by "pref_file_write_lbs".
        if (settings.getBoolean("pref_file_activate_write", false) && CustomTools.check_permission(Service_AllTimeGps.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            boolean lets_write_it = true;
            if (locationData.getLocationType().equalsIgnoreCase("V") || locationData.getLocationType().equalsIgnoreCase("P")) {
                if (!settings.getBoolean("pref_file_write_lbs", false)) {
                    Logger.i(Tag, "Write LBS data off",true);
                    lets_write_it = false;
                }
            }
            if (lets_write_it) {
                Logger.i(Tag,"write to file",true);
                TrackTools.write_in_file(TrackTools.make_coord_string(locationData.getSatellites(), locationData.getLocation()));
            }

        }
        // Records the time of the last handled location, which onDestroy resets to -1.
        App_Application app = App_Application.getInstance();
        if(app != null)
            app.setSaveTime(System.currentTimeMillis());
    }

    @Override
    public void onFixLost() {
        // The event is recorded on every call, but state changes only when a fix was held. In mode
        // 1 the loss time is committed and LBS refreshes resume on the repeat interval.
        Events.makeEvent(this, 4, 116, "0");
        if (has_gps_fix) {
            has_gps_fix = false;
            Logger.e(Tag, "Fix Lost (expired)", true);
            Commons.UpdateActivity(this, 1);

            Commons.initLocale(Service_AllTimeGps.this);
            if (locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
                update_notification(R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow,
                        Service_AllTimeGps.this.getText(R.string.notification_gps_lost).toString());
            } else {
                update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue,
                        Service_AllTimeGps.this.getText(R.string.gps_off_send_ping_message).toString());
            }
            savecoordinate = false;
            int sbor_type = Integer.valueOf(settings.getString("custom_sbor_type", String.valueOf(1)));
            if(sbor_type == 1) {
                settings_editor.putLong("fix_lost_timestamp", System.currentTimeMillis());
                settings_editor.commit();
                manageLbsAlarm(STATE_REPEAT);
            }
        }
    }

    @Override
    public void onFixAcuired() {

        // Acts only on a transition from no fix to fix; in mode 1 it also stops the LBS schedule
        // and LBS itself, leaving GPS as the only source.
        Events.makeEvent(this, 4, 117, "0");
        if (!has_gps_fix) {
            Logger.e(Tag, "Fix Acquired", true);
            has_gps_fix = true;
            savecoordinate = true;

            Commons.UpdateActivity(this, 0);

            Commons.initLocale(Service_AllTimeGps.this);
            update_notification(R.drawable.gps_indicator_green, R.drawable.gps_indicator_large_green,
                    Service_AllTimeGps.this.getText(R.string.notification_gps_read).toString());

            int sbor_type = Integer.valueOf(settings.getString("custom_sbor_type", String.valueOf(1)));
            if(sbor_type == 1) {
                manageLbsAlarm(STATE_STOP);
                locHelper.stopLBS();
            }
        }

    }

    @Override
    public void onGPSOutOfService() {
        // Marks GPS as stopped so the receiver and notification paths show red until
        // onGPSInService clears the flag.
        Logger.e(Tag, "Event Stopped", true);
        Events.makeEvent(this, 4, 114, "0");
        Commons.initLocale(Service_AllTimeGps.this);
        update_notification(R.drawable.gps_indicator_red, R.drawable.gps_indicator_large_red,
                Service_AllTimeGps.this.getText(R.string.notification_gps_off).toString());

        has_gps_fix = false;
        state_stopped = true;

        Commons.UpdateActivity(this, 2);
    }

    @Override
    public void onGPSInService() {
        // Service returning does not mean a fix yet: the fix flag stays false and the notification
        // shows the lost state until onFixAcuired runs.
        Events.makeEvent(this, 4, 115, "0");
        Commons.initLocale(Service_AllTimeGps.this);
        if (locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
            update_notification(R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow,
                    Service_AllTimeGps.this.getText(R.string.notification_gps_lost).toString());
        }else {
            update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue,
                    Service_AllTimeGps.this.getText(R.string.gps_off_send_ping_message).toString());
        }
        Commons.UpdateActivity(this, 1);

        has_gps_fix = false;
        state_stopped = false;

    }

    /**
     * From KitKat on, any mode other than LOCATION_MODE_OFF counts as enabled, and a missing
     * setting counts as disabled; older versions test whether the allowed-providers string is
     * non-empty.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(provider);
        }
    }
    
    @Override
	public void eventNotification(int event) {
    	// Event 106 arms an SOS channel send and event 101 stores "stopevent". Every event then
    	// requests a location, and its arrival in onLocationUpdate performs any armed send.
    	if(event == 106){
            result_chanel = 1;
            isSOS = true;
        }
        if(event == 101){
            settings_editor.putBoolean("stopevent", true).apply();
        }
        locHelper.getLocation();
    }

	@Override
	public void paramNotification() {
		locHelper.getLocation();
	}

    @Override
    public void onNotication(int type) {

    }
}
