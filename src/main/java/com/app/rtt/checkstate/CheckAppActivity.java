/*
 * Runs a step-by-step device self-check and shows each result on screen while appending the same
 * line to a log file in the configured app folder. The Begin button records device, OS, memory and
 * storage details, then tests the GPS and network location providers and waits for a GPS fix.
 * After that it tests a started service, an exact alarm and a scheduled job in turn. Each stage
 * advances on a matching broadcast, a location fix or a 60-second countdown, and the stages share
 * one Timer, one counter and one isRedy flag. A final dialog reports the overall outcome and
 * closes the log.
 */
package com.app.rtt.checkstate;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckAppActivity extends AppCompatActivity {

    /**
     * One view per report line; the click handler blanks the per-run values and hides the GPS and
     * service sections before each new run.
     */
    private TextView modelText, versionText,buildText, procText, ramText, gpsText, lbsText, coordsText, serviceText, alarmText, jobText, progressText, startText;
    /**
     * Only one countdown runs at a time: each stage cancels the running Timer before the next
     * stage replaces it with a fresh one, and onPause cancels whichever is current.
     */
    private Timer mTimer;
    private Button beginBtn;
    /**
     * Shared countdown for whichever stage is running; each stage resets it to 60 before
     * scheduling its task.
     */
    private int count = 60;
    /**
     * Starts true on each run and is cleared by any missing, disabled or timed-out check;
     * finishDialog picks its message from it.
     */
    private boolean isRedy = true;
    /**
     * Assigned only when the device reports GPS hardware; the location listener and onPause use it
     * to stop location updates.
     */
    private LocationManager locationManager;
    private ImageView startImage;
    private LinearLayout gpsLayout;
    private LinearLayout progressLayout;
    private LinearLayout serviceLayout;
    /**
     * Opened fresh by each run and closed in finishDialog; writeToFile skips writing while it is
     * null.
     */
    private FileWriter fileWriter;
    private SharedPreferences preferences;
    private Toolbar toolbar;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale before attaching, then lets the activity
        // reach code and resources delivered in Play feature splits.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkapp_layout);
        // Applies the locale to both the activity and the application context, so strings from
        // either context match.
        Commons.initLocale(this);
        Commons.initLocale(getApplicationContext());

        toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
        // The back arrow only finishes the activity; onPause then stops any running stage.
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                finish();
            }
        });

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        gpsLayout = findViewById(R.id.gps_layout);
        progressLayout = findViewById(R.id.progress_layout);
        serviceLayout = findViewById(R.id.service_layout);

        beginBtn = findViewById(R.id.begin_button);
        startImage = findViewById(R.id.image_start);
        startText = findViewById(R.id.text_start);
        modelText = findViewById(R.id.model_text);
        versionText = findViewById(R.id.version_text);
        buildText = findViewById(R.id.build_text);
        procText = findViewById(R.id.proc_text);
        gpsText = findViewById(R.id.gps_present_text);
        lbsText = findViewById(R.id.network_present_text);
        progressText = findViewById(R.id.progress_text);
        coordsText = findViewById(R.id.gps_coords_text);
        serviceText = findViewById(R.id.service_text);
        alarmText = findViewById(R.id.alarm_text);
        jobText = findViewById(R.id.job_text);
        ramText = findViewById(R.id.ram_text);

        beginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without write access to external storage, the run stops here with a toast and
                // nothing is shown or logged.
                if (!CustomTools.check_permission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.app_check_gps_location_error1));
                    return;
                }

                // Keeps the screen on for the length of the run; the flag is cleared by the
                // dialog's OK button or by onPause.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                isRedy = true;

                modelText.setText("");
                versionText.setText("");
                ramText.setText("");
                buildText.setText("");
                procText.setText("");
                gpsLayout.setVisibility(View.GONE);
                serviceLayout.setVisibility(View.GONE);
                gpsText.setText("");
                lbsText.setText("");
                serviceText.setText("");
                alarmText.setText("");
                jobText.setText("");

                // Hides the button so a second run cannot start while stages are pending;
                // finishDialog shows it again.
                beginBtn.setVisibility(View.INVISIBLE);

                String fileName = preferences.getString("app_folder", "") + "/rtt_system_state.log";

                File file = new File(fileName);
                try {
                    // FileWriter without the append flag truncates the previous log. If opening
                    // fails, the stack trace is printed and the run continues.
                    fileWriter = new FileWriter(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                progressLayout.setVisibility(View.VISIBLE);
                progressText.setText(getString(R.string.app_check_progress_system));

                startImage.setVisibility(View.GONE);
                startText.setVisibility(View.GONE);

                // Each result is both shown and logged, so the log ends up with the same lines, in
                // the same order, as the screen.
                modelText.setText(getString(R.string.app_check_model) + " " + getDeviceName());
                writeToFile(getString(R.string.app_check_model) + " " + getDeviceName());

                versionText.setText(getString(R.string.app_check_version) + " " + getAndroidVersion());
                writeToFile(getString(R.string.app_check_version) + " " + getAndroidVersion());

                buildText.setText(getString(R.string.app_check_build) + " " + getAndroidBuild());
                writeToFile(getString(R.string.app_check_build) + " " + getAndroidBuild());

                procText.setText(getString(R.string.app_check_processor) + " " + getAndroidProcessor());
                writeToFile(getString(R.string.app_check_processor) + " " + getAndroidProcessor());

                // Shows total RAM, then free external storage with its capacity in brackets, built
                // by getTotalRAM and readableFileSize.
                ramText.setText(getString(R.string.app_check_ram) + " " + getTotalRAM() + "/" + readableFileSize());
                writeToFile(getString(R.string.app_check_ram) + " " + getTotalRAM() + "/" + readableFileSize());

                gpsLayout.setVisibility(View.VISIBLE);

                progressText.setText(getString(R.string.app_check_progress_gps));
                // Fades the GPS section in. The same section is made visible before and after this
                // call.
                setAnimation(gpsLayout);

                gpsLayout.setVisibility(View.VISIBLE);

                // Without GPS hardware, the network line is hidden and the run skips straight to
                // the service test with isRedy cleared.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                    try {
                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        if (locationManager != null) {
                            // Both the GPS and the network provider must be enabled for isRedy to
                            // stay true; either one disabled clears it.
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                gpsText.setText(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_enabled));
                                writeToFile(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_enabled));
                            } else {
                                gpsText.setText(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_disabled));
                                writeToFile(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_disabled));
                                isRedy = false;
                            }

                            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                lbsText.setText(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_enabled));
                                writeToFile(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_enabled));
                            } else {
                                lbsText.setText(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_disabled));
                                writeToFile(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_disabled));
                                isRedy = false;
                            }
                        } else {
                            gpsText.setText(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_disabled));
                            writeToFile(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_disabled));
                            lbsText.setText(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_disabled));
                            writeToFile(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_disabled));
                            isRedy = false;
                        }
                    } catch (Exception e) {
                        gpsText.setText(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_disabled));
                        writeToFile(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_disabled));
                        lbsText.setText(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_disabled));
                        writeToFile(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_disabled));
                        isRedy = false;
                    }
                } else {
                    gpsText.setText(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_epsent));
                    writeToFile(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_epsent));
                    lbsText.setVisibility(View.GONE);
                    isRedy = false;
                }

                // The location-fix test runs only when every check so far passed; otherwise the
                // chain jumps to the service test.
                if (isRedy) {

                    // Without fine-location permission, no updates are requested; the error is
                    // logged and the service test starts at once.
                    if (ActivityCompat.checkSelfPermission(CheckAppActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        coordsText.setText(getString(R.string.app_check_gps_location_text) + " " + getString(R.string.app_check_gps_location_error));
                        writeToFile(getString(R.string.app_check_gps_location_text) + " " + getString(R.string.app_check_gps_location_error));
                        startAlarmModules();
                        isRedy = false;
                    } else {

                        progressText.setText(getString(R.string.app_check_progress_gps_coords));
                        coordsText.setText(getString(R.string.app_check_gps_location_text) + " " + "-");
                        count = 60;
                        // Starts the 60-tick countdown before requesting updates, so the first fix
                        // cancels it through the listener, or the countdown ends the wait with no
                        // fix.
                        mTimer = new Timer();
                        mTimer.schedule(new gpsTimeTask(), 0, 1000);
                        // A 1 ms minimum interval and 0 m minimum distance make the first GPS fix
                        // reach the listener as soon as it arrives.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 0, listener);
                    }
                }else {
                    startAlarmModules();
                }
            }
        });
    }

    /**
     * Each message becomes one line in the log; write failures are printed and ignored, so a
     * broken log never stops the run.
     */
    private void writeToFile(String mes) {
        if (fileWriter != null)
            try {
                fileWriter.append(mes + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These three actions each end one stage of the service, alarm and job tests. The receiver
        // listens only while the activity is resumed, because onPause unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("test_rtt_service");
        filter.addAction("test_rtt_alarm");
        filter.addAction("test_rtt_job");

        registerReceiver(receiver, filter);
        toolbar.setTitle(getString(R.string.app_check_title));
    }

    /**
     * Service stage: shows the section, starts the 60-tick countdown, then starts TestService. It
     * advances to startAlarm on the test_rtt_service broadcast or on timeout.
     */
    private void startAlarmModules(){


        progressText.setText(getString(R.string.app_check_progress_service));
        setAnimation(serviceLayout);
        serviceLayout.setVisibility(View.VISIBLE);
        serviceText.setText(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service_start));
        writeToFile(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service_start));
        count = 60;
        mTimer = new Timer();
        mTimer.schedule(new serviceTimeTask(), 0, 1000);
        Intent serviceIntent = new Intent(this, TestService.class);
        // The extra carries the same string that the receiver handles as this stage's completion
        // action.
        serviceIntent.putExtra("name", "test_rtt_service");
        // From Android 8.0 the service is started with startForegroundService; older releases use
        // a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, serviceIntent);
        } else {
            startService(serviceIntent);
        }

    }

    /**
     * Alarm stage: sets a wake-up alarm 10 seconds ahead that starts TestService with the alarm
     * action name. It moves on to scheduleJob on the test_rtt_alarm broadcast or on countdown
     * timeout.
     */
    private void startAlarm() {

        alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_start));
        writeToFile(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_start));
        Intent i = new Intent(this, TestService.class);
        i.putExtra("name", "test_rtt_alarm");

        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

        if (alarmManager !=null){
            count = 60;
            mTimer = new Timer();
            // The countdown starts before the alarm is set. When isAlarmEnabled later reports
            // false, no alarm is set, and this countdown's timeout still moves the chain on to
            // scheduleJob.
            mTimer.schedule(new alarmTimeTask(), 0, 1000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            PendingIntent alarmIntent;

            // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there. FLAG_UPDATE_CURRENT makes request code 0 reuse one PendingIntent and
            // refresh its extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                alarmIntent = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

            else
                alarmIntent = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            if (alarmIntent != null) {
                // Fire time is wall-clock now plus 10 seconds, used with RTC_WAKEUP so the alarm
                // wakes the device.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                cal.add(Calendar.SECOND, 10);

                // From 6.0 the alarm also fires in Doze, but only if CustomTools.isAlarmEnabled
                // allows it. On 4.4 to 5.1 setExact is used, and older releases use set, whose
                // timing was exact there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (CustomTools.isAlarmEnabled(getApplicationContext()))
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
                    else
                        alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_alarm_error));

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
                }
            }else {
                // Without a PendingIntent, the alarm is reported as failed and the job test starts
                // at once.
                alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_alarm_error));
                isRedy = false;
                writeToFile(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_alarm_error));
                scheduleJob();
            }

        }else{
            // Without an AlarmManager, the alarm check fails and the job test starts at once.
            alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_alarm_error));
            isRedy = false;
            writeToFile(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_alarm_error));
            scheduleJob();
        }
    }

    /**
     * Runs at once and then every second, posting to the UI thread. Each tick shows count, then
     * decrements it: the first tick shows 60, the tick about 59 seconds later shows 1, and count
     * reaching 0 ends the wait.
     */
    private class gpsTimeTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  if (coordsText != null) {
                                      coordsText.setText(getString(R.string.app_check_gps_location_text) + " " + (count--));
                                      // On timeout: reports no fix, stops the countdown and
                                      // location updates, marks the run not ready, and moves on to
                                      // the service stage.
                                      if (count == 0) {
                                          coordsText.setText(getString(R.string.app_check_gps_location_text) + " " + getString(R.string.app_check_gps_location_no));
                                          writeToFile(getString(R.string.app_check_gps_location_text) + " " + getString(R.string.app_check_gps_location_no));
                                          if (mTimer != null) {
                                              mTimer.cancel();
                                          }

                                          if (locationManager != null) {
                                              locationManager.removeUpdates(listener);
                                          }

                                          isRedy = false;
                                          startAlarmModules();
                                      }
                                  }
                              }
                          }
            );
        }
    }


    /**
     * Same countdown as the GPS stage. On timeout it logs the service as not started and goes to
     * the alarm stage.
     */
    private class serviceTimeTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  if (serviceText != null) {
                                      serviceText.setText(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service_start) + " (" + (count--) + ")");
                                      if (count == 0) {
                                          serviceText.setText(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service__not_started));
                                          writeToFile(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service__not_started));
                                          if (mTimer != null) {
                                              mTimer.cancel();
                                          }
                                          isRedy = false;
                                          startAlarm();
                                      }
                                  }
                              }
                          }
            );
        }
    }

    /**
     * Same countdown for the alarm stage. On timeout it logs the alarm as not started and goes to
     * the job stage.
     */
    private class alarmTimeTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  if (alarmText != null) {
                                      alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_start) + " (" + (count--) + ")");
                                      if (count == 0) {
                                          alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service__not_started));
                                          writeToFile(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service__not_started));
                                          if (mTimer != null) {
                                              mTimer.cancel();
                                          }
                                          isRedy = false;
                                          scheduleJob();
                                      }
                                  }
                              }
                          }
            );
        }
    }

    /**
     * Final countdown. On timeout it logs the job as not started, cancels every job this app has
     * pending, and shows the result dialog.
     */
    private class jobTimeTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  if (jobText != null) {
                                      jobText.setText(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service_start) + " (" + (count--) + ")");
                                      if (count == 0) {
                                          jobText.setText(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service__not_started));
                                          writeToFile(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service__not_started));
                                          if (mTimer != null) {
                                              mTimer.cancel();
                                          }
                                          ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).cancelAll();
                                          isRedy=false;
                                          finishDialog();
                                      }
                                  }
                              }
                          }
            );
        }
    }


    /**
     * Job stage, on Android 5.0 and above only. It schedules TestJobService and ends with
     * finishDialog, either on the test_rtt_job broadcast or when the countdown runs out.
     */
    private void scheduleJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            jobText.setText(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service_start));
            writeToFile(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service_start));

            try {
                ComponentName componentName = new ComponentName(this, TestJobService.class);
                // The job id is the current time in milliseconds cast to int, which keeps only the
                // low 32 bits, so it may be negative.
                JobInfo.Builder builder = new JobInfo.Builder((int) new Date().getTime(), componentName);
                // Equal minimum latency and deadline ask for a run about 10 seconds from now; the
                // deadline lets it run even if the network requirement is still unmet then.
                builder.setMinimumLatency(TimeUnit.SECONDS.toMillis(10));
                builder.setOverrideDeadline(TimeUnit.SECONDS.toMillis(10));
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                builder.setRequiresDeviceIdle(false);
                builder.setRequiresCharging(false);
                builder.setBackoffCriteria(TimeUnit.SECONDS.toMillis(1), JobInfo.BACKOFF_POLICY_LINEAR);

                JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                // Cancelling all of the app's jobs first leaves this job as the only one pending.
                jobScheduler.cancelAll();
                jobScheduler.schedule(builder.build());
                count = 60;
                mTimer = new Timer();
                mTimer.schedule(new jobTimeTask(), 0, 1000);

            } catch (Exception e) {
                jobText.setText(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service__not_started));
                isRedy = false;
                writeToFile(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service__not_started));
                finishDialog();
            }
        }else{
            // Below Android 5.0 the job test is reported as not applicable, and isRedy is left
            // unchanged.
            jobText.setText(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service__not_apply));
            writeToFile(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service__not_apply));
            finishDialog();
        }
    }

    /**
     * Ends a run: hides the progress area, shows the button again, shows a non-cancelable result
     * dialog and closes the log.
     */
    private void finishDialog() {
        progressLayout.setVisibility(View.GONE);
        beginBtn.setVisibility(View.VISIBLE);

        // The message is chosen by isRedy, and both versions end with the log file path built the
        // same way as in the click handler.
        new AlertDialog.Builder(CheckAppActivity.this)
                .setCancelable(false).setTitle(getText(R.string.app_check_title))
                .setMessage(isRedy ? getText(R.string.app_check_message) + " " + preferences.getString("app_folder", "") + "/rtt_system_state.log" :
                        getText(R.string.app_check_message1) + " " + preferences.getString("app_folder", "") + "/rtt_system_state.log")
                .setPositiveButton(getText(com.app.lgtregistration.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen may turn off again only after the user acknowledges the
                        // result.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        dialog.cancel();
                    }
                }).show();

        try {
            // Closed after the dialog is shown, so every line written by the stages is flushed to
            // the file.
            if (fileWriter != null)
                fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-second fade from transparent to opaque that slows down toward the end. With setAnimation
     * it plays when the view is next drawn, which happens as the section becomes visible.
     */
    private void setAnimation(View vieww) {
        Animation anim = new AlphaAnimation(0f, 1f);
        Interpolator interpolator = new DecelerateInterpolator();
        anim.setInterpolator(interpolator);
        anim.setDuration(1000);
        vieww.setAnimation(anim);
    }

    /**
     * Avoids repeating the maker when the model already starts with it, ignoring case. For
     * example, manufacturer "vendor" with model "Phone 5" gives "Vendor Phone 5" followed by the
     * brand. Any exception gives the not-defined text.
     */
    public String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                return capitalize(model) + " " + Build.BRAND;
            } else {
                return capitalize(manufacturer) + " " + model + " " + Build.BRAND;
            }
        } catch (Exception e) {
            return getString(R.string.app_check_not_defined);
        }
    }

    /**
     * Upper-cases only the first character; empty or null input gives an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    /**
     * Release "8.1.0" becomes "v8.1, API Level: 27" when SDK_INT is 27.
     */
    public String getAndroidVersion() {
        try {
            String release = Build.VERSION.RELEASE;
            String sdkVersion = Build.VERSION.SDK_INT + "";
            // The regex keeps the first "digits.digits" part and drops the rest. A release with no
            // dot, such as "11", is left unchanged and parses to 11.0, giving "v11.0". A release
            // that is not numeric makes parseDouble throw, and the catch returns the not-defined
            // text.
            String buildOS = "v" + Double.parseDouble(release.replaceAll("(\\d+[.]\\d+)(.*)", "$1")) + ", " +
                    "API Level: " + sdkVersion;
            return buildOS;
        } catch (Exception e) {
            return getString(R.string.app_check_not_defined);
        }
    }

    public String getAndroidBuild() {
        try {
            return Build.DISPLAY;
        } catch (Exception e) {
            return getString(R.string.app_check_not_defined);
        }
    }

    public String getAndroidProcessor() {
        try {

            return Build.HARDWARE;
        } catch (Exception e) {
            return getString(R.string.app_check_not_defined);
        }
    }

    /**
     * Leaving the screen stops the current stage: it cancels the countdown, location updates and
     * all pending jobs, drops the keep-screen-on flag and stops listening for stage broadcasts.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (locationManager != null) {
            try {
                locationManager.removeUpdates(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.cancelAll();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            // The catch covers unregistering a receiver that is not registered.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each action cancels the running countdown, marks its stage as started, and starts the next
     * stage: service leads to startAlarm, alarm to scheduleJob, and job to finishDialog.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("test_rtt_service")) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                serviceText.setText(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service_started));
                writeToFile(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service_started));
                startAlarm();
            }

            if (intent.getAction().equals("test_rtt_alarm")) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_started));
                writeToFile(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_started));
                scheduleJob();
            }

            if (intent.getAction().equals("test_rtt_job")) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                jobText.setText(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service_started));
                writeToFile(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service_started));
                finishDialog();
            }
        }
    };

    /**
     * The first GPS fix counts as success. The countdown and updates are stopped before the
     * service stage starts, so that stage's new Timer is the only one running.
     */
    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            coordsText.setText(getString(R.string.app_check_gps_location_text) + " " + getString(R.string.app_check_gps_location_ok));
            writeToFile(getString(R.string.app_check_gps_location_text) + " " + getString(R.string.app_check_gps_location_ok));

            locationManager.removeUpdates(listener);

            startAlarmModules();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Returns free external storage with total capacity in brackets, both in one unit chosen from
     * the free amount. For 5 GiB free, log1024 is about 3.23, which truncates to 3 and gives "5
     * GB". When free space is 0, log10 gives negative infinity, the unit index becomes a negative
     * int, the array lookup throws and the catch returns the not-defined text.
     */
    public String readableFileSize() {

        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

            long bytesAvailable;
            long bytesTotal;

            // From 4.3 the 64-bit getters are used; older releases multiply int block counts as
            // long, so the product does not overflow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
                bytesTotal = stat.getTotalBytes();
            } else {
                bytesAvailable = (long) stat.getAvailableBlocks() * stat.getBlockSize();
                bytesTotal = (long) stat.getBlockCount() * stat.getBlockSize();
            }

            // A negative free count is clamped to zero before the unit is chosen.
            if (bytesAvailable <= 0)
                bytesAvailable = 0L;

            final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
            // the capacity is shown in the same unit as the available space
            int digitGroups = (int) (Math.log10(bytesAvailable) / Math.log10(1024));
            // digitGroups picks both the divisor and the unit label, so a value of 1024 GiB or
            // more needs index 4, which is TB. The pattern prints at most one decimal with
            // thousands grouping.
            String available = new DecimalFormat("#,##0.#").format(bytesAvailable / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
            String capacity = new DecimalFormat("#,##0.#").format(bytesTotal / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
            return (available + " (" + capacity + ")");
        } catch (Exception e) {
            return getString(R.string.app_check_not_defined);
        }
    }


    /**
     * Total RAM from the first line of /proc/meminfo, whose value is in kB. Only an IOException
     * gives the not-defined text; any other exception propagates to the caller.
     */
    public String getTotalRAM() {

        String load;

        DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
        double totRam = 0;
        String lastValue = "";

        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line is read, which is the MemTotal line.
            String line = reader.readLine();

            String[] ramPieces = line.split("\\s+");

            // Whitespace tokens are scanned for digit runs, and the last run found wins. For
            // "MemTotal:   3867012 kB", that run is "3867012".
            for (String processNumber : ramPieces) {
                Pattern p = Pattern.compile("(\\d+)");
                Matcher m = p.matcher(processNumber);

                while (m.find()) {
                    lastValue = m.group(1);
                }
            }
            reader.close();
            // 3867012 kB divided by 1048576 is about 3.688, so the GB branch prints "3.69 GB".
            totRam = Double.parseDouble(lastValue);
            double mb = totRam / 1024.0;
            double gb = totRam / 1048576.0;
            double tb = totRam / 1073741824.0;

            // Strict greater-than checks choose the largest unit whose value exceeds 1, with up to
            // two decimals. Values of 1024 kB or less stay in KB.
            if (tb > 1) {
                load = twoDecimalForm.format(tb).concat(" " + "TB");
            } else if (gb > 1) {
                load = twoDecimalForm.format(gb).concat(" " + "GB");
            } else if (mb > 1) {
                load = twoDecimalForm.format(mb).concat(" " + "MB");
            } else {
                load = twoDecimalForm.format(totRam).concat(" " + "KB");
            }
            return load;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return getString(R.string.app_check_not_defined);
    }
}
