/*
 * Queues custom key, value and measure rows in cparams_table and turns them into one string for
 * sending. createParamsPacket chooses how that sending starts from the service start type: it
 * either notifies the single listener held by the shared instance or starts a one-time tracker
 * request. getCustomParamsString deletes the rows it returns, so each queued row is sent once. A
 * key that was queued several times is sent again on later calls, one row at a time.
 */
package com.app.rtt.customparams;

import android.content.Context;
import android.database.Cursor;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.StartSettings;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.logger.Logger;

import java.util.ArrayList;

public class CustomParams {
    private static final String Tag = "RTT_CustomParams";
    /**
     * Created lazily by getInstance and kept for the life of the process, so the listener set on
     * it is shared app-wide.
     */
    private static CustomParams mInstance;

    public static CustomParams getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new CustomParams();
        }
        return mInstance;
    }

    public interface onParamsListener {

        void paramNotification();
    }

    /**
     * Only one listener is held, and each setListener call replaces the previous one.
     */
    private onParamsListener mListener;

    public void setListener(onParamsListener listener) {
        this.mListener = listener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void sendParamNotification () {
        if (mListener != null) {
            mListener.paramNotification();
        }
    }

    public static void saveCustomParam (String key, String value, String type_value) {

        // A null or empty argument means nothing is stored, and the call is only logged.
        if (key == null || value == null || type_value == null
                || key.equals("") || value.equals("") || type_value.equals("")) {

            Logger.i(Tag,"one of params is empty or null", true);
        } else {
            Logger.i(Tag,"save custom param", true);
            // single quotes are doubled so the values stay inside the SQL string literals
            SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO cparams_table " +
                    "(cparam_key,cparam_value,cparam_measure) VALUES ('"+
                    key.replace("'", "''")+"','"+value.replace("'", "''")+"','"+type_value.replace("'", "''")+"')");
        }
    }

    /**
     * Type 4 only notifies the listener. Types 2 and 0 both start the tracker with event parameter
     * "0" as a one-time request. Any other type does nothing.
     */
    public static void createParamsPacket (Context context, int service_start_type) {
        StartSettings mStartSettings;
        if(service_start_type == 4)
        {
            CustomParams.getInstance().sendParamNotification();

        }else if(service_start_type == 2) {
            mStartSettings = new StartSettings(context, Tag);
            mStartSettings.setEventParam("0");
            mStartSettings.setOneTimeRequest(true);
            Commons.StartTracker(mStartSettings);
        } else if(service_start_type == 0) {
            mStartSettings = new StartSettings(context, Tag);
            mStartSettings.setEventParam("0");
            mStartSettings.setOneTimeRequest(true);
            Commons.StartTracker(mStartSettings);
        }
    }

    /**
     * Counts every queued row, including repeated keys that a single getCustomParamsString call
     * would not send.
     */
    public static long getParamsCount () {
        String TABLE_NAME = "cparams_table";
        return SQL_DataBaseWrapper.GetCount(TABLE_NAME);
    }

    public static void clearParamsTable () {
        SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM cparams_table");
    }

    /**
     * Builds "key#measure#value" entries joined by "|". For example, rows (1,a,5,km), (2,b,7,m),
     * (3,a,9,km) give "a#km#5|b#m#7", and only ids 1 and 2 are deleted, so row 3 waits for the
     * next call.
     */
    public static String getCustomParamsString () {
        String cparams_str = "";
        String ids_to_delete = "";
        Cursor mCount= SQL_DataBaseWrapper.GetRawValues(SQL_DataBaseManager.getInstance().openDatabase(), "SELECT * FROM cparams_table order by _id asc");
        // An empty table returns an empty string and runs no delete.
        if ( mCount.getCount() > 0 ) {
            ArrayList<String> used_keys = new ArrayList<>();

            // only the first row of each key is sent; the sent rows are deleted afterwards
            while(mCount.moveToNext()) {
                String cparam_key = mCount.getString(mCount.getColumnIndex("cparam_key"));
                if (!used_keys.contains(cparam_key)) {
                    used_keys.add(cparam_key);
                    int cparam_id = mCount.getInt(mCount.getColumnIndex("_id"));
                    if(ids_to_delete.equals("")) {
                        ids_to_delete = ids_to_delete + String.valueOf(cparam_id);
                    } else {
                        ids_to_delete = ids_to_delete + "," + String.valueOf(cparam_id);
                    }

                    String cparam_value = mCount.getString(mCount.getColumnIndex("cparam_value"));
                    String cparam_measure = mCount.getString(mCount.getColumnIndex("cparam_measure"));

                    if(cparams_str.equals("")) {
                        cparams_str = cparams_str + cparam_key + "#" +
                                cparam_measure + "#" +
                                cparam_value;
                    } else {
                        cparams_str = cparams_str+ "|" + cparam_key + "#" +
                                cparam_measure + "#" +
                                cparam_value;
                    }
                }
            }

            // Releases the database opened for the query above before the delete runs.
            SQL_DataBaseManager.getInstance().closeDatabase();
            SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM cparams_table WHERE _id in ("+ids_to_delete+")");
        }
        // The cursor is closed whether or not any rows were found.
        mCount.close();
        return cparams_str;
    }
}
