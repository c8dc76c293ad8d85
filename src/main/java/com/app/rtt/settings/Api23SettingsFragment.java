/*
 * Builds a preference screen from `api23_settings` and wires six preferences: the wake-up
 * checkbox, the write-settings permission, screen-on time, brightness, wake-up mode and doze
 * instructions. Each lookup is wrapped in its own `NullPointerException` handler, so a key absent
 * from the XML is logged and only that block is skipped. `onPreferenceChange` keeps summaries in
 * step with new values and accepts every change.
 */
package com.app.rtt.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Activity_Instructions;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.settings.views.SeekbarPreference;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class Api23SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    private final String Tag = "Api23SettingsFragment";

    private SharedPreferences settings;
    private TextView brightness_val;

    private Preference writePermission, dozeInfo;

    public Api23SettingsFragment() {

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Commons.initLocale(getContext());

        this.setPreferencesFromResource(R.xml.api23_settings, rootKey);
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());

        final CheckBoxPreference wake_up = (CheckBoxPreference) findPreference("pref_wakeup_device");

        try {
            // The wake-up checkbox works only on API level 23. On any other level it is forced
            // off, greyed and turned into a warning.
            if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 24) {
                wake_up.setOnPreferenceChangeListener(this);
            } else {
                wake_up.setChecked(false);

                SpannableString disabledTitle = new SpannableString(wake_up.getTitle());
                // The grey span colours the whole title. The preference is not actually disabled,
                // so clicks still reach the listener below.
                disabledTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, disabledTitle.length(), 0);
                wake_up.setTitle(disabledTitle);

                SpannableString disabledSummary = new SpannableString(getString(R.string.pref_wakeup_device_hint) + " ");
                disabledSummary.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, disabledSummary.length(), 0);
                wake_up.setSummary(disabledSummary);

                wake_up.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        Commons.showAlertDialog(getActivity(), getString(R.string.api_warinig, Build.VERSION.RELEASE));
                        // Keeps the box unchecked after the click, so the setting cannot be turned
                        // on from this level.
                        wake_up.setChecked(false);
                        return true;
                    }
                });
            }
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }


        writePermission = findPreference("pref_write_settings_permission");
        try {
            writePermission.setOnPreferenceClickListener(preference -> {

                // Below API 23 only a toast is shown. Otherwise the system write-settings screen
                // opens for this app through a `package:` URI.
                if (Build.VERSION.SDK_INT < 23) {
                    CustomTools.ShowToast(getContext(), getString(R.string.pref_not_api23));
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivity(intent);
                }

                return true;
            });
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }

        EditTextPreference screen_timeout = (EditTextPreference) findPreference("pref_time_screenon");
        try {
            // Shows the stored text as the summary at start. Later edits update it in
            // `onPreferenceChange`.
            screen_timeout.setSummary(screen_timeout.getText());
            screen_timeout.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }

        SeekbarPreference pref_brightness = (SeekbarPreference) findPreference("pref_brightness");
        try {
            // Uses 0.1 when nothing is stored. The same float is passed to the seekbar and shown
            // as text.
            float brightnessValue = settings.getFloat("pref_brightness", 0.1f);
            pref_brightness.setBrightness(brightnessValue);
            pref_brightness.setText(String.valueOf(brightnessValue));
            pref_brightness.setOnPreferenceChangeListener(this);
            pref_brightness.set_activity(getActivity());
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }

        ListPreference pref_wakeup_mode = (ListPreference) findPreference("pref_wakeup_mode");
        try {
            // The stored mode string is an index into `wakeup_mode_entries`; for example, "1"
            // picks the second entry. A non-numeric value is caught below and leaves the summary
            // unset.
            CharSequence wakeupModeSummary = getResources().getStringArray(R.array.wakeup_mode_entries)[Integer.valueOf(settings.getString("pref_wakeup_mode", "0"))];
            pref_wakeup_mode.setSummary(wakeupModeSummary);
            pref_wakeup_mode.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        } catch (NumberFormatException e) {
            Logger.e(Tag, "", e, true);
        }

        dozeInfo = findPreference("pref_doze_info");
        try {
            dozeInfo.setOnPreferenceClickListener(preference -> {
                Intent infoDoze = new Intent(getActivity(), Activity_Instructions.class);
                // The instructions activity receives an asset page path under the "page" extra.
                infoDoze.putExtra("page", "file:///android_asset/" + getString(R.string.intstr_a6_file));
                startActivity(infoDoze);

                return true;
            });
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (preference.getKey().equals("pref_time_screenon")) {
            // Runs before the value is saved. Returning true below lets it persist.
            preference.setSummary((CharSequence) newValue);
        }

        if (preference.getKey().equals("pref_brightness")) {
        }

        if (preference.getKey().equals("pref_wakeup_device")) {
            boolean new_state_wakeup = Boolean.valueOf(newValue.toString());
        }

        if (preference.getKey().equals("pref_wakeup_mode")) {
            // Uses the same index lookup as in `onCreatePreferences`, so the summary shows the
            // chosen entry's label.
            preference.setSummary(getResources().getStringArray(R.array.wakeup_mode_entries)[Integer.valueOf(newValue.toString())]);
        }

        return true;
    }

}
