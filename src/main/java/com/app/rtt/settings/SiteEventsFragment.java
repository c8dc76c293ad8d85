/*
 * Preference screen loaded from the siteevents XML. Changing either the power-on or the power-off
 * event checkbox restarts the Wi-Fi service through Commons. Both listeners return true, so the
 * new value is kept.
 */
package com.app.rtt.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;

public class SiteEventsFragment extends PreferenceFragmentCompat implements
        Preference.OnPreferenceChangeListener {

    private static final String Tag = "SiteEventFragment";

    private SharedPreferences settings;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        Commons.initLocale(getContext());
        setPreferencesFromResource(R.xml.siteevents, rootKey);
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());

        CheckBoxPreference checkBoxPreference1 = findPreference("pref_event_poweron");
        // A change listener runs before the new value is written to preferences, so the service is
        // started while the old value is still stored.
        checkBoxPreference1.setOnPreferenceChangeListener((preference, newValue) -> {
            Commons.startWifiService(getContext());
            return true;
        });

        CheckBoxPreference checkBoxPreference2 = findPreference("pref_event_poweroff");
        checkBoxPreference2.setOnPreferenceChangeListener((preference, newValue) -> {
            Commons.startWifiService(getContext());
            return true;
        });
    }

    @Override
    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
        // Returning false would reject any change routed here; the two checkboxes use their own
        // lambdas instead.
        return false;
    }
}
