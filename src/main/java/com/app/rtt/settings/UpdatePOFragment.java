/*
 * Update settings screen that toggles automatic update checks, runs a manual check through
 * SmsUtils.updatePO and opens the version history list. It also keeps the "update_activity"
 * preference true while the fragment is shown and false after onPause. The flag is written with
 * commit on creation, on each later resume and on pause. On Android 12 and later, turning auto
 * checks on may launch the alarm screen through Commons.startAlarmActivity, and the returned
 * result unchecks the option if alarms are still not allowed.
 */
package com.app.rtt.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Activity_VersionsList;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class UpdatePOFragment  extends PreferenceFragmentCompat implements
        Preference.OnPreferenceChangeListener {

    private final static String Tag = "RTT_Activity_Settings_Update";

    private SharedPreferences.Editor settings_editor;
    private SharedPreferences settings;
    private CheckBoxPreference checkAutoUpdatePreference;

    /**
     * True between onCreatePreferences and the first onResume, so that resume does not write the
     * flag a second time.
     */
    private boolean 	is_oncreate = false;

    private ActivityResultLauncher<Intent> alarmLauncher = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        Commons.initLocale(getContext());
        setPreferencesFromResource(R.xml.update_po, rootKey);
        is_oncreate = true;
        settings= PreferenceManager.getDefaultSharedPreferences(getContext());

        settings_editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        // commit writes synchronously, so the flag is stored before the method continues.
        settings_editor.putBoolean("update_activity", true);
        settings_editor.commit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Registered during creation, as registerForActivityResult requires. Below API S,
            // alarmLauncher stays null and is passed on as null.
            alarmLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // Runs when the launched screen returns: if alarms are still disabled, the auto
                // check option is unchecked and a toast explains why.
                if(!CustomTools.isAlarmEnabled(requireContext())){
                    checkAutoUpdatePreference.setChecked(false);
                    CustomTools.ShowToast(requireContext(), getString(R.string.update_check_error));
                }

            });
        }
        checkAutoUpdatePreference = findPreference("pref_auto_check_updates");
        checkAutoUpdatePreference.setOnPreferenceChangeListener((preference, newValue) -> {

            // Only turning the option on, while "pref_job" is false and alarms are not enabled,
            // opens the alarm screen. The listener always returns true, so the box is checked at
            // once and may be unchecked later by the launcher callback.
            if ((Boolean) newValue && !settings.getBoolean("pref_job",false)) {
                if(!CustomTools.isAlarmEnabled(requireContext())) Commons.startAlarmActivity(requireContext(), Tag, alarmLauncher);
            }
            return true;
        });

        Preference check4update = findPreference("pref_check_update");
        // findPreference returns null for a missing key, so the NullPointerException is caught and
        // logged instead of stopping the screen.
        try
        {
            check4update.setOnPreferenceClickListener(preference -> {
                onCheckUpdateClick();
                return true;
            });
        }
        catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

        Preference changesPreference = findPreference("pref_changes_list");

        try{
            changesPreference.setOnPreferenceClickListener(preference -> {

                Intent intent = new Intent(getContext(), Activity_VersionsList.class);
                startActivity(intent);
                return true;
            });
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }
    }

    @Override
    public boolean 	onPreferenceChange(Preference preference, Object newValue) {  return false;    }

    private void onCheckUpdateClick() {

        String modelNumber = "rtt";
        boolean hosting = false;

        // The model string is "rtt" by default, "ertt" for a package name containing ".ext", and
        // "hrtt" for a hosting user, which overrides the package check. Only the hosting case sets
        // hosting to true.
        if (getActivity().getPackageName().contains(".ext"))
            modelNumber = "ertt";

        if(Commons.isHostingUser(getContext())){
            modelNumber = "hrtt";
            hosting = true;
        }

        int version_code = CustomTools.get_version_code(getActivity());
        String folder = settings.getString("app_folder", "");

        boolean check_notify = settings.getBoolean("pref_update_notification", false);

        SmsUtils.updatePO(getContext(), version_code, hosting, folder, check_notify, modelNumber);
    }

    @Override
    public void onResume(){
        super.onResume();

        Logger.i(Tag, "resume", false);
        // Skips the write on the first resume after creation, since onCreatePreferences already
        // set the flag.
        if (!is_oncreate) {
            settings_editor.putBoolean("update_activity", true);
            settings_editor.commit();
        } else {
            is_oncreate = false;
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        Logger.i(Tag, "pause", false);
        // Cleared on every pause, so the flag reads false whenever the screen is not in the
        // foreground.
        settings_editor.putBoolean("update_activity", false);
        settings_editor.commit();
    }
}
