/*
 * Shows the file-recording settings screen, keeps the list summaries in step with the stored
 * values and turns track file writing on or off. onCreatePreferences loads the screen, fills
 * missing defaults through set_defaults, registers this fragment as change listener on the list
 * and checkbox entries, and adds a click handler that opens the folder picker. onPreferenceChange
 * refreshes summaries and, for the activate-write checkbox, either starts or stops TrackTools
 * writing or asks for storage permission. onActivityResult takes both the permission result and
 * the chosen folder, which is committed to shared preferences before TrackTools gets the new path.
 */
package com.app.rtt.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.filemanager.FileActivity;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.permissions.PermissionActivity;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

public class FileSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private ListPreference file_format;
    private ListPreference file_change_type;
    private Preference track_folder;

    private final static String Tag = "FileSettingsFragment";

    /**
     * Request codes that let onActivityResult tell the folder picker result from the permission
     * request result.
     */
    private final static int CHOOSE_FOLDER_REQUEST=5000;
    private final static int WRITE_FILE_REQUEST=5001;

    private final static int TYPE_APP=1;
    private final static int TYPE_TRACK=2;

    private int folder_type=0;

    /**
     * Always returns true, so the framework stores newValue after this method. Summaries are
     * therefore built from newValue, since the stored value is still the old one; a non-numeric
     * value is ignored and leaves the summary as it was.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if(preference.getKey().equals("file_change_type"))
        {
            try {
                preference.setSummary(translateFileChange(Integer.valueOf(newValue.toString())));
            }
            catch (NumberFormatException tr)
            {}
        }

        if(preference.getKey().equals("file_format"))
        {
            try {
                // Example: choosing "2" gives caption_list[2] of file_format_caption as the
                // summary.
                preference.setSummary(translateFileFormat(Integer.valueOf(newValue.toString())));
            }
            catch (NumberFormatException tr)
            {}
        }

        if(preference.getKey().equals("pref_file_offline"))
        {
            boolean val= Boolean.valueOf(newValue.toString());
            // The same value is also saved by the framework once true is returned; committing here
            // makes it readable at once.
            editor.putBoolean("pref_file_offline",val);
            editor.commit();
        }

        if(preference.getKey().equals("pref_file_activate_write"))
        {
            // Without storage permission nothing starts; the checkbox still flips to checked
            // because true is returned, and onActivityResult or onResume unchecks it if the
            // permission is still missing.
            if(CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                boolean val= Boolean.valueOf(newValue.toString());
                int Service_start_type=preferences.getInt("Service_start_type",0);
                if(val)
                {
                    // Defaults are written first so the reads below get "1", "0" or a folder
                    // instead of "", which Integer.valueOf would reject.
                    set_defaults();
                    try {
                        file_change_type.setSummary(translateFileChange(Integer.valueOf(preferences.getString("file_change_type", ""))));
                        file_format.setSummary(translateFileFormat(Integer.valueOf(preferences.getString("file_format", ""))));
                        track_folder.setSummary(preferences.getString("track_folder", ""));
                    } catch (NullPointerException |NumberFormatException e) {}


                    // Start writing right away only when the service runs in start mode 4 or 2
                    if((Service_start_type==4||Service_start_type==2)&& CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        // The file is prepared before the prefix is set and writing begins.
                        Commons.init_file(getContext());
                        // With switch_mode off, each activation gets a new prefix from the current
                        // time; with it on, the earlier prefix stays.
                        if(!preferences.getBoolean("switch_mode",false))
                          TrackTools.setFilePrefix(CustomTools.get_current_time());

                        TrackTools.start_file_write();
                    }
                }
                else
                {
                    // Stopping uses the same start-mode rule as starting, so writing started by
                    // this screen is the writing stopped here.
                    if((Service_start_type==4||Service_start_type==2)&& CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                       TrackTools.stop_file_write();
                    }
                }
            }
            else
            {
                String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionActivity.startForResult(this,permissions,WRITE_FILE_REQUEST);
            }
        }

        return true;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Locale is set before the screen is inflated so titles and captions use the chosen
        // language.
        Commons.initLocale(getContext());
        setPreferencesFromResource(R.xml.file_mode,s);
        preferences= PreferenceManager.getDefaultSharedPreferences(getContext());
        editor=preferences.edit();

            // Runs before the list values are read, so a first launch shows captions for the
            // defaults instead of empty summaries.
            set_defaults();

            file_change_type=(ListPreference) findPreference("file_change_type");
            try
            {
                // A missing preference, a non-numeric value or a short caption array is swallowed
                // below and leaves the summary as it is.
                int value=Integer.valueOf(file_change_type.getValue());
                file_change_type.setSummary(translateFileChange(value));
            }
            catch (NullPointerException|NumberFormatException|ArrayIndexOutOfBoundsException tr)
            {}

            try {
                file_change_type.setOnPreferenceChangeListener(this);
            }
            catch (NullPointerException tr)
            {}


            file_format=(ListPreference) findPreference("file_format");
            try
            {
                int value=Integer.valueOf(file_format.getValue());
                file_format.setSummary(translateFileFormat(value));
            }
            catch (NullPointerException|NumberFormatException|ArrayIndexOutOfBoundsException tr)
            {}

            try {
                file_format.setOnPreferenceChangeListener(this);
            }
            catch (NullPointerException tr)
            {}


            // No branch in onPreferenceChange matches this key, so its value is only stored
            // through the true return.
            CheckBoxPreference write_lbs=(CheckBoxPreference)findPreference("pref_file_write_lbs");
            try {
                write_lbs.setOnPreferenceChangeListener(this);
            }
            catch (NullPointerException tr)
            {}

            CheckBoxPreference activate_write_lbs=(CheckBoxPreference)findPreference("pref_file_activate_write");
            try {
                activate_write_lbs.setOnPreferenceChangeListener(this);
            }
            catch (NullPointerException tr)
            {}

            CheckBoxPreference offline_lbs=(CheckBoxPreference)findPreference("pref_file_offline");
            try {
                offline_lbs.setOnPreferenceChangeListener(this);
            }
            catch (NullPointerException tr)
            {}

            // The summary shows the stored folder; a click opens FileActivity at that folder and
            // the chosen path comes back to onActivityResult under CHOOSE_FOLDER_REQUEST.
            track_folder=findPreference("pref_track_folder");
            try {
                track_folder.setSummary(preferences.getString("track_folder",""));
                track_folder.setOnPreferenceClickListener(preference -> {
                    folder_type=TYPE_TRACK;
                    FileActivity.start(this,preferences.getString("track_folder",""),CHOOSE_FOLDER_REQUEST,false);
                    return true;
                });
            }
            catch (NullPointerException tr)
            {}
        
    }

    /**
     * Permission can be revoked while the screen is away; unchecking here keeps the stored flag
     * from claiming writing is active without access.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(!CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            CheckBoxPreference activate_write_lbs=(CheckBoxPreference)findPreference("pref_file_activate_write");
            try {
                activate_write_lbs.setChecked(false);
            }
            catch (NullPointerException tr)
            {   }
        }
    }

    /**
     * The permission branch ignores resultCode and checks the real permission state, since that is
     * what decides whether writing can work.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == WRITE_FILE_REQUEST)
        {
            if(!CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CustomTools.ShowToast(getContext(),getString(R.string.request_permission_write_map_error));
                CheckBoxPreference activate_write_lbs=(CheckBoxPreference)findPreference("pref_file_activate_write");
                try {
                    activate_write_lbs.setChecked(false);
                }
                catch (NullPointerException tr)
                {   }
            }
        }

        // The folder only counts on RESULT_OK; the path is read from the "folder" extra and must
        // pass the write-access check before it is stored.
        if(requestCode == CHOOSE_FOLDER_REQUEST&& resultCode == Activity.RESULT_OK) {
            Bundle extras=data.getExtras();
            String new_path=extras.getString("folder");

            if(CustomTools.is_write_access(new_path)) {
                try {
                    editor.putString("track_folder", new_path);
                    editor.commit();
                    track_folder.setSummary(new_path);
                    // The path is committed and shown before TrackTools gets it, so the stored
                    // value and the writer agree; a null here is logged instead of crashing.
                    TrackTools.setFilePath(new_path);
                } catch (NullPointerException er) {
                    Logger.e(Tag,"",er,true);
                }
            }
            else
                CustomTools.ShowToast(getContext(),getString(R.string.pref_folder_error));
        }
    }


    /**
     * Maps stored values 1, 2 and 3 to caption indices 0, 1 and 2; any other value, or an array
     * shorter than needed, gives "". Example: 3 gives caption_list[2].
     */
    private String translateFileChange(int value)
    {
        String[] caption_list=getResources().getStringArray(R.array.file_change_caption);
        String caption="";
        try {
            if(value==1)
                caption=caption_list[0];
            else if(value==2)
                caption=caption_list[1];
            else if(value==3)
                caption=caption_list[2];
        }
        catch (IndexOutOfBoundsException in)
        {}

        return caption;
    }


    /**
     * Unlike translateFileChange, values 0 to 3 map to the same index; any other value, or a
     * missing index, gives "".
     */
    private String translateFileFormat(int value)
    {
        String[] caption_list=getResources().getStringArray(R.array.file_format_caption);
        String caption="";
        try {
            if(value==0)
                caption=caption_list[0];
            else if(value==1)
                caption=caption_list[1];
            else if(value==2)
                caption=caption_list[2];
            else if(value==3)
                caption=caption_list[3];
        }
        catch (IndexOutOfBoundsException in)
        {}

        return caption;
    }

    /**
     * Fills only keys that are missing or empty, so values the user set are never overwritten. The
     * track folder default is app_folder plus "/track": with app_folder "/data/rtt" it becomes
     * "/data/rtt/track", and with no app_folder it is just "/track".
     */
    private void set_defaults()
    {
        if(preferences.getString("file_change_type","")==null||preferences.getString("file_change_type","").equals("")) {
            editor.putString("file_change_type", "1");
            editor.commit();
        }
        if(preferences.getString("file_format","")==null||preferences.getString("file_format","").equals("")) {
            editor.putString("file_format", "0");
            editor.commit();
        }
        if(preferences.getString("track_folder","")==null||preferences.getString("track_folder","").equals("")) {
            editor.putString("track_folder", preferences.getString("app_folder","")+"/track");
            editor.commit();
        }
    }
}
