/*
 * Loads the `events` preference screen and turns five preferences into launchers for other
 * activities: scheduler, power, WiFi, accelerometer and site events. When a result comes back
 * carrying 10011 as its result code, the stored `pref_acc_time_sense` value is raised to at least
 * 30. The change listener rejects any value it is attached to.
 */
package com.app.rtt.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.lorvito.sheduler.Activity_Shedulers;
import com.lib.logger.Logger;

public class EventsSettingFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

	private static final String Tag = "EventsSettingFragment";
	
	public EventsSettingFragment(){
		
	}
	
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Commons.initLocale(getContext());
		
		this.setPreferencesFromResource(R.xml.events, rootKey); 

        // Used without a null check, so each of these keys must exist in the `events` XML or this
        // line throws.
        Preference scheduler = (Preference) findPreference("pref_lgt_schedule");
        scheduler.setOnPreferenceClickListener(preference -> {
            Intent scheduler_intent = new Intent(getContext(), Activity_Shedulers.class);
            // The scheduler receives a database name, the schedule actions serialised to a string,
            // and the package name as extras.
            scheduler_intent.putExtra("dbname", "rtt_queue.db");
            scheduler_intent.putExtra("actions", Commons.getScheduleActionsArray(getActivity()).toString());
            scheduler_intent.putExtra("package", getActivity().getPackageName());
            startActivity(scheduler_intent);
            return true;
        });

        Preference powersave = (Preference) findPreference("pref_power_mode");
        powersave.setOnPreferenceClickListener(preference -> {
            Intent pwer_smart_intent = new Intent(getContext(), Activity_Settings_Power.class);
            startActivity(pwer_smart_intent);
            return true;
        });

        Preference wifi = (Preference) findPreference("pref_wifi_mode");
        wifi.setOnPreferenceClickListener(preference -> {
            Intent wifi_intent = new Intent(getContext(), Activity_WiFi.class);
            startActivity(wifi_intent);
            return true;
        });

        Preference accel = (Preference) findPreference("pref_accelerometer");
        accel.setOnPreferenceClickListener(preference -> {
            Intent acc_intent = new Intent(getContext(), Activity_Settings_Accelerometer.class);
            // 10011 is the request code here. `onActivityResult` compares the result code, not the
            // request code, with the same number.
            startActivityForResult(acc_intent, 10011);
            return true;
        });

        Preference site_events = findPreference("pref_events");
        site_events.setOnPreferenceClickListener(preference -> {
            Intent events_intent = new Intent(getContext(), Activity_Settings_SiteEvents.class);
            startActivity(events_intent);
            return true;
        });
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The clamp runs only when the returning activity sets its result code to 10011.
		if(resultCode == 10011){
			SharedPreferences settigs = PreferenceManager.getDefaultSharedPreferences(getContext());
			SharedPreferences.Editor edit = settigs.edit();
			
			// Example: a stored "12" parses to 12 and is replaced with "30". A non-numeric value
			// keeps `acc_time` at 30, so nothing is written, and a missing key defaults to "30".
			String acc_time_sense = settigs.getString("pref_acc_time_sense", "30");
			int acc_time = 30;
			try{
	    		acc_time = Integer.valueOf(acc_time_sense);
	    	}catch(java.lang.NumberFormatException e){
	    		Logger.e(Tag, "", e, true);
	    	}
			if(acc_time < 30){
				edit.putString("pref_acc_time_sense", "30");
				edit.commit();
			}
		}
	}
	
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		// Returning false rejects the new value for any preference this listener is attached to.
		return false;
	}

	
		
}
