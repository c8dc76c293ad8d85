package com.app.rtt.fragments;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.R;
import com.app.rtt.checkstate.Activity_CheckState;
import com.app.rtt.checkstate.Receiver_CheckState;
import com.app.rtt.jobs.JobCheckState;
import com.app.rtt.settings.Activity_Settings_CheckState;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lorvito.sheduler.Commons;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCheckState extends Fragment {
    static final String Tag ="RTT_FragmentCheckState";

    private TextView health_time_start;
    private TextView health_time_before_start;
    private TextView health_before_time;
    private TextView health_i_am_ok;
    private TextView health_schedule;
    /**
     * Set in onCreate and cleared by the first onResume, so that first onResume skips the setup
     * onCreate and onCreateView have just done.
     */
    private boolean is_oncreate=false;

    /**
     * Epoch milliseconds of the next scheduled start, or 0 when no enabled schedule row exists;
     * the before time and the next-start countdown are both derived from it.
     */
    private long time_to_start;


    /**
     * Alarm player; setSound releases any previous instance before creating a new one, while
     * stopSound only stops it.
     */
    private MediaPlayer mMediaPlayer;

    private Vibrator vibrator;
    /**
     * Counts down to time_to_start, while countDownTimer below counts the response window of an
     * active alert.
     */
    private CountDownTimer timeToNextStart;
    private CountDownTimer countDownTimer;
    private SharedPreferences settings;
    SharedPreferences.Editor settings_editor;
    /**
     * The times._id of the start currently shown, or -1 when no start was found; it is stored as
     * "check_state_ignore_id" when the user skips that start.
     */
    private int alarmID;
    /**
     * Returns a fresh fragment; page and title are not stored on it.
     */
    public static FragmentCheckState newInstance(int page, String title) {
        FragmentCheckState fragmentFirst = new FragmentCheckState();
        Bundle args = new Bundle();
        Logger.i(Tag,"newInstance",false);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(Tag,"onCreate",false);
        is_oncreate=true;
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        settings_editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        // Alert setup here only happens when hosted by Activity_CheckState; a missing timestamp
        // reads as -1 and counts as no alert.
        if (getActivity().getClass().equals(Activity_CheckState.class)&&settings.getLong("check_state_timestamp",-1)>0){
            cancelNotification();
            // With the screen off the window is also shown over the lock screen, turned on and the
            // keyguard dismissed; with it on, only keep-screen-on is needed.
            if (!CustomTools.isScreenOn(getContext())){
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            } else{
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            setSound();
            setVibro();
            setCountDownTimer();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.checkstatefragment, container, false);
        health_time_start = (TextView) view.findViewById(R.id.health_time_start);
        health_time_before_start = (TextView) view.findViewById(R.id.health_time_before_start);
        health_before_time = (TextView) view.findViewById(R.id.health_before_time);
        health_i_am_ok = (TextView) view.findViewById(R.id.health_i_am_ok);
        health_schedule = (TextView) view.findViewById(R.id.health_schedule);

        // Only a host other than Activity_CheckState gets the schedule settings button and the
        // next-start view; in Activity_CheckState the schedule button is greyed out and disabled.
        setIAmOkButton();
        if(getActivity().getClass().equals(Activity_CheckState.class)){
            health_schedule.setTextColor(Color.GRAY);
            health_schedule.setEnabled(false);
        } else {
            setSheduleButton();
            setTimeNextStart();
            setBeforeTimeStart();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.i(Tag,"isVisibleToUser = "+isVisibleToUser,false);
        if (getView() != null) {
            if (isVisibleToUser) {
                cancelNotification();
                // Becoming visible restarts the alarm if an alert is active, otherwise refreshes
                // the next start and before time.
                if (settings.getLong("check_state_timestamp",-1)>0){
                    setSound();
                    setVibro();
                    setCountDownTimer();
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }else {
                    setTimeNextStart();
                    setBeforeTimeStart();
                }
            } else {
                // Becoming hidden stops sound, vibration and both timers so nothing keeps running
                // off screen.
                stopSound();
                stopVibro();
                stopTimerCounter();
                stopCountdownTimer();
            }
        }

    }

    /**
     * The button either confirms an active alert or, with no alert, skips the next scheduled
     * start.
     */
    private void setIAmOkButton() {
        try {
            health_i_am_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (settings.getLong("check_state_timestamp",-1)>0) {
                        stopCountdownTimer();
                        // The alert was scheduled either as an alarm or as a job, as chosen by
                        // "pref_job", so the matching one is stopped.
                        if (!settings.getBoolean("pref_job",false)){
                            CustomTools.stop_alarm(getContext(),new Intent(getContext(), Receiver_CheckState.class),Tag);
                        }else {
                            CustomTools.stop_job(getContext(), JobCheckState.class,Tag);
                        }
                        // Removing the timestamp ends the alert for every later check; commit
                        // writes it synchronously before the screen changes.
                        settings_editor.remove("check_state_timestamp");
                        settings_editor.commit();
                        // In Activity_CheckState the lock-screen flags are cleared and the
                        // activity closes; elsewhere the button label is reset, the alarm stopped
                        // and the schedule view refreshed.
                        if(getActivity().getClass().equals(Activity_CheckState.class)){
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                            getActivity().finish();
                        }  else{
                            health_i_am_ok.setText(getContext().getString(R.string.health_status_i_am_ok));
                            stopSound();
                            stopVibro();
                            setTimeNextStart();
                            setBeforeTimeStart();
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    } else {
                        // No alert: the button skips the upcoming start. The before time is
                        // negative when no start exists and a lead is set, e.g. time_to_start 0
                        // with "15" minutes gives -900000, which shows the not-exist toast.
                        long time = getBeforeTimeStart();
                        if (time<0) {
                            CustomTools.ShowToast(getContext(), getContext().getString(R.string.health_status_before_time_notexist));
                        } else if (System.currentTimeMillis() > time) {
                                settings_editor.putInt("check_state_ignore_id", alarmID);
                                settings_editor.commit();
                            stopTimerCounter();
                            setTimeNextStart();
                            setBeforeTimeStart();
                        } else{
                            CustomTools.ShowToast(getContext(),getContext().getString(R.string.health_status_before_time_notpossiblenow));
                        }
                    }
                }
            });
        } catch (NullPointerException npe){
            Logger.e(Tag,"",npe,true);
        }
    }

    /**
     * Greys the label for one second as press feedback, then opens the check-state settings unless
     * "is_settings_blocked" is set.
     */
    private void setSheduleButton() {
        health_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                health_schedule.setTextColor(Color.GRAY);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        health_schedule.setTextColor(Color.parseColor("#ffffff"));
                    }
                }, 1000);
                if (!settings.getBoolean("is_settings_blocked",false)){
                    Intent intent=new Intent(getContext(), Activity_Settings_CheckState.class);
                    startActivity(intent);
                } else {
                    CustomTools.ShowToast(getContext(),getContext().getString(R.string.settingsblocked));
                }
            }
        });
    }

    /**
     * Joins times to shedulers and keeps rows whose scheduler and time both have state '0' and
     * whose action is '3006', then sets time_to_start, alarmID, the start label and the countdown
     * from the earliest start.
     */
    private void setTimeNextStart(){
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT times.tm_time,times._id,shedulers.sc_days FROM times,shedulers WHERE times.tm_sc_id = shedulers._id and shedulers.sc_state='0' and times.tm_state='0' and times.tm_action='3006'", null);
        if (cursor.getCount()>0) {
            // getNextStartPosition reads from the current row to the end, so the cursor must start
            // at the first row.
            cursor.moveToFirst();
            JSONObject jsonObject = getNextStartPosition(cursor,new Date());
            int ignore_id = settings.getInt("check_state_ignore_id",-1);
            try {
                // An empty JSONObject (no row produced a start) makes getInt throw, which leaves
                // alarmID at -1.
                alarmID=jsonObject.getInt("id");
            } catch (JSONException e) {
                alarmID=-1;
            }

            // The earliest start is the one the user skipped, so the search is repeated from one
            // second after it, e.g. an ignored start at 08:00:00 searches again from 08:00:01; the
            // cursor is rewound first because the previous scan left it past the end.
            if (alarmID==ignore_id){
                try {
                    Date ignore=new Date(jsonObject.getLong("time") + 1000);
                    cursor.moveToFirst();
                    JSONObject jsonObjectIgnore = getNextStartPosition(cursor,ignore);
                    time_to_start = jsonObjectIgnore.getLong("time");
                    alarmID = jsonObjectIgnore.getInt("id");
                } catch (JSONException je){

                }
            } else {
                try {
                    time_to_start = jsonObject.getLong("time");
                } catch (JSONException e) {

                }
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd.MM.yy");
            String date = dateFormat.format(time_to_start);
            health_time_start.setText(date);
            // The countdown is restarted so it follows the newly chosen start.
            setTimerCounter();
            cursor.close();
            SQL_DataBaseManager.getInstance().closeDatabase();
        } else{
            cursor.close();
            SQL_DataBaseManager.getInstance().closeDatabase();
            time_to_start=0;
            health_time_start.setText(getContext().getString(R.string.health_status_default_timer));
            health_time_before_start.setText(getContext().getString(R.string.health_status_default_timer));
            settings_editor.remove("check_state_ignore_id");
            settings_editor.commit();
        }
    }

    /**
     * For each row from the cursor's position, Commons.getStartTime gives the start at or after
     * date_from from tm_time and sc_days; rows where it returns null are left out. The times are
     * sorted and the {time, id} entry of the smallest is returned, or an empty object when no row
     * qualifies. Two rows with the same start time share one map key, so the later row's id wins.
     */
    private JSONObject getNextStartPosition(Cursor cursor, Date date_from) {
        List<Long> arrayList = new ArrayList<>();
        Map<Long, JSONObject> treeMap = new HashMap<>();

        while (!cursor.isAfterLast()) {
            Calendar timeStart = Commons.getStartTime(date_from, cursor.getString(cursor.getColumnIndex("tm_time")), cursor.getString(cursor.getColumnIndex("sc_days")));

            if (timeStart!=null) {
                arrayList.add(timeStart.getTimeInMillis());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("time", timeStart.getTimeInMillis());
                    jsonObject.put("id", cursor.getInt(cursor.getColumnIndex("_id")));
                } catch (JSONException e) {
                }
                treeMap.put(timeStart.getTimeInMillis(), jsonObject);
            }
            cursor.moveToNext();
        }
        Collections.sort(arrayList);
        if (arrayList.isEmpty())
            return new JSONObject();

        return treeMap.get(arrayList.get(0));
    }

    private void setTimerCounter(){
        Logger.i(Tag,"setTimerCounter",false);
        Date date = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        // timeLeft is negative when the chosen start has already passed, in which case the timer
        // goes straight to onFinish.
        long timeLeft = time_to_start - now.getTimeInMillis();
        if (timeToNextStart!=null)
            stopTimerCounter();
        timeToNextStart = new CountDownTimer(timeLeft,1000) {
            @SuppressLint("DefaultLocale")
            public void onTick(long millisUntilFinished) {
                // Formats hours:minutes:seconds without wrapping hours, e.g. 3725000 ms gives 3725
                // s, 62 min, then "01:02:05"; a start 30 hours away shows "30:00:00".
                int totalSeconds = (int) (millisUntilFinished / 1000);
                int totalMinutes = totalSeconds / 60;
                long h = totalMinutes/60;
                int m = totalMinutes%60;
                int s = totalSeconds%60;
                String time = String.format("%02d", h)+":"+ String.format("%02d", m)+":"+ String.format("%02d", s);
                health_time_before_start.setText(time);
            }

            public void onFinish() {
                health_time_before_start.setText("00:00:00");
            }
        };
        timeToNextStart.start();
    }

    /**
     * Null-safe through the caught exception, then cleared so setTimerCounter knows no timer is
     * running.
     */
    private void stopTimerCounter(){
        try {
            timeToNextStart.cancel();
        } catch (NullPointerException npe){
            Logger.e(Tag,"",npe,false);
        }
        timeToNextStart=null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume after the first repeats what onCreate did: the tray notification is removed
        // and the alert restarted if still active.
        if (!is_oncreate){
            Logger.i(Tag,"onResume",false);
            cancelNotification();
            if (settings.getLong("check_state_timestamp",-1)>0){
                setSound();
                setVibro();
                setCountDownTimer();
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }  else {
                // Activity_CheckState resumed after the alert has ended (button pressed elsewhere)
                // shows the default label, drops its lock-screen flags, closes and opens
                // Activity_RealTimeTracker as a new task.
                if (getActivity().getClass().equals(Activity_CheckState.class)) {
                    health_i_am_ok.setText(getContext().getString(R.string.health_status_i_am_ok) + "\r\n" + getContext().getString(R.string.health_status_default_timer));
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    getActivity().finish();
                    Intent intent = new Intent(getContext(), Activity_RealTimeTracker.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    setTimeNextStart();
                    setBeforeTimeStart();
                }
            }
        } else{
            is_oncreate=false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(Tag,"onPause",false);
        // While an alert is active, leaving the screen posts notification 100006 that reopens
        // Activity_CheckState; the icon differs below Lollipop, and cancelNotification removes the
        // same id.
        if (settings.getLong("check_state_timestamp",-1)>0) {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CustomTools.ShowNotification(getContext(), new Intent(getContext(), Activity_CheckState.class), notificationManager, R.drawable.sos_icon_new,R.drawable.sos_icon_gray_fon,getText(R.string.health_status_tray_header).toString(),getText(R.string.health_status_tray_text).toString(),100006,false,true);
            } else {
                CustomTools.ShowNotification(getContext(), new Intent(getContext(), Activity_CheckState.class), notificationManager, R.drawable.sos_icon_old,R.drawable.sos_icon_gray_fon,getText(R.string.health_status_tray_header).toString(),getText(R.string.health_status_tray_text).toString(),100006,false,true);
            }
        }
        // Whether or not an alert is active, all sound, vibration and timers stop while the
        // fragment is paused.
        stopSound();
        stopVibro();
        stopTimerCounter();
        stopCountdownTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setSound(){
        // An empty "pref_checkstate_sound" means no sound is played; otherwise it is read as a
        // URI.
        String sound_res = settings.getString("pref_checkstate_sound","");

        if (!sound_res.equals("")){
            Uri uri = Uri.parse(sound_res);
            try {
                if (mMediaPlayer != null)
                    mMediaPlayer.release();
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(getContext(),uri);
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                // Played on the alarm stream and looped until stopSound; any failure to load or
                // prepare is swallowed, leaving the alert silent.
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            }
        }
    }

    private void stopSound(){
        // Guarded by the same preference as setSound; a player that was never created is covered
        // by the caught NullPointerException.
        if (!settings.getString("pref_checkstate_sound","").equals("")){
            try {
                mMediaPlayer.stop();
            } catch (NullPointerException npe){
            }
        }
    }

    private void setVibro(){
        if (settings.getBoolean("pref_checkstate_vibro",false)) {
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern of no delay, 1000 ms on, 1000 ms off, with repeat index 0, so it repeats
            // until stopVibro cancels it.
            vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
        }
    }

    private void stopVibro(){
        if (settings.getBoolean("pref_checkstate_vibro",false)) {
            try {
                vibrator.cancel();
            } catch (NullPointerException npe){

            }
        }
    }

    private void setCountDownTimer(){
        int min;
        try {
            // Response window in minutes, stored as a string; a value that is not an integer falls
            // back to 10.
            min = Integer.valueOf(settings.getString("pref_checkstate_wait_time","10"));
        } catch (NumberFormatException nfe){
            min = 10;
            Logger.e(Tag,"",nfe,true);
        }
        long time = settings.getLong("check_state_timestamp",-1);
        // Deadline is the alert timestamp plus the window, e.g. timestamp T and "10" give T +
        // 600000 ms; the timer runs for the deadline minus now and finishes at once if that is
        // already past.
        time+=min * 60 * 1000;
        stopCountdownTimer();
        countDownTimer = new CountDownTimer(time - System.currentTimeMillis(), 1000) {
            @SuppressLint("DefaultLocale")
            public void onTick(long millisUntilFinished) {
                // Formats minutes:seconds without wrapping minutes, e.g. 754000 ms gives 754 s and
                // "12:34".
                int totalSeconds = (int) (millisUntilFinished / 1000);
                int totalMinutes = totalSeconds;
                int m = totalMinutes / 60;
                int s = totalMinutes % 60;
                String time = String.format("%02d", m) + ":" + String.format("%02d", s);
                health_i_am_ok.setText(getContext().getString(R.string.health_status_i_am_ok) + "\r\n" + time);
            }

            // The response window has run out; the same screen exit as a button press follows, but
            // the alert timestamp is not removed here.
            public void onFinish() {
                if (getActivity().getClass().equals(Activity_CheckState.class)) {
                    health_i_am_ok.setText(getContext().getString(R.string.health_status_i_am_ok) + "\r\n" + getContext().getString(R.string.health_status_default_timer));
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    getActivity().finish();
                }  else{
                    health_i_am_ok.setText(getContext().getString(R.string.health_status_i_am_ok));
                    stopSound();
                    stopVibro();
                    setTimeNextStart();
                    setBeforeTimeStart();
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Cancels without clearing the field; a timer that was never created is covered by the caught
     * exception.
     */
    private void stopCountdownTimer(){
        try {
            countDownTimer.cancel();
        } catch (NullPointerException npe){

        }
    }

    private void cancelNotification (){
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id 100006 that onPause posts.
        notificationManager.cancel(100006);
    }

    private void setBeforeTimeStart(){
        long time = getBeforeTimeStart();

        // Equal values mean a zero lead time, so skipping is shown as not possible; this is
        // checked first, so time_to_start 0 with a zero lead lands here too.
        if (time_to_start==time){
            health_before_time.setText(getContext().getString(R.string.health_status_before_time_notpossible));
        } else if (time_to_start == 0) {
            health_before_time.setText(getContext().getString(R.string.health_status_before_time_default));

        } else {
            Date before_date = new Date(time);
            Calendar before_time = Calendar.getInstance();
            before_time.setTime(before_date);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd.MM.yy");
            String date = dateFormat.format(before_time.getTimeInMillis());
            health_before_time.setText(date);
        }

    }

    /**
     * Lead minutes come from "pref_checkstate_before_time" (default "0"), falling back to 0 if not
     * an integer, e.g. a start at 09:00 with "15" gives 08:45.
     */
    private long getBeforeTimeStart(){
        int before_time;

        try {
            before_time = Integer.valueOf(settings.getString("pref_checkstate_before_time","0"));
        } catch (NumberFormatException nfe){
            before_time = 0;
            Logger.e(Tag,"",nfe,true);
        }
        return time_to_start - (before_time*60*1000);
    }
}
