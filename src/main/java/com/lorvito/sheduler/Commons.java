/*
 * Shared helpers for a weekly alarm scheduler: lookups between action names and codes kept as JSON
 * in default preferences, between state codes and the status string array, and alarm arming
 * through AlarmManager. SetAlarmUpdate reads a time row's HH:mm time and action plus its
 * scheduler's seven-character day mask, finds the next matching moment and arms an alarm whose
 * request code is the time row id. The receiver Alarm_Sheduler calls it again after each firing,
 * and RestartAllAlarms calls it for every active time of every active scheduler. Network block
 * flags are bit masks on NetworkEvent objects stored as Gson JSON in preferences.
 */
package com.lorvito.sheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commons
{

    public static void ShowToast(Context context, String str)
    {
        Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static String[] getActions(JSONArray jsonArray) {
	    return null;
    }

    /**
     * Scans the JSON array stored under ACTIONS for the first object whose action_code equals
     * action and returns its action_name; a missing or unparsable array, or no match, gives an
     * empty string. A malformed entry keeps code -1 and an empty name, so it can only match -1 and
     * still yields an empty name.
     */
    public static String getTextAction(Context context, int action)
    {
        String action_name = "";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(pref.getString(Constants.ACTIONS, ""));
        } catch (JSONException ignored) {}

        if (jsonArray != null)
        {
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++)
            {
                jsonObject = new JSONObject();
                String act_name = "";
                int act_code = -1;
                try
                {
                    jsonObject = jsonArray.getJSONObject(i);
                    act_name = jsonObject.getString("action_name");
                    act_code = jsonObject.getInt("action_code");
                } catch (JSONException ignored) {}
                if (act_code == action)
                {
                    action_name = act_name;
                    break;
                }
            }
        }
        return action_name;
    }

    /**
     * Index 0 of R.array.status names STATE_ACTIVE and index 1 names STATE_PAUSE; any other code
     * gives an empty string.
     */
    public static String getTextState(Context context, int state)
    {
        String[] state_array = context.getResources().getStringArray(R.array.status);
        String state_name = "";
        if (state == Constants.STATE_ACTIVE)
        {
            state_name = state_array[0];
        }
        else if (state == Constants.STATE_PAUSE)
        {
            state_name = state_array[1];
        }
        return state_name;
    }

    /**
     * Reverse of getTextAction: matches action_name case-insensitively and returns its
     * action_code, or -1 when nothing matches or the preference isn't a JSON array.
     */
    public static int getIntAction(Context context, String action)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(pref.getString(Constants.ACTIONS, ""));
        } catch (JSONException ignored) {}
        int act = -1;
        if (jsonArray != null)
        {
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++)
            {
                jsonObject = new JSONObject();
                String act_name = "";
                int act_type = -1;
                try
                {
                    jsonObject = jsonArray.getJSONObject(i);
                    act_name = jsonObject.getString("action_name");
                    act_type = jsonObject.getInt("action_code");
                } catch (JSONException ignored) {}
                if (act_name.equalsIgnoreCase(action))
                {
                    act = act_type;
                    break;
                }
            }
        }
        return act;
    }

    /**
     * Only an exact match with the first status string gives STATE_ACTIVE; every other string,
     * including one differing only in case, maps to STATE_PAUSE.
     */
    public static int getIntState(Context context, String state)
    {
        String[] state_array = context.getResources().getStringArray(R.array.status);
        int state_code = Constants.STATE_ACTIVE;
        if (state.equals(state_array[0]))
        {
            state_code = Constants.STATE_ACTIVE;
        }
        else
        {
            state_code = Constants.STATE_PAUSE;
        }
        return state_code;
    }

    /**
     * Arms a one-shot wakeup alarm aimed at Alarm_Sheduler, using alarm_id as the PendingIntent
     * request code so each time row owns one slot and re-arming replaces the previous alarm.
     */
    public static void SetAlarm(Context context, int alarm_id, Calendar calendar, int action)
    {
        Intent intent = new Intent(context, Alarm_Sheduler.class);
        Bundle bundle = new Bundle();
        bundle.putInt("alarm_id", alarm_id);

        // A negative action is left out of the extras, and the receiver then reads its default of
        // -1.
        if (action >= 0)
        {
            bundle.putInt("action", action);
        }
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm_id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // From Android 6.0 setExactAndAllowWhileIdle is needed to fire during Doze, and from 4.4
        // plain set is inexact, hence setExact there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        else
        {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * PendingIntent matching ignores extras, so an intent with the same component and request code
     * as in SetAlarm finds the armed alarm and cancels it.
     */
    public static void RemoveAlarm(Context context, int alarm_id)
    {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm_id, new Intent(context, Alarm_Sheduler.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Looks up the time row's HH:mm string and action, then the scheduler's day mask, and arms the
     * alarm for the next enabled day using the same weekday search as getStartTime. Nothing is
     * armed when the time doesn't match \d\d:\d\d or no day in the mask is enabled.
     */
    public static void SetAlarmUpdate(Context context, String time_id, String sc_id)
    {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();

        String time_time = "";
        int time_action = -1;
        Cursor cursor_time = db.rawQuery("SELECT " + Constants.TM_TIME + "," + Constants.TM_ACTION + " FROM " + Constants.TABLE_TIMES + " WHERE _id = ?", new String[]{String.valueOf(time_id)});
        while (cursor_time.moveToFirst())
        {
            time_time = cursor_time.getString(0);
            time_action = cursor_time.getInt(1);
            break;
        }
        cursor_time.close();

        if (time_time.matches("\\d\\d:\\d\\d"))
        {
            String[] time_start = time_time.split(":");
            /*
            *   Set start alarm
            * */
            Date date = new Date();
            Calendar c_now = Calendar.getInstance();
            c_now.setTime(date);

            Calendar c_start = Calendar.getInstance();
            c_start.setTime(date);
            // Today's date at the stored hour and minute with seconds cleared; e.g. "07:30" gives
            // today 07:30:00.000, which may already be past.
            c_start.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time_start[0]));
            c_start.set(Calendar.MINUTE, Integer.valueOf(time_start[1]));
            c_start.set(Calendar.SECOND, 0);
            c_start.set(Calendar.MILLISECOND, 0);

            String sc_days = "";
            Cursor cursor = db.rawQuery("SELECT " + Constants.SC_DAYS + " FROM " + Constants.TABLE_SHEDULERS + " WHERE _id = ?", new String[]{String.valueOf(sc_id)});
            while (cursor.moveToFirst())
            {
                sc_days = cursor.getString(0);
                break;
            }
            cursor.close();

	        if (sc_days != null && !sc_days.equals("") && sc_days.length() == 7) {
                // Moves the last character to the front so index i matches Calendar.DAY_OF_WEEK
                // i+1 with Sunday = 1; e.g. "1000001" becomes "1100000", enabling Sunday and
                // Monday, so the stored mask runs Monday to Sunday.
                sc_days = sc_days.charAt(6) + sc_days.substring(0, 6);
            }

            int day_week = c_start.get(Calendar.DAY_OF_WEEK);
            // A mask shorter than today's weekday number yields "" and so never counts as today.
            String day = (sc_days != null && sc_days.length() >= day_week) ? String.valueOf(sc_days.charAt(day_week - 1)) : "";

            boolean ret = false;
            // Today is used only when its bit is "1" and the time is still ahead; a time equal to
            // now counts as passed.
            if (c_start.after(c_now) && day.equals("1"))
            {
                ret = true;
            }

            if (!ret)
            {
                if (sc_days != null && !sc_days.equals("") && sc_days.length() == 7)
                {
                    // Checks up to seven days starting tomorrow and wrapping 7 back to 1; the
                    // seventh check is today again, which catches a mask whose only enabled day is
                    // today.
                    int next_day_week = day_week + 1;
                    if (next_day_week > 7)
                    {
                        next_day_week = 1;
                    }
                    int inc = 0;
                    boolean find_day = false;
                    while (inc < 7)
                    {
                        day = String.valueOf(sc_days.charAt(next_day_week - 1));
                        if (day.equals("1"))
                        {
                            find_day = true;
                            break;
                        }
                        else
                        {
                            next_day_week++;
                            if (next_day_week > 7)
                            {
                                next_day_week = 1;
                            }
                            inc++;
                        }
                    }
                    if (find_day)
                    {
                        // Day offset from today: e.g. Tuesday (3) to Friday (6) adds 3; Friday (6)
                        // to Monday (2) adds (7 - 6) + 2 = 3; landing on today again adds 7, one
                        // week ahead.
                        if (day_week < next_day_week)
                        {
                            c_start.add(Calendar.DATE, next_day_week - day_week);
                        }
                        else
                        {
                            c_start.add(Calendar.DATE, (7 - day_week) + next_day_week);
                        }

                        Logger.i("Set alarm", "next start: " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(c_start.getTime()), true);

                        SetAlarm(context, Integer.valueOf(time_id), c_start, time_action);
                    }
                }
            }
            else
            {
                Logger.i("Set alarm", "next start: " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(c_start.getTime()), true);
                SetAlarm(context, Integer.valueOf(time_id), c_start, time_action);
            }
        }
        else
        {
            Logger.i("RTT_Schedule", "Wrong time format. Ignore", true);
        }

        // Closed only after both cursors are done, since the second query reuses db.
        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    /**
     * Same calculation as SetAlarmUpdate for a given reference date, time string and day mask,
     * returning the start Calendar instead of arming an alarm, or null when the time format is
     * wrong or no qualifying day is found. The days string is rotated the same way, so callers
     * pass it in the stored Monday-first order.
     */
    public static Calendar getStartTime(Date date, String time, String days)
    {
        Calendar result = null;
        if (time.matches("\\d\\d:\\d\\d"))
        {
            String[] time_start = time.split(":");
            /*
             *   Set start alarm
             * */
            Calendar c_now = Calendar.getInstance();
            // Both calendars start from the given date, not the clock, so the result is repeatable
            // for a fixed date.
            c_now.setTime(date);

            Calendar c_start = Calendar.getInstance();
            c_start.setTime(date);
            c_start.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time_start[0]));
            c_start.set(Calendar.MINUTE, Integer.valueOf(time_start[1]));
            c_start.set(Calendar.SECOND, 0);
            c_start.set(Calendar.MILLISECOND, 0);

            if (days != null && !days.equals("") && days.length() == 7) {
                days = days.charAt(6) + days.substring(0, 6);
            }

            int day_week = c_start.get(Calendar.DAY_OF_WEEK);
            String day = (days != null && days.length() >= day_week) ? String.valueOf(days.charAt(day_week - 1)) : "";

            boolean ret = false;
            if (c_start.after(c_now) && day.equals("1"))
            {
                ret = true;
            }

            if (!ret)
            {
                // Only a full seven-character mask is searched for later days; shorter masks can
                // only match today.
                if (days != null && !days.equals("") && days.length() == 7)
                {
                    int next_day_week = day_week + 1;
                    if (next_day_week > 7)
                    {
                        next_day_week = 1;
                    }
                    int inc = 0;
                    boolean find_day = false;
                    while (inc < 7)
                    {
                        day = String.valueOf(days.charAt(next_day_week - 1));
                        if (day.equals("1"))
                        {
                            find_day = true;
                            break;
                        }
                        else
                        {
                            next_day_week++;
                            if (next_day_week > 7)
                            {
                                next_day_week = 1;
                            }
                            inc++;
                        }
                    }
                    if (find_day)
                    {
                        if (day_week < next_day_week)
                        {
                            c_start.add(Calendar.DATE, next_day_week - day_week);
                        }
                        else
                        {
                            c_start.add(Calendar.DATE, (7 - day_week) + next_day_week);
                        }

                        Logger.i("Set alarm", "next start: " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(c_start.getTime()), true);

                        result = c_start;
                    }
                }
            }
            else
            {
                Logger.i("Set alarm", "next start: " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(c_start.getTime()), true);
                result = c_start;
            }
        }
        return result;
    }

    /**
     * Re-arms every active time row of every active scheduler, comparing states as quoted strings
     * against STATE_ACTIVE (0). Each SetAlarmUpdate call opens and closes the database itself
     * while these cursors are still open.
     */
    public static void RestartAllAlarms(Context context)
    {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();

        Cursor cursor_sc = db.rawQuery("SELECT _id FROM " + Constants.TABLE_SHEDULERS + " WHERE " + Constants.SC_STATE + " = '" + Constants.STATE_ACTIVE + "'", null);
        while (cursor_sc.moveToNext())
        {
            int sc_id = cursor_sc.getInt(0);
            Cursor cursor_time = db.rawQuery("SELECT _id FROM " + Constants.TABLE_TIMES + " WHERE " + Constants.TM_STATE + " = '" + Constants.STATE_ACTIVE + "' AND " + Constants.TM_SC_ID + "='" + String.valueOf(sc_id) + "'", null);
            while (cursor_time.moveToNext())
            {
                SetAlarmUpdate(context, String.valueOf(cursor_time.getInt(0)), String.valueOf(sc_id));
            }
            cursor_time.close();
        }
        cursor_sc.close();
        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    /**
     * Reads integer column row of the record whose _id is row_id in table; returns -1 when no row
     * matches or the query throws SQLiteException, which is logged.
     */
    public static int getStateCode(String table, String row_id, String row)
    {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        int result = -1;
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("SELECT " + row + " FROM " + table + " WHERE _id = ?", new String[]{String.valueOf(row_id)});
        }
        catch(SQLiteException e)
        {
            Logger.e("getStateCode", "", e, false);
        }
        if (cursor != null)
        {
            while (cursor.moveToFirst())
            {
                result = cursor.getInt(cursor.getColumnIndexOrThrow(row));
                break;
            }
            cursor.close();
        }
        SQL_DataBaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * Deserialises the NetworkEvent stored as JSON under LOCK_EXT_MODES, or returns null when that
     * preference is empty or absent.
     */
    public static NetworkEvent getBlockEvent(Context context) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String block_event_json = pref.getString(Constants.LOCK_EXT_MODES, "");
        NetworkEvent event = null;
        if (block_event_json != null && block_event_json.length() != 0) {
            Gson gson = new Gson();
            event = gson.fromJson(block_event_json, NetworkEvent.class);
        }
        return event;
    }

    /**
     * True only when every bit of event is set in scope and the wifi_switch_enabled preference is
     * on (default true); e.g. scope 0b00000110 with BLOCK_SCHEDULE 0b00000100 gives 4 == 4, so
     * blocked.
     */
    public static boolean isModeBlocked(Context context, byte scope, int event) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean block = (scope & event) == event;
        boolean record_wifi = pref.getBoolean("wifi_switch_enabled", true);
        return block && record_wifi;
    }

    /**
     * Counts stored wifi_actions events whose block mask contains every bit of event and, if any
     * match, shows a Snackbar whose button broadcasts "activity_wifi_start"; with
     * wifi_switch_enabled off nothing is shown.
     */
    public static void showBlockNotification(final Context context, View view, byte event) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        int result = 0;

        boolean record_wifi = pref.getBoolean("wifi_switch_enabled", true);
        if (record_wifi) {
            String wifi_action_json = pref.getString("wifi_actions", "");
            ArrayList<NetworkEvent> events = null;
            if (wifi_action_json != null && wifi_action_json.length() != 0) {
                Gson gson = new Gson();
                events = gson.fromJson(wifi_action_json, new TypeToken<ArrayList<NetworkEvent>>(){}.getType());
            }
            if (events == null || events.size() == 0) {
            } else {
                for (NetworkEvent ev : events) {
                    boolean accel = (ev.getBlock() & event) == event;
                    if (accel)
                        result++;
                }
            }
        }
        if (result > 0) {
            Snackbar snackbar = Snackbar
                    .make(view, context.getString(R.string.accel_block_notification), Snackbar.LENGTH_LONG)
                    .setAction(R.string.go_btn_text, view1 -> {
                        Intent intent = new Intent("activity_wifi_start");
                        context.sendBroadcast(intent);
                    });
            snackbar.show();
        }
    }

    /**
     * Gson-serialised network rule whose block byte combines the BLOCK_* flags; since each flag is
     * a single bit, one byte holds all three at once.
     */
    public static class NetworkEvent {

        public static final byte BLOCK_ACCELEROMETER = (byte) 0b00000001;
        public static final byte BLOCK_CHARGE = (byte) 0b00000010;
        public static final byte BLOCK_SCHEDULE = (byte) 0b00000100;

        private String name;
        private String bssid;
        private int state;
        private int action;
        private byte block;

        public NetworkEvent(String name, String bssid, int state, int action) {
            this.name = name;
            this.bssid = bssid;
            this.state = state;
            this.action = action;
            block = 0;
        }

        public byte getBlock() {
            return block;
        }

        /**
         * Compares all five fields; as an overload taking NetworkEvent rather than Object, it is
         * chosen only when the argument's static type is NetworkEvent.
         */
        public boolean equals(NetworkEvent event) {
            return this.name.equals(event.name)
                    && this.bssid.equals(event.bssid)
                    && this.state == event.state
                    && this.action == event.action
                    && this.block == event.block;
        }

        /**
         * ORing keeps existing flags, so adding the same flag twice changes nothing.
         */
        public void addBlockFlag(int flag) {
            block = (byte) (block | flag);
        }

        /**
         * XOR clears the bits only after confirming all of them are set, so it never turns a bit
         * on; e.g. block 0b101 minus 0b100 gives 0b001, while removing 0b110 from 0b100 leaves it
         * unchanged.
         */
        public void removeBlockFlag(int flag) {
            if ((block & flag) == flag) {
                block = (byte) (block ^ flag);
            }
        }

        public boolean isAccelerometerBlocked() {
            return (block & BLOCK_ACCELEROMETER) == BLOCK_ACCELEROMETER;
        }

        public boolean isChargeBlocked() {
            return (block & BLOCK_CHARGE) == BLOCK_CHARGE;
        }

        public boolean isScheduleBlocked() {
            return (block & BLOCK_SCHEDULE) == BLOCK_SCHEDULE;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBssid() {
            return bssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }
    }

    /**
     * Plain holder pairing a day label with a checked flag.
     */
    public static class DayInfo {
        private String day;
        private boolean checked;

        public void setDay(String value) {
            day = value;
        }

        public void setChecked(boolean value) {
            checked = value;
        }

        public String getDay() {
            return day;
        }

        public boolean getChecked() {
            return checked;
        }
    }
}
