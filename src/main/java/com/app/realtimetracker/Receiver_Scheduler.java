package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lib.logger.Logger;

/*
 * Receives the scheduler's "scheduler_event" (Alarm_Sheduler) and carries out the action
 * of the time-table entry with the same commands ExControl takes from other apps.
 * Action codes: Commons.getScheduleActionsArray
 */
public class Receiver_Scheduler extends BroadcastReceiver
{
	private static final String Tag = "Receiver_Scheduler";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing extra gives -1, which falls to the default branch and does nothing.
		int action_code = intent.getIntExtra("action_code", -1);
		Logger.i(Tag, "scheduler action " + action_code, true);
		Intent command = new Intent();
		switch (action_code) {
			case 3001: command.setAction(Constants.INTENT_START); break;
			case 3002: command.setAction(Constants.INTENT_STOP); break;
			case 3003: command.setAction(Constants.INTENT_MODE).putExtra(Constants.COMMAND_MODE, "standart"); break;
			case 3004: command.setAction(Constants.INTENT_MODE).putExtra(Constants.COMMAND_MODE, Constants.COMMAND_ECONOM); break;
			case 3005: command.setAction(Constants.INTENT_SOS); break;
			case 3006: command.setAction(Constants.INTENT_CHECKSTATE); break;
			default:
				Logger.i(Tag, "unknown action", true);
				return;
		}
		// The command goes to ExControl directly on this thread instead of being broadcast.
		new ExControl().onReceive(context, command);
	}
}
