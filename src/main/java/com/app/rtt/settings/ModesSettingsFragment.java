/*
 * Builds one settings screen of the tracker, chosen by the integer "mode" argument, by inflating
 * that screen's preference XML and wiring only the handlers its keys need. The handlers read and
 * write the default SharedPreferences, open child activities, or open nested screens through
 * SettingsActivity.startLoadActivity. Actions that need storage permission or a folder choice
 * leave with a request code, and onActivityResult resumes them when they come back. After a
 * settings import or a reset (code 10009), onActivityResult restores the locale and may offer to
 * send or drop the secondary server cache through cacheAlertDialog and sendData. The fields
 * map_folder_type, oldProtocol and alarmOld carry state from a click to its later result.
 */
package com.app.rtt.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceChangeListener;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.app.filemanager.FileActivity;
import com.app.realtimetracker.Activity_Instructions;
import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.Service_Send;
import com.app.realtimetracker.StopService;
import com.app.realtimetracker.WidgetInfo;
import com.app.rtt.checkstate.CheckAppActivity;
import com.app.rtt.devadmin.DeviceAdminReceiverImpl;
import com.app.rtt.gcm.GCMIntentService;
import com.app.rtt.links.Activity_Link;
import com.app.rtt.permissions.Activity_Permissions_List;
import com.app.rtt.permissions.PermissionActivity;
import com.app.rtt.protocols.ConnectionParams;
import com.app.rtt.protocols.Gl200;
import com.app.rtt.protocols.Mt60;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.protocols.Tk102;
import com.app.rtt.protocols.Wialon;
import com.app.rtt.settings.extrimchannels.ChannelsActivity;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements OnPreferenceChangeListener so that one onPreferenceChange method can serve as the
 * shared change handler for many EditText, List and CheckBox preferences. The init methods
 * register "this" on those preferences. Preferences that need their own logic get a separate
 * lambda or anonymous listener instead.
 */
public class ModesSettingsFragment extends PreferenceFragmentCompat implements OnPreferenceChangeListener {
    /**
     * Request codes for folder pickers, permission requests and export or import. Each one is
     * tested by its own if block in onActivityResult, so each value must differ from all the
     * others, including the literal codes 0, 10008 and 10009 and the WRITE_REQUEST values 1 to 3.
     */
    private static final int CHOOSE_FOLDER_REQUEST = 5000;
    private static final int CHOOSE_MAP_FOLDER_REQUEST = 5001;
    private static final int WRITE_LOG_REQUEST = 5002;
    private static final int APP_FOLDER_REQUEST = 5003;
    private static final int EXPORT_REQUEST = 5004;
    private static final int IMPORT_REQUEST = 5005;
    /**
     * Passed to Commons.checkPolicy when file logging is switched on. When a result comes back
     * under this code, onActivityResult sets the log checkbox from Commons.isPolicy.
     */
    private static final int POLICY_LOG_REQUEST = 6000;
    /**
     * Result code for the app folder tree dialog opened from logStart. On RESULT_OK the granted
     * URI is saved under "app_folder_tree" and file logging is turned on with that URI as the log
     * folder.
     */
    private static final int APP_TREE_REQUEST = 6001; //выбор uri папки
    private final String Tag = "ModesSettingsFragment";
    /**
     * Index of the screen to build, read from the "mode" argument. It stays 0 (the main modes
     * screen) when no argument is given, and onResume passes it to SettingsActivity.setTitile.
     */
    private int mode = 0;
    /**
     * Permission request codes: 1 for the mapsforge folder, 2 for the map download page and 3 for
     * the map cache folder. After a grant, the matching block in onActivityResult repeats the
     * action the click would have taken.
     */
    private final int WRITE_REQUEST=1;
    private final int WRITE_REQUEST1=2;
    private final int WRITE_REQUEST2=3;
    /**
     * Each preference field is filled only by the init method of the mode that owns its key. On
     * any other mode it stays null, so handlers must not touch preferences from another screen.
     */
    private Preference permissions, shareFriends, fileMode, lgtLink, checkState, sosPref, mainMode, extMode;
    private Preference prefCheck, map_folder, mapforge_folder, mapsforge_download, appFolder, logPeriod, logSendPreference;
    private ListPreference sborTypeCustom, sborTypeEconom, bootUpStart;
    private CheckBoxPreference alarmPreference, adaptive_track, checkNotification, devAdmin, notifPreference, customSendAll, jobPreference, logMode;
    private CheckBoxPreference foregroundServ;
    private EditTextPreference toserverIntervalAll, passwd, updateTimeEconom, waitIntervalEconom, updateTime, accuracyEconom;
    private EditTextPreference adaptiveAngle, adaptiveAcceleration, adaptiveSpeed;
    private Preference prefBackground;
    private Preference prefNotify;
    private Preference widgets;
    private Preference prefScreens;
    private Preference smsPref;
    private Preference remoteServer;
    private Preference prefApi5;
    private Preference prefApi23;
    private Preference jobSettingsPreference;
    private Preference a7Info;
    private Preference a8Info;
    private Preference settingsExpimp;
    private Preference aboutAdaptivePref;
    private Preference queueSize, queueSize2;
    private SharedPreferences preferences;
    /**
     * Snapshot of the connection parameters, taken just before the import or defaults screen is
     * launched under code 10009. It is compared with the new "server2_protocol" value afterwards,
     * and sendData sends the old cache with it.
     */
    private ConnectionParams oldProtocol;
    private PreferenceScreen screen;
    private OnExitListener listener;
    /**
     * True while the alarm option is the active one of the alarm and job pair. The click handlers
     * and showJobWarinig keep it in step with the checkboxes, and it is seeded from the alarm
     * checkbox in initJob.
     */
    private boolean alarmOld;
    /**
     * Assigned only on API 31 and later inside initJob. On older systems it stays null when passed
     * to Commons.startAlarmActivity.
     */
    private ActivityResultLauncher<Intent> alarmLauncher = null;

    public void setOnExitListener(OnExitListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A missing bundle or a missing "mode" key keeps the default 0, which selects
        // modes_preferences.
        Bundle args = getArguments();
        if(args != null && args.containsKey("mode")) {
            mode = args.getInt("mode");
        }
        // Called before setPreferencesFromResource, so whatever locale it applies is already in
        // place when the XML titles and summaries are loaded.
        Commons.initLocale(getContext());
        // Maps mode to an XML resource. Modes 12 and 13 have no case of their own, so they load
        // modes_preferences through the default branch, as does any unknown value.
        switch(mode) {
            case 0:
                setPreferencesFromResource(R.xml.modes_preferences, rootKey);
                break;
            case 1:
                setPreferencesFromResource(R.xml.sos_preferences, rootKey);
                break;
            case 2:
                setPreferencesFromResource(R.xml.total_preferences, rootKey);
                break;
            case 3:
                setPreferencesFromResource(R.xml.stable_preferences, rootKey);
                break;
            case 4:
                setPreferencesFromResource(R.xml.share_preferences, rootKey);
                break;
            case 5:
                setPreferencesFromResource(R.xml.main_preferences, rootKey);
                break;
            case 6:
                setPreferencesFromResource(R.xml.ext_preferences, rootKey);
                break;
            case 7:
                setPreferencesFromResource(R.xml.remote_preferences, rootKey);
                break;
            case 8:
                setPreferencesFromResource(R.xml.views_preferences, rootKey);
                break;
            case 9:
                setPreferencesFromResource(R.xml.background_preferences, rootKey);
                break;
            case 10:
                setPreferencesFromResource(R.xml.android5_preferences, rootKey);
                break;
            case 11: //map settings
                setPreferencesFromResource(R.xml.map_settings, rootKey);
                break;
            case 14: //job scheduler
                setPreferencesFromResource(R.xml.job_settings_preferences, rootKey);
                break;
            default:
                setPreferencesFromResource(R.xml.modes_preferences, rootKey);
                break;
        }
        // Must be assigned before any init method runs, because nearly all of them read stored
        // values to fill summaries.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Each block calls only the init methods whose keys exist in that mode's XML.
        // findPreference returns null for keys from other screens, and several init methods catch
        // the resulting NullPointerException while others do not.
        if(mode == 0) {
            initMainFragment();
            initFileTrackMode();
        }

        if(mode == 5) {
            initSborInFullmode();
            initFullmodeSborType();
            initCustomSend();
            initAdaptiveTrack();
            initAboutAdaptiveTrack();
        }
        if(mode == 6){
            initSborInEcomode();
            initEcomodeSborType();
            initWaitIntervalEconom();
            initQueueSize();
            initQueueSize2();
        }
        if(mode == 1){
            initCheckState();
            initSosSettings();
        }
        if(mode == 2){
            initSettingsPassword();
            initSettingsExportImport();
            initBootupStart();
            initStopBtnTray();
            initAppFolder();
        }
        if(mode == 3){
            initPermissions();
            initBackground();
            initDeviceAdminMode();
            initCheckApp();
            initJobScheduler();
            initLogMode();
        }
        if(mode == 14){
            initJob();
        }
        if(mode == 4){//настройки шар др.
            initLinks();
            initShareFriends();
        }
        if(mode == 7){
            initServerControl();
            initSmsSettings();
        }
        if(mode == 8){//настройки видов
            initWidgetsActivity();
            initScreensList();
            initNotify();
            initTrayNotification();
        }
        if(mode == 9){
            initAndroid5();
            initApi23Settings();
            initAndroid7_8();
        }
        if(mode == 10){
            initForeground();
        }
        if (mode == 11){
            initMap();
        }
        // Modes 12 and 13 forward at once to screens 5 and 6 through startLoadActivity with the
        // extra false argument, unlike the one-argument calls used by clicks.
        if(mode == 12){
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity != null){
                activity.startLoadActivity(5, false);
            }
        }
        if(mode == 13){
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity != null){
                activity.startLoadActivity(6, false);
            }
        }
    }

    /**
     * Wires the map cache folder, the mapsforge folder and the map download entry. Both folder
     * entries share CHOOSE_MAP_FOLDER_REQUEST, so map_folder_type must be set before a picker
     * opens for onActivityResult to know which key to write.
     */
    private void initMap() {
        map_folder=findPreference("pref_map_folder");
        try {
            // Shows the stored cache folder path, or an empty summary when none has been chosen
            // yet.
            map_folder.setSummary(preferences.getString("pref_map_folder",""));
            map_folder.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Set before the permission check, so that after a permission round trip
                    // through WRITE_REQUEST2 the picker result is still stored as the cache
                    // folder.
                    map_folder_type = TYPE_CHACHE;
                    // Without write permission the request goes through PermissionActivity. The
                    // WRITE_REQUEST2 block in onActivityResult then opens the same picker, so no
                    // second click is needed.
                    if (!CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionActivity.startForResult(ModesSettingsFragment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST2);
                    } else {
                        // On the new storage API a system tree picker opens, starting at the saved
                        // app storage URI when FileUtils returns a non-empty one. On older systems
                        // FileActivity starts in the saved folder, or in the external storage root
                        // when nothing is saved.
                        if(FileUtils.isNewApiRequired()){
                            if(FileUtils.getAppStorage(requireContext()).length() == 0) {
                                FileUtils.openStorageFolder(ModesSettingsFragment.this, CHOOSE_MAP_FOLDER_REQUEST);
                            }
                            else
                                FileUtils.openStorageFolder(ModesSettingsFragment.this, Uri.parse(FileUtils.getAppStorage(requireContext())), CHOOSE_MAP_FOLDER_REQUEST);
                        }
                        else
                            FileActivity.start(ModesSettingsFragment.this, preferences.getString("pref_map_folder", "").length() != 0 ? preferences.getString("pref_map_folder", "") : Environment.getExternalStorageDirectory().getAbsolutePath(), CHOOSE_MAP_FOLDER_REQUEST, false);
                    }
                    return true;
                }
            });
        }catch(NullPointerException e) {Logger.e(Tag, "", e,false);};
        mapforge_folder=findPreference("pref_mapsforge_folder");
        try {
            // The default comes from getMapFolder, so before any choice the summary shows the app
            // folder, or the external storage root plus "/rtt".
            mapforge_folder.setSummary(preferences.getString("pref_mapsforge_folder",getMapFolder()));
            mapforge_folder.setOnPreferenceClickListener(preference -> {
                // Marks the picker result as the mapsforge folder, which onActivityResult then
                // stores under "pref_mapsforge_folder" and "mapsforge_folder_tree".
                map_folder_type = TYPE_MAPSFORGE;
                if (!CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionActivity.startForResult(ModesSettingsFragment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST);
                } else {
                    if(FileUtils.isNewApiRequired()){
                        if(FileUtils.getAppStorage(requireContext()).length() == 0) {
                            FileUtils.openStorageFolder(ModesSettingsFragment.this, CHOOSE_MAP_FOLDER_REQUEST);
                        }
                        else
                            FileUtils.openStorageFolder(ModesSettingsFragment.this, Uri.parse(FileUtils.getAppStorage(requireContext())), CHOOSE_MAP_FOLDER_REQUEST);
                    }
                    else
                        FileActivity.start(ModesSettingsFragment.this, preferences.getString("pref_mapsforge_folder", "").length() != 0 ? preferences.getString("pref_mapsforge_folder", "") : Environment.getExternalStorageDirectory().getAbsolutePath(), CHOOSE_MAP_FOLDER_REQUEST, false);
                }
                return true;
            });

        }catch(NullPointerException e) {Logger.e(Tag, "", e,false);};
        mapsforge_download=findPreference("pref_mapsforge_download");
        try {
            // Opens the in-app web page for map downloads, passing the target mapsforge folder in
            // the "map_folder" extra so the page knows where files go. Without permission,
            // WRITE_REQUEST1 repeats this after a grant.
            mapsforge_download.setOnPreferenceClickListener(preference -> {
                if (!CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionActivity.startForResult(ModesSettingsFragment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST1);
                } else {
                    Intent i = new Intent(getContext(), Activity_Web.class);
                    i.setData(Uri.parse("https://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps/"));
                    i.putExtra("map_folder", preferences.getString("pref_mapsforge_folder", getMapFolder()));
                    startActivity(i);
                }
                return true;
            });
        }catch(NullPointerException e) {Logger.e(Tag, "", e,false);};

    }

    /**
     * Only delegates to the superclass. Permission outcomes in this fragment come back as activity
     * results from PermissionActivity, not through this callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns the stored mapsforge folder, or else a fallback. For example, with
     * "pref_mapsforge_folder" empty and "app_folder" never stored, the result is the external
     * storage root followed by "/rtt". If "app_folder" is stored, even as an empty string, that
     * stored value is returned.
     */
    private String getMapFolder() {
        String mapForgeFolder = preferences.getString("pref_mapsforge_folder", "");
        if (mapForgeFolder == null||mapForgeFolder.equals("")){
            mapForgeFolder= preferences.getString("app_folder",Environment.getExternalStorageDirectory().getAbsolutePath()+"/rtt");
        }
        return mapForgeFolder;
    }

    /**
     * Shared by both map folder entries because they use one request code. It holds TYPE_CHACHE
     * (1) or TYPE_MAPSFORGE (2) and decides which key the CHOOSE_MAP_FOLDER_REQUEST result writes.
     */
    int map_folder_type = TYPE_CHACHE;
    private static int TYPE_MAPSFORGE = 2;
    private static int TYPE_CHACHE = 1;

    /**
     * Wires file logging, the log retention period and the log send entry on the stable screen.
     * Enabling logging may pass through the policy check, the permission request and the app
     * folder tree picker, each resumed in onActivityResult.
     */
    private void initLogMode() {
        logMode = (CheckBoxPreference) findPreference("pref_log_mode");
        try {
            // Without write permission the checkbox is forced off each time the screen opens, so a
            // stored true cannot show logging as active when files cannot be written.
            boolean permission = CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!permission) {
                logMode.setChecked(false);
            }
            // Returns true, so the checkbox takes the new value at once. logStart runs only when
            // Commons.checkPolicy returns true; otherwise the POLICY_LOG_REQUEST result later sets
            // the box.
            logMode.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean isChecked = Commons.checkPolicy(ModesSettingsFragment.this, POLICY_LOG_REQUEST);
                if (isChecked) {
                    logStart(newValue, null);
                }
                return true;
            });
        } catch (NullPointerException ignored) {
        }

        logPeriod = findPreference("pref_delete_log_period");
        // Retention period in days, stored as an int under "pref_log_period" with a default of 7,
        // while the preference itself uses the key "pref_delete_log_period".
        logPeriod.setSummary(String.valueOf(preferences.getInt("pref_log_period", 7)));
        // Builds a number-only input dialog by hand. The EditText sits in a RelativeLayout
        // container so that its 50-pixel side margins take effect inside the AlertDialog.
        logPeriod.setOnPreferenceClickListener(preference -> {
            AlertDialog.Builder alert_box = new AlertDialog.Builder(getActivity());
            alert_box.setTitle(R.string.pref_period_log_title);

            final EditText input = new EditText(getContext());
            input.setText(String.valueOf(preferences.getInt("pref_log_period", 7)));
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            RelativeLayout container = new RelativeLayout(getContext());
            LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(rl);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(50, 30, 50, 4);
            input.setLayoutParams(lp);

            container.addView(input);

            alert_box.setView(container);

            // An empty field saves nothing. Values below 1 show a toast and are stored as 1; for
            // example, typing 0 stores 1 and shows summary "1". Text too long for an int raises
            // NumberFormatException, which is printed and nothing is stored.
            alert_box.setPositiveButton(getString(com.app.lgtregistration.R.string.ok), (dialog, whichButton) -> {
                if (!TextUtils.isEmpty(input.getText())) {
                    try {
                        int days = Integer.parseInt(input.getText().toString());
                        if (days < 1) {
                            CustomTools.ShowToast(getContext(), getString(R.string.period_value_error));
                        }
                        // commit writes synchronously, so deleteLogs just below already sees the
                        // new period if Logger reads it from preferences.
                        preferences.edit().putInt("pref_log_period", days < 1 ? 1 : days).commit();
                        logPeriod.setSummary(String.valueOf(days < 1 ? 1 : days));
                        // Old logs are pruned right away with the new period, but only when write
                        // permission is held.
                        boolean b = CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (b) {
                            deleteLogs();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            alert_box.setNegativeButton(getString(com.lorvito.updater.R.string.cancel), (dialog, whichButton) -> {
            });
            // The keyboard is forced open after show(), so dismissing the dialog must hide it
            // again or it stays on screen.
            alert_box.setOnDismissListener(dialog -> {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            alert_box.show();
            // Focus and a forced keyboard let the user type at once without tapping the field.
            input.requestFocus();
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });

        logSendPreference = findPreference("pref_send_log");
        // On the new storage API, setAppFoldersDialog returns true when no app folder tree is
        // stored yet and it has launched the chooser through logSendIntent. The click then ends,
        // and logSendIntent calls logSend after a grant. In every other case logSend runs
        // directly.
        logSendPreference.setOnPreferenceClickListener(preference -> {
            if(FileUtils.isNewApiRequired()) {
                boolean set = CustomTools.setAppFoldersDialog(requireActivity(), "app_folder_tree", getString(R.string.api31_app_folder_message), com.lorvito.updater.R.style.Theme_AppCompat_Dialog, com.lorvito.updater.R.color.colorScreenSubCard,null,logSendIntent, null);
                if(set){
                    return false;
                }
            }
                logSend();
            return true;
        });
    }

    /**
     * Works out the Log subfolder of "app_folder" and opens FileActivity there with
     * CHOOSE_FOLDER_REQUEST and the extra true flag. For example, app_folder
     * "/storage/emulated/0/rtt" gives "/storage/emulated/0/rtt/Log".
     */
    private void logSend() {
        String logFolder = preferences.getString("app_folder", "");
        // On the new API the Log directory is created through DocumentFile under the granted tree
        // URI. The browsing path is still built from the plain "app_folder" string, so an empty
        // app_folder yields "/Log".
        if (FileUtils.isNewApiRequired()) {
            String appFolder = preferences.getString("app_folder_tree", "");
            if(!appFolder.isEmpty()) {
                DocumentFile appFolderFile = DocumentFile.fromTreeUri(requireContext(), Uri.parse(appFolder));
                if (appFolderFile != null) {
                    // findFile comes first so an existing Log directory is reused; createDirectory
                    // runs only when none exists, which avoids a duplicate folder.
                    DocumentFile file = appFolderFile.findFile("Log");
                    if (file == null) {
                        file = appFolderFile.createDirectory("Log");
                    }
                }
            }
            logFolder = logFolder + File.separator + "Log";
        }
        else {
            // On older systems an empty app_folder skips folder creation, so FileActivity receives
            // an empty path. Otherwise both the app folder and its Log child are created with
            // mkdir when absent.
            if (!logFolder.isEmpty()) {
                File logDir = new File(logFolder);
                if (!logDir.exists()) {
                    logDir.mkdir();
                }
                logFolder = logFolder + File.separator + "Log";
                logDir = new File(logFolder);
                if (!logDir.exists()) {
                    logDir.mkdir();
                }
            }
        }
        FileActivity.start(this, logFolder, CHOOSE_FOLDER_REQUEST, false, true);
    }

    /**
     * Registered in a field initializer, which runs before the fragment is created, as
     * registerForActivityResult requires. On RESULT_OK the tree URI is persisted under
     * "app_folder_tree" and logSend is retried; on failure a toast is shown. Cancelled picks do
     * nothing.
     */
    ActivityResultLauncher<Intent> logSendIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            Uri treeUri = data.getData();
            boolean granted = FileUtils.writeStorageFolder(requireContext(), treeUri, "app_folder_tree");
            if (!granted) {
                CustomTools.ShowToast(requireActivity(), getString(R.string.param_save_error));
            } else {
                logSend();
            }
        }
    });

    /**
     * newValue is the checkbox's new Boolean, and uri is an optional log folder, null when called
     * from the change listener. Permission is checked first, then setAppFoldersDialog may ask for
     * the app folder tree before logging is changed.
     */
    private void logStart(Object newValue, Uri uri) {
        boolean permission = CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission) {
            // Returns true when no tree is stored yet and the dialog is shown with
            // APP_TREE_REQUEST. In that case logging is not changed now; the APP_TREE_REQUEST
            // result later turns it on.
            boolean isSet = CustomTools.setAppFoldersDialog(this, "app_folder_tree", getString(R.string.api31_app_folder_message), com.lorvito.updater.R.style.Theme_AppCompat_Dialog, com.lorvito.updater.R.color.colorScreenSubCard, null, APP_TREE_REQUEST, null);
            if (!isSet) {
                boolean logMode = (boolean) newValue;
                if (uri != null) {
                    Logger.setLogFolder(uri);
                }
                // Only reached when the folder is already set. Turning logging on also prunes old
                // logs; turning it off leaves files in place.
                Logger.setFileLogging(logMode);
                if (logMode) {
                    deleteLogs();
                }
            } else {
                // The 300 ms delay lets the change listener return true and the preference store
                // the new value first. An immediate setChecked(false) would be overwritten by the
                // pending change.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logMode.setChecked(false);
                    }
                }, 300);
            }
        } else {
            // Without permission the box is cleared after the same delay, and permission is
            // requested with WRITE_LOG_REQUEST. onActivityResult re-enables logging after a grant.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    logMode.setChecked(false);
                    PermissionActivity.startForResult(ModesSettingsFragment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_LOG_REQUEST);
                }
            }, 300);
        }
    }

    /**
     * Falls back to the external storage root when Logger reports a null or empty file path.
     */
    private void deleteLogs() {
        String path = Logger.getFilePath();
        Logger.deleteOldLogs(path == null || path.equals("") ? Environment.getExternalStorageDirectory().getAbsolutePath():path);
    }

    /**
     * Reads the real device admin state each time the screen opens and writes it into both the
     * checkbox and "pref_devadmin". A stored value therefore never claims admin rights the app
     * does not hold.
     */
    private void initDeviceAdminMode() {
        devAdmin = (CheckBoxPreference) findPreference("pref_devadmin");
        try {
            // Device policy APIs exist from API 8 (FROYO). On older systems the option is only
            // disabled.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                DevicePolicyManager mDPM = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName who = new ComponentName(getActivity(), DeviceAdminReceiverImpl.class);
                boolean admin = mDPM.isAdminActive(who);
                if(! admin){
                    devAdmin.setChecked(false);
                    preferences.edit().putBoolean("pref_devadmin",false).commit();
                }
                else{
                    devAdmin.setChecked(true);
                    preferences.edit().putBoolean("pref_devadmin", true).commit();
                }
                // Toggles admin on click. When not admin, the system add-admin screen opens with
                // request code 0, and onActivityResult checks the box only on RESULT_OK. When
                // already admin, the receiver is removed and the box is cleared at once.
                devAdmin.setOnPreferenceClickListener(preference -> {
                    DevicePolicyManager policyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                    ComponentName receiver = new ComponentName(getActivity(), DeviceAdminReceiverImpl.class);
                    boolean isAdmin = policyManager.isAdminActive(receiver);
                    if(! isAdmin){
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, receiver);
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.pref_devadmin_hint));
                        startActivityForResult(intent, 0);
                    }
                    else{
                        policyManager.removeActiveAdmin(receiver);
                        devAdmin.setChecked(false);
                    }
                    return true;
                });
            }else{
                devAdmin.setEnabled(false);
            }
        }catch(NullPointerException e) {Logger.e(Tag, "", e,false);}
    }

    private void initCheckApp() {
        prefCheck = findPreference("pref_check_app");
        try {
            prefCheck.setOnPreferenceClickListener(preference -> {
                Intent i = new Intent(getActivity(), CheckAppActivity.class);
                startActivity(i);
                return true;
            });
        }catch(NullPointerException e) {}
    }

    /**
     * Wires the job screen: the timer mode box and the pair of alarm and job checkboxes. alarmOld
     * records which of the pair is active, so that exactly one of them is on after each click or
     * dialog choice.
     */
    private void initJob() {
        jobPreference = (CheckBoxPreference) findPreference("pref_job");
        alarmPreference = (CheckBoxPreference) findPreference("pref_alarm");
        CheckBoxPreference timerMode = (CheckBoxPreference) findPreference("pref_timer_mode");
        // Any change of timer mode restarts a running tracker so it picks up the new timing setup.
        timerMode.setOnPreferenceChangeListener((preference, newValue) -> {
            restartService();
            return true;
        });
        alarmOld = alarmPreference.isChecked();
        // onCreatePreferences runs during the fragment's onCreate, which is early enough for
        // registerForActivityResult. The launcher exists only on API 31 and later, where alarm
        // permission is granted from a system screen.
        if(Build.VERSION.SDK_INT >= 31) {
            alarmLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // Runs when the user returns from the alarm permission screen. If alarms can now
                // be scheduled, the app switches to alarm mode and restarts; otherwise the box is
                // cleared and a toast explains.
                boolean canStart = CustomTools.isAlarmEnabled(requireContext());
                if(canStart) {
                    alarmPreference.setChecked(true);
                    jobPreference.setChecked(false);
                    alarmOld = true;
                    restartService();
                }
                else{
                    alarmPreference.setChecked(false);
                    CustomTools.ShowToast(requireContext(), getString(R.string.alarm_check_error));
                }
            });
        }
        // Below Lollipop the job option is unchecked and hidden, leaving the alarm as the only
        // choice.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            jobPreference.setChecked(false);
            jobPreference.setVisible(false);
        }
        else {
            // The click has already toggled the box. If alarm mode was active, showJobWarinig
            // decides the outcome; otherwise the box is forced back on. Clicking the active job
            // box therefore never clears it.
            jobPreference.setOnPreferenceClickListener(preference -> {
                if (alarmOld) {
                    showJobWarinig();
                } else {
                    jobPreference.setChecked(true);
                }
                return true;
            });
        }
        // When alarm mode is not yet active, it is enabled at once if alarms are allowed;
        // otherwise the system permission screen opens through alarmLauncher. Clicking the already
        // active alarm box re-checks it, so it can only be cleared by choosing the job option.
        alarmPreference.setOnPreferenceClickListener(preference -> {
            if(!alarmOld) {
                boolean canStart = CustomTools.isAlarmEnabled(requireContext());
                if (canStart) {
                    alarmPreference.setChecked(true);
                    jobPreference.setChecked(false);
                    alarmOld = true;
                    restartService();
                }
                else{
                    Commons.startAlarmActivity(requireContext(), Tag, alarmLauncher);
                }
            }
            else{
                alarmPreference.setChecked(true);
            }
            return true;
        });
    }

    /**
     * Restarts the tracker only when "Service_start_type" is non-zero. It stops the tracker with
     * Commons.StopTracker and then schedules a start through Commons.startPostDelayd with a delay
     * argument of 10.
     */
    private void restartService() {
        int serviceType = preferences.getInt("Service_start_type",0);
        if(serviceType != 0) {
            Logger.i(Tag, "Recheck JobSchedule settings. Restart running service.", true);
            Commons.StopTracker(getContext(), true, Tag, "0");
            Commons.startPostDelayd(requireContext(), Tag, 10, "0");
        }
    }

    private void initJobScheduler() {
        // Opens nested screen 14, which onCreatePreferences maps to job_settings_preferences and
        // initJob.
        jobSettingsPreference = findPreference("custom_sbor_job_type");
        jobSettingsPreference.setOnPreferenceClickListener(preference -> {
            SettingsActivity settingsActivity = (SettingsActivity) requireActivity();
            if (settingsActivity != null) {
                settingsActivity.startLoadActivity(14);
            }
            return true;
        });
    }

    /**
     * Asks before moving from alarm mode to job mode. Cancel clears the job box and leaves alarm
     * mode as it was. Enable clears the alarm box, checks the job box, sets alarmOld false and
     * restarts. Disable returns to alarm mode without a restart.
     */
    private void showJobWarinig() {
        AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
        d.setTitle(getString(R.string.pref_tariff_info_title));
        d.setMessage(getString(R.string.job_warning_message));
        d.setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("pref_job");
                checkBoxPreference.setChecked(false);
            }
        });
        d.setPositiveButton(getString(R.string.enable_btn), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                CheckBoxPreference pref = (CheckBoxPreference) findPreference("pref_job");
                preferences.getInt("Service_start_type",0);
                alarmPreference.setChecked(false);
                pref.setChecked(true);
                alarmOld = false;
                restartService();
            }});
        d.setNegativeButton(getString(R.string.disable_btn), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                CheckBoxPreference pref = (CheckBoxPreference) findPreference("pref_job");
                pref.setChecked(false);
                alarmPreference.setChecked(true);
                alarmOld = true;
            }});
        d.show();
    }

    /**
     * Marks the Android 7 and 8 help entries as matching or not matching this device. A matching
     * entry gets the my_version_os text before its summary; a non-matching one is greyed. For
     * example, API 25 highlights the 7 entry, and API 26 or later highlights the 8 entry.
     */
    private void initAndroid7_8() {
        a7Info = findPreference("pref_a7_info");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            a7Info.setSummary(getString(R.string.my_version_os) + "\n\n" + a7Info.getSummary());
        }
        else {
            // Greys both title and summary with a foreground color span across their full length.
            // The entry stays clickable, so the help page still opens.
            SpannableString title = new SpannableString(a7Info.getTitle());
            title.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, title.length(), 0);
            a7Info.setTitle(title);
            SpannableString summary = new SpannableString(a7Info.getSummary() + " ");
            summary.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, summary.length(), 0);
            a7Info.setSummary(summary);
        }
        try {
            a7Info.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(getActivity(), Activity_Instructions.class);
                // The help page is a local asset file whose name comes from a string resource, so
                // each language can point to its own file.
                intent.putExtra("page", "file:///android_asset/" + getString(R.string.intstr_a7_file));
                startActivity(intent);
                return true;
            });
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }
        a8Info = findPreference("pref_a8_info");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            SpannableString title = new SpannableString(a8Info.getTitle());
            title.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, title.length(), 0);
            a8Info.setTitle(title);
            SpannableString summary = new SpannableString(a8Info.getSummary() + " ");
            summary.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, summary.length(), 0);
            a8Info.setSummary(summary);
        }
        else {
            a8Info.setSummary(getString(R.string.my_version_os) + "\n\n" + a8Info.getSummary());
        }
        try {
            a8Info.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(getActivity(), Activity_Instructions.class);
                intent.putExtra("page", "file:///android_asset/" + getString(R.string.intstr_a8_file));
                startActivity(intent);
                return true;
            });
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }
    }

    /**
     * Highlights the Android 5 entry only below API 23 (M) and greys it from M upward. A click
     * opens nested screen 10, whose XML holds the foreground option handled by initForeground.
     */
    private void initAndroid5() {
        prefApi5 = findPreference("pref_api5");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            SpannableString title = new SpannableString(prefApi5.getTitle());
            title.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")),0,title.length(), 0);
            prefApi5.setTitle(title);
            SpannableString summary = new SpannableString(getString(R.string.pref_api5_summary) + " ");
            summary.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")),0,summary.length(), 0);
            prefApi5.setSummary(summary);
        }
        else{
            prefApi5.setSummary(getString(R.string.my_version_os) + "\n\n" + prefApi5.getSummary());
        }
        prefApi5.setOnPreferenceClickListener(preference -> {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity!=null){
                activity.startLoadActivity(10);
            }
            return true;
        });

    }

    /**
     * Opens nested screen 9, the background screen, which runs initAndroid5, initApi23Settings and
     * initAndroid7_8.
     */
    private void initBackground() {
        prefBackground = findPreference("pref_background");
        prefBackground.setOnPreferenceClickListener(preference -> {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity!=null){
                activity.startLoadActivity(9);
            }
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a nested screen or child activity restores the
        // title for this fragment's own mode.
        SettingsActivity historyActivity = (SettingsActivity) getActivity();
        if(historyActivity != null) {
            historyActivity.setTitile(mode);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Entry screen links. The two entries open nested screens 5 and 6, the settings handled by the
     * full-mode and eco-mode init groups in onCreatePreferences.
     */
    private void initMainFragment() {
        mainMode = findPreference("pref_main_mode");
        extMode = findPreference("pref_ext_mode");

        mainMode.setOnPreferenceClickListener(preference -> {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity!=null){
                activity.startLoadActivity(5);
            }
            return true;
        });
        extMode.setOnPreferenceClickListener(preference -> {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if(activity!=null){
                activity.startLoadActivity(6);
            }
            return true;
        });
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // For every key outside this list the new value is copied into the summary first. This
        // copy needs newValue to be a CharSequence, which holds for text preferences; the listed
        // keys are booleans, list values or values whose summaries are set below.
        if(!preference.getKey().equals("pref_passwd") && !preference.getKey().equals("pref_autostart_new")
                && !preference.getKey().equals("send_interval_econom") && !preference.getKey().equals("pref_enable_sms")
                && !preference.getKey().equals("pref_notification") && !preference.getKey().equals("custom_send_all")
                && !preference.getKey().equals("pref_log_mode") && !preference.getKey().equals("notgps_alert")
                && !preference.getKey().equals("custom_sbor_type") && !preference.getKey().equals("econom_sbor_type")
                && !preference.getKey().equals("pref_widgets") && !preference.getKey().equals("pref_devadmin")
                && !preference.getKey().equals("is_foreground") && !preference.getKey().equals("adaptive_track")) {
            preference.setSummary((CharSequence) newValue);
        }
        // Any new password clears "pwd_enabled".
        if(preference.getKey().equals("pref_passwd")){
            preferences.edit().putBoolean("pwd_enabled",false).commit();
        }
        // Stores the boolean directly, parsed from the value's text, so "true" becomes true and
        // anything else becomes false.
        if(preference.getKey().equals("pref_autostart")) {
            boolean newVal = Boolean.valueOf(newValue.toString());
            preferences.edit().putBoolean("pref_autostart",newVal).commit();
        }
        // The eco interval has a floor of 120. A smaller entry, such as 60, sets text and summary
        // to 310, shows a toast and returns false, so the typed value is never stored. Entries of
        // 120 or more go into the summary. Text that is not a number is accepted without a summary
        // update.
        if(preference.getKey().equals("send_interval_econom")) {
            int time = 0;
            int minimum_time = 120;
            if (!newValue.toString().equals("")) {
                try {
                    if (Integer.valueOf(newValue.toString()) < minimum_time) {
                        preference.setSummary("310");
                        CustomTools.ShowToast(getContext(), getString(R.string.pref_econom_time_incorrect));
                        ((EditTextPreference) preference).setText("310");
                        return false;
                    } else {
                        preference.setSummary((CharSequence) newValue);
                        time = Integer.valueOf(newValue.toString());
                    }
                } catch (NumberFormatException e) {
                }
            } else {
                preference.setSummary((CharSequence) newValue);
            }
        }
        // The full-mode interval was already copied into the summary by the generic step above;
        // this branch then corrects it. Without adaptive tracking, valid entries run from 1 to
        // 119, and anything outside becomes "10" with a toast. For example, 150 is stored as "10".
        if(preference.getKey().equals("send_interval_custom")) {
            int time = 0;
            String timePref = "", timePrefAll= "";
            if(!newValue.toString().equals("")) {
                try {
                    time = Integer.valueOf(newValue.toString());
                    if(!preferences.getBoolean("adaptive_track", false)) {
                        if (time > 119) {
                            preference.setSummary("10");
                            timePref = "10";
                            CustomTools.ShowToast(getContext(), getString(R.string.pref_custom_time_incorrect_more));
                        }
                        else if (time < 1) {
                            preference.setSummary("10");
                            timePref = "10";
                            CustomTools.ShowToast(getContext(), getString(R.string.pref_custom_time_incorrect_less));
                        }
                        else {
                            preference.setSummary((CharSequence) newValue);
                            timePref = newValue.toString();
                        }
                        timePrefAll = timePref;
                        final String time1 = timePref;
                        // The corrected value is written 100 ms later, after this listener returns
                        // true and the preference has stored the raw entry. Writing it now would
                        // be overwritten.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                preferences.edit().putString("send_interval_custom", time1).commit();
                                updateTime.setText(time1);
                            }
                        },100);
                        // The check uses the raw entry, not the corrected one. Any entry below 10,
                        // including 0 (already corrected to 10), shows the minimum-time dialog for
                        // non-hosting users on tariff 0 or 2.
                        if (time < 10 && !Commons.isHostingUser(getContext())) {
                            int tarifType = preferences.getInt("tarif_type", 0);
                            if (tarifType == 2 || tarifType == 0) {
                                AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
                                d.setTitle(getString(R.string.alert_min_time_title));
                                d.setMessage(getString(R.string.alert_min_time_text));
                                d.setPositiveButton(getString(com.app.lgtregistration.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                });
                                d.show();
                            }
                        }
                    }
                    else{
                        // With adaptive tracking on, entries below 40 are raised to 40 in text,
                        // summary and preference, and showAdaptiveWarinig writes 40 again from its
                        // buttons. For 40 or more, the value passed on to the shared send time is
                        // "10".
                        if(time < 40) {
                            timePrefAll = "40";
                            updateTime.setSummary(timePrefAll);
                            updateTime.setText(timePrefAll);
                            preference.setSummary(timePrefAll);
                            showAdaptiveWarinig();
                        }
                        else{
                            timePrefAll = "10";
                        }
                    }
                    // When one send time is shared by all modes, setNewSendValue raises
                    // "custom_send_time_all" if it falls below the minimum that
                    // Commons.GetMinSendTime derives from the new interval.
                    if(preferences.getBoolean("custom_send_all", false)) {
                        setNewSendValue("custom_send_time_all", timePrefAll);
                    }
                } catch (NumberFormatException e) {
                }
            }
            else{
                preference.setSummary((CharSequence) newValue);
            }
        }
        // Commons.GetMinSendTime returns a positive number when the entered send time is too small
        // for the collection interval, with type 4 chosen for this key. The summary then shows
        // that number with a toast, but the typed value is still accepted; the click listener in
        // initCustomSend puts the minimum into the edit box next time it opens.
        if(preference.getKey().equals("custom_send_time_all")) {
            if(!newValue.toString().equals("")) {
                try {
                    int type = -1;
                    if (preference.getKey().equals("custom_send_time_all")) {
                        type = 4;
                    }
                    int needSendTime = Commons.GetMinSendTime(newValue.toString(), type, preferences);
                    if (needSendTime > 0) {
                        preference.setSummary(String.valueOf(needSendTime));
                        CustomTools.ShowToast(getContext(), getString(R.string.pref_send_time_incorrect));
                    } else {
                        preference.setSummary((CharSequence) newValue);
                    }
                } catch (NumberFormatException e) {
                }
            }
            else{
                preference.setSummary((CharSequence) newValue);
            }
        }
        // Turning the shared send time on checks it against the current full-mode interval, read
        // with a default of "1".
        if(preference.getKey().equals("custom_send_all")) {
            boolean isCustomSendAll = (boolean) newValue;
            if(isCustomSendAll){
                setNewSendValue("custom_send_time_all",preferences.getString("send_interval_custom", String.valueOf(1)));
            }
        }
        // Turning the tray notification off cancels notification 100005. For service type 4, both
        // directions instead send "show_notification_intent" so the service redraws its own
        // notification. For types 1 to 3, turning it on builds notification 100005 here: yellow
        // while Service_OneTimeGps is running, grey otherwise.
        if (preference.getKey().equals("pref_notification")) {
            boolean value = Boolean.valueOf(newValue.toString());
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if(!value) {
                notificationManager.cancel(100005);
                int serviceType = 0;
                try {
                    serviceType = preferences.getInt("Service_start_type", 0);
                }
                catch(NumberFormatException e){
                    Logger.e(Tag,"",e,true);
                }
                if(serviceType == 4) {
                    Intent intent = new Intent();
                    intent.setAction("show_notification_intent");
                    getActivity().sendBroadcast(intent);
                }
            }
            else{
                int serviceType = 0;
                try {
                    serviceType = preferences.getInt("Service_start_type", 0);
                }
                catch(NumberFormatException e){
                    Logger.e(Tag,"",e,true);
                }
                if(serviceType == 4) {
                    Intent intent = new Intent();
                    intent.setAction("show_notification_intent");
                    getActivity().sendBroadcast(intent);
                }
                else if(serviceType == 2 || serviceType == 3 || serviceType == 1) {
                    Intent intent = new Intent(getContext(), StopService.class);
                    if(Service_Manager.isServiceRunning(getContext(), getActivity().getPackageName(), "com.app.realtimetracker.Service_OneTimeGps")){
                        CustomTools.ShowNotification(getContext(), new Intent(getContext(), SettingsActivity.class), notificationManager, R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.mode_onetime).toString(), getText(R.string.notification_gps_wait).toString(), 100005, false, true, intent);
                    }
                    else{
                        CustomTools.ShowNotification(getContext(), new Intent(getContext(), SettingsActivity.class), notificationManager, R.drawable.gps_indicator_grey, R.drawable.gps_indicator_large_grey, getText(R.string.mode_onetime).toString(), getText(R.string.notification_gps_sleep).toString(), 100005, false, true, intent);
                    }
                }
            }
        }
        // Applies the new flag to Logger at once, with no folder or permission checks.
        if (preference.getKey().equals("pref_log_mode")) {
            boolean value = Boolean.valueOf(newValue.toString());
            Logger.setFileLogging(value);
        }
        // List values arrive as strings; translateSborType turns 0 or 1 into the matching array
        // entry, and any other number gives an empty summary.
        if (preference.getKey().equals("custom_sbor_type")) {
            try {
                preference.setSummary(translateSborType(Integer.valueOf(newValue.toString())));
            } catch (NumberFormatException e) {
            }
        }
        if (preference.getKey().equals("econom_sbor_type")) {
            try {
                preference.setSummary(translateSborType(Integer.valueOf(newValue.toString())));
            } catch (NumberFormatException e) {
            }
        }
        // Unlike the list branches above, a value that is not a number is not caught here.
        if (preference.getKey().equals("pref_autostart_new")) {
            preference.setSummary(translateAutostart(Integer.valueOf(newValue.toString())));
        }
        // Only service type 4 is told directly. It first receives the new foreground flag in
        // "new_value" and then a notification redraw, in that order, so the redraw sees the new
        // mode.
        if (preference.getKey().equals("is_foreground")) {
            boolean value = Boolean.valueOf(newValue.toString());
            int serviceType = 0;
            try {
                serviceType = preferences.getInt("Service_start_type", 0);
            }
            catch(NumberFormatException e){
                Logger.e(Tag,"",e,true);
            }
            if (serviceType == 4) {
                Intent intent = new Intent();
                intent.setAction("foreground_mode_intent");
                intent.putExtra("new_value", value);
                getActivity().sendBroadcast(intent);
                getContext().sendBroadcast(new Intent("show_notification_intent"));
            }
        }

        return true;
    }

    private void initSborInFullmode() {
        // Wires the full-mode collection interval. Before the edit dialog opens, a stored value
        // outside 1 to 119 is replaced with 10 in the edit text; for example, a stored "200" opens
        // as "10". Without a stored value the default is "1", which passes.
        updateTime = (EditTextPreference)findPreference("send_interval_custom");
        try{
            updateTime.setSummary(updateTime.getText());
            updateTime.setOnPreferenceChangeListener(this);
            updateTime.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String time = preferences.getString("send_interval_custom",String.valueOf(1));
                    if(!time.equals("")){
                        try {
                            int timeI = Integer.valueOf(time);
                            if(timeI > 119 || timeI < 1){
                                updateTime.setText(String.valueOf(10));
                            }
                        }
                        catch(NumberFormatException e){
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
        }catch(NullPointerException e) {};
    }

    /**
     * Uses its own listener instead of the shared handler. The initial summary comes from the
     * stored value, default "2". A number that cannot be parsed skips both the summary and the
     * listener because the catch ends the block.
     */
    private void initFullmodeSborType() {
        sborTypeCustom =  (ListPreference) findPreference("custom_sbor_type");
        try{
            int preference_type = Integer.valueOf(preferences.getString("custom_sbor_type", "2"));
            sborTypeCustom.setSummary(translateSborType(preference_type));
            sborTypeCustom.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    preference.setSummary(translateSborType(Integer.valueOf(String.valueOf(newValue))));
                    return true;
                }
            });
        }catch(NullPointerException|NumberFormatException e){}
        catch(ArrayIndexOutOfBoundsException e1){}
    }

    /**
     * Maps a collection type index to its label from R.array.sbor_type. Only 0 and 1 have entries;
     * any other index, such as the default 2, returns an empty string.
     */
    private String translateSborType(int i) {
        String [] sbor_type_array = getResources().getStringArray(R.array.sbor_type);
        String summary = "";

        try{
            if(i==0){
                summary = sbor_type_array[0];
            }
            if(i==1){
                summary = sbor_type_array[1];
            }
        }
        catch(IndexOutOfBoundsException e1){}
        return summary;
    }

    /**
     * Wires the shared send time switch and its interval. Both use the shared handler, which keeps
     * the interval above the collection minimum.
     */
    private void initCustomSend() {
        customSendAll = (CheckBoxPreference)findPreference("custom_send_all");
        try{
            customSendAll.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        toserverIntervalAll = (EditTextPreference)findPreference("custom_send_time_all");
        try{
            toserverIntervalAll.setSummary(toserverIntervalAll.getText());
            toserverIntervalAll.setOnPreferenceChangeListener(this);
            toserverIntervalAll.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Before the edit dialog opens, the stored value is checked against the
                    // minimum. For example, if GetMinSendTime returns 30, the box opens with "30";
                    // otherwise it opens with the stored value, default "0".
                    String sendvalue = preferences.getString("custom_send_time_all", "0");
                    int delta = Commons.GetMinSendTime(sendvalue, 4, preferences);
                    if(delta > 0){
                            toserverIntervalAll.setText(String.valueOf(delta));
                    }
                    else{
                        toserverIntervalAll.setText(String.valueOf(sendvalue));
                    }
                    return true;
                }
            });

        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * From API 23 (M) the foreground option is shown grey and unchecked. A click shows a warning
     * with the Android release number and clears the box again. Below M the shared handler passes
     * changes to a type 4 service.
     */
    private void initForeground() {
        foregroundServ = (CheckBoxPreference)findPreference("is_foreground");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            foregroundServ.setChecked(false);
            SpannableString title = new SpannableString(foregroundServ.getTitle());
            title.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, title.length(), 0);
            foregroundServ.setTitle(title);
            SpannableString summary = new SpannableString(getString(R.string.pref_is_foreground_hint) + " ");
            summary.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, summary.length(), 0);
            foregroundServ.setSummary(summary);
            foregroundServ.setOnPreferenceClickListener(preference -> {
                Commons.showAlertDialog(getActivity(), getString(R.string.api_warinig, Build.VERSION.RELEASE));
                foregroundServ.setChecked(false);
                return true;
            });
        }
        else{
            try {
                foregroundServ.setOnPreferenceChangeListener(this);
            } catch (NullPointerException e) {
                Logger.e(Tag,"",e, true);
            }
        }
    }

    private void initAdaptiveTrack() {
        // Adaptive tracking is offered only on tariff types 0 and 1. On any other tariff a click
        // shows a toast and clears the box, so the option cannot stay on.
        int tarifType = preferences.getInt("tarif_type", 0);
        adaptive_track = (CheckBoxPreference)findPreference("adaptive_track");
        if(tarifType == 0 || tarifType == 1) {
            try {
                adaptive_track.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Enabling adaptive tracking raises the full-mode interval to at least 40.
                        // For example, a stored "10" or an empty value becomes "40" in text,
                        // preference and summary, the shared send time is re-checked when it is
                        // on, and the warning dialog is shown. Disabling changes nothing.
                        if ((Boolean) newValue){
                            String sendValue = preferences.getString("send_interval_custom", String.valueOf(1));
                            int sendValueI = 0;
                            try {
                                if (!sendValue.equals("")) {
                                    sendValueI = Integer.valueOf(sendValue);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if(sendValueI < 40) {
                                updateTime.setText("40");
                                preferences.edit().putString("send_interval_custom", "40").commit();
                                updateTime.setSummary("40");
                                if (preferences.getBoolean("custom_send_all", false)) {
                                    setNewSendValue("custom_send_time_all", "40");
                                }
                                showAdaptiveWarinig();
                            }
                        }
                        return true;
                    }
                });
            } catch (NullPointerException e) {
            }
        }
        else{
            adaptive_track.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    CustomTools.ShowToast(getContext(), getString(R.string.alert_option_access));
                    adaptive_track.setChecked(false);
                    return true;
                }
            });
        }
        // The angle, acceleration and speed thresholds use the shared handler, which copies each
        // new value into its summary with no range check.
        adaptiveAngle = (EditTextPreference)findPreference("adaptive_angle");
        try{
            adaptiveAngle.setSummary(adaptiveAngle.getText());
            adaptiveAngle.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e){e.printStackTrace();}
        adaptiveAcceleration = (EditTextPreference)findPreference("adaptive_acceleration");
        try{
            adaptiveAcceleration.setSummary(adaptiveAcceleration.getText());
            adaptiveAcceleration.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e){e.printStackTrace();}
        adaptiveSpeed = (EditTextPreference)findPreference("adaptive_speed");
        try{
            adaptiveSpeed.setSummary(adaptiveSpeed.getText());
            adaptiveSpeed.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e){e.printStackTrace();}

    }

    private void initAboutAdaptiveTrack() {
        aboutAdaptivePref = findPreference("pref_about_adaptive");
        aboutAdaptivePref.setOnPreferenceClickListener(preference -> {
            showAdaptiveHelpDialog();
            return true;
        });
    }

    /**
     * Wires the eco-mode interval. Before the edit dialog opens, a stored value below 120 is
     * replaced with "310" in the box, matching the floor enforced by the shared handler. The
     * default when nothing is stored is "310".
     */
    private void initSborInEcomode() {
        updateTimeEconom = (EditTextPreference)findPreference("send_interval_econom");
        try {
            updateTimeEconom.setSummary(updateTimeEconom.getText());
            updateTimeEconom.setOnPreferenceChangeListener(this);
            updateTimeEconom.setOnPreferenceClickListener(preference -> {
                String time = preferences.getString("send_interval_econom","310");
                if(!time.equals("")){
                    int timeI;
                    try {
                        timeI = Integer.valueOf(time);
                        if(timeI < 120){
                            updateTimeEconom.setText("310");
                        }
                    }
                    catch(NumberFormatException e){
                    }
                }
                return true;
            });
        } catch(NullPointerException e) {
        }
        accuracyEconom = (EditTextPreference)findPreference("accuracy_econom");
        try {
            accuracyEconom.setSummary(accuracyEconom.getText());
            accuracyEconom.setOnPreferenceChangeListener(this);
        } catch(NullPointerException e) {};

    }

    private void initEcomodeSborType() {
        sborTypeEconom = (ListPreference) findPreference("econom_sbor_type");
        try{
            // Reads the ListPreference's own value rather than SharedPreferences. A null value
            // makes Integer.valueOf throw NumberFormatException, which skips the summary and the
            // listener.
            int preference_type = Integer.valueOf(sborTypeEconom.getValue());
            sborTypeEconom.setSummary(translateSborType(preference_type));
            sborTypeEconom.setOnPreferenceChangeListener(this);
        }catch(NullPointerException | NumberFormatException e){}
        catch(ArrayIndexOutOfBoundsException e1){}
    }

    private void initWaitIntervalEconom() {
        waitIntervalEconom = (EditTextPreference)findPreference("wait_interval_econom");
        try {
            waitIntervalEconom.setSummary(waitIntervalEconom.getText());
            waitIntervalEconom.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e){}
    }

    /**
     * Shows how many rows wait in the "coords_queue" table and offers send, refresh and delete in
     * a list dialog. The count is read once here and again only after refresh or delete.
     */
    private void initQueueSize() {
        queueSize = findPreference("queue_size");
        try{
            long count =  SQL_DataBaseWrapper.GetCount("coords_queue");
            queueSize.setSummary(String.valueOf(count));
            queueSize.setOnPreferenceClickListener(preference -> {
                String[] list_string = {getString(R.string.menu_queue_send), getString(R.string.refresh), getString(R.string.menu_queue_delete)};
                ArrayList<String> list_items = new ArrayList<>();
                for(int i =0 ; i< list_string.length ;i++) {
                    list_items.add(list_string[i]);
                }
                Dialog send_alert = Commons.init_alert(getContext(), getActivity(), R.layout.dlg_list_with_apply);
                ArrayAdapter<String> cpAdapter = new ArrayAdapter<String>(send_alert.getContext(), R.layout.simple_list_text_row, list_items){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ViewGroup.LayoutParams params = v.getLayoutParams();
                        // Each row takes a third of the list height, so the three entries fill the
                        // dialog.
                        params.height = parent.getHeight()/3;
                        v.setLayoutParams(params);
                        return v;
                    }
                };
                Button apply_btn = (Button)send_alert.findViewById(R.id.apply_btn_dlg);
                apply_btn.setText(getString(com.lorvito.updater.R.string.close));
                apply_btn.setOnClickListener(v -> send_alert.dismiss());
                final ListView queue_item_list = (ListView)send_alert.findViewById(R.id.list_dlg);
                queue_item_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                queue_item_list.setAdapter(cpAdapter);
                queue_item_list.setOnItemClickListener((parent, view, position, id) -> {
                    String clickedItem = parent.getItemAtPosition(position).toString();
                    if(clickedItem.equals(getString(R.string.menu_queue_send)))
                    {
                        // If Service_Send is not running, it is started to send the queue, with
                        // "stopself" true and tracker type 5; API 26 and later use
                        // startForegroundService. If it is already running, a
                        // "send_by_alarm_intent" broadcast asks it to send now.
                        if(!Service_Manager.isServiceRunning(getContext(), getActivity().getPackageName(),"com.app.realtimetracker.Service_Send")) {
                            Logger.i(Tag, "init Send", true);
                            ComponentName name = new ComponentName(getActivity().getPackageName(), Service_Send.class.getName());
                            Intent intent = new Intent();
                            intent.putExtra("stopself", true);
                            intent.putExtra("tracker_type", 5);
                            intent.setComponent(name);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(requireContext(), intent);
                            } else {
                                getActivity().startService(intent);
                            }
                        }
                        else{
                            Logger.i(Tag, "Send is already started. Send message.", true);
                            Intent intent = new Intent();
                            intent.setAction("send_by_alarm_intent");
                            getActivity().sendBroadcast(intent);
                        }
                        send_alert.dismiss();
                    }

                    if(clickedItem.equals(getString(R.string.menu_queue_delete)))
                    {
                        AlertDialog.Builder deletequery_warning = new AlertDialog.Builder(getActivity())
                                .setCancelable(false)
                                .setTitle(getText(R.string.clear_queue_title_dlg))
                                .setMessage(getText(R.string.clear_queue_message_dlg))
                                .setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clearing drops the whole table and recreates it with the
                                        // same schema, so the count read right after is 0.
                                        SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS coords_queue");
                                        SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS coords_queue" + "( _id integer primary key autoincrement, coord_string text not null);");
                                        long count =  SQL_DataBaseWrapper.GetCount("coords_queue");
                                        queueSize.setSummary(String.valueOf(count));
                                        dialog.cancel();
                                        send_alert.dismiss();
                                    }
                                })
                                .setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        send_alert.dismiss();
                                    }
                                });
                        deletequery_warning.show();
                    }
                    if(clickedItem.equals(getString(R.string.refresh))) {
                        long count1 =  SQL_DataBaseWrapper.GetCount("coords_queue");
                        queueSize.setSummary(String.valueOf(count1));
                        send_alert.dismiss();
                    }
                });
                send_alert.show();
                return true;
            });
        }catch(NullPointerException e){}
    }

    private void initQueueSize2() {
        // Shows the secondary server cache size for the active secondary protocol. Index 0 to 3
        // selects the table name "wialon", "mt_60", "tk_102" or "gl_200"; other indexes leave the
        // summary as it was. When the secondary server is off, the entry switches layout, a click
        // only shows a hint, and the summary shows "0".
        queueSize2 = findPreference("queue_size2");
        try{
            ConnectionParams cp = new ConnectionParams(getContext());
            if(cp.isSecondaryServerEnable()) {
                int sp = cp.getSecondaryProtocol();
                queueSize2.setEnabled(true);
                queueSize2.setSelectable(true);
                queueSize2.setLayoutResource(R.layout.queue_size);
                if(sp == 0) {
                    queueSize2.setSummary(String.valueOf(ProtocolCache.getCacheCount(2, "wialon")));
                }
                if(sp == 1) {
                    queueSize2.setSummary(String.valueOf(ProtocolCache.getCacheCount(2, "mt_60")));
                }
                if(sp == 2) {
                    queueSize2.setSummary(String.valueOf(ProtocolCache.getCacheCount(2, "tk_102")));
                }
                if(sp == 3) {
                    queueSize2.setSummary(String.valueOf(ProtocolCache.getCacheCount(2, "gl_200")));
                }
                queueSize2.setOnPreferenceClickListener(preference -> {
                    String[] list_string = {getString(R.string.menu_queue_send), getString(R.string.refresh), getString(R.string.menu_queue_delete)};
                    ArrayList<String> list_items = new ArrayList<>();
                    for(int i =0 ; i< list_string.length ;i++) {
                        list_items.add(list_string[i]);
                    }
                    Dialog send_alert = Commons.init_alert(getContext(), getActivity(), R.layout.dlg_list_with_apply);
                    ArrayAdapter<String> cpAdapter = new ArrayAdapter<String>(send_alert.getContext(), R.layout.simple_list_text_row, list_items){
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ViewGroup.LayoutParams params = v.getLayoutParams();
                            params.height = parent.getHeight()/3;
                            v.setLayoutParams(params);
                            return v;
                        }
                    };
                    Button apply_btn = (Button)send_alert.findViewById(R.id.apply_btn_dlg);
                    apply_btn.setText(getString(com.lorvito.updater.R.string.close));
                    apply_btn.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            send_alert.dismiss();
                        }
                    });
                    final ListView queue_item_list = (ListView)send_alert.findViewById(R.id.list_dlg);
                    queue_item_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                    queue_item_list.setAdapter(cpAdapter);
                    queue_item_list.setOnItemClickListener((parent, view, position, id) -> {
                        String clickedItem = parent.getItemAtPosition(position).toString();
                        if(clickedItem.equals(getString(R.string.menu_queue_send)))
                        {
                            // Sending works as in initQueueSize: Service_Send is started or, if
                            // running, sent the same broadcast.
                            if(!Service_Manager.isServiceRunning(getContext(), getActivity().getPackageName(),"com.app.realtimetracker.Service_Send")) {
                                Logger.i(Tag, "init Send", true);
                                ComponentName name = new ComponentName(getActivity().getPackageName(), Service_Send.class.getName());
                                Intent intent = new Intent();
                                intent.putExtra("stopself", true);
                                intent.putExtra("tracker_type", 5);
                                intent.setComponent(name);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ContextCompat.startForegroundService(requireContext(), intent);
                                } else {
                                    getActivity().startService(intent);
                                }
                            }
                            else{
                                Logger.i(Tag, "Send is already started. Send message.", true);
                                Intent intent = new Intent();
                                intent.setAction("send_by_alarm_intent");
                                getActivity().sendBroadcast(intent);
                            }
                            send_alert.dismiss();
                        }

                        if(clickedItem.equals(getString(R.string.menu_queue_delete)))
                        {
                            AlertDialog.Builder deletequery_warning = new AlertDialog.Builder(getActivity())
                                    .setCancelable(false)
                                    .setTitle(getText(R.string.clear_queue_title_dlg))
                                    .setMessage(getText(R.string.clear_queue_message_dlg))
                                    .setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Deletes all items of the active protocol's cache
                                            // table with ProtocolCache.deleteAllCacheItems,
                                            // keeping the table itself.
                                            if(sp == 0) {
                                                ProtocolCache.deleteAllCacheItems(2, "wialon");
                                            }
                                            if(sp == 1) {
                                                ProtocolCache.deleteAllCacheItems(2, "mt_60");
                                            }
                                            if(sp == 2) {
                                                ProtocolCache.deleteAllCacheItems(2, "tk_102");
                                            }
                                            if(sp == 3) {
                                                ProtocolCache.deleteAllCacheItems(2, "gl_200");
                                            }
                                        }
                                    })
                                    .setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            send_alert.dismiss();
                                        }
                                    });
                            deletequery_warning.show();
                        }
                        // Refresh re-reads the count for the same protocol index captured when the
                        // screen was built.
                        if(clickedItem.equals(getString(R.string.refresh))) {
                            if(sp == 0) {
                                queueSize2.setSummary(String.valueOf(ProtocolCache.getCacheCount(2, "wialon")));
                            }
                            if(sp == 1) {
                                queueSize2.setSummary(String.valueOf(ProtocolCache.getCacheCount(2, "mt_60")));
                            }
                            if(sp == 2) {
                                queueSize2.setSummary(String.valueOf(ProtocolCache.getCacheCount(2, "tk_102")));
                            }
                            if(sp == 3) {
                                queueSize2.setSummary(String.valueOf(ProtocolCache.getCacheCount(2, "gl_200")));
                            }
                            send_alert.dismiss();
                        }
                    });
                    send_alert.show();
                    return true;
                });
            }
            else{
                queueSize2.setLayoutResource(R.layout.queue_size2);
                queueSize2.setOnPreferenceClickListener(preference -> {
                    CustomTools.ShowToast(getContext(), getString(R.string.server_enable_hint));
                    return true;
                });
                queueSize2.setSummary("0");
            }
        }catch(NullPointerException e){}
    }

    private void initFileTrackMode() {
            // Opens the file track mode settings activity.
            fileMode = findPreference("pref_file_mode");
            fileMode.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(getActivity(), Activity_Settings_File.class);
                startActivity(intent);
                return true;
            });
    }

    private void initCheckState() {
        checkState = findPreference("sos_checkstate");
        try{
        checkState.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(getActivity(), Activity_Settings_CheckState.class);
            startActivity(intent);
            return true;
        });
        }catch(NullPointerException e) {}
    }

    private void initSosSettings() {
        sosPref = findPreference("pref_sos_managment");
        try{
            sosPref.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(requireActivity(), ChannelsActivity.class));
                return true;
            });
        }catch(NullPointerException e) {}
    }

    private void initSettingsPassword() {
        // The summary is a fixed hint instead of the password. The shared handler lists
        // "pref_passwd" among keys it does not copy, so a new password never shows as summary
        // text.
        passwd = (EditTextPreference)findPreference("pref_passwd");
        try{
            passwd.setSummary(getString(R.string.pref_passwd_message));
            passwd.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e){}
    }

    private void initSettingsExportImport() {
        // Offers five actions: local export, local import, server export, server import and
        // defaults. Local import and defaults take an oldProtocol snapshot and use code 10009, so
        // onActivityResult can notice a changed secondary protocol afterwards.
        settingsExpimp = findPreference("settings_expimp");
        settingsExpimp.setOnPreferenceClickListener(preference -> {
            String[] list_string = {getString(R.string.pref_settings_export), getString(R.string.pref_settings_import), getString(R.string.pref_settings_export_server), getString(R.string.pref_settings_import_server), getString(R.string.pref_settings_defaults)};
            ArrayList<String> list_items = new ArrayList<>();
            for(int i =0 ; i< list_string.length ;i++) {list_items.add(list_string[i]);}
            final Dialog dlg = Commons.init_alert(getActivity(), getActivity(), R.layout.dlg_list_with_apply);
            ArrayAdapter<String> cpAdapter = new ArrayAdapter<String>(dlg.getContext(), R.layout.simple_list_text_row, list_items){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    // Row height is the list height divided by the item count, so the five entries
                    // fill the dialog.
                    params.height = parent.getHeight()/list_items.size();
                    v.setLayoutParams(params);
                    return v;
                }
            };
            Button apply_btn = (Button)dlg.findViewById(R.id.apply_btn_dlg);
            apply_btn.setText(getString(com.lorvito.updater.R.string.close));
            apply_btn.setOnClickListener(v1 -> dlg.dismiss());
            final ListView list = (ListView)dlg.findViewById(R.id.list_dlg);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(cpAdapter);
            list.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String clickedItem = parent.getItemAtPosition(position).toString();
                    if(clickedItem.equals(getString(R.string.pref_settings_export))){
                        dlg.dismiss();
                        // Local export and import need write permission. Without it,
                        // EXPORT_REQUEST or IMPORT_REQUEST is sent through PermissionActivity, and
                        // onActivityResult opens the same screen after a grant.
                        boolean p_w_e = CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if(p_w_e){
                            Intent intent = new Intent(getActivity(), Activity_Export_Categories.class);
                            intent.putExtra("start_type", 0);
                            startActivity(intent);
                        }
                        else{
                            PermissionActivity.startForResult(ModesSettingsFragment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXPORT_REQUEST);
                        }
                    }
                    if(clickedItem.equals(getString(R.string.pref_settings_import))){
                        dlg.dismiss();
                        boolean p_w_e = CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if(p_w_e){
                            Intent intent = new Intent(getActivity(), Activity_Export_Categories.class);
                            intent.putExtra("start_type", 1);
                            oldProtocol = new ConnectionParams(getContext());
                            ModesSettingsFragment.this.startActivityForResult(intent, 10009);
                        }
                        else{
                            PermissionActivity.startForResult(ModesSettingsFragment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, IMPORT_REQUEST);
                        }
                    }
                    if(clickedItem.equals(getString(R.string.pref_settings_export_server))){
                        Commons.PincodeParams pp = new Commons.PincodeParams(getContext());
                        // Server export is refused when the pin code settings deny it. Otherwise
                        // it needs a stored login and password and a "reg_state" of 0 or less;
                        // else showWarinig offers the login form. Only tariff type 1 may use it,
                        // and other tariffs see showWarinigTariff.
                        if(pp.isSettingsDeny()) {
                            Commons.showAlertDialog(getActivity(), getString(com.app.lgtregistration.R.string.pincode_error));
                        }
                        else {
                            int reg_state = preferences.getInt("reg_state", -1);
                            String login = preferences.getString("pref_lgt_login", "");
                            String passwd = preferences.getString("pref_lgt_passwd", "");
                            dlg.dismiss();
                            if (login.equals("") || passwd.equals("") || reg_state > 0) {
                                showWarinig();
                            } else {
                                int tarif_type = preferences.getInt("tarif_type", 0);
                                if( tarif_type == 1 ) {
                                    new AsyncTask<Void, Void, String>() {
                                        @Override
                                        protected String doInBackground(Void... booleen) {
                                            Logger.i(Tag, "export settings", true);
                                            // Runs off the main thread. The full settings export
                                            // is sent as one POST parameter named "Jkey" through
                                            // connect_to_lgt with request code "22".
                                            String settings = new Settings_Export(getContext()).export(false, false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,  true).toString();
                                            ArrayList<GCMIntentService.PostParams> params = new ArrayList<>();
                                            GCMIntentService.PostParams postParams = new GCMIntentService.PostParams();
                                            postParams.SetParamName("Jkey");
                                            postParams.SetParamValue(settings);
                                            params.add(postParams);
                                            String answer = GCMIntentService.connect_to_lgt(getContext(), "22", params);
                                            Logger.i(Tag, "answer = " + answer, false);
                                            return answer;
                                        }

                                        @Override
                                        protected void onPostExecute(String result) {
                                            super.onPostExecute(result);
                                            // Success is only the answer code "1000" in the
                                            // "result" field, and only while the fragment is still
                                            // attached. Other answers close without a message.
                                            String res = GCMIntentService.GetServerAnswerCode(getContext(), result, "result");
                                            if (res.equals("1000") && getActivity() != null) {
                                                final Dialog dialog = Commons.init_alert(getActivity(), getActivity(), R.layout.alert_message_ok);
                                                TextView tv = (TextView) dialog.findViewById(R.id.textview_message);
                                                tv.setText(getString(R.string.pref_settings_export_server_ok));
                                                Button b = (Button) dialog.findViewById(R.id.btn_alert_close);
                                                b.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        }
                                    }.execute();
                                }
                                else{
                                    showWarinigTariff();
                                }
                            }
                        }
                    }
                    // Server import follows the same login and tariff rules as export. The answer
                    // of request "12" is imported in the background, and a non-empty answer shows
                    // a confirmation whose close button recreates the activity so the imported
                    // values appear.
                    if(clickedItem.equals(getString(R.string.pref_settings_import_server))){
                        int reg_state = preferences.getInt("reg_state", -1);
                        String login = preferences.getString("pref_lgt_login", "");
                        String passwd = preferences.getString("pref_lgt_passwd", "");
                        dlg.dismiss();
                        if(login.equals("") || passwd.equals("") || reg_state > 0){
                            showWarinig();
                        }
                        else{
                            int tarif_type = preferences.getInt("tarif_type", 0);
                            if( tarif_type == 1 ) {
                                new AsyncTask<Void, Void, String>() {
                                    @Override
                                    protected String doInBackground(Void... booleen) {
                                        String answer = GCMIntentService.connect_to_lgt(getContext(), "12", null);
                                        Logger.i("", "answer = " + answer, false);
                                        Logger.i(Tag, "get settings from server", true);
                                        new Settings_Import(getContext()).import_settings(answer, false, false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true);
                                        Logger.i(Tag, "settings loaded", true);
                                        return answer;
                                    }

                                    @Override
                                    protected void onPostExecute(String result) {
                                        super.onPostExecute(result);
                                        if (!result.equals("") && getActivity() != null) {
                                            final Dialog dialog = Commons.init_alert(getActivity(), getActivity(), R.layout.alert_message_ok);
                                            TextView tv = (TextView) dialog.findViewById(R.id.textview_message);
                                            tv.setText(getString(R.string.pref_settings_import_server_ok));
                                            Button b = (Button) dialog.findViewById(R.id.btn_alert_close);
                                            b.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    getActivity().recreate();
                                                }
                                            });
                                            dialog.show();
                                        }
                                    }
                                }.execute();
                            }
                            else{
                                showWarinigTariff();
                            }
                        }
                    }
                    if(clickedItem.equals(getString(R.string.pref_settings_defaults))){
                        dlg.dismiss();
                        // Defaults reuse the categories screen with start_type 2 and, like import,
                        // snapshot oldProtocol and use code 10009.
                        Intent intent = new Intent(getActivity(), Activity_Export_Categories.class);
                        intent.putExtra("start_type", 2);
                        oldProtocol = new ConnectionParams(getContext());
                        ModesSettingsFragment.this.startActivityForResult(intent, 10009);
                    }
                }
            });
            dlg.show();
            return true;
        });

    }

    private void initBootupStart() {
        // Autostart list, stored as a string with a default of "1". translateAutostart maps 0 to 2
        // to summary labels, and the shared handler updates them.
        bootUpStart = (ListPreference) findPreference("pref_autostart_new");
        try{
            int preference_type = Integer.valueOf(preferences.getString("pref_autostart_new", "1"));
            bootUpStart.setSummary(translateAutostart(preference_type));
            bootUpStart.setOnPreferenceChangeListener(this);
        }catch(NullPointerException|NumberFormatException e){}
        catch(ArrayIndexOutOfBoundsException e1){}
    }

    private void initTrayNotification() {
        // The in-app tray notification switch is hidden from API 26, the level from which
        // initNotify shows the system notification settings link instead.
        checkNotification = (CheckBoxPreference) findPreference("pref_notification");
        try{
            checkNotification.setOnPreferenceChangeListener(this);
            if (Build.VERSION.SDK_INT >= 26){
                checkNotification.setVisible(false);
            }
        }catch(NullPointerException e) {}
    }

    private void initStopBtnTray() {
        notifPreference = (CheckBoxPreference) findPreference("stop_btn_notification");
        // Turning the stop button on is rejected while "is_buttons_blocked" is set: the box is
        // cleared, a toast is shown and false keeps the old value. Other changes broadcast a
        // notification redraw at once.
        notifPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isLocked = preferences.getBoolean("is_buttons_blocked",false);
            if(((boolean)newValue) && isLocked){
                ((CheckBoxPreference)preference).setChecked(false);
                CustomTools.ShowToast(getContext(), getString(R.string.notify_block));
                return false;
            }
            getActivity().sendBroadcast(new Intent("show_notification_intent"));
            // Runs 500 ms later, after the listener has returned and the new value is stored. For
            // service type 2 with the tray notification on, it redraws the grey idle notification
            // 100005 when Service_OneTimeGps is not running, using a channel notification on API
            // 26 and later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int serviceType = 0;
                    if(preferences != null) {
                        serviceType = preferences.getInt("Service_start_type", 0);
                    }
                    if ((serviceType == 2)&&preferences.getBoolean("pref_notification",false)) {
                        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent stop_intent = new Intent(getActivity(), StopService.class);
                        if (!Service_Manager.isServiceRunning(getActivity(), getActivity().getPackageName(), "com.app.realtimetracker.Service_OneTimeGps")){
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                CustomTools.ShowNotification(getActivity(), new Intent(getActivity(), Activity_RealTimeTracker.class), notificationManager, R.drawable.gps_indicator_grey, R.drawable.gps_indicator_large_grey, getText(R.string.mode_onetime).toString(), getText(R.string.notification_gps_sleep).toString(), 100005, false, true, stop_intent);
                            } else {
                                notificationManager.notify(100005, CustomTools.get_chanel_notification(getActivity(), "Service_TimeGPS", new Intent(getActivity(), Activity_RealTimeTracker.class), R.drawable.gps_indicator_grey, R.drawable.gps_indicator_large_grey, getText(R.string.mode_onetime).toString(), getText(R.string.notification_gps_sleep).toString(), false, true, stop_intent));
                            }
                        }
                    }
                }
            },500);
            return true;
        });
    }

    private void initAppFolder() {
        // App folder choice follows the same pattern as the map folders. A missing permission goes
        // through APP_FOLDER_REQUEST, and the picker result arrives under CHOOSE_FOLDER_REQUEST,
        // which stores "app_folder" and, on the new API, "app_folder_tree".
        appFolder = findPreference("pref_app_folder");
        try{
            appFolder.setSummary(preferences.getString("app_folder",""));
            appFolder.setOnPreferenceClickListener(preference -> {
                boolean p_w_e = CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(p_w_e){
                    if(FileUtils.isNewApiRequired()){
                        if(FileUtils.getAppStorage(requireContext()).length() == 0) {
                            FileUtils.openStorageFolder(ModesSettingsFragment.this, CHOOSE_FOLDER_REQUEST);
                        }
                        else
                            FileUtils.openStorageFolder(ModesSettingsFragment.this, Uri.parse(FileUtils.getAppStorage(requireContext())), CHOOSE_FOLDER_REQUEST);
                    }
                    else
                        FileActivity.start(ModesSettingsFragment.this, preferences.getString("app_folder",""), CHOOSE_FOLDER_REQUEST, false);
                }
                else{
                    PermissionActivity.startForResult(ModesSettingsFragment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, APP_FOLDER_REQUEST);
                }
                return true;
            });
        }catch(NullPointerException e){}
    }

    private void initPermissions() {
        permissions = findPreference("pref_permissions");
        try {
            permissions.setOnPreferenceClickListener(preference -> {
                // The permission list opens only on API 23 and later, where runtime permissions
                // exist. Older systems get a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivityForResult(new Intent(getContext(), Activity_Permissions_List.class), 10008);
                } else {
                    CustomTools.ShowToast(getContext(), getString(R.string.pref_not_api23));
                }
                return true;
            });
        }
        catch (NullPointerException e){
            Logger.e(Tag,"",e,true);
        }
    }

    /**
     * Builds a message listing missing location, coarse location and storage permissions. The
     * title string is added once, before the first missing item, and the edit hint is added at the
     * end. For example, with only storage missing the result is title + STORAGE + edit. With
     * nothing missing it returns an empty string.
     */
    private String cratePermissionsAlertText() {
        String text_to_show = "";
        if(! CustomTools.check_permission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            text_to_show += getString(R.string.pref_permission_title) + getString(R.string.pref_permission_GPS);
        }
        if(! CustomTools.check_permission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (text_to_show.equals("")) {
                text_to_show = getString(R.string.pref_permission_title);
            }
            text_to_show += getString(R.string.pref_permission_LBS);
        }
        if(! CustomTools.check_permission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (text_to_show.equals("")) {
                text_to_show = getString(R.string.pref_permission_title);
            }
            text_to_show += getString(R.string.pref_permission_STORAGE);
        }
        if(! text_to_show.equals("")){
            text_to_show += getString(R.string.pref_permission_edit);
        }
        return text_to_show;
    }

    private void initApi23Settings() {
        prefApi23 = findPreference("pref_api23");
        // Only a device on exactly API 23 sees this entry highlighted with my_version_os; every
        // other version sees it grey.
        if(android.os.Build.VERSION.SDK_INT != 23)
        {
            SpannableString title = new SpannableString(prefApi23.getTitle());
            title.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")),0,title.length(), 0);
            prefApi23.setTitle(title);
            SpannableString summary = new SpannableString(getString(R.string.pref_api23_summary) + " ");
            summary.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")),0,summary.length(), 0);
            prefApi23.setSummary(summary);
        }
        else
        {
            prefApi23.setSummary(getString(R.string.my_version_os) + "\n\n" + prefApi23.getSummary());
        }
        try{
            prefApi23.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(),Activity_Settings_API23.class));
                return true;
            });
        }catch(NullPointerException e){}
    }

    private void initShareFriends() {
        shareFriends = findPreference("pref_share_friends");
        // Friend sharing is hidden when a monitoring platform is set and it is not the main
        // domain. An empty platform keeps it visible.
        String monitoringPlatform = WebApi.getMonitoringPlatform(requireContext(), "");
        if(!monitoringPlatform.equals("") && !WebApi.equalMainDomain(monitoringPlatform)) {
            shareFriends.setVisible(false);
        }
        // "apppass" is read once when the screen is built, so the click uses that value until the
        // screen is rebuilt.
        String appPass = preferences.getString("apppass","0");
        shareFriends.setOnPreferenceClickListener(preference -> {
            // A stored login is required. With "apppass" at "0", the sharing screen opens
            // directly. Otherwise a nine-character value whose last character is '1' blocks it
            // with the pin code error, and any other value opens it.
            if(preferences.getString("pref_lgt_login", "").length() != 0){
                if(appPass.equals("0")){
                    startActivity(new Intent(getActivity(), ShareSettingsActivity.class));
                }
                else{
                    char [] passChars = appPass.toCharArray();
                    if(passChars != null && passChars.length == 9 && passChars[8] == '1'){
                        Commons.showAlertDialog(getActivity(), getString(com.app.lgtregistration.R.string.pincode_error));
                    }
                    else{
                        startActivity(new Intent(getActivity(), ShareSettingsActivity.class));
                    }
                }
            }
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.warning_title));
                builder.setMessage(getString(R.string.server2_auth_error));
                // The login form is marked as unconfirmed when "reg_state" is 2. Hosting users get
                // the plain caption and "reg_hosting" true; others get the platform name in the
                // caption.
                builder.setPositiveButton(getString(R.string.auth_button), (dialogInterface, which) -> {
                    int reg_state = preferences.getInt("reg_state", -1);
                    Intent registrationDialog = Commons.get_login_form_params(getActivity());
                    if(reg_state == 2) {
                        registrationDialog.putExtra("reg_not_confirm", true);
                    }
                    else{
                        registrationDialog.putExtra("reg_not_confirm", false);
                    }
                    registrationDialog.putExtra("start_from_settings", true);
                    String caption = getString(R.string.login_form_caption_lgt, WebApi.getMonitoringPlatformName(requireContext()));
                    boolean isHosting = false;
                    if(Commons.isHostingUser(getContext())){
                        caption = getString(R.string.login_form_caption);
                        isHosting = true;
                    }
                    registrationDialog.putExtra("reg_hosting", isHosting);
                    registrationDialog.putExtra("login_caption", caption);
                    startActivity(registrationDialog);
                });
                builder.setNegativeButton(getString(com.lorvito.updater.R.string.cancel), (dialogInterface, which) -> {
                });
                builder.show();
            }
            return true;
        });
    }

    private void initLinks() {
        lgtLink = findPreference("pref_lgt_link");
        try {
            lgtLink.setOnPreferenceClickListener(preference -> {
                // Three cases: registered but unconfirmed (state 2 with credentials) offers the
                // login form to confirm; full credentials open the links screen unless the pin
                // code settings deny links; no credentials offer the login form to sign in.
                if (preferences.getInt("reg_state", -1) == 2 && ! preferences.getString("pref_lgt_login", "").equals("") && ! preferences.getString("pref_lgt_passwd", "").equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.mainscreen_share_nosettings_title));
                    builder.setMessage(getString(R.string.mainscreen_share_noconfirm));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent registrationDialog = Commons.get_login_form_params(getActivity());
                            registrationDialog.putExtra("reg_not_confirm", true);
                            String caption = getString(R.string.login_form_caption_lgt, WebApi.getMonitoringPlatformName(requireContext()));
                            boolean isHosting = false;
                            if(Commons.isHostingUser(getContext())){
                                caption = getString(R.string.login_form_caption);
                                isHosting = true;
                            }
                            registrationDialog.putExtra("reg_hosting", isHosting);
                            registrationDialog.putExtra("login_caption", caption);
                            startActivity(registrationDialog);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
                    builder.show();
                }
                else if (! preferences.getString("pref_lgt_login", "").equals("") && ! preferences.getString("pref_lgt_passwd", "").equals("")) {
                    Commons.PincodeParams pp = new Commons.PincodeParams(getContext());
                    if(pp.getLinkDeny() != 1) {
                        Intent intent = new Intent(getContext(), Activity_Link.class);
                        startActivity(intent);
                    }
                    else{
                        Commons.showAlertDialog(getActivity(), getString(com.app.lgtregistration.R.string.pincode_error));
                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.mainscreen_share_nosettings_title));
                    builder.setMessage(getString(R.string.mainscreen_share_nosettings));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent registrationDialog = Commons.get_login_form_params(getActivity());
                            String caption = getString(R.string.login_form_caption_lgt, WebApi.getMonitoringPlatformName(requireContext()));
                            boolean isHosting = false;
                            if(Commons.isHostingUser(getContext())){
                                caption = getString(R.string.login_form_caption);
                                isHosting = true;
                            }
                            registrationDialog.putExtra("reg_hosting", isHosting);
                            registrationDialog.putExtra("login_caption", caption);
                            startActivity(registrationDialog);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
                    builder.show();
                }
                return true;
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void initServerControl() {
        remoteServer = findPreference("pref_remote_server");
        try{
            remoteServer.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), Activity_Settings_Server_Control.class));
                return true;
            });
        }catch(NullPointerException e) {}
    }

    private void initSmsSettings() {
        smsPref = findPreference("pref_sms_managment");
        try{
            smsPref.setOnPreferenceClickListener(preference -> {
                // Shows the SMS parameters through SmsUtils with the host activity.
                SmsUtils.showSmsParams(getActivity());
                return true;
            });
        }catch(NullPointerException e) {}
    }

    private void initScreensList() {
        prefScreens = findPreference("pref_screens");
        try{
            prefScreens.setOnPreferenceClickListener(preference -> {
                // Screens are loaded into Commons before the screens activity opens.
                Commons.loadScreens(getContext());
                startActivity(new Intent(getActivity(),Activity_Settings_Screens.class));
                return true;
            });
        }catch(NullPointerException e) {}
    }

    private void initNotify() {
        prefNotify = findPreference("pref_system_notifications");
        // Below API 26 there is no per-app notification settings screen to link, so the entry is
        // hidden. From 26 it opens the system screen with the package name as the extra.
        if (Build.VERSION.SDK_INT < 26) {
            prefNotify.setVisible(false);
        }
        else{
            try{
                prefNotify.setOnPreferenceClickListener(preference -> {
                    Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
                    startActivity(intent);
                    return true;
                });
            }catch(NullPointerException e) {}
        }
    }

    private void initWidgetsActivity() {
        widgets = findPreference("pref_widgets");
        widgets.setOnPreferenceClickListener(preference -> {

                // "widgets_states" holds one '0' or '1' per widget, in the order buttons, SOS,
                // custom text. A null or empty value is reset to "111" and saved.
                String widgets_state = preferences.getString("widgets_states","111");
                if(widgets_state==null||widgets_state.equals("")){
                    widgets_state="111";
                    preferences.edit().putString("widgets_states", widgets_state).commit();
                }
                Dialog widgets_dlg = Commons.init_alert(getActivity(), getActivity(), R.layout.dlg_list_with_apply);
                ArrayList<WidgetInfo> list_widgets = new ArrayList<WidgetInfo>();
                // A value shorter than three characters throws at the first missing index, which
                // is caught. The list then holds only the widgets before it; for example, "10"
                // gives the buttons and SOS entries.
                try {
                    list_widgets.add(getWidgetInfo(getString(R.string.widget_btns_caption), "com.app.rtt.widgets.Widget_Buttons", widgets_state.charAt(0)));
                    list_widgets.add(getWidgetInfo(getString(R.string.widget_sos_caption), "com.app.rtt.widgets.Widget_SOS", widgets_state.charAt(1)));
                    list_widgets.add(getWidgetInfo(getString(R.string.widget_ctext_caption), "com.app.rtt.widgets.Widget_CustomText", widgets_state.charAt(2)));
                }
                catch(StringIndexOutOfBoundsException e ){
                    Logger.e(Tag, "",e,false);
                }
                final Adapter_Widgets_MultiSelect adapter = new Adapter_Widgets_MultiSelect(widgets_dlg.getContext(), R.layout.days_list_row, list_widgets);

                final ListView list = (ListView) widgets_dlg.findViewById(R.id.list_dlg);
                list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                list.setAdapter(adapter);
                list.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Logger.i(Tag, "Item.click", false);
                        WidgetInfo wi = (WidgetInfo) parent.getItemAtPosition(position);
                        // Taps only flip the in-memory flag and refresh the rows. Nothing is saved
                        // until the apply button is pressed.
                        if(wi.getChecked()) {
                            wi.setChecked(false);
                        }
                        else{
                            wi.setChecked(true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

                Button apply_btn = (Button) widgets_dlg.findViewById(R.id.apply_btn_dlg);
                apply_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds the state string from the list in order and tells
                        // Commons.Widget_State 1 for checked widgets and 2 for unchecked ones. For
                        // example, the buttons widget off and the other two on gives "011".
                        StringBuffer widgets_states_toflash = new StringBuffer();
                        for(int i = 0; i < list.getAdapter().getCount(); i++)
                        {
                            try {
                                WidgetInfo wi = (WidgetInfo) adapter.getItem(i);
                                if (wi.getChecked()) {
                                    widgets_states_toflash.append("1");
                                    Commons.Widget_State(getActivity(), wi.getWidgetClass(), 1);
                                } else {
                                    widgets_states_toflash.append("0");
                                    Commons.Widget_State(getActivity(), wi.getWidgetClass(), 2);
                                }
                            }
                            catch(IndexOutOfBoundsException e){}
                        }

                        // A result shorter than two characters is padded with '1'. For example, a
                        // single unchecked item gives "01". The usual three-item list is never
                        // padded.
                        if(widgets_states_toflash.length() < 2){
                            int count = 2 - widgets_states_toflash.length();
                            for(int i = 0; i < count; i++)
                                widgets_states_toflash.append("1");
                        }
                        preferences.edit().putString("widgets_states", widgets_states_toflash.toString()).commit();
                        widgets_dlg.dismiss();
                    }
                });
                widgets_dlg.show();
                return true;
        });
    }

    /**
     * Builds a list row for one widget. A flag character other than '0' or '1' leaves the checked
     * state at WidgetInfo's default.
     */
    private WidgetInfo getWidgetInfo(String Name, String Class, char val) {
        WidgetInfo wi = new WidgetInfo();
        wi.setWidgetName(Name);
        wi.setWidgetClass(Class);
        if(val == '0'){
            wi.setChecked(false);
        }
        else if(val == '1') {
            wi.setChecked(true);
        }
        return  wi;
    }

    private void showAdaptiveHelpDialog() {
        AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
        d.setTitle(getString(R.string.pref_about_adaptive));
        d.setMessage(getString(R.string.pref_about_adaptive_message));
        d.setPositiveButton(getString(R.string.agree_button), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        d.show();
    }

    /**
     * Raises a send time to the minimum that Commons.GetMinSendTime derives from the current value
     * and newVal. A current value that is not a number counts as 0. For example, a stored "5" with
     * a minimum of 40 stores "40" and shows it as the summary; a value already at or above the
     * minimum is left alone.
     */
    private void setNewSendValue(String pref, String newVal) {
        String sendvalue = preferences.getString(pref, "0");
        int sendvalue_i = 0;
        try {
            sendvalue_i = Integer.valueOf(sendvalue);
        }
        catch(NumberFormatException e){

        }
        int delta = Commons.GetMinSendTime(sendvalue,newVal, preferences);
        if(sendvalue_i < delta){
            EditTextPreference edit = (EditTextPreference) getPreferenceManager().findPreference(pref);
            edit.setSummary(String.valueOf(delta));
            preferences.edit().putString(pref,String.valueOf(delta)).commit();
        }
    }

    /**
     * Both cancelling and agreeing store "40" in the summary, text and preference. The dialog only
     * informs; it cannot keep a smaller interval.
     */
    private void showAdaptiveWarinig() {
        AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
        d.setTitle(getString(R.string.pref_tariff_info_title));
        d.setMessage(getString(R.string.adaptive_time_warning));
        d.setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                updateTime.setSummary("40");
                updateTime.setText("40");
                preferences.edit().putString("send_interval_custom", "40").commit();
            }
        });
        d.setPositiveButton(getString(R.string.agree_button), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateTime.setSummary("40");
                updateTime.setText("40");
                preferences.edit().putString("send_interval_custom", "40").commit();

            }
        });
        d.show();
    }

    /**
     * Maps autostart values 0, 1 and 2 to the boot_up_start labels. Any other value returns an
     * empty string.
     */
    private String translateAutostart(int i) {
        String [] boot_up_start_array = getResources().getStringArray(R.array.boot_up_start);
        String summary = "";

        try{
            if(i==0){
                summary = boot_up_start_array[0];
            }
            if(i==1){
                summary = boot_up_start_array[1];
            }
            if(i==2){
                summary = boot_up_start_array[2];
            }
        }
        catch(IndexOutOfBoundsException e1){}
        return summary;
    }

    private void showWarinigTariff() {
        AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
        d.setTitle(getString(R.string.pref_tariff_info_title));
        d.setMessage(getString(R.string.pref_tariff_info_hint));
        d.setPositiveButton(getString(com.lorvito.updater.R.string.close), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
            }});
        d.show();
    }

    /**
     * Offers the login form when server settings exchange lacks credentials or registration. It
     * sets the same extras as initShareFriends, including "start_from_settings".
     */
    private void showWarinig() {
        AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
        d.setTitle(getString(R.string.pref_auth_info_title));
        d.setMessage(getString(R.string.account_error_message));
        d.setPositiveButton(getString(R.string.go_btn_text), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                int reg_state = preferences.getInt("reg_state", -1);
                Intent registrationDialog = Commons.get_login_form_params(getActivity());
                if(reg_state == 2) {
                    registrationDialog.putExtra("reg_not_confirm", true);
                }
                else{
                    registrationDialog.putExtra("reg_not_confirm", false);
                }
                registrationDialog.putExtra("start_from_settings", true);
                String caption = getString(R.string.login_form_caption_lgt, WebApi.getMonitoringPlatformName(requireContext()));
                boolean isHosting=false;
                if(Commons.isHostingUser(getContext())){
                    caption = getString(R.string.login_form_caption);
                    isHosting=true;
                }
                registrationDialog.putExtra("reg_hosting", isHosting);
                registrationDialog.putExtra("login_caption", caption);
                startActivity(registrationDialog);
            }
        });
        d.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {

            }
        });
        d.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == POLICY_LOG_REQUEST){
            boolean isPolicy = Commons.isPolicy(getContext());
            if(isPolicy){
                // Mirrors the policy state into the log checkbox, whatever resultCode says.
                logMode.setChecked(true);
            }
            else{
                logMode.setChecked(false);
            }
        }
        if(requestCode==EXPORT_REQUEST){
            boolean permission = CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permission){
                Intent intent = new Intent(getActivity(), Activity_Export_Categories.class);
                intent.putExtra("start_type", 0);
                startActivity(intent);
            }
            else{
                CustomTools.ShowToast(getContext(), getString(R.string.request_permission_write_map_error));
            }
        }
        if(requestCode==IMPORT_REQUEST){
            boolean permission = CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permission){
                Intent intent = new Intent(getActivity(), Activity_Export_Categories.class);
                intent.putExtra("start_type", 1);
                oldProtocol = new ConnectionParams(getContext());
                ModesSettingsFragment.this.startActivityForResult(intent, 10009);
            }
            else{
                CustomTools.ShowToast(getContext(), getString(R.string.request_permission_write_map_error));
            }
        }
        if(requestCode == APP_FOLDER_REQUEST){
            boolean permission = CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permission){
                if(FileUtils.isNewApiRequired()) {
                        if(FileUtils.getAppStorage(requireContext()).length() == 0) {
                            FileUtils.openStorageFolder(ModesSettingsFragment.this, CHOOSE_FOLDER_REQUEST);
                        }
                        else
                            FileUtils.openStorageFolder(ModesSettingsFragment.this, Uri.parse(FileUtils.getAppStorage(requireContext())), CHOOSE_FOLDER_REQUEST);
                }
                else {
                    FileActivity.start(this, preferences.getString("app_folder", ""), CHOOSE_FOLDER_REQUEST, false);
                }
            }
            else{
                CustomTools.ShowToast(getContext(), getString(R.string.request_permission_write_map_error));
            }
        }

        // Only a successful pick is handled. A granted tree turns logging on with that folder and
        // prunes old logs; a failed grant shows a toast and leaves the box as it was.
        if(requestCode == APP_TREE_REQUEST && resultCode == Activity.RESULT_OK){
            Uri uri = data.getData();
            if(uri != null) {
                boolean granted = FileUtils.writeStorageFolder(requireContext(), uri, "app_folder_tree");
                if(!granted){
                    CustomTools.ShowToast(requireContext(), getString(R.string.param_save_error));
                }
                else {
                    logMode.setChecked(true);
                    Logger.setLogFolder(uri);
                    Logger.setFileLogging(true);
                    deleteLogs();
                }
            }
        }

        if(requestCode==WRITE_LOG_REQUEST){
            boolean permission = CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permission){
                // On the new API, logStart receives the log folder URI from Commons and may still
                // ask for the app folder tree. Older systems enable file logging at once.
                if(FileUtils.isNewApiRequired()){
                    Uri ud = Commons.getLogFolderUri(requireContext());
                    logStart(true, ud);
                }
                else {
                    logMode.setChecked(true);
                    Logger.setFileLogging(true);
                    deleteLogs();
                }
            }
            else{
                CustomTools.ShowToast(getContext(), getString(R.string.request_permission_write_map_error));
                logMode.setChecked(false);
            }
        }
        // The three map permission results each repeat the action that needed the permission, and
        // they also set map_folder_type again where a picker follows.
        if(requestCode==WRITE_REQUEST2){
            boolean b = CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(!b){
                CustomTools.ShowToast(getContext(), getString(R.string.request_permission_write_map_error));
            }
            else{
                map_folder_type = TYPE_CHACHE;
                if(FileUtils.isNewApiRequired()){
                    if(FileUtils.getAppStorage(requireContext()).length() == 0) {
                        FileUtils.openStorageFolder(ModesSettingsFragment.this, CHOOSE_MAP_FOLDER_REQUEST);
                    }
                    else
                        FileUtils.openStorageFolder(ModesSettingsFragment.this, Uri.parse(FileUtils.getAppStorage(requireContext())), CHOOSE_MAP_FOLDER_REQUEST);
                }
                else
                    FileActivity.start(ModesSettingsFragment.this, preferences.getString("pref_map_folder","").length()!=0?preferences.getString("pref_map_folder",""):Environment.getExternalStorageDirectory().getAbsolutePath(), CHOOSE_MAP_FOLDER_REQUEST, false);
            }
        }
        if(requestCode==WRITE_REQUEST){
            boolean b = CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(!b){
                CustomTools.ShowToast(getContext(), getString(R.string.request_permission_write_map_error));
            }
            else{
                map_folder_type = TYPE_MAPSFORGE;
                if(FileUtils.isNewApiRequired()){
                    if(FileUtils.getAppStorage(requireContext()).length() == 0) {
                        FileUtils.openStorageFolder(ModesSettingsFragment.this, CHOOSE_MAP_FOLDER_REQUEST);
                    }
                    else
                        FileUtils.openStorageFolder(ModesSettingsFragment.this, Uri.parse(FileUtils.getAppStorage(requireContext())), CHOOSE_MAP_FOLDER_REQUEST);
                }
                else
                    FileActivity.start(ModesSettingsFragment.this, preferences.getString("pref_mapsforge_folder","").length()!=0?preferences.getString("pref_mapsforge_folder",""):Environment.getExternalStorageDirectory().getAbsolutePath(), CHOOSE_MAP_FOLDER_REQUEST, false);
            }
        }
        if(requestCode==WRITE_REQUEST1){
            boolean b = CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(!b){
                CustomTools.ShowToast(getContext(), getString(R.string.request_permission_write_map_error));
            }
            else
            {
                Intent i = new Intent(getContext(),Activity_Web.class);
                i.setData(Uri.parse("https://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps/"));
                i.putExtra("map_folder", preferences.getString("pref_mapsforge_folder",getMapFolder()));
                startActivity(i);
            }
        }
        // On the new API the picked tree is saved with persistent access under "map_folder_tree"
        // or "mapsforge_folder_tree", chosen by map_folder_type. The readable path is stored and
        // shown only when FileUtils can resolve it to a non-empty string. Older systems read the
        // plain "folder" extra from FileActivity.
        if(requestCode==CHOOSE_MAP_FOLDER_REQUEST){
            if(FileUtils.isNewApiRequired()) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri treeUri = data.getData();
                    if (map_folder_type == TYPE_CHACHE) {
                        boolean granted = FileUtils.writeStorageFolder(requireContext(), treeUri, "map_folder_tree");
                        if (!granted) {
                            CustomTools.ShowToast(requireActivity(), getString(R.string.param_save_error));
                        }
                        else {
                            String path = FileUtils.getFullPathFromTreeUri(requireContext(), treeUri);
                            if(path.length() != 0) {
                                preferences.edit().putString("pref_map_folder", path).commit();
                                map_folder.setSummary(path);
                            }
                        }
                    } else if (map_folder_type == TYPE_MAPSFORGE) {
                        boolean granted = FileUtils.writeStorageFolder(requireContext(), treeUri, "mapsforge_folder_tree");
                        if (!granted) {
                            CustomTools.ShowToast(requireActivity(), getString(R.string.param_save_error));
                        }
                        else {
                            String path = FileUtils.getFullPathFromTreeUri(requireContext(), treeUri);
                            if(path.length() != 0) {
                                preferences.edit().putString("pref_mapsforge_folder", path).commit();
                                mapforge_folder.setSummary(path);
                            }
                        }
                    }
                }
            }
            else {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if(map_folder_type == TYPE_CHACHE) {
                            preferences.edit().putString("pref_map_folder", data.getExtras().getString("folder")).commit();
                            map_folder.setSummary(data.getExtras().getString("folder"));
                        }
                        else if(map_folder_type == TYPE_MAPSFORGE) {
                            preferences.edit().putString("pref_mapsforge_folder", data.getExtras().getString("folder")).commit();
                            mapforge_folder.setSummary(data.getExtras().getString("folder"));
                        }
                    }
                    catch(NullPointerException e){}

                }
            }
        }
        // The app folder result stores the tree under "app_folder_tree" and, when it resolves to a
        // non-empty path, "app_folder". Older systems store the "folder" extra directly and show
        // the saved value.
        if(requestCode == CHOOSE_FOLDER_REQUEST){
            if(FileUtils.isNewApiRequired()) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri treeUri = data.getData();
                    boolean granted = FileUtils.writeStorageFolder(requireContext(), treeUri, "app_folder_tree");
                    if (!granted) {
                        CustomTools.ShowToast(requireActivity(), getString(R.string.param_save_error));
                    }
                    else {
                        String path = FileUtils.getFullPathFromTreeUri(requireContext(), treeUri);
                        if(path.length() != 0) {
                            preferences.edit().putString("app_folder", path).commit();
                            appFolder.setSummary(path);
                        }
                    }
                }
            }
            else {
                if (resultCode == Activity.RESULT_OK) {
                    preferences.edit().putString("app_folder", data.getExtras().getString("folder")).commit();
                    appFolder.setSummary(preferences.getString("app_folder", ""));
                }
            }
        }
        // Code 0 is the device admin request from initDeviceAdminMode. Only RESULT_OK leaves the
        // box checked.
        if(requestCode == 0){
            if(resultCode == Activity.RESULT_OK){
                devAdmin.setChecked(true);
            }
            else{
                devAdmin.setChecked(false);
            }
        }
        // Returns from import or defaults. The locale is reapplied first from "pref_language",
        // defaulting to the first language value. A positive number selects that language; 0, a
        // negative number or text that is not a number selects the default locale.
        if(requestCode == 10009){
            try{
                String[] language_values = getResources().getStringArray(R.array.language_int_values);
           		String language_selected = preferences.getString("pref_language", language_values[0]);
           		int language_selected_int = Integer.valueOf(language_selected);
           		if(language_selected_int > 0) {
           			Commons.setLocale(getActivity(), language_selected_int);
           		}
           		else{
           			Commons.setDefaultLocale(getActivity());
           		}
            }
            catch(NumberFormatException e){
                Commons.setDefaultLocale(getActivity());
            }
            // If the secondary server was on and its protocol changed, the old protocol's cache
            // decides the next step. A table with rows opens cacheAlertDialog; an existing empty
            // table is dropped. For example, old protocol 1 with three rows in "mt_60" and new
            // protocol 0 opens the dialog for 1. An unchanged protocol, or no snapshot, recreates
            // the activity.
            if(oldProtocol != null) {
                String protocol = "";
                int newProtocolId = preferences.getInt("server2_protocol", 0);
                if (oldProtocol.getSecondaryProtocol() != newProtocolId && oldProtocol.isSecondaryServerEnable()) {
                    if(oldProtocol.getSecondaryProtocol() == 0){
                        protocol = "wialon";
                    }
                    if(oldProtocol.getSecondaryProtocol() == 1){
                        protocol = "mt_60";
                    }
                    if(oldProtocol.getSecondaryProtocol() == 2){
                        protocol = "tk_102";
                    }
                    if(oldProtocol.getSecondaryProtocol() == 3){
                        protocol = "gl_200";
                    }
                    if(ProtocolCache.isTableExists(protocol) && ProtocolCache.getCacheCount(2, protocol) != 0){
                        cacheAlertDialog(oldProtocol.getSecondaryProtocol());
                    }
                    else{
                        if(ProtocolCache.isTableExists(protocol)){
                            ProtocolCache.dropCacheTable(2, protocol);
                        }
                    }
                }
                else {
                    CustomTools.recreateActivityCompat(getActivity());
                }
            }
            else{
                CustomTools.recreateActivityCompat(getActivity());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offers three answers for the leftover cache of the old protocol: send it with sendData, drop
     * its table and recreate the activity, or cancel, which writes the old index back to
     * "server2_protocol" so the cache stays usable, then recreates.
     */
    private void cacheAlertDialog(final int protocol) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.pref_tariff_info_title));
        builder.setMessage(getString(R.string.cache_not_empty));
        builder.setPositiveButton(R.string.send_button, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                sendData();
            }
        });
        builder.setNegativeButton(R.string.menu_delete, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                if(protocol == 0) {
                    ProtocolCache.dropCacheTable(2, "wialon");
                }
                if(protocol == 1) {
                    ProtocolCache.dropCacheTable(2, "mt_60");
                }
                if(protocol == 2) {
                    ProtocolCache.dropCacheTable(2, "tk_102");
                }
                if(protocol == 3) {
                    ProtocolCache.dropCacheTable(2, "gl_200");
                }
                CustomTools.recreateActivityCompat(getActivity());
            }
        });
        builder.setNeutralButton(com.lorvito.updater.R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                preferences.edit().putInt("server2_protocol", protocol).commit();
                CustomTools.recreateActivityCompat(getActivity());
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the old secondary protocol's cache to the old secondary server in the background, then
     * lets the user confirm, retry, drop or cancel. Without a network connection it only shows a
     * toast. result becomes 1 when at least one item is accepted.
     */
    private void sendData() {
        if (CustomTools.haveNetworkConnection(getContext(), Tag)) {
            ProgressDialog pd = null;
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.progress_send_package));
            pd.show();
            final ProgressDialog finalPd = pd;
            new AsyncTask<Void, Void, Void>() {
                private int result = 0;
                private String str_to_send="";
                @Override
                protected Void doInBackground(Void... params) {
                    // The server, port and IMEI must all be non-empty; otherwise nothing is sent
                    // and result stays 0. Each protocol branch returns early when its cache is
                    // null or empty.
                    if(oldProtocol.isSecondaryServerEnable() && ! oldProtocol.getSecondaryServer().equals("") && ! oldProtocol.getSecondaryPort().equals("") && ! oldProtocol.getSecondaryImei().equals("")) {
                        if(oldProtocol.getSecondaryProtocol() == 0){
                            ArrayList<ProtocolCache.Cache> cacheList = ProtocolCache.getAllCacheItems(2, "wialon");
                            if(cacheList == null || cacheList.size() == 0){
                                return null;
                            }
                            Wialon w = new Wialon(getContext(), oldProtocol.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(oldProtocol.getSecondaryPort()));
                            if (w.openConnection() != null) {
                                String loginResult = w.sendLoginPacket(oldProtocol.getSecondaryImei(), oldProtocol.getWialonPassword());
                                int loginRes = w.getLoginResult(loginResult);
                                // The Wialon class must log in with result 1 before any data is
                                // sent. A single cached item goes as one data packet, and reply
                                // code 6 counts as accepted and clears the table.
                                if (loginRes == 1) {
                                    if(cacheList.size() == 1){
                                        String dataResult = w.sendDataPacket(cacheList.get(0).data);
                                        int dataRes = w.getDataResult(dataResult);
                                        if (dataRes != 6) {
                                            Logger.e(Tag, "Wialon send data error. Data request incorrect, result:" + dataResult, true);
                                        }
                                        else {
                                            Logger.i(Tag, "Wialon send data ok.", true);
                                            result = 1;
                                            ProtocolCache.deleteAllCacheItems(2, "wialon");
                                        }
                                    }
                                    else {
                                        // Fewer than 15 items go in one box packet joined with
                                        // '|', with one more trailing '|' for protocol version 1.
                                        // For example, items a, b and c give "a|b|c" or "a|b|c|".
                                        // getBoxResult returns the accepted count or -1, and a
                                        // partial count deletes only that many items from the
                                        // front.
                                        if (cacheList.size() < 15) {
                                            String data = "";
                                            for (int i=0; i < cacheList.size(); i++) {
                                                if (i > 0) {
                                                    data += "|";
                                                }
                                                data += cacheList.get(i).data;
                                            }
                                            if (oldProtocol.getWialonProtocolVersion() == 1 && data.length() != 0) {
                                                data += "|";
                                            }
                                            String dataResult = w.sendBoxPacket(data);
                                            if (w.getBoxResult(dataResult) == -1) {
                                                Logger.e(Tag, "Wialon send box data error. Data request incorrect", true);
                                            } else {
                                                Logger.i(Tag, "Wialon send box data ok. Completed: " + w.getBoxResult(dataResult), true);
                                                result = 1;
                                                if (w.getBoxResult(dataResult) == cacheList.size()) {
                                                    ProtocolCache.deleteAllCacheItems(2, "wialon");
                                                } else {
                                                    ProtocolCache.deleteCacheItems(2, "wialon", cacheList.subList(0, Math.min(w.getBoxResult(dataResult), cacheList.size())));
                                                }
                                            }
                                        } else {
                                            // From 15 items on, data goes in batches of 15 with a
                                            // fresh login before each later batch. For example, 32
                                            // items give batches of 15, 15 and 2. The loop ends
                                            // when the list is empty or a login fails.
                                            while (true) {
                                                ArrayList<ProtocolCache.Cache> list = new ArrayList<>();
                                                String data = "";
                                                for (int i = 0; i < Math.min(15, cacheList.size()); i++) {
                                                    if (i > 0) {
                                                        data += "|";
                                                    }
                                                    data += cacheList.get(i).data;
                                                    list.add(cacheList.get(i));
                                                }
                                                if (oldProtocol.getWialonProtocolVersion() == 1 && data.length() != 0) {
                                                    data += "|";
                                                }
                                                String dataResult = w.sendBoxPacket(data);
                                                if (w.getBoxResult(dataResult) == -1) {
                                                    Logger.e(Tag, "Wialon send box data error. Data request incorrect", true);
                                                    result = 0;
                                                } else {
                                                    Logger.i(Tag, "Wialon send box data ok. Completed: " + w.getBoxResult(dataResult), true);
                                                    result = 1;
                                                    ProtocolCache.deleteCacheItems(2, "wialon", list.subList(0, Math.min(w.getBoxResult(dataResult), list.size())));
                                                }
                                                // Each batch leaves the in-memory list whether or
                                                // not it was accepted. A rejected batch therefore
                                                // stays in the table but is not resent in this run,
                                                // and the final cache count sets result back to 0.
                                                cacheList.removeAll(list);
                                                list.clear();
                                                if (cacheList.size() != 0) {
                                                    loginResult = w.sendLoginPacket(oldProtocol.getSecondaryImei(), oldProtocol.getWialonPassword());
                                                    loginRes = w.getLoginResult(loginResult);
                                                    if (loginRes != 1) {
                                                        Logger.e(Tag, "Wialon send data error. Login request incorrect, result:" + loginResult, true);
                                                        break;
                                                    }
                                                }
                                                if (cacheList.size() <= 0) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Logger.e(Tag, "Wialon send data error. Login request incorrect, result:" + loginResult, true);

                                }
                                w.closeConnection();
                            }

                        }
                        if(oldProtocol.getSecondaryProtocol() == 1){
                            ArrayList<ProtocolCache.Cache> cacheList = ProtocolCache.getAllCacheItems(2, "mt_60");
                            if(cacheList == null || cacheList.size() == 0){
                                return null;
                            }
                            Mt60 mt = new Mt60(getContext(), oldProtocol.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(oldProtocol.getSecondaryPort()));
                            if(mt.openConnection() != null) {
                                // The MT60, GL200 and TK102 branches send one item per packet and
                                // delete each accepted item on its own. MT60 accepts "DATA ACCEPT"
                                // or an empty reply, GL200 only an empty reply, and TK102 only
                                // "DATA ACCEPT".
                                for (ProtocolCache.Cache item : cacheList) {
                                    String dResult = mt.sendDataPacket(item.data);
                                    if(dResult.equals("DATA ACCEPT") || dResult.equals("")) {
                                        Logger.i(Tag, "MT60 send data complete ok. " + dResult, true);
                                        ProtocolCache.deleteCacheItems(2, "mt_60", Collections.singletonList(item));
                                        result = 1;
                                    }
                                    else{
                                        Logger.e(Tag, "MT60 send data error. " + dResult, true);
                                    }
                                }
                                mt.closeConnection();
                            }
                        }
                        if(oldProtocol.getSecondaryProtocol() == 3){
                            ArrayList<ProtocolCache.Cache> cacheList = ProtocolCache.getAllCacheItems(2, "gl_200");
                            if(cacheList == null || cacheList.size() == 0){
                                return null;
                            }
                            Gl200 gl = new Gl200(getContext(), oldProtocol.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(oldProtocol.getSecondaryPort()));
                            if(gl.openConnection() != null) {
                                for (ProtocolCache.Cache item : cacheList) {
                                    String dResult = gl.sendDataPacket(item.data);
                                    if(dResult.equals("")) {
                                        Logger.i(Tag, "GL200 send data complete ok. " + dResult, true);
                                        ProtocolCache.deleteCacheItems(2, "gl_200", Collections.singletonList(item));
                                        result = 1;
                                    }
                                    else{
                                        Logger.e(Tag, "GL200 send data error. " + dResult, true);
                                    }
                                }
                                gl.closeConnection();
                            }
                        }
                        if(oldProtocol.getSecondaryProtocol() == 2){
                            ArrayList<ProtocolCache.Cache> cacheList = ProtocolCache.getAllCacheItems(2, "tk_102");
                            if(cacheList == null || cacheList.size() == 0){
                                return null;
                            }
                            Tk102 tk = new Tk102(getContext(), oldProtocol.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(oldProtocol.getSecondaryPort()));
                            if(tk.openConnection() != null) {
                                for (ProtocolCache.Cache item : cacheList) {
                                    String dResult = tk.sendDataPacket(item.data);
                                    if(dResult.equals("DATA ACCEPT")) {
                                        Logger.i(Tag, "TK102 send data complete ok. " + dResult, true);
                                        ProtocolCache.deleteCacheItems(2, "tk_102", Collections.singletonList(item));
                                        result = 1;
                                    }
                                    else{
                                        Logger.e(Tag, "TK102 send data error. " + dResult, true);
                                    }
                                }
                                tk.closeConnection();
                            }
                            else{
                                Logger.e(Tag, "TK102 send data error. ", true);
                            }
                        }
                    }
                    // sent only when nothing is left in the cache, else the rest stays for the next try
                    String[] tables = {ProtocolCache.WIALON_TABLE, ProtocolCache.MT60_TABLE, ProtocolCache.TK102_TABLE, ProtocolCache.GL200_TABLE};
                    // The table array is indexed by the secondary protocol number, so its order
                    // must match the branches above: 0 Wialon, 1 MT60, 2 TK102, 3 GL200.
                    if(result == 1 && ProtocolCache.getCacheCount(2, tables[oldProtocol.getSecondaryProtocol()]) != 0){
                        result = 0;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the main thread after the send. On success the now empty table of
                    // the old protocol is dropped before the message is shown.
                    int protocol = oldProtocol.getSecondaryProtocol();

                    if(finalPd !=null){
                        finalPd.dismiss();
                    }
                    if(result == 1){
                        if(protocol == 0){
                            ProtocolCache.dropCacheTable(2, "wialon");
                        }
                        if(protocol == 1){
                            ProtocolCache.dropCacheTable(2, "mt_60");
                        }
                        if(protocol == 2){
                            ProtocolCache.dropCacheTable(2, "tk_102");
                        }
                        if(protocol == 3){
                            ProtocolCache.dropCacheTable(2, "gl_200");
                        }
                    }
                    String result_text = result == 1?getString(R.string.package_sended1):getString(R.string.package_sended_fail2);
                    // The result dialog is skipped when the activity is finishing, since a dialog
                    // cannot be shown on it.
                    if(!getActivity().isFinishing()){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.package_sended_title));
                        builder.setMessage(result_text);
                        if(result == 1) {
                            builder.setPositiveButton(com.app.lgtregistration.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    CustomTools.recreateActivityCompat(getActivity());
                                }
                            });
                        }
                        else{
                            // Retry calls sendData again, which starts a new progress dialog and
                            // background task with the same oldProtocol.
                            builder.setPositiveButton(R.string.send_button, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id) {
                                    sendData();
                                }
                            });
                            builder.setNegativeButton(R.string.menu_delete, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id) {
                                    if(protocol == 0) {
                                        ProtocolCache.dropCacheTable(2, "wialon");
                                    }
                                    if(protocol == 1) {
                                        ProtocolCache.dropCacheTable(2, "mt_60");
                                    }
                                    if(protocol == 2) {
                                        ProtocolCache.dropCacheTable(2, "tk_102");
                                    }
                                    if(protocol == 3) {
                                        ProtocolCache.dropCacheTable(2, "gl_200");
                                    }
                                    CustomTools.recreateActivityCompat(getActivity());
                                }
                            });
                            builder.setNeutralButton(com.lorvito.updater.R.string.cancel, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel writes the old protocol index back to
                                    // "server2_protocol", the same as in cacheAlertDialog, so the
                                    // unsent cache still matches the active protocol after the
                                    // recreate.
                                    preferences.edit().putInt("server2_protocol", oldProtocol.getSecondaryProtocol()).commit();
                                    CustomTools.recreateActivityCompat(getActivity());
                                }
                            });
                        }
                        builder.create().show();
                    }
                }

            }.execute();
        } else {
            CustomTools.ShowToast(getContext(), getString(R.string.no_internet));
        }
    }

    /**
     * Callback type stored by setOnExitListener.
     */
    public interface OnExitListener{
        public void onExit();
    }
}
