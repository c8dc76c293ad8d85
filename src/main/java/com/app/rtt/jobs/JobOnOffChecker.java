/*
 * Job that applies a start or stop command, read case-insensitively from the intent_command extra,
 * to the activity, the widget and the event system. "start" updates both to the started state and
 * enables the eco and stop buttons. It then sets the eco icon grey for tracker_type 4 or green for
 * types 1 and 2, and for those two types posts TRACKER_WORK, or TRACKER_WORK_WRITE_FILE when
 * pref_file_activate_write is on. "stop" enables the eco, start and stop buttons and posts
 * TRACKER_OFF. Any other command, or a missing one, changes nothing.
 */
package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PersistableBundle;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.events.EventHandler;
import com.app.rtt.events.EventMessage;
import com.lib.logger.Logger;

public class JobOnOffChecker extends JobService {

	private static final String Tag = "RTT_OnOff_Checker";

	private JobParameters mParameters;
	private SharedPreferences preferences;

	@Override
	public boolean onStartJob(JobParameters params) {

		Logger.i(Tag, "start/stop tracker", true);

		Context context = getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		PersistableBundle extras = null;
		String intentCommand = "";
		int startType = 0;

		try {
			extras = params.getExtras();
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, false);
		}
		try {
			intentCommand = extras.getString("intent_command");
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, false);
		}
		// Without extras this throws and startType stays 0, so a start command updates the
		// activity and widget but changes no icon and posts no event.
		try {
			startType = extras.getInt("tracker_type");
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, false);
		}

		if (intentCommand != null) {
			if (!intentCommand.equals("")) {
				if (intentCommand.equalsIgnoreCase("start")) {
					Commons.UpdateActivity(context, "start");
					Commons.UpdateWidget(context, "start");
					Commons.EnableWidgetButton(context, R.id.widget_btn_eco, true);
					Commons.EnableWidgetButton(context, R.id.widget_btn_stop, true);

					if (startType == 4) {
						Commons.UpdateWidgetButton(context, R.id.widget_btn_eco, R.drawable.wd_battery_grey);
					} else if (startType == 2 || startType == 1) {

						Commons.UpdateWidgetButton(context, R.id.widget_btn_eco, R.drawable.wd_battery_green);

						// The application's event handler receives the event when it exists;
						// otherwise the static EventHandler.postMessage is used with the same
						// message.
						EventHandler eventHandler = App_Application.getInstance().getEventHandler();
						if (eventHandler != null) {
							if (!preferences.getBoolean("pref_file_activate_write", false)) {
								eventHandler.add(new EventMessage(context, EventMessage.Event.TRACKER_WORK));
							}else{
								eventHandler.add(new EventMessage(context, EventMessage.Event.TRACKER_WORK_WRITE_FILE));
							}
						} else {
							if (!preferences.getBoolean("pref_file_activate_write", false)) {
								EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.TRACKER_WORK));
							}else{
								EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.TRACKER_WORK_WRITE_FILE));
							}
						}
					}
				} else if (intentCommand.equalsIgnoreCase("stop")) {
					Commons.UpdateActivity(context, "stop");
					Commons.UpdateWidget(context, "stop");
					Commons.EnableWidgetButton(context, R.id.widget_btn_eco, true);
					Commons.EnableWidgetButton(context, R.id.widget_btn_start, true);
					Commons.EnableWidgetButton(context, R.id.widget_btn_stop, true);

					// The same fallback applies here: the live handler is used if present, or else
					// the static postMessage.
					EventHandler eventHandler = App_Application.getInstance().getEventHandler();
					if (eventHandler != null) {
						eventHandler.add(new EventMessage(context, EventMessage.Event.TRACKER_OFF));
					} else {
						EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.TRACKER_OFF));
					}
				}
			}
		}

		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {

		return false;
	}
}
