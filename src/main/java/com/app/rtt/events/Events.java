/*
 * Records tracker events in a SQLite table and hands them back one at a time, oldest first.
 * makeEvent checks the saved tariff mode and the per-event preference through isEventActive,
 * stores a row through createEvent, and then, depending on tracker status, either starts a
 * one-shot tracker run or notifies the listener held by the singleton. getEventString reads the
 * row with the smallest _id, formats it as code|param|datetime and deletes it, so the next call
 * moves on to the following row. Only one listener is held, and setting another replaces it.
 */
package com.app.rtt.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.StartSettings;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class Events
{
	/**
	 * Shared instance, created on the first getInstance call and reused afterwards; it exists only
	 * to hold the listener.
	 */
	private static Events mInstance=null;
        /**
         * Single listener slot; while it is null, sendEventNotification does nothing.
         */
        private onEventsListener mListener=null;
        
	public static Events getInstance()
	{
		if (mInstance == null) {
        		mInstance = new Events();
        	}
        	return mInstance;
	}
        
        public void setListener(onEventsListener listener)
        {
                this.mListener = listener;
        }
        
        public void sendEventNotification(int event_code)
        {
            if(mListener!=null)mListener.eventNotification(event_code);
        }
        
        public static void makeEvent(Context app_context, int tracker_status, int event_code, String event_param)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app_context); 
        		// An unset tarif_type reads as 0, which counts as an allowed mode below.
        		int tracker_mode = pref.getInt("tarif_type",0);
                        
                        // Events are kept only in modes 0 and 1, but SOS passes in any mode; for
                        // example, tarif_type 2 with a screen-on event stops here, while SOS still
                        // continues.
                        if((tracker_mode==1 || tracker_mode == 0 || event_code==EventsConstants.EVENT_SOS))
                        {
                            if(Events.isEventActive(app_context, event_code))
                            {
                                Events.createEvent(event_code , event_param);
                                // Status 0 and status 2 both start a one-shot tracker run with an
                                // empty event parameter, status 4 only notifies the listener, and
                                // any other status leaves the stored row for a later run to pick
                                // up.
                                if(tracker_status==0)
                                {
                                        StartSettings start_settings = new StartSettings(app_context,"RTT_makeEvent");
                                        start_settings.setEventParam(EventsConstants.EVENT_EMPTY_PARAM);
                                        start_settings.setOneTimeRequest(true);
                                        // For SOS the run also sets result channel 2 and the SOS
                                        // flag; other events keep the StartSettings defaults.
                                        if(event_code==EventsConstants.EVENT_SOS){start_settings.setResultChanel(2);start_settings.setSOS(true);}

                                        Commons.StartTracker(start_settings);
                                }
				else if(tracker_status==4)
				{
					Events.getInstance().sendEventNotification(event_code);
				}
                                else if(tracker_status==2)
				{
					StartSettings start_settings = new StartSettings(app_context,"RTT_makeEvent");
                                        start_settings.setEventParam(EventsConstants.EVENT_EMPTY_PARAM);
                                        start_settings.setOneTimeRequest(true);
                                        if(event_code==EventsConstants.EVENT_SOS){start_settings.setResultChanel(2);start_settings.setSOS(true);}

                                        Commons.StartTracker(start_settings);
				}
                            }
                        }
        }
	
	public static void createEvent(int event_code, String event_param)
	{
		// Produces a 14-digit year-to-seconds stamp in the default time zone, so string order
		// matches time order.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String event_datetime_str = sDateFormat.format(new Date(System.currentTimeMillis()));

		// quotes are doubled so the parameter cannot break out of the SQL literal
		String safe_param = String.valueOf(event_param).replace("'", "''");

		// The code is written as a quoted literal, and a null parameter is stored as the text null
		// because of String.valueOf.
		SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO events_table (event_code,event_param,event_datetime) VALUES ('"+String.valueOf(event_code)+"','"+safe_param+"','"+event_datetime_str+"')");
	}
        
        public static long getEventsCount()
       {
               long record_count = 0;

               // Counts every row in events_table, whether or not it has been handed out.
               record_count = SQL_DataBaseWrapper.GetCount("events_table");
               
               return record_count;
       }
	
	public static void clearEventsTable()
        {
            // Drops every stored event, including ones not yet returned by getEventString.
            SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM events_table");
        }
	
	public static String getEventString()
       {
           	String event_str = "";
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
                
		// WHERE 1 matches every row, so ordering by _id ascending with limit 1 picks the row with
		// the smallest _id.
		Cursor cursor = SQL_DataBaseWrapper.GetRawValues(db,"SELECT * FROM events_table WHERE 1 order by _id asc limit 1");
		// An empty table leaves event_str as the empty string, which callers can treat as nothing
		// pending.
		if (cursor.getCount() > 0)
	        {
			cursor.moveToFirst();
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			int event_code = cursor.getInt(cursor.getColumnIndex("event_code"));
			String event_param = cursor.getString(cursor.getColumnIndex("event_param"));
			String event_datetime_str = cursor.getString(cursor.getColumnIndex("event_datetime"));
			// For example, code 5 with parameter abc gives 5|abc| followed by the 14-digit stamp;
			// the parameter is joined as is, with no escaping of the separator.
			event_str = String.valueOf(event_code)+"|"+event_param+"|"+event_datetime_str;
                        
                        // Releases the manager's handle before the delete, which runs through the
                        // wrapper's own call rather than this db object.
                        SQL_DataBaseManager.getInstance().closeDatabase();
                        
			// Removing the row that was just read makes each call return a different event.
			SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM events_table WHERE _id="+_id);
		}
		cursor.close();
		return event_str;
       }
	
	/**
	 * SOS, custom and mock-location events are always active, each other listed code reads its own
	 * preference defaulting to false, and any unlisted code returns false.
	 */
	public static boolean isEventActive(Context app_context,int event_code)
        {
            boolean active = false;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app_context); 
            if(event_code==EventsConstants.EVENT_SOS)active = true;
            else if(event_code==EventsConstants.EVENT_TRACKER_START)
            {
                active = pref.getBoolean("pref_event_start", false);
            }
            else if(event_code==EventsConstants.EVENT_TRACKER_STOP)
            {
                active = pref.getBoolean("pref_event_stop", false);
            }
             else if(event_code==EventsConstants.EVENT_SWITCH_MODE)
            {
                active = pref.getBoolean("pref_event_change_mode", false);
            }
            else if(event_code==EventsConstants.EVENT_CHARGE_ON)
            {
                active = pref.getBoolean("pref_event_poweron", false);
            }
            else if(event_code==EventsConstants.EVENT_CHARGE_OFF)
            {
                active = pref.getBoolean("pref_event_poweroff", false);
            }
            else if(event_code==EventsConstants.EVENT_SETTINGS_CHANGE)
            {
                active = pref.getBoolean("pref_event_settings_change", false);
            }
            else if(event_code==EventsConstants.EVENT_SCREEN_ON)
            {
                active = pref.getBoolean("pref_event_screenon", false);
            }
            else if(event_code==EventsConstants.EVENT_SCREEN_OFF)
            {
                active = pref.getBoolean("pref_event_screenoff", false);
            }
            else if(event_code==EventsConstants.EVENT_INTERNET_ON)
            {
                active = pref.getBoolean("pref_event_interneton", false);
            }
            else if(event_code==EventsConstants.EVENT_INTERNET_OFF)
            {
                active = pref.getBoolean("pref_event_internetoff", false);
            }
            else if(event_code==EventsConstants.EVENT_GPS_OFF)
            {
                active = pref.getBoolean("pref_event_gpsoff", false);
            }
            else if(event_code==EventsConstants.EVENT_GPS_ON)
            {
                active = pref.getBoolean("pref_event_gpson", false);
            }
            else if(event_code==EventsConstants.EVENT_GPS_LOST)
            {
                active = pref.getBoolean("pref_event_gpslost", false);
            }
            else if(event_code==EventsConstants.EVENT_GPS_AVAILABLE)
            {
                active = pref.getBoolean("pref_event_gpsfind", false);
            }
            else if(event_code==EventsConstants.EVENT_CUSTOM)
            {
               active = true;
            }
            else if(event_code==EventsConstants.EVENT_MOCK_LOCATION)
            {
               active = true;
            }
            return active;
        }
	
	 /**
	  * Callback that receives the event code when makeEvent runs with tracker status 4.
	  */
	 public interface onEventsListener
    {
        void eventNotification(int event_code);
    }
         
}
