/*
 * Receives the alarms that Commons.SetAlarm arms, forwards each one as a scheduler broadcast
 * unless the stored block event has the schedule bit set, and then re-arms the same time row for
 * its next occurrence. The time row and its parent scheduler are looked up in the database, and
 * rescheduling happens only when both are active, so pausing either one ends the chain of alarms.
 */
package com.lorvito.sheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lib.logger.Logger;

public class Alarm_Sheduler extends BroadcastReceiver
{
    private static final String Tag = "Sheduler";

	@Override
	public void onReceive(Context context, Intent intent)
	{
        // Both extras default to -1; SetAlarm leaves out "action" when the time row's action is
        // negative, so -1 is what gets forwarded then.
        int alarm_id = intent.getExtras().getInt("alarm_id", -1);
        final int action_code = intent.getExtras().getInt("action", -1);
        Logger.i(Tag, "Action = " + Commons.getTextAction(context, action_code), true);

        String app_package = PreferenceManager.getDefaultSharedPreferences(context).getString(Constants.APP_PACKAGE, "");

        Commons.NetworkEvent event = Commons.getBlockEvent(context);
        // With no stored block event the mask is 0, which never contains BLOCK_SCHEDULE, so the
        // broadcast goes out.
        byte block = event != null ? event.getBlock() : 0;
        /*
        *  BLOCK_SCHEDULE = 0b00000100
        * */
        if (!Commons.isModeBlocked(context, block, Commons.NetworkEvent.BLOCK_SCHEDULE)) {
            Intent sheduler_intent = new Intent();
            sheduler_intent.putExtra("action_code", action_code);
            sheduler_intent.putExtra(Constants.APP_PACKAGE, app_package);
            sheduler_intent.putExtra("alarm_id", alarm_id);
            sheduler_intent.setAction(Constants.INTENT_SCHEDULER);
            // An empty package leaves the broadcast implicit; otherwise delivery is limited to the
            // configured package.
            if (!app_package.equals("")) {
                sheduler_intent.setPackage(app_package);
            }
            context.sendBroadcast(sheduler_intent);
        } else {
            Logger.i(Tag, "Schedule is ignored. Blocked by WiFi state", true);
        }

        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        Cursor cursor_time = db.rawQuery("SELECT " + Constants.TM_STATE + "," + Constants.TM_SC_ID + " FROM " + Constants.TABLE_TIMES + " WHERE _id = '" + String.valueOf(alarm_id) + "'", null);
        int time_state = -1, sc_id = -1;
        while (cursor_time.moveToFirst()) {
            time_state = cursor_time.getInt(cursor_time.getColumnIndexOrThrow(Constants.TM_STATE));
            sc_id = cursor_time.getInt(cursor_time.getColumnIndexOrThrow(Constants.TM_SC_ID));
            break;
        }
        cursor_time.close();
        SQL_DataBaseManager.getInstance().closeDatabase();

        int sc_state = Commons.getStateCode(Constants.TABLE_SHEDULERS, String.valueOf(sc_id), Constants.SC_STATE);
        // Both states must equal STATE_ACTIVE (0); a missing time row leaves time_state at -1, so
        // nothing is rescheduled.
        if (time_state == Constants.STATE_ACTIVE && sc_state == Constants.STATE_ACTIVE) {
            Commons.SetAlarmUpdate(context, String.valueOf(alarm_id), String.valueOf(sc_id));
        }
	}
}
