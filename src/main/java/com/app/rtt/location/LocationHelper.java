/*
 * Acquires positions for the tracker from three sources: GPS updates through LocationManager, a
 * one-shot network position through the fused client or the network provider, and a cell-tower
 * lookup as the last fallback. Every result is written into the single shared LocationData held in
 * last_location. initLocationObject and initTelephonyManager must run before init_gps_mode,
 * startLBS or getLocation, because those read or write GPS status and cell data in that object.
 * GPS and GNSS status callbacks flip has_gps_fix, which decides whether getLocation reports a GPS,
 * network or ping point and whether network results are kept. Points go to LocationEventListener
 * for sending and, when stat_enabled is on, to the local history database. checkLastLocationTime
 * acts as a watchdog on every fix and report, restarting the tracker through Commons when
 * coordinates or the companion services stall.
 */
package com.app.rtt.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Alarm_AllTimeGpsChecker;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.AsyncTaskComplete;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.Service_Send;
import com.app.rtt.dao.LocationDao;
import com.app.rtt.dao.LocationHistory;
import com.app.rtt.events.EventHandler;
import com.app.rtt.events.EventMessage;
import com.app.rtt.events.Events;
import com.app.rtt.jobs.JobSendBroadcast;
import com.app.rtt.sensors.AccelerometerListener;
import com.app.rtt.sensors.LinearAcceleration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the async-task callback, the Google API client connection callbacks and the legacy
 * GpsStatus.Listener, so one instance receives the results of every request it starts.
 */
@SuppressLint("NewApi")
public class LocationHelper implements AsyncTaskComplete,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GpsStatus.Listener {

    private static final String Tag = "RTT_LocationHelper";

    /**
     * Assigned by init_gps_mode, by init_lbs_mode when Play services are missing, or lazily by
     * isGPSAvailable when neither has run.
     */
    private LocationManager lm = null;

    // location listeners
    private LocationListener locationListener;
    /**
     * Only created when Play services are unavailable; startLBS registers it on the network
     * provider only on API levels below ICE_CREAM_SANDWICH.
     */
    private LocationListener network_locationlistener;

    /**
     * Watchdog run on every GPS update, including null ones. It keeps lastcoordtime fresh while
     * fixes arrive and restarts the tracker after 5 minutes without one. On Lollipop and later,
     * when the timer preference is off, it also counts fixes that did not lead to a save, to
     * detect a read alarm the system has stopped. For service type 4 it finally checks that
     * Service_Send and Service_AllTimeGps still report recent work, and restarts them if not.
     */
    private void checkLastLocationTime(Location location) {
        Logger.i(Tag, "Check valid location time", false);

        if (location == null)
            Logger.i(Tag, "Location is null", false);

        // A null location after the timer was seeded restarts only when more than 300000 ms (5
        // minutes) have passed. Because lastcoordtime is reset before the restart, the next null
        // call waits another full 5 minutes instead of restarting again at once.
        if (location == null && lastcoordtime != 0) {
            if (Math.abs(SystemClock.elapsedRealtime() - lastcoordtime) > 300000) {
                Logger.i(Tag, "Location service is hold. Restart service...", true);
                lastcoordtime = SystemClock.elapsedRealtime();

                Commons.StopTracker(context, true, Tag, "0");
                Commons.startPostDelayd(context, Tag, 0, "6");
            }

        } else if (location == null && lastcoordtime == 0) {
            // The first call seeds the timer whether or not a location came with it, so the
            // 5-minute window starts from the first check and not from boot.
            lastcoordtime = SystemClock.elapsedRealtime();
        } else if (location != null && lastcoordtime == 0) {
            lastcoordtime = SystemClock.elapsedRealtime();
        } else if (location != null && Math.abs(location.getTime() - lastcoordtime) < 300000) {
            lastcoordtime = SystemClock.elapsedRealtime();
        }

        // The alarm-health check only applies when saves are driven by alarms; with pref_job set,
        // the else branch below only logs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Commons.isTimerPrefSelected(context)) {
            if (!settings.getBoolean("pref_job", false) && location != null) {
                // Counts fixes since resetReadRequest last set the counter back to zero. A growing
                // count means the periodic read that should clear it is no longer happening.
                lastReadRequest += 1;
                Intent intent = new Intent();
                intent.setAction("read_intent");

                // Once the alarm is seen as started, the cached true value is kept and the lookup
                // is not repeated.
                if (!isCheckerStarted) {
                    isCheckerStarted = Commons.isAlarmStarted(context, intent);
                }

                // The send interval falls back to 10 when the stored value cannot be parsed.
                int interval = 10;
                try {
                    interval = Commons.GetSendTime(context, settings, "10");
                } catch (NumberFormatException e) {
                }

                Logger.v(Tag, "Alarm for save coords set state = " + isCheckerStarted, true);
                Logger.v(Tag, "Last read of coords cylces ago:  " + lastReadRequest, true);

                // With interval 10, the 31st counted fix without a pending save_gps_location
                // counts as one failure and starts the count again. A pending save means
                // getLocation asked for a point recently, so the alarm is alive.
                if (!save_gps_location && lastReadRequest > (interval * 3)) {
                    lastReadRequest = 0;
                    broadFailedCount++;

                    // Only the third failure in a row restarts the tracker; the earlier ones fire
                    // read_intent directly in the else branch.
                    if (broadFailedCount >= 3) {
                        Logger.i(Tag, "Location service is hold (alarm stopped). Restart service...", true);

                        int option = 0;
                        lastcoordtime = SystemClock.elapsedRealtime();
                        broadFailedCount = 0;

                        // attempts defaults to 1 and grows by one per restart. The first restart
                        // stores 2 and the second stores 3. The third finds 3, removes the key,
                        // switches the service to jobs with pref_job and passes option 10 to the
                        // restart.
                        int attemp = settings.getInt("attempts", 1);

                        if (attemp == 3) {
                            // disable alarm and start job
                            settings_editor.remove("attempts");
                            settings_editor.putBoolean("pref_job", true);
                            settings_editor.apply();
                            Logger.v(Tag, "Alarms was killed by system. Enabled ScheduleJob.", true);
                            option = 10;
                        } else {
                            Logger.v(Tag, "Alarms was killed by system. Attempt of restart: " + attemp, true);
                            settings_editor.putInt("attempts", attemp + 1).apply();
                        }

                        // The tracker is stopped and restarted with whichever option the attempt
                        // counter selected above.
                        Commons.StopTracker(context, true, Tag, "0");
                        Commons.startPostDelayd(context, Tag, option, "6");

                    } else {
                        // Below the restart threshold, the read is forced by broadcasting
                        // read_intent here, so a save still happens even if the alarm did not
                        // fire.
                        Logger.v(Tag, "Saving gps coords by interval elapsed.", true);
                        context.sendBroadcast(intent);

                        // For service type 4, Commons.StartStopAlarm is also called whenever
                        // Alarm_AllTimeGpsChecker is not found running.
                        boolean temp = Commons.isAlarmStarted(context, Alarm_AllTimeGpsChecker.class);
                        int typeService = settings.getInt("Service_start_type", 0);

                        if (!temp && typeService == 4) {
                            Logger.v(Tag, "Alarm_AllTimeGpsChecker start state: " + temp, false);
                            Commons.StartStopAlarm(context, settings, false);
                        }
                    }
                }

            } else {
                if (settings.getBoolean("pref_job", false))
                    Logger.v(Tag, "Alarm check skipped. Service worked on Jobs", true);

                if (location == null)
                    Logger.v(Tag, "Alarm check skipped. Location is null", true);
            }
        }

        // Service type 4 also checks the two companion services, because a stopped service can
        // still be listed as running while doing no work.
        int typeService = settings.getInt("Service_start_type", 0);
        if (typeService == 4) {
            // if at idle our services was killed...
            boolean isSendWorked = Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_Send");
            boolean isSendRestarted = false;
            if (isSendWorked) {
                Logger.v(Tag, "Check send service on idle. Service is running.", true);
                long lastTimeWorked = -1;
                App_Application app = App_Application.getInstance();
                if (app != null) {
                    // getSendTime is compared against System.currentTimeMillis below, so it is a
                    // wall-clock millisecond stamp; -1 means no value was available.
                    lastTimeWorked = app.getSendTime();

                    int interval = 10;
                    // custom_send_all decides which preference holds the send interval in seconds.
                    // An empty or unparsable value keeps the default of 10.
                    if (!settings.getBoolean("custom_send_all", false)) {
                        String value = settings.getString("send_interval_custom", String.valueOf(10));
                        if (!value.isEmpty()) {
                            try {
                                interval = Integer.parseInt(value);
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                    } else {
                        String value = settings.getString("custom_send_time_all", String.valueOf(10));
                        if (!value.isEmpty()) {
                            try {
                                interval = Integer.parseInt(value);
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                    }

                    Commons.GetSendTime(context, settings, "10");
                    // The allowed idle time is twice the send interval, but never less than 2
                    // minutes. For example, interval 10 gives max(20000, 120000) = 120000 ms, and
                    // interval 120 gives 240000 ms.
                    int maxLateTime = Math.max(interval * 2 * 1000, 2 * 60 * 1000);

                    Logger.v(Tag, "Set max interval of idle to restart is " + maxLateTime, true);

                    // A stamp of -1 means the send time is unknown, and the restart is skipped.
                    if (lastTimeWorked != -1 && Math.abs(System.currentTimeMillis() - lastTimeWorked) > maxLateTime) {
                        Logger.v(Tag, "Time of idle is elapsed. Stop tracker and restart.", true);

                        // stop all services
                        Commons.StopTracker(context, true, Tag, "0");
                        // StopTracker may leave Service_Send running, so it is stopped explicitly
                        // before the restart.
                        if (Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_Send")) {
                            Logger.v(Tag, "Service send not stoped. Stop manually", true);
                            Intent i = new Intent(context, Service_Send.class);
                            context.stopService(i);
                        }

                        // Recorded so the all-time check below does not schedule a second restart
                        // in the same pass.
                        isSendRestarted = true;

                        // The restart is posted 3000 ms later on this thread's looper instead of
                        // running right after the stop calls.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Commons.startPostDelayd(context, Tag, 0, "6");
                            }
                        }, 3000);

                    }
                }
            }

            boolean isAllTimeWorked = Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_AllTimeGps");
            if (isAllTimeWorked) {
                Logger.v(Tag, "Check all time service on idle. Service is running.", true);
                long lastTimeWorked = -1;
                App_Application app = App_Application.getInstance();
                if (app != null) {
                    // getSaveTime is read the same way as the send time above, and -1 again
                    // disables the check.
                    lastTimeWorked = app.getSaveTime();

                    // The all-time GPS service gets a fixed 5-minute (300000 ms) allowance,
                    // independent of the send interval.
                    int maxLateTime = (5 * 60 * 1000);
                    Logger.v(Tag, "Set max interval of idle to restart is " + maxLateTime, true);

                    if (lastTimeWorked != -1 && Math.abs(System.currentTimeMillis() - lastTimeWorked) > maxLateTime) {
                        // If the send check already scheduled a restart, this one is skipped,
                        // because that restart covers both services.
                        if (!isSendRestarted) {
                            Logger.v(Tag, "Time of idle is elapsed. Stop tracker and restart.", true);

                            // stop all services
                            Commons.StopTracker(context, true, Tag, "0");
                            if (Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_AllTimeGps")) {
                                Logger.v(Tag, "Service all time not stopped. Stop manually", true);
                                Intent i = new Intent(context, Service_AllTimeGps.class);
                                context.stopService(i);
                            }

                            if (Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_Send")) {
                                Logger.v(Tag, "Service send not stopped. Stop manually", true);
                                Intent i = new Intent(context, Service_Send.class);
                                context.stopService(i);
                            }

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Commons.startPostDelayd(context, Tag, 0, "6");
                                }
                            }, 3000);
                        }
                    }
                }
            }
        }
    }

    /**
     * Variant of the watchdog used by getLocation and getLocationWithoutSend on the shared
     * LocationData. Every setTime call in this class uses SystemClock.elapsedRealtime, so its time
     * is on the same clock as lastcoordtime. Unlike the Location overload, it also restarts when a
     * non-null point is more than 5 minutes from lastcoordtime. It has no companion-service idle
     * checks.
     */
    private void checkLastLocationTime(LocationData location) {
        Logger.i(Tag, "Check last valid location time", false);

        if (location.getLocation() == null)
            Logger.i(Tag, "Location is null", false);

        if (location.getLocation() == null && lastcoordtime != 0) {
            if (Math.abs(SystemClock.elapsedRealtime() - lastcoordtime) > 300000) {
                Logger.i(Tag, "Location service is hold. Restart service...", true);
                lastcoordtime = SystemClock.elapsedRealtime();

                Commons.StopTracker(context, true, Tag, "0");
                Commons.startPostDelayd(context, Tag, 0, "6");
            }

        } else if (location.getLocation() == null && lastcoordtime == 0) {
            lastcoordtime = SystemClock.elapsedRealtime();
        } else if (location.getLocation() != null && lastcoordtime == 0) {
            lastcoordtime = SystemClock.elapsedRealtime();
        } else if (location.getLocation() != null && Math.abs(location.getTime() - lastcoordtime) < 300000) {
            lastcoordtime = SystemClock.elapsedRealtime();
        } else if (location.getLocation() != null && Math.abs(location.getTime() - lastcoordtime) > 300000) {
            Logger.i(Tag, "Location service is hold. Restart service...", true);
            lastcoordtime = SystemClock.elapsedRealtime();

            Commons.StopTracker(context, true, Tag, "0");
            Commons.startPostDelayd(context, Tag, 0, "6");
        }

        // Same alarm-failure counting as the Location overload, sharing lastReadRequest and
        // broadFailedCount, so calls from both paths add to one count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Commons.isTimerPrefSelected(context)) {
            if (!settings.getBoolean("pref_job", false) && location != null) {
                lastReadRequest += 1;
                Intent intent = new Intent();
                intent.setAction("read_intent");

                if (!isCheckerStarted) {
                    isCheckerStarted = Commons.isAlarmStarted(context, intent);
                }

                int interval = 10;
                try {
                    interval = Commons.GetSendTime(context, settings, "10");
                } catch (NumberFormatException e) {
                }

                Logger.v(Tag, "Alarm for save coords set state = " + isCheckerStarted, true);
                Logger.v(Tag, "Last read of coords cylces ago:  " + lastReadRequest, true);

                if (!save_gps_location && lastReadRequest > (interval * 3)) {
                    lastReadRequest = 0;
                    broadFailedCount++;

                    if (broadFailedCount >= 3) {
                        Logger.i(Tag, "Location service is hold (alarm stopped). Restart service...", true);

                        int option = 0;
                        lastcoordtime = SystemClock.elapsedRealtime();
                        broadFailedCount = 0;

                        int attemp = settings.getInt("attempts", 1);

                        if (attemp == 3) {
                            settings_editor.remove("attempts");
                            settings_editor.putBoolean("pref_job", true);
                            settings_editor.apply();
                            Logger.v(Tag, "Alarms was killed by system. Enabled ScheduleJob.", true);
                            option = 10;
                        } else {
                            Logger.v(Tag, "Alarms was killed by system. Attempt of restart: " + attemp, true);
                            settings_editor.putInt("attempts", attemp + 1).apply();
                        }

                        Commons.StopTracker(context, true, Tag, "0");
                        Commons.startPostDelayd(context, Tag, option, "6");

                    } else {
                        Logger.v(Tag, "Saving gps coords by interval elapsed.", true);
                        context.sendBroadcast(intent);

                        boolean temp = Commons.isAlarmStarted(context, Alarm_AllTimeGpsChecker.class);
                        int typeService = settings.getInt("Service_start_type", 0);

                        if (!temp && typeService == 4) {
                            Logger.v(Tag, "Alarm_AllTimeGpsChecker start state: " + temp, false);
                            Commons.StartStopAlarm(context, settings, false);
                        }
                    }
                }

            } else {
                if (settings.getBoolean("pref_job", false))
                    Logger.v(Tag, "Alarm check skipped. Service worked on Jobs", true);

                if (location == null)
                    Logger.v(Tag, "Alarm check skipped. Location is null", true);
            }
        }

    }

    /**
     * Together with external_gps, makes the first GPS update count as a fix acquisition;
     * init_gps_mode sets it back to true.
     */
    private boolean isFirstStart = true;
    /**
     * -1 until the first satellite status. The legacy listener counts only satellites used in the
     * fix, while the GNSS callback stores the total satellite count.
     */
    private int Satellites = -1;
    /**
     * True from init_gps_mode until the first fix or GPSInService. While it is true,
     * onStatusChanged reacts to provider status and the first update triggers GPSFixAcuired.
     */
    private boolean external_gps;
    /**
     * Changed only by the four GPS state methods. It decides which packet type getLocation builds
     * and whether network results replace the current point.
     */
    private boolean has_gps_fix = false;
    /**
     * Set by startLBS(live): when true, the next network or cell result is also sent, and the flag
     * is cleared after that.
     */
    private boolean send_lbs_location = false;

    // adaptive track
    private boolean is_adaptive_track = false;
    /**
     * True only when adaptive tracking is on and a linear acceleration sensor exists; it controls
     * whether the fix methods start and stop the sensor.
     */
    private boolean isAcceleratorSupported = false;

    /**
     * Either the latest shake force from linearAcceleration or, without the sensor, the fixed
     * value adaptive_acceleration + 1 set by init_acceleration.
     */
    private float acceleration = 0;
    /**
     * Bearing of the last GPS point saved by onLocationChanged; the next turn angle is measured
     * from it.
     */
    private float old_direction = 0;
    /**
     * elapsedRealtime of the latest GPS update or first fix. The status callbacks treat the fix as
     * held for 10 s after it.
     */
    private long last_location_millis;
    /**
     * elapsedRealtime of the last watchdog refresh; 0 means not seeded yet.
     */
    private long lastcoordtime = 0;

    /**
     * Last mock state that was reported. The fake event 122 is sent only when a new reading
     * differs from it.
     */
    private boolean mockLocationState = false;

    /**
     * Forces the next GPS or network point to be saved and sent even without a request.
     * setFirstCoord lets callers re-arm it.
     */
    private boolean isFirstCoord = true;
    /**
     * Tracks whether lbsReceiver is registered, so stopLBS unregisters it only once.
     */
    private boolean lbsReceiverRegistered = false;

    /**
     * Cached result of the read-alarm lookup in checkLastLocationTime.
     */
    private boolean isCheckerStarted = false;

    // navigation
    private GnssStatus.Callback gnssStatusCallback = null;

    //using google api
    private GoogleApiClient locationClient;

    private final Context context;

    /**
     * Setting true makes the next GPS or network result be saved and sent at once.
     */
    public void setFirstCoord(boolean firstCoord) {
        isFirstCoord = firstCoord;
    }

    // current location
    private LocationData last_location;

    //save location permission
    private boolean save_gps_location = false;
    /**
     * Marks a save_location update in progress; a call that arrives while it is set leaves
     * last_location untouched.
     */
    private boolean create_string = false;

    //settings preferences
    private static SharedPreferences settings;
    /**
     * All writes go through this one editor. The settings reader it pairs with is a static field
     * that every constructor reassigns.
     */
    private final SharedPreferences.Editor settings_editor;

    /**
     * Action shared by the timeout alarm or job, the receiver registered in startLBS and the
     * cancel calls, so all of them must use the same string.
     */
    private static final String LBS_CHECK = "lbs_check";

    /**
     * Loads preferences, restores the reported mock state for service type 2, and on Android N and
     * later prepares the GNSS callback that init_gps_statatus_listener registers.
     */
    public LocationHelper(Context context) {
        // Save context reference
        this.context = context;

        settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // fake_status is stored as "<millis>|<state>" by the location listeners. Any state other
        // than "0" counts as mocked: "...|3" gives true and "...|0" gives false. Values without
        // exactly one separator are ignored.
        if (settings.getInt("Service_start_type", 0) == 2) {
            String str = settings.getString("fake_status", "");

            if (str != null && str.length() != 0) {
                String[] temp = str.split("\\|");
                if (temp != null && temp.length == 2) {
                    mockLocationState = !temp[1].equals("0");
                }
            }
        }

        // The GNSS callback routes its events to the same state methods as the legacy
        // onGpsStatusChanged, so both API paths move has_gps_fix the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    super.onStarted();
                    Logger.v(Tag, "GnsCallback onStrated", false);
                    GPSInService();
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    Logger.v(Tag, "GnsCallback onStoped", false);
                    GPSOutOfService();
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    super.onFirstFix(ttffMillis);
                    Logger.v(Tag, "GnsCallback onFirstFix", false);

                    // The time is stamped before GPSFixAcuired, so the 10-second freshness test in
                    // the status callbacks passes right after a first fix.
                    last_location_millis = SystemClock.elapsedRealtime();
                    GPSFixAcuired();
                    external_gps = false;
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    super.onSatelliteStatusChanged(status);

                    Logger.v(Tag, "GnsCallback onSatelliteStatusChanged. Sat count: " + status.getSatelliteCount(), false);

                    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Logger.i(Tag, "Not GPS permission", true);
                    }

                    Satellites = status.getSatelliteCount();

                    // The fix counts as held while the last GPS update is under 10 s old. For
                    // example, an update 12 s ago calls GPSFixLost. Both transitions are ignored
                    // if the state already matches.
                    if (last_location != null) {
                        if (SystemClock.elapsedRealtime() - last_location_millis < 10 * 1000) {
                            GPSFixAcuired();
                        } else {
                            GPSFixLost();
                        }
                    }
                }
            };
        }
    }


    //Gps Status
    public void init_gps_mode() {
        // Starts GPS updates, but only with fine location permission. In every branch it writes a
        // GPS status into last_location, so initLocationObject must have run first.
        if (CustomTools.check_permission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {

            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Marks that no fix has been seen yet in this session, so the first update and
            // provider status events drive the fix state.
            external_gps = true;
            isFirstStart = true;
            locationListener = new MyLocationListener();

            // Registered after lm is assigned, because the listener registration uses it.
            init_gps_statatus_listener();

            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Logger.i(Tag, "Not GPS permission", true);
            }
            // Updates are asked for every 1000 ms with no minimum distance, so each new fix
            // reaches MyLocationListener.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    1000, 0, locationListener);

            // Status 1 means the GPS provider is off, 0 means it is on and 2 means no fine
            // permission. GPSOutOfService and GPSInService write the same 1 and 0.
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Logger.i(Tag, "GPS not enabled.", true);
                last_location.setGPSStatus(1);
            } else {
                last_location.setGPSStatus(0);
            }
        } else {
            Logger.i(Tag, "Not GPS permition. Stop self", true);
            last_location.setGPSStatus(2);
        }

    }

    //Lbs Status
    public void init_lbs_mode() {
        // Prepares the network fallback. With Play services, a GoogleApiClient is built here and
        // connected later by startLBS. Without them, the network provider listener is used
        // instead. Coarse permission is required for either.
        if (CustomTools.check_permission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // google api support
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                LocationRequest mLocationRequest = LocationRequest.create();
                mLocationRequest.setInterval(1000); // in milliseconds
                mLocationRequest.setFastestInterval(1000); // in milliseconds
                mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                mLocationRequest.setNumUpdates(1);

                // Create an instance of GoogleAPIClient.
                locationClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();

            } else {
                // old method
                lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                network_locationlistener = new MyNetworkLocationListener();
            }
        } else {
            Logger.i(Tag, "Not Network permition.", true);
        }

    }

    /**
     * With adaptive_track on and a sensor present, the sensor feeds acceleration once a fix is
     * acquired. Without a sensor, acceleration is fixed at the setting plus one. For example, the
     * default "1" gives 2, which passes the threshold test against the setting itself in
     * onLocationChanged.
     */
    public void init_acceleration() {
        if (settings.getBoolean("adaptive_track", false)) {
            if (LinearAcceleration.isSupported(context)) {
                is_adaptive_track = true;
                isAcceleratorSupported = true;

                LinearAcceleration.configure_calibration(9.8f);
            } else {
                isAcceleratorSupported = false;

                // If adaptive_acceleration cannot be parsed, 2 is kept, matching the default
                // setting "1" plus one.
                acceleration = 2;
                try {
                    acceleration = Float.parseFloat(settings.getString("adaptive_acceleration", "1")) + 1;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

        } else {
            is_adaptive_track = false;
        }
    }


    /**
     * Legacy status path used below Android N; it mirrors the GNSS callback set up in the
     * constructor.
     */
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                Logger.e(Tag, "First Fix / Refix", true);

                last_location_millis = SystemClock.elapsedRealtime();
                GPSFixAcuired();

                external_gps = false;
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Logger.i(Tag, "Not GPS permission", true);
                }
                // Counts only satellites marked as used in the fix. For example, 9 visible with 6
                // used stores 6.
                Iterable<GpsSatellite> satellites = lm.getGpsStatus(null).getSatellites();

                Iterator<GpsSatellite> satI = satellites.iterator();
                int count = 0;
                while (satI.hasNext()) {
                    if (satI.next().usedInFix()) {
                        count++;
                    }
                }

                Satellites = count;

                if (last_location != null) {
                    if (SystemClock.elapsedRealtime() - last_location_millis < 10 * 1000) {
                        GPSFixAcuired();
                    } else {
                        GPSFixLost();
                    }
                }

                break;

            case GpsStatus.GPS_EVENT_STARTED:
                GPSInService();
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                GPSOutOfService();
                break;
        }
    }

    /**
     * Does nothing without fine permission. It picks the GNSS callback on N and later and the
     * legacy listener on older versions; stopGPS removes the matching one.
     */
    public void init_gps_statatus_listener() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lm.registerGnssStatusCallback(gnssStatusCallback);

        } else {
            lm.addGpsStatusListener(this);
        }

    }

    /**
     * Keeps mStrength current for createLbsInfo, which adds it to the cell data sent to the cell
     * lookup.
     */
    private PhoneStateListener mSignalListener;

    private TelephonyManager mTelManager;
    /**
     * For GSM this holds dBm from -113 + 2 * asu. For EVDO or CDMA it holds (dBm + 113) / 2,
     * rounded. It stays 0 until the first signal report.
     */
    private int mStrength;

    /**
     * Must run before createLbsInfo can report cell data. Without it, or on devices without
     * telephony, mTelManager stays null and createLbsInfo returns "na" with zero values.
     */
    public void initTelephonyManager() {
        mSignalListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthChanged(int strength) {
                super.onSignalStrengthChanged(strength);
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {

                Logger.d(Tag, "onSignalStrengthsChanged", false);

                int asu = -1;
                if (signalStrength.isGsm()) {
                    // An ASU of 15 gives -113 + 30 = -83 dBm.
                    asu = signalStrength.getGsmSignalStrength();
                    mStrength = -113 + 2 * asu;
                    Logger.i(Tag, "\u21161 " + String.valueOf(mStrength), false);
                } else {
                    //TODO: we not check LTE capability

                    if (signalStrength.getEvdoDbm() < 0)
                        asu = signalStrength.getEvdoDbm();
                    else if (signalStrength.getCdmaDbm() < 0)
                        asu = signalStrength.getCdmaDbm();

                    Logger.i(Tag, "\u21162 " + String.valueOf(asu), false);

                    // A reading of -85 dBm gives round(28 / 2) = 14. Non-negative readings leave
                    // the previous mStrength unchanged.
                    if (asu < 0) {
                        mStrength = Math.round((asu + 113f) / 2f);
                    }
                }
                super.onSignalStrengthsChanged(signalStrength);
            }

        };
        // stopTelephony undoes this registration with LISTEN_NONE.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelManager != null) mTelManager.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * Watchdog counter of fixes since the last resetReadRequest; checkLastLocationTime compares it
     * with three times the send interval.
     */
    private int lastReadRequest = 0;
    /**
     * Consecutive threshold overruns; three of them restart the tracker, and the count is cleared
     * on restart or by resetReadRequest.
     */
    private int broadFailedCount = 0;

    /**
     * Receives GPS-provider updates registered in init_gps_mode.
     */
    public class MyLocationListener implements LocationListener {
        /**
         * Runs the watchdog, reports permission and mock changes, and updates the fix state. When
         * a point is due, it saves and sends it, and it optionally pushes raw values to the UI. A
         * GPS point reaches the server only when isFirstCoord or save_gps_location is set.
         */
        public void onLocationChanged(Location location) {

            Logger.i(Tag, "Location inside", true);
            Logger.v(Tag, "Thread is " + (Looper.getMainLooper().getThread() == Thread.currentThread() ? "Main" : "Not main"), false);

            boolean general = CustomTools.check_permission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
            boolean background = CustomTools.check_permission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            boolean alarms = CustomTools.isAlarmEnabled(context);
            boolean writeExternal = CustomTools.check_permission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            Logger.v(Tag, "Current location permissions: " +
                    "\nWrite external storage - " + (writeExternal ? "GRANTED" : "DENIED") +
                    "\nApplication location - " + (general ? "GRANTED" : "DENIED") +
                    "\nBackground location - " + (background ? "GRANTED" : "DENIED") +
                    "\nAlarm and reminds - " + (alarms ? "GRANTED" : "DENIED"), true);

            // Called before the null check, so a null update still feeds the watchdog's no-fix
            // timer.
            checkLastLocationTime(location);

            // send event about storage privilege
            if (writeExternal != settings.getBoolean("permission_storage_last_value", false)) {
                int typeService = settings.getInt("Service_start_type", 0);
                Events.makeEvent(context, typeService, 123, writeExternal ? "18" : "19");
                Logger.v(Tag, "Send storage permission changed event: " + (writeExternal ? "18" : "19"), true);
                settings_editor.putBoolean("permission_storage_last_value", writeExternal).apply();
            }

            if (location != null) {
                boolean isMocked = Commons.isMock(context, location);
                Logger.v(Tag, "GPS detected location fake state = " + isMocked, true);

                // The mock state is stored with the current wall-clock time in the
                // "<millis>|<state>" form that the constructor parses.
                settings_editor.putString("fake_status",
                        String.valueOf(System.currentTimeMillis()) + "|" + (!isMocked ? "0" : "3")).apply();

                if (mockLocationState != isMocked) {
                    mockLocationState = isMocked;

                    int typeService = settings.getInt("Service_start_type", 0);
                    Events.makeEvent(context, typeService, 122, !isMocked ? "0" : "3");

                    Logger.v(Tag, "Send fake event with status: " + (!isMocked ? "0" : "3"), true);
                }

                // Refreshes the stamp that the status callbacks use for the 10-second fix
                // freshness test.
                last_location_millis = SystemClock.elapsedRealtime();

                // Before any status callback has reported a fix, the first update counts as one;
                // isFirstStart makes that happen only once per init_gps_mode.
                if (isFirstStart && external_gps) {
                    GPSFixAcuired();
                    isFirstStart = false;
                }
                Logger.v(Tag, "Adaptive track module state: " + is_adaptive_track, true);
                // Adaptive tracking saves an extra point when the vehicle turns, accelerates and
                // moves fast enough, all at once. It only sets save_gps_location, and the save
                // itself happens further down.
                if (is_adaptive_track) {
                    float angle = 3;
                    float acceleration = 1;
                    float speed = 5;

                    try {
                        angle = Float.valueOf(settings.getString("adaptive_angle", "3"));
                    } catch (NumberFormatException e) {
                        Logger.e(Tag, "wrong angle format", true);
                    }

                    try {
                        acceleration = Float.valueOf(settings.getString("adaptive_acceleration", "1"));
                    } catch (NumberFormatException e) {
                        Logger.e(Tag, "wrong acceleration format", true);
                    }

                    try {
                        speed = Float.valueOf(settings.getString("adaptive_speed", "5"));
                    } catch (NumberFormatException e) {
                        Logger.e(Tag, "wrong speed format", true);
                    }

                    // The turn angle is folded into 0–180 degrees. For example, bearings 350 and
                    // 10 give |350 - 10| = 340, which becomes 360 - 340 = 20.
                    float angle_diference = Math.abs(location.getBearing() - old_direction);

                    if (angle_diference > 180) {
                        angle_diference = 360 - angle_diference;
                    }

                    // Speed is converted from m/s to km/h before the comparison. For example, 2
                    // m/s becomes 7.2 km/h, which passes the default threshold of 5. All three
                    // thresholds must be exceeded.
                    if (
                            angle_diference > angle && LocationHelper.this.acceleration > acceleration
                                    && location.getSpeed() * 3.6 > speed
                            ) {
                        Logger.i(Tag, "Save additional point. acceleration = " + String.valueOf(LocationHelper.this.acceleration)
                                + "; direction " + String.valueOf(Math.abs(location.getBearing() - old_direction))
                                + "; speed " + String.valueOf(location.getSpeed()), true);
                        save_gps_location = true;
                    } else
                        Logger.i(Tag, "acceleration = " + String.valueOf(LocationHelper.this.acceleration)
                                + "; direction " + String.valueOf(Math.abs(location.getBearing() - old_direction))
                                + "; speed " + String.valueOf(location.getSpeed()), true);

                }
                boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                Logger.v(Tag, "Statistic mode enabled state: " + isStatsEnabled, true);
                // Every GPS fix is recorded in the local history when statistics are on, whether
                // or not it is sent.
                if (isStatsEnabled)
                    saveLocationHistory(location, false);

                // The bearing of this saved point becomes the base for the next turn test. Both
                // flags are cleared before the save, so only one point goes out per request.
                if (isFirstCoord || save_gps_location) {
                    isFirstCoord = false;
                    save_gps_location = false;
                    old_direction = location.getBearing();
                    save_location(location, "A");

                    // last_location was just filled by save_location, so this sends the new GPS
                    // point with type "A".
                    LocationEventListener.getInstance().sendLocation(last_location);
                }


                // The raw fix values go to in-app receivers through LocalBroadcastManager only
                // when update_ui is set.
                if (settings.getBoolean("update_ui", false)) {
                    Logger.i(Tag, "update ui", false);
                    Intent intent = new Intent("odm_update_data");
                    intent.putExtra("odm_lat_value", location.getLatitude());
                    intent.putExtra("odm_lon_value", location.getLongitude());
                    intent.putExtra("odm_speed_value", location.getSpeed());
                    intent.putExtra("odm_altitude_value", location.getAltitude());
                    intent.putExtra("odm_bearing_value", location.getBearing());
                    intent.putExtra("odm_satts_value", Satellites);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }

        public void onProviderDisabled(String provider) {
            Logger.v(Tag, "Location OUT_OF_SERVICE", false);

        }

        /**
         * Enabling the provider resets the fix state through GPSInService, which also stops
         * onStatusChanged handling by clearing external_gps.
         */
        public void onProviderEnabled(String provider) {
            Logger.v(Tag, "Location In_SERVICE", true);
            GPSInService();

        }

        /**
         * Acts only until the first fix clears external_gps. OUT_OF_SERVICE,
         * TEMPORARILY_UNAVAILABLE and AVAILABLE map to out-of-service, fix lost and fix acquired.
         */
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (external_gps) {
                Logger.i(Tag, "onStatusChanged", true);

                if (status == LocationProvider.OUT_OF_SERVICE) {
                    Logger.v(Tag, "Location OUT_OF_SERVICE", true);
                    GPSOutOfService();
                }

                if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                    Logger.v(Tag, "Location TEMPORARILY_UNAVAILABLE", true);
                    GPSFixLost();
                }
                if (status == LocationProvider.AVAILABLE) {
                    Logger.v(Tag, "Location AVAILABLE", true);
                    last_location_millis = SystemClock.elapsedRealtime();
                    // reset last call time
                    GPSFixAcuired();
                }
            }
        }
    }

    /**
     * Creates the shared point as a ping ("P") at the default location with 0 satellites, current
     * cell data and GPS status. Run it after initTelephonyManager so the cell data is filled in.
     */
    public void initLocationObject() {
        last_location = new LocationData();
        last_location.setTime(SystemClock.elapsedRealtime());
        last_location.setLocationType("P");
        last_location.setLocation(getDefaultLocation());
        last_location.setSatellites(0);
        last_location.setLbsInfo(createLbsInfo());
        last_location.setGPSStatus(getGPSStatus());
    }

    public LocationData getLocationObject() {
        return last_location;
    }

    /**
     * Builds a zero-speed, zero-bearing point from the last_lat and last_lon preferences; 0.123 is
     * used for each when none is stored. saveLocationHistory drops a point with exactly these
     * defaults while the history table is empty.
     */
    public Location getDefaultLocation() {
        final Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(Double.valueOf(settings.getString("last_lat", "0.123")));
        loc.setLongitude(Double.valueOf(settings.getString("last_lon", "0.123")));
        loc.setAccuracy(0);
        loc.setAltitude(0);
        loc.setBearing(0);
        loc.setSpeed(0);

        return loc;
    }

    public long getLastReadRequest() {
        return lastReadRequest;
    }

    /**
     * Clears the watchdog counters and the stored restart attempts, so the alarm-failure count in
     * checkLastLocationTime starts again from zero.
     */
    public void resetReadRequest() {
        lastReadRequest = 0;
        broadFailedCount = 0;
        settings_editor.remove("attempts").apply();
    }

    /**
     * Called when a point is due. If last_location is more than 180 s old, it is re-stamped and
     * sent as a ping. Without a fix, the current point is re-sent as a network point. With a fix,
     * it only sets save_gps_location, and the next GPS update sends. Each branch also runs the
     * watchdog and queues a matching event.
     */
    public void getLocation() {
        EventHandler eventHandler = App_Application.getInstance().getEventHandler();

        // LBS & Ping
        if (SystemClock.elapsedRealtime() - last_location.getTime() > 180 * 1000) {
            Logger.i(Tag, "ping packet", true);

            // ld is last_location itself, so the type and time changes below are visible to every
            // later reader.
            LocationData ld = last_location;

            // set type as ping packet
            ld.setLocationType("P");
            // get current time
            ld.setTime(SystemClock.elapsedRealtime());

            boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
            if (isStatsEnabled)
                saveLocationHistory(ld.getLocation(), false);

            LocationEventListener.getInstance().sendLocation(ld);

            if (ld != null)
                checkLastLocationTime(ld);

            // A live handler queues the event directly; without one it goes through the static
            // EventHandler.postMessage. Nothing is queued when the last message has error code
            // 1003.
            if (eventHandler != null) {
                if (eventHandler.getLastMessage() != null) {
                    if (eventHandler.getLastMessage().getErrorCode() != 1003) {
                        // Ping events are "lost" when GPS is on and permitted, and "off"
                        // otherwise.
                        if (isGPSAvailable() && isLocationPermission())
                            eventHandler.add(new EventMessage(context, EventMessage.Event.GPS_LOST_PING_PACKET));
                        else
                            eventHandler.add(new EventMessage(context, EventMessage.Event.GPS_OFF_PING_PACKET));
                    }
                } else {
                    if (isGPSAvailable() && isLocationPermission())
                        eventHandler.add(new EventMessage(context, EventMessage.Event.GPS_LOST_PING_PACKET));
                    else
                        eventHandler.add(new EventMessage(context, EventMessage.Event.GPS_OFF_PING_PACKET));
                }
            } else {
                if (eventHandler != null && eventHandler.getLastMessage() != null) {
                    if (eventHandler.getLastMessage().getErrorCode() != 1003) {
                        if (isGPSAvailable() && isLocationPermission())
                            EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.GPS_LOST_PING_PACKET));
                        else
                            EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.GPS_OFF_PING_PACKET));
                    }
                } else {
                    if (isGPSAvailable() && isLocationPermission())
                        EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.GPS_LOST_PING_PACKET));
                    else
                        EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.GPS_OFF_PING_PACKET));
                }
            }

        } else if (!has_gps_fix) {
            Logger.i(Tag, "lbs packet", true);

            // A point still marked "A" from GPS is downgraded to "V" once the fix is gone, so a
            // stale GPS point is not reported as a current one.
            LocationData ld = last_location;

            // get current time
            ld.setTime(SystemClock.elapsedRealtime());

            // change type to V if it was set to A
            if (last_location.getLocationType().equals("A"))
                ld.setLocationType("V");

            boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
            if (isStatsEnabled)
                saveLocationHistory(ld.getLocation(), false);

            LocationEventListener.getInstance().sendLocation(ld);

            if (ld != null)
                checkLastLocationTime(ld);

            if (eventHandler != null) {
                if (eventHandler.getLastMessage() != null) {
                    if (eventHandler.getLastMessage().getErrorCode() != 1003)
                        eventHandler.add(new EventMessage(context,
                                (isGPSAvailable()
                                        && isLocationPermission()) ?
                                        EventMessage.Event.GPS_LOST_PING_PACKET
                                        : EventMessage.Event.GPS_OFF_PING_PACKET));

                } else
                    eventHandler.add(new EventMessage(context,
                            (isGPSAvailable()
                                    && isLocationPermission()) ?
                                    EventMessage.Event.GPS_LOST_PING_PACKET
                                    : EventMessage.Event.GPS_OFF_PING_PACKET));
            } else if (eventHandler != null && eventHandler.getLastMessage() != null) {
                if (eventHandler.getLastMessage().getErrorCode() != 1003)
                    EventHandler.postMessage(context,
                            new EventMessage(context,
                                    (isGPSAvailable()
                                            && isLocationPermission()) ?
                                            EventMessage.Event.GPS_LOST_PING_PACKET
                                            : EventMessage.Event.GPS_OFF_PING_PACKET));

            } else {
                EventHandler.postMessage(context,
                        new EventMessage(context,
                                (isGPSAvailable()
                                        && isLocationPermission()) ?
                                        EventMessage.Event.GPS_LOST_PING_PACKET
                                        : EventMessage.Event.GPS_OFF_PING_PACKET));
            }
        } else if (has_gps_fix) {
            // With a fix, nothing is sent here. save_gps_location makes the next GPS update in
            // onLocationChanged save and send the point.
            Logger.i(Tag, "gps packet", true);

            LocationData ld = last_location;
            if (ld != null)
                checkLastLocationTime(ld);

            save_gps_location = true;

            if (eventHandler != null) {
                // The coords event is added only when it differs from the last queued event, so
                // repeated requests do not pile up identical messages. pref_file_offline selects
                // the send-block variant.
                if (settings.getBoolean("pref_file_offline", false) == false) {
                    if (eventHandler.getLastMessage() != null) {
                        if (eventHandler.getLastMessage().getEvent() != EventMessage.Event.GPS_GET_COORDS) {
                            eventHandler.add(new EventMessage(context, EventMessage.Event.GPS_GET_COORDS));
                        }
                    } else {
                        eventHandler.add(new EventMessage(context, EventMessage.Event.GPS_GET_COORDS));
                    }
                } else {
                    // offline mode
                    if (eventHandler.getLastMessage() != null) {
                        if (eventHandler.getLastMessage().getEvent() != EventMessage.Event.GPS_GET_COORDS_SEND_BLOCK) {
                            eventHandler.add(new EventMessage(context, EventMessage.Event.GPS_GET_COORDS_SEND_BLOCK));
                        }
                    } else {
                        eventHandler.add(new EventMessage(context, EventMessage.Event.GPS_GET_COORDS_SEND_BLOCK));
                    }
                }
            } else {
                // This condition reduces to "not (write active and offline)". The send-block event
                // is chosen only when both pref_file_activate_write and pref_file_offline are set.
                if ((settings.getBoolean("pref_file_activate_write", false) && settings.getBoolean("pref_file_offline", false) == false) || !settings.getBoolean("pref_file_activate_write", false)) {

                    if (eventHandler != null && eventHandler.getLastMessage() != null) {
                        if (eventHandler.getLastMessage().getEvent() != EventMessage.Event.GPS_GET_COORDS)
                            EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.GPS_GET_COORDS));

                    } else
                        EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.GPS_GET_COORDS));
                } else {
                    // offline mode
                    if (eventHandler != null && eventHandler.getLastMessage() != null) {
                        if (eventHandler.getLastMessage().getEvent() != EventMessage.Event.GPS_GET_COORDS_SEND_BLOCK) {
                            EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.GPS_GET_COORDS_SEND_BLOCK));
                        }
                    } else {
                        EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.GPS_GET_COORDS_SEND_BLOCK));
                    }
                }
            }
        }
    }

    /**
     * Same age and fix classification as getLocation, including re-stamping and the "A" to "V"
     * downgrade, but nothing is sent, no event is queued and save_gps_location is not set. Only
     * the network branch writes history.
     */
    public void getLocationWithoutSend() {
        Logger.i(Tag, "Get coords without sending to server", true);

        if (SystemClock.elapsedRealtime() - last_location.getTime() > 180 * 1000) {
            Logger.i(Tag, "ping packet", true);

            LocationData ld = last_location;

            // set type as ping packet
            ld.setLocationType("P");
            // get current time
            ld.setTime(SystemClock.elapsedRealtime());

            if (ld != null)
                checkLastLocationTime(ld);

        } else if (!has_gps_fix) {
            Logger.i(Tag, "lbs packet", true);

            LocationData ld = last_location;

            // get current time
            ld.setTime(SystemClock.elapsedRealtime());

            // change type to V if it was set to A
            if (last_location.getLocationType().equals("A"))
                ld.setLocationType("V");

            boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
            if (isStatsEnabled) saveLocationHistory(ld.getLocation(), false);

            if (ld != null)
                checkLastLocationTime(ld);
        } else if (has_gps_fix) {
            Logger.i(Tag, "gps packet", true);

            LocationData ld = last_location;
            if (ld != null)
                checkLastLocationTime(ld);
        }

    }

    /**
     * Fetches the LocationManager on first use, so it works before init_gps_mode has run.
     */
    public boolean isGPSAvailable() {
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return (lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public boolean isLocationPermission() {
        return CustomTools.check_permission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Edge-triggered: only the change from no fix to fix notifies LocationEventListener and starts
     * the accelerometer, so repeated status callbacks do nothing.
     */
    private void GPSFixAcuired() {
        if (!has_gps_fix) {

            Logger.e(Tag, "Fix acuired", true);

            has_gps_fix = true;
            LocationEventListener.getInstance().fixAcuired();

            if (isAcceleratorSupported) {
                if (!LinearAcceleration.isListening())
                    LinearAcceleration.startListening(linearAcceleration);
            }
        }
    }

    /**
     * Edge-triggered counterpart of GPSFixAcuired; only a held fix is dropped and reported.
     */
    private void GPSFixLost() {

        if (has_gps_fix) {
            Logger.e(Tag, "Fix lost", true);

            has_gps_fix = false;
            LocationEventListener.getInstance().fixLost();

            if (isAcceleratorSupported) {
                if (LinearAcceleration.isListening())
                    LinearAcceleration.stopListening();

            }
        }
    }

    /**
     * Unlike the fix methods, this always runs. It clears the fix and writes GPS status 1 into
     * last_location.
     */
    private void GPSOutOfService() {

        Logger.e(Tag, "GPS stopped", true);
        has_gps_fix = false;
        last_location.setGPSStatus(1);
        LocationEventListener.getInstance().GPSOutOfService();

        if (isAcceleratorSupported) {
            if (LinearAcceleration.isListening())
                LinearAcceleration.stopListening();
        }

    }

    /**
     * Runs on provider start or enable. It clears the fix until a real one arrives, stops
     * external_gps handling in onStatusChanged and writes GPS status 0.
     */
    private void GPSInService() {

        Logger.e(Tag, "Event Started", true);
        has_gps_fix = false;
        external_gps = false;
        last_location.setGPSStatus(0);
        LocationEventListener.getInstance().GPSInService();

        if (isAcceleratorSupported) {
            if (!LinearAcceleration.isListening())
                LinearAcceleration.startListening(linearAcceleration);
        }

    }

    /**
     * Copies a fix into the shared last_location with a fresh elapsedRealtime stamp, the given
     * type, the current satellite count and the GPS status. A null location falls back to
     * getDefaultLocation.
     */
    private void save_location(Location location, String data_type) {
        if (!create_string) {
            create_string = true;
            Logger.i(Tag, "Save location data", true);

            last_location.setTime(SystemClock.elapsedRealtime());

            last_location.setLocationType(data_type);
            if (location != null) {
                last_location.setLocation(location);
            } else {
                last_location.setLocation(getDefaultLocation());
            }
            last_location.setSatellites(Satellites);

            last_location.setGPSStatus(getGPSStatus());

            create_string = false;

        }

    }

    /**
     * Undoes init_gps_mode and init_gps_statatus_listener. Each removal is wrapped separately so a
     * failure in one does not skip the others.
     */
    public void stopGPS() {
        // remove update of location listener

        if (locationListener != null) {
            try {
                lm.removeUpdates(locationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The same API-level split as the registration, so the callback or listener removed is the
        // one that was added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if (gnssStatusCallback != null)
                    lm.unregisterGnssStatusCallback(gnssStatusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                lm.removeGpsStatusListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (is_adaptive_track) {
            if (LinearAcceleration.isListening())
                LinearAcceleration.stopListening();
        }

    }

    /**
     * One-shot network fix used below API ICE_CREAM_SANDWICH or without Play services. It cancels
     * the timeout, records the point and then unregisters through stopLBS.
     */
    public class MyNetworkLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
            Logger.i(Tag, "Network Location Listener works", true);

            Intent intent = new Intent();
            intent.setAction(LBS_CHECK);

            boolean isMocked = Commons.isMock(context, location);
            Logger.v(Tag, "LBS detected location fake state = " + isMocked, true);

            settings_editor.putString("fake_status",
                    String.valueOf(System.currentTimeMillis()) + "|" + (!isMocked ? "0" : "3")).apply();

            if (mockLocationState != isMocked) {
                mockLocationState = isMocked;
                int typeService = settings.getInt("Service_start_type", 0);
                Events.makeEvent(context, typeService, 122, !isMocked ? "0" : "3");

                Logger.v(Tag, "Send fake event with status: " + (!isMocked ? "0" : "3"), true);
            }

            // A result arrived, so the LBS_CHECK timeout is cancelled through the alarm or job
            // mechanism, whichever pref_job selects.
            if (!settings.getBoolean("pref_job", false))
                CustomTools.stop_alarm(context, intent, Tag);
            else
                CustomTools.stop_job(context, JobSendBroadcast.class, LBS_CHECK);

            // A network result replaces the shared point only while no GPS fix is held; with a fix
            // it is only written to history.
            if (!has_gps_fix) {
                save_location(location, "V");
                if ((isFirstCoord == true) || send_lbs_location) {
                    isFirstCoord = false;
                    send_lbs_location = false;

                    boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                    if (isStatsEnabled)
                        saveLocationHistory(location, false);

                    LocationEventListener.getInstance().sendLocation(last_location);
                } else {
                    boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                    if (isStatsEnabled)
                        saveLocationHistory(location, false);
                }
            } else {
                boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                if (isStatsEnabled)
                    saveLocationHistory(location, false);
            }

            // stopLBS removes the network updates and the receiver, so each startLBS produces at
            // most one network result here.
            stopLBS();
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Fires when the network fix timeout elapses. It cancels the pending attempt and falls back to
     * the cell-tower lookup in startLBSAPI.
     */
    BroadcastReceiver lbsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LBS_CHECK)) {
                Logger.e(Tag, "check lbs", true);

                stopLBS();
                startLBSAPI();

            }
        }
    };

    /**
     * Starts a one-shot network fix. live controls whether the result is also sent. A timeout is
     * armed so that lbsReceiver switches to the cell lookup if no result arrives. Without a
     * network connection and without a fix, a ping at the default location is sent at once.
     */
    public void startLBS(boolean live) {
        send_lbs_location = live;

        Intent intent = new Intent();
        intent.setAction(LBS_CHECK);


        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(LBS_CHECK);
        // The receiver must be registered before the alarm or job is started, or the timeout
        // broadcast would be missed.
        context.registerReceiver(lbsReceiver, intentfilter);
        lbsReceiverRegistered = true;


        if (CustomTools.haveNetworkConnection(context, Tag) && !has_gps_fix) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                // If the availability check throws, SERVICE_DISABLED is kept, and the cell lookup
                // is used instead of the fused client.
                int error = ConnectionResult.SERVICE_DISABLED;
                try {
                    error = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                } catch (NullPointerException e) {
                    Logger.e(Tag, "", e, true);
                }
                // 0 is ConnectionResult.SUCCESS. A missing client (init_lbs_mode not run with Play
                // services) also falls back to startLBSAPI.
                if (error == 0) {
                    // An unconnected client is connected first, and onConnected then asks for the
                    // last location. A connected one is asked directly. Both answers arrive in
                    // onSuccessListener.
                    if (locationClient != null) {
                        if (!locationClient.isConnected()) {
                            Logger.i(Tag, "connect", true);
                            locationClient.connect();
                        } else {
                            Logger.i(Tag, "request", true);
                            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                Logger.i(Tag, "Not GPS permission", true);
                            }

                            LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                                    .addOnSuccessListener(onSuccessListener);
                        }

                        // Either way, LBS_CHECK is scheduled as the timeout; the job variant fires
                        // after 30 seconds.
                        if (!settings.getBoolean("pref_job", false)) {
                            CustomTools.start_alarm(context, intent, Tag, 13, 30);
                        } else {
                            PersistableBundle extras = new PersistableBundle();
                            extras.putString("intent", LBS_CHECK);
                            CustomTools.start_job(context, JobSendBroadcast.class, extras, TimeUnit.SECONDS.toMillis(30), LBS_CHECK);
                        }
                    } else
                        startLBSAPI();
                } else {
                    startLBSAPI();
                }


            } else {

                // Older API path: the network provider listener is registered at 1000 ms and
                // removed again after its first result.
                if (CustomTools.check_permission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    try {
                        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                1000, 0, network_locationlistener);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    if (!settings.getBoolean("pref_job", false)) {
                        CustomTools.start_alarm(context, intent, Tag, 13, 30);
                    } else {
                        PersistableBundle extras = new PersistableBundle();
                        extras.putString("intent", LBS_CHECK);
                        CustomTools.start_job(context, JobSendBroadcast.class, extras, TimeUnit.SECONDS.toMillis(30), LBS_CHECK);
                    }
                }
            }
        } else {
            // With a fix, no network lookup is needed. Without network and without a fix, a ping
            // at the default location is saved and sent right away.
            if (has_gps_fix) {
                Logger.i(Tag, "gps fix. start lbs canceled", true);
            } else {
                Logger.i(Tag, "lbs mode, internet off", true);
                save_location(null, "P");

                boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                if (isStatsEnabled)
                    saveLocationHistory(last_location.getLocation(), false);

                // send to server
                LocationEventListener.getInstance().sendLocation(last_location);
            }
        }

    }


    /**
     * Cancels the timeout, unregisters lbsReceiver if needed, and ends the fused or network
     * attempt. Receiver and client errors are caught, so calling it twice or before startLBS is
     * harmless.
     */
    public void stopLBS() {
        Logger.i(Tag, "stop lbs", true);

        Intent intent = new Intent();
        intent.setAction(LBS_CHECK);

        if (!settings.getBoolean("pref_job", false)) {
            CustomTools.stop_alarm(context, intent, Tag);
        } else {
            CustomTools.stop_job(context, JobSendBroadcast.class, LBS_CHECK);
        }

        try {
            if (lbsReceiverRegistered) {
                context.unregisterReceiver(lbsReceiver);
                lbsReceiverRegistered = false;
            }
        } catch (Exception e) {
            Logger.e(Tag, "unregister lbsReceiver", e, false);
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                // While still connected, one last getLastLocation is requested before
                // disconnecting, so a result already known to the fused client still reaches
                // onSuccessListener.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                    if (locationClient != null) {
                        if (locationClient.isConnected()) {
                            FusedLocationProviderClient locationProviderClient = LocationServices.getFusedLocationProviderClient(context);
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                Logger.v(Tag, "Location access denied", true);

                            }
                            locationProviderClient.getLastLocation()
                                    .addOnSuccessListener(onSuccessListener);

                            locationClient.disconnect();
                        }
                    }

                } else {
                    lm.removeUpdates(network_locationlistener);
                }

            } else {
                lm.removeUpdates(network_locationlistener);
            }
        } catch (IllegalArgumentException e) {
            Logger.e(Tag, "", e, false);
        } catch (IllegalStateException e) {
            Logger.e(Tag, "", e, false);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

    }

    /**
     * Cell-tower fallback. Only a GSM phone with a usable cell id starts
     * Commons.GetLBSCoordinatesTask, which reports back through processYandexFinish. Otherwise a
     * ping at the default location is recorded and sent, unless a fix is held.
     */
    public void startLBSAPI() {


        Commons.lbs_info info = createLbsInfo();

        if (info.getPhoneType().equals("gsm")) {
            // A cell of 0 comes from createLbsInfo when no cell data was available. 65535 is
            // excluded as well, and both lead to the ping path.
            if ((info.getCell() > 0) && (info.getCell() != 65535)) {
                Commons.GetLBSCoordinatesTask getLBS = new Commons.GetLBSCoordinatesTask(context, info);
                getLBS.delegate = this;
                getLBS.execute();
            } else {
                Logger.i(Tag, "no simcart or gsm not valid", true);
                if (!has_gps_fix) {
                    save_location(null, "P");

                    boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                    if (isStatsEnabled)
                        saveLocationHistory(last_location.getLocation(), false);

                    // send to server
                    LocationEventListener.getInstance().sendLocation(last_location);
                }

            }
        } else {
            Logger.i(Tag, "phone type no gsm", true);
            if (!has_gps_fix) {
                save_location(null, "P");

                boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                if (isStatsEnabled)
                    saveLocationHistory(last_location.getLocation(), false);

                // send to server
                LocationEventListener.getInstance().sendLocation(last_location);
            }
        }

    }

    @Override
    public void processFinish(String tmp) {

    }

    /**
     * Result of the cell lookup. mode true records a "V" point, false a "P" point. Both use
     * getDefaultLocation, which reads last_lat and last_lon. Sending happens only when startLBS
     * asked for it with live set.
     */
    @Override
    public void processYandexFinish(boolean mode) {
        // завершение запроса к яндекс локейтор
        if (mode) {
            // успешное определение
            if (!has_gps_fix) {
                save_location(null, "V");

                if (send_lbs_location) {
                    send_lbs_location = false;

                    boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                    if (isStatsEnabled)
                        saveLocationHistory(last_location.getLocation(), false);

                    // send to server
                    LocationEventListener.getInstance().sendLocation(last_location);
                } else {
                    boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                    if (isStatsEnabled)
                        saveLocationHistory(last_location.getLocation(), false);
                }
            }

        } else {
            // запрос к яндекс не прошел

            if (!has_gps_fix) {
                save_location(null, "P");

                if (send_lbs_location) {
                    send_lbs_location = false;

                    boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                    // Only this branch writes history with cachedCoords true, which marks the row
                    // valid and also sends the changemap broadcast in saveLocationHistory.
                    if (isStatsEnabled)
                        saveLocationHistory(last_location.getLocation(), true);

                    // send to server
                    LocationEventListener.getInstance().sendLocation(last_location);
                } else {
                    boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                    if (isStatsEnabled)
                        saveLocationHistory(last_location.getLocation(), false);
                }
            } else {
                boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                if (isStatsEnabled)
                    saveLocationHistory(last_location.getLocation(), false);
            }
        }

    }

    /**
     * Undoes initTelephonyManager by switching the signal listener to LISTEN_NONE.
     */
    public void stopTelephony() {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            try {
                if (mTelManager != null)
                    mTelManager.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
            }
        }

    }

    /**
     * Fills phone type, cell id, area code, signal strength, MCC and MNC from the telephony
     * manager. Every unavailable part is set to 0 or "0", and there is no telephony manager, the
     * phone type is "na".
     */
    public Commons.lbs_info createLbsInfo() {
        Commons.lbs_info info = new Commons.lbs_info();

        if (mTelManager != null) {
            int phoneType = mTelManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                info.setPhoneType("cdma");
            } else if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                info.setPhoneType("gsm");
            } else {
                info.setPhoneType("na");
            }

            // Below API 23 only the legacy CellLocation is used. Newer versions use the first
            // CellInfo entry and fall back to CellLocation when that list is empty.
            if (Build.VERSION.SDK_INT < 23) {

                CellLocation cellLocation = null;

                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        cellLocation = mTelManager.getCellLocation();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                if (cellLocation != null) {
                    if (cellLocation instanceof GsmCellLocation) {
                        GsmCellLocation loc = (GsmCellLocation) cellLocation;
                        //LAC - A 16-bit number that uniquely identifies a Location Area within a PLMN.
                        //Cell - A 28-bit number that uniquely identifies a Base Station within a Location Area
                        int cid = loc.getCid() & 0xffff;
                        int lac = loc.getLac();
                        // The 0xffff mask above keeps the low 16 bits. For example, a cid of
                        // 0x0123ABCD is stored as 0xABCD (43981).
                        info.setCell(cid);
                        info.setLac(lac);
                        info.setStrength(mStrength);
                    } else {
                        info.setCell(0);
                        info.setLac(0);
                        info.setStrength(0);
                    }
                } else {
                    info.setCell(0);
                    info.setLac(0);
                    info.setStrength(0);
                }
            } else {
                List<CellInfo> cellInfos = null;

                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        cellInfos = mTelManager.getAllCellInfo();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                // Only the first entry of getAllCellInfo is used, and its type decides which
                // identity and signal fields are read.
                if (cellInfos != null && cellInfos.size() > 0 && cellInfos.get(0) != null) {

                    CellInfo cellInfo = cellInfos.get(0);

                    int cid = 0;
                    int lac = 0;
                    int dBm = 0;
                    if (cellInfo instanceof CellInfoGsm) {
                        CellSignalStrengthGsm gsmLevel = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                        CellIdentityGsm identityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
                        cid = identityGsm.getCid() & 0xffff;
                        lac = identityGsm.getLac();
                        dBm = gsmLevel.getDbm();

                        info.setCell(cid);
                        info.setLac(lac);
                        info.setStrength(dBm);

                    } else if (cellInfo instanceof CellInfoLte) {
                        CellSignalStrengthLte lteLevel = ((CellInfoLte) cellInfo).getCellSignalStrength();
                        CellIdentityLte identityLte = ((CellInfoLte) cellInfo).getCellIdentity();
                        cid = identityLte.getCi() & 0xffff;
                        // For LTE, the tracking area code fills the lac field and the masked cell
                        // identity fills cell.
                        lac = identityLte.getTac();
                        dBm = lteLevel.getDbm();

                        info.setCell(cid);
                        info.setLac(lac);
                        info.setStrength(dBm);
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        CellIdentityWcdma identityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                        CellSignalStrengthWcdma wtcdmaLevel = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                        cid = identityWcdma.getCid() & 0xffff;
                        lac = identityWcdma.getLac();
                        dBm = wtcdmaLevel.getDbm();

                        info.setCell(cid);
                        info.setLac(lac);
                        info.setStrength(dBm);

                    } else if (cellInfo instanceof CellInfoCdma) {
                        CellIdentityCdma identityCdma = ((CellInfoCdma) cellInfo).getCellIdentity();
                        CellSignalStrengthCdma cdmalevel = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                        // CDMA has no area code, so lac is set to 0 and the masked base station id
                        // fills cell.
                        cid = identityCdma.getBasestationId() & 0xffff;
                        dBm = cdmalevel.getDbm();

                        info.setCell(cid);
                        info.setLac(0);
                        info.setStrength(dBm);
                    }

                } else {
                    CellLocation cellLocation = null;

                    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            if (mTelManager != null)
                                cellLocation = mTelManager.getCellLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.v(Tag, "Error of init phone manager with error mesaage " + e.getMessage(), true);
                        }
                    }

                    if (cellLocation != null) {
                        if (cellLocation instanceof GsmCellLocation) {
                            GsmCellLocation loc = (GsmCellLocation) cellLocation;
                            //LAC - A 16-bit number that uniquely identifies a Location Area within a PLMN.
                            //Cell - A 28-bit number that uniquely identifies a Base Station within a Location Area
                            if (loc != null) {
                                int cid = loc.getCid() & 0xffff;
                                int lac = loc.getLac();
                                info.setCell(cid);
                                info.setLac(lac);
                            } else {
                                info.setCell(0);
                                info.setLac(0);
                            }
                            // The legacy GSM path has no per-cell signal reading, so the value
                            // from the signal listener is used.
                            info.setStrength(mStrength);
                        } else {
                            info.setCell(0);
                            info.setLac(0);
                            info.setStrength(0);
                        }
                    } else {
                        info.setCell(0);
                        info.setLac(0);
                        info.setStrength(0);
                    }
                }
            }


            // The operator string is the MCC as its first 3 digits followed by the MNC. For
            // example, "12345" gives MCC "123" and MNC "45". A string shorter than 3 characters
            // throws, and both values become "0".
            String networkOperator = mTelManager.getNetworkOperator();

            if (networkOperator == null || networkOperator.equals("")) {
                info.setMcc("0");
                info.setMnc("0");
            } else {
                try {
                    info.setMcc(networkOperator.substring(0, 3));
                    info.setMnc(networkOperator.substring(3));
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    info.setMcc("0");
                    info.setMnc("0");
                }
            }
        } else {
            // Without a telephony manager, neutral values are reported, which startLBSAPI treats
            // as not GSM.
            info.setPhoneType("na");
            info.setCell(0);
            info.setLac(0);
            info.setStrength(0);
            info.setMcc("0");
            info.setMnc("0");
        }
        return info;
    }

    /**
     * Returns 1 when the GPS provider is disabled and 0 otherwise, the same codes that
     * init_gps_mode writes.
     */
    private int getGPSStatus() {
        if (!isGPSAvailable() && !isGPSAvailable())
            return 1;
        return 0;
    }

    /**
     * Reached after startLBS connects the client; the last known fused location is requested and
     * handled by onSuccessListener.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Logger.i(Tag, "onConnected", true);

        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.i(Tag, "Not GPS permission", true);
        }

        LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                .addOnSuccessListener(onSuccessListener);

    }

    /**
     * Handles the fused client's last location, which can be null; save_location then falls back
     * to the default point, and saveLocationHistory ignores null. It cancels the timeout, records
     * the point like the network listener does, and ends the attempt with stopLBS.
     */
    private OnSuccessListener<Location> onSuccessListener = new OnSuccessListener<Location>() {
        @Override
        public void onSuccess(Location location) {
            Logger.i(Tag, "Client Location Listener works", true);

            Intent intent = new Intent();
            intent.setAction(LBS_CHECK);

            if (!settings.getBoolean("pref_job", false))
                CustomTools.stop_alarm(context, intent, Tag);
            else
                CustomTools.stop_job(context, JobSendBroadcast.class, LBS_CHECK);

            // Only without a GPS fix does the fused result replace the shared point, as type "V".
            // It is sent only when startLBS asked for a live result.
            if (!has_gps_fix) {
                save_location(location, "V");
                if (send_lbs_location) {
                    send_lbs_location = false;

                    boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                    if (isStatsEnabled)
                        saveLocationHistory(location, false);

                    // send to server
                    LocationEventListener.getInstance().sendLocation(last_location);
                } else {
                    boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                    if (isStatsEnabled)
                        saveLocationHistory(location, false);
                }
            } else {
                boolean isStatsEnabled = settings.getBoolean("stat_enabled", true);
                if (isStatsEnabled)
                    saveLocationHistory(location, false);
            }

            stopLBS();

        }
    };

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failed connection only ends the attempt. The LBS_CHECK timeout is cancelled in stopLBS as
     * well, so no cell-lookup fallback follows.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.i(Tag, "Connection failed, error code " + String.valueOf(connectionResult.getErrorCode()), true);
        stopLBS();
    }

    /**
     * Sensor callback started and stopped by the fix state methods; each shake force is stored in
     * acceleration for the adaptive-track test.
     */
    private final AccelerometerListener linearAcceleration = new AccelerometerListener() {

        @Override
        public void onAccelerationChanged(float x, float y, float z) {

        }


        @Override
        public void onShake(float force) {
            acceleration = force;
        }

    };

    /**
     * Writes one point to the history database on an AsyncTask worker and then broadcasts the
     * current satellite count and position source. A null location is ignored. cachedCoords sets
     * isValid and adds a map-refresh broadcast.
     */
    public void saveLocationHistory(Location location, boolean cachedCoords) {
        if (location == null)
            return;

        AsyncTask<Void, Void, Void> saveData = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                LocationDao dao = App_Application.getInstance().getDatabase().locationDao();

                // While the table is empty, a point at exactly 0.123 / 0.123 (the
                // getDefaultLocation fallback) is skipped when fine permission is granted, so the
                // history does not start with the default position.
                LocationHistory last = dao.getLastLocation();
                if (last == null) {
                    if (location.getLatitude() == 0.123 && location.getLongitude() == 0.123) {

                        if (CustomTools.check_permission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            Logger.v(Tag, "Incorrect location, coordinate was skipped. lat = " + location.getLatitude()
                                    + " lon = " + location.getLongitude(), false);
                            return null;
                        }
                    }
                }

                LocationHistory locationHistory = new LocationHistory();

                // Points with a latitude or longitude of exactly 0 are not inserted, but the
                // status broadcast below is still sent.
                if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                    locationHistory.latitude = location.getLatitude();
                    locationHistory.longitude = location.getLongitude();
                    locationHistory.altitude = location.hasAltitude() ? location.getAltitude() : 0d;
                    locationHistory.azimtuh = location.hasBearing() ? location.getBearing() : 0d;
                    locationHistory.speed = location.hasSpeed() ? location.getSpeed() : 0d;
                    // A fix without a time (0) is dated with the current wall-clock time.
                    locationHistory.date = location.getTime() == 0 ? System.currentTimeMillis() : location.getTime();
                    // The first row written by this helper is flagged as a start and always marked
                    // valid. Later rows take their validity from cachedCoords.
                    locationHistory.isStart = isStart;
                    locationHistory.isValid = cachedCoords;

                    if (isStart)
                        locationHistory.isValid = true;

                    isStart = false;

                    try {
                        dao.insert(locationHistory);
                    } catch (Exception e) {
                        Logger.e(Tag, "Can't insert location point to db. Error: " + e.getMessage(), true);
                        e.printStackTrace();

                    }
                }


                Intent intent = new Intent();
                intent.setAction("com.com.app.realtimetracker" + ".changelocation");
                intent.putExtra("sat", Satellites != -1 ? Satellites : 0);

                // The source is "gps" while a fix is held. Otherwise it is "none" if the shared
                // point is older than 3 minutes and "lbs" if not. For example, a point stamped 4
                // minutes ago reports "none".
                if (has_gps_fix)
                    intent.putExtra("gps", "gps");
                else {
                    long now_time = SystemClock.elapsedRealtime();

                    if (now_time - last_location.getTime() > 3 * 60 * 1000)
                        intent.putExtra("gps", "none");
                    else
                        intent.putExtra("gps", "lbs");
                }

                context.sendBroadcast(intent);

                // Only rows written with cachedCoords true also send the changemap broadcast.
                if (cachedCoords) {
                    // send to map update msg
                    intent = new Intent();
                    intent.setAction("com.com.app.realtimetracker" + ".changemap");
                    context.sendBroadcast(intent);
                }
                return null;
            }
        };

        saveData.execute();
    }

    /**
     * True until saveLocationHistory inserts its first row; it is read and cleared on the
     * AsyncTask worker thread.
     */
    private boolean isStart = true;
}
