/*
 * Builds the remote-server settings screen from R.xml.remote_server and wires its preferences to
 * the app's default SharedPreferences, which every handler here reads and writes. The
 * server-control checkbox behaves according to the stored tarif_type: it either prompts for a
 * login, is locked on by a pincode rule, or starts and stops the remote control alarm through
 * Commons. When the login form closes, onActivityResult calls reloadAccout. That method queries
 * account info, stores tariff, IMEI and app-password fields, and recreates the activity so the
 * screen is rebuilt from them. A broadcast receiver and the Firebase token button keep the
 * push-code summary current.
 */
package com.app.rtt.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.lgtlogin.CheckLoginTaskComplete;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.gcm.GCMIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    private final static String Tag = "ServerFragment";
    /**
     * Default shared preferences, assigned in onCreatePreferences; every handler dereferences it,
     * so none of them may run before that assignment.
     */
    private SharedPreferences preferences;
    /**
     * Editor opened once on preferences and reused by the Firebase token callback; commit writes
     * synchronously before the summary is refreshed from preferences.
     */
    private SharedPreferences.Editor editor;
    /**
     * Request code that onActivityResult reacts to; the login dialogs pass the literal 1000, so
     * the two values must stay equal.
     */
    private final int AUTH_REQUEST = 1000;
    /**
     * Registered only on Android S and later, and only when the checkbox is in its alarm-managing
     * mode; in every other case it stays null.
     */
    private ActivityResultLauncher<Intent> alarmLauncher = null;

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("pref_server_updates")) {
            try {
                // List values are strings of seconds, e.g. "3600" parses to 3600, which selects
                // the third label.
                int new_value = Integer.valueOf(newValue.toString()).intValue();
                preference.setSummary(translate_push_update(new_value));
                Logger.i(Tag, "new value = " + new_value, false);
                // The alarm is rescheduled with the new interval only when both a login and a
                // password are stored; otherwise only the summary changes.
                if (!preferences.getString("pref_lgt_login", "").equals("") && !preferences.getString("pref_lgt_passwd", "").equals(""))
                    Commons.startRemoteServerControlAlarm(requireContext(), new_value, Tag);
            } catch (NumberFormatException e) {
                Logger.e(Tag, "", e, false);
            }
        }
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The locale is applied before inflating, so titles and summaries resolve in the chosen
        // language.
        Commons.initLocale(getContext());
        setPreferencesFromResource(R.xml.remote_server, rootKey);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = preferences.edit();

        // Fills the push-code summary before the receiver is registered, so the current state
        // shows even if no broadcast ever arrives.
        set_push_notification_code();
        // The receiver re-runs the same summary refresh for each "sync_push_code" broadcast;
        // onPause unregisters it.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("sync_push_code"));

        CheckBoxPreference control = (CheckBoxPreference) findPreference("pref_server_control");
        // Any tarif_type other than 1 turns the checkbox into a prompt that never stays checked.
        if (preferences.getInt("tarif_type", 0) != 1) {
            control.setOnPreferenceClickListener(preference -> {
                // reg_state 2 with stored credentials opens the re-confirm dialog. Credentials
                // with any other state open the tariff notice, and missing credentials open the
                // sign-in dialog.
                if (preferences.getInt("reg_state", -1) == 2 && !preferences.getString("pref_lgt_login", "").equals("") && !preferences.getString("pref_lgt_passwd", "").equals("")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ServerFragment.this.getActivity());
                    alertDialogBuilder.setTitle(getString(R.string.mainscreen_share_nosettings_title));
                    alertDialogBuilder.setMessage(getString(R.string.mainscreen_share_noconfirm));
                    alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent myIntent = Commons.get_login_form_params(getContext());
                            // Marks the login form as reopened for an unconfirmed registration;
                            // this extra is the only difference from the sign-in dialog below.
                            myIntent.putExtra("reg_not_confirm", true);
                            String caption = getString(R.string.login_form_caption_lgt);
                            // Hosting users get the generic caption and reg_hosting true; all
                            // others get the service caption and false.
                            boolean hosting_user = false;
                            if (Commons.isHostingUser(getContext())) {
                                hosting_user = true;
                                caption = getString(R.string.login_form_caption);
                            }
                            myIntent.putExtra("reg_hosting", hosting_user);
                            myIntent.putExtra("login_caption", caption);
                            // 1000 matches AUTH_REQUEST, so returning from the form triggers
                            // reloadAccout.
                            startActivityForResult(myIntent, 1000);
                        }
                    });
                    alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (!preferences.getString("pref_lgt_login", "").equals("") && !preferences.getString("pref_lgt_passwd", "").equals(""))
                    showWarinigTariff();
                else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ServerFragment.this.getActivity());
                    alertDialogBuilder.setTitle(getString(R.string.mainscreen_share_nosettings_title));
                    alertDialogBuilder.setMessage(getString(R.string.mainscreen_share_nosettings));
                    alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent myIntent = Commons.get_login_form_params(getContext());
                            String caption = getString(R.string.login_form_caption_lgt);
                            boolean hosting_user = false;
                            if (Commons.isHostingUser(getContext())) {
                                hosting_user = true;
                                caption = getString(R.string.login_form_caption);
                            }
                            myIntent.putExtra("reg_hosting", hosting_user);
                            myIntent.putExtra("login_caption", caption);
                            startActivityForResult(myIntent, 1000);
                        }
                    });
                    alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                }
                // Unchecked after every click in this mode, whichever dialog was shown, so the
                // stored value stays false until a tariff change rebuilds the screen.
                control.setChecked(false);
                return true;
            });
        } else {
            // When the pincode rule denies turning control off, the box is forced on, and each
            // click just shows the error and re-checks it.
            if (new Commons.PincodeParams(getContext()).isControlDeny()) {
                control.setChecked(true);
                control.setOnPreferenceClickListener(preference -> {
                    Commons.showAlertDialog(getActivity(), getString(com.app.lgtregistration.R.string.pincode_error));
                    control.setChecked(true);
                    return true;
                });
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // registerForActivityResult must run before the fragment is started, hence
                    // here rather than inside the change listener. After the system screen closes,
                    // the callback re-checks alarm permission and then either starts the alarm or
                    // shows a warning.
                    alarmLauncher = registerForActivityResult(
                            new ActivityResultContracts.StartActivityForResult(),
                            result -> {
                                if (CustomTools.isAlarmEnabled(requireContext()))
                                    Commons.startRemoteServerControlAlarm(requireContext(), 2, Tag);
                                else
                                    new AlertDialog.Builder(requireActivity())
                                            .setTitle(R.string.warning_title)
                                            .setMessage(R.string.remote_auto_error_message)
                                            .setPositiveButton(com.lorvito.updater.R.string.i_agree_button, null)
                                            .show();
                            }
                    );
                }

                control.setOnPreferenceChangeListener((preference, newValue) -> {
                    boolean value = (boolean) newValue;
                    if (value) {
                        // With pref_job set, the alarm starts directly. Otherwise alarm permission
                        // is checked first, and if it is missing the permission screen is opened
                        // through alarmLauncher.
                        if (!preferences.getBoolean("pref_job", false)) {
                            if (CustomTools.isAlarmEnabled(requireContext()))
                                Commons.startRemoteServerControlAlarm(requireContext(), 2, Tag);
                            else
                                Commons.startAlarmActivity(requireContext(), Tag, alarmLauncher);
                        } else
                            Commons.startRemoteServerControlAlarm(requireContext(), 2, Tag);
                    } else
                        Commons.stopRemoteServerControlAlarm(requireContext(), Tag);
                    // Returning true lets the checkbox store its new state in either branch.
                    return true;
                });
            }
        }

        Preference check_on_server = findPreference("pref_check_on_server");
        check_on_server.setOnPreferenceClickListener(preference -> {
            // Sends a "cmd" message with show_result to GCMIntentService so it runs a server check
            // on demand.
            Intent ibroadcasts = new Intent(getContext(), GCMIntentService.class);
            ibroadcasts.putExtra("message", "cmd");
            ibroadcasts.putExtra("show_result", true);
            // From Android O, a service started from the background must be started as a
            // foreground service, so ContextCompat.startForegroundService is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(requireContext(), ibroadcasts);
            } else
                getActivity().startService(ibroadcasts);
            return true;
        });

        ListPreference server_updates = (ListPreference) findPreference("pref_server_updates");
        try {
            // The default "86400" maps to the last label. A missing preference or a non-numeric
            // stored value lands in the catch, and then the change listener is not attached
            // either, because it follows in the same try.
            server_updates.setSummary(translate_server_updates(Integer.valueOf(preferences.getString("pref_server_updates", "86400")).intValue()));
            server_updates.setOnPreferenceChangeListener(this);
        } catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so reloadAccout runs whenever the login form closes,
        // cancelled or not, and decides from the stored credentials whether to query.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AUTH_REQUEST) {
            reloadAccout(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Runs on every pause; the catch absorbs the IllegalArgumentException that Android
            // throws when the receiver is not currently registered.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Queries account info only when a login and a password are stored and reg_state is 0 or
     * below, and returns true when that query was started. The callback stores tariff and device
     * fields, then recreates the activity so onCreatePreferences rebuilds the screen from them.
     */
    private boolean reloadAccout(boolean auth_request) {
        int reg_state = preferences.getInt("reg_state", -1);
        String login = preferences.getString("pref_lgt_login", "");
        String passwd = preferences.getString("pref_lgt_passwd", "");
        if (!login.equals("") && !passwd.equals("") && reg_state <= 0) {
            // The application context is held for the callback, so its preference writes and alarm
            // calls do not need the fragment to still be attached.
            final Context appContext = requireContext().getApplicationContext();
            Connection.TaskAccountInfo task = new Connection.TaskAccountInfo(getContext());
            task.delegate = new CheckLoginTaskComplete() {
                @Override
                public void checkLoginProcessFinish(String result) {
                    // A null or empty response falls back to the last cached response for this
                    // login; with no cached response the callback returns without recreating.
                    if (result == null || result.equals(""))
                        result = preferences.getString("last_req_" + login, "");
                    if (result == null || result.equals(""))
                        return;
                    else try {
                        JSONObject jsonObj = new JSONObject(result);
                        // Tariff fields are read only when result is "1000"; the checkimei and
                        // apppass fields below are read for any response that parses.
                        if (jsonObj.getString("result").equals("1000")) {
                            try {
                                // tarfree 4 stores tarif_type 2 and lets
                                // Commons.check_servercontrol reconcile control; 3 stores 1; any
                                // other number stores 0.
                                if (Integer.valueOf(jsonObj.getString("tarfree")).intValue() == 4) {
                                    preferences.edit().putInt("tarif_type", 2).commit();
                                    Commons.check_servercontrol(appContext, preferences, Tag);
                                } else if (Integer.valueOf(jsonObj.getString("tarfree")).intValue() == 3) {
                                    // The previous tarif_type is read before it is overwritten.
                                    // Control is switched on and the alarm started only when the
                                    // value first changes to 1, and only after a login form
                                    // return.
                                    int tarif_type = preferences.getInt("tarif_type", 0);
                                    preferences.edit().putInt("tarif_type", 1).commit();
                                    if (auth_request && tarif_type != 1) {
                                        preferences.edit().putBoolean("pref_server_control", true).commit();
                                        Commons.startRemoteServerControlAlarm(appContext, 10, Tag);
                                    }
                                } else
                                    preferences.edit().putInt("tarif_type", 0).commit();
                            } catch (NumberFormatException n) {
                                // A non-numeric tarfree resets tarif_type to 0 rather than leaving
                                // the earlier value in place.
                                Logger.e(Tag, "unavailable format tarfree", true);
                                preferences.edit().putInt("tarif_type", 0).commit();
                            }
                        }

                        // 1102 sets imei_valid true, 1103 or 1104 set it false, and any other code
                        // leaves the stored flag unchanged.
                        if (!jsonObj.isNull("checkimei")) {
                            int checkimei = jsonObj.getInt("checkimei");
                            Logger.v(Tag, "IMEI check result: " + checkimei, false);
                            if (checkimei == 1102)
                                preferences.edit().putBoolean("imei_valid", true).commit();
                            else if (checkimei == 1103 || checkimei == 1104)
                                preferences.edit().putBoolean("imei_valid", false).commit();
                        }

                        // When apppass is absent or JSON null, the stored value becomes "0"
                        // instead of a padded string.
                        if (!jsonObj.isNull("apppass")) {
                            String apppass = jsonObj.getString("apppass");
                            // Left-pad the app password with zeros to 9 characters
                            String padded = "";
                            // For "123" the count is 6, giving "000000123"; a value of 9 or more
                            // characters gives a count of zero or less, so it is stored unchanged.
                            int length = 9 - apppass.length();
                            for (int i = 0; i < length; i++)
                                padded = padded + "0";
                            padded = padded + apppass;
                            preferences.edit().putString("apppass", padded).commit();
                        } else
                            preferences.edit().putString("apppass", "0").commit();

                        // If the pincode rule denies disabling control, control is forced on and
                        // the alarm started, matching the locked checkbox in onCreatePreferences.
                        if (new Commons.PincodeParams(appContext).isControlDeny() && !preferences.getBoolean("pref_server_control", false)) {
                            preferences.edit().putBoolean("pref_server_control", true).commit();
                            Commons.startRemoteServerControlAlarm(appContext, 2, Tag);
                        }
                        // The response is cached only after it has parsed, so a later empty
                        // response can fall back to it.
                        preferences.edit().putString("last_req_" + login, result).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Recreation also follows a JSONException; the null check skips it once the
                    // fragment has left its activity.
                    if (getActivity() != null)
                        getActivity().recreate();
                }
            };
            task.execute(login, passwd, Commons.getCurrentLocale(getContext()), preferences.getString("pref_imei", ""));
            return true;
        } else {
            // Both fields must be empty for tarif_type to be reset; with only one missing, the
            // stored tariff is left as it is.
            if (preferences.getString("pref_lgt_login", "").equals("") && preferences.getString("pref_lgt_passwd", "").equals("")) {
                preferences.edit().putInt("tarif_type", 0).commit();
            }
        }
        return false;
    }

    /**
     * Maps seconds to labels in R.array.server_updates: 900, 1800, 3600, 43200 and 86400 select
     * indices 0 to 4. Any other value, or an array too short for the index, yields an empty
     * summary.
     */
    private String translate_server_updates(int value) {
        String[] server_updates = getResources().getStringArray(R.array.server_updates);
        String result = "";
        try {
            if (value == 15 * 60)
                result = server_updates[0];
            else if (value == 30 * 60)
                result = server_updates[1];
            else if (value == 60 * 60)
                result = server_updates[2];
            else if (value == 12 * 60 * 60)
                result = server_updates[3];
            else if (value == 24 * 60 * 60)
                result = server_updates[4];
        } catch (IndexOutOfBoundsException e) {
        }
        return result;
    }

    /**
     * Tariff notice with a close button; its empty handler relies on the dialog's default
     * dismissal when a button is pressed.
     */
    private void showWarinigTariff() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), com.app.lgtregistration.R.style.AlertDialogCustom));
        alertDialogBuilder.setTitle(getString(R.string.pref_tariff_info_title));
        alertDialogBuilder.setMessage(getString(R.string.pref_tariff_info_hint));
        alertDialogBuilder.setPositiveButton(getString(com.lorvito.updater.R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        alertDialogBuilder.show();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the push-code summary for each broadcast, then shows a toast when the
            // extras carry code "1003".
            set_push_notification_code();
            if (intent.getExtras() != null)
                if (intent.getExtras().getString("code").equals("1003"))
                    CustomTools.ShowToast(getContext(), getString(R.string.push_text_1003));
        }
    };

    /**
     * Sets the push state preference's title and summary. It shows an error when Play services are
     * unavailable, a missing-code error when no token is stored, and the ok text otherwise. A
     * missing preference lands in the catch and changes nothing.
     */
    private void set_push_notification_sate() {
        int push_isAvailable = isGoogelPlayInstalled(getContext());
        String push_code = preferences.getString("push_code", "");
        Preference push_notification_state = findPreference("pref_push_notification_state");
        try {
            String title = getString(R.string.push_ok);
            String summary = getString(R.string.push_ok_summary);
            if (push_isAvailable > 0) {
                title = getString(R.string.push_error);
                summary = getString(R.string.push_error2);
            } else if (push_code.equals("")) {
                title = getString(R.string.push_error);
                summary = getString(R.string.push_error3) + "\r\n" + getString(R.string.push_ok_summary);
            }
            push_notification_state.setTitle(title);
            push_notification_state.setSummary(summary);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Chooses the update preference's summary from Play services availability, the stored token
     * and push_code_sync. The click listener is attached only while services are available.
     */
    private void set_push_notification_code() {
        int push_isAvailable = isGoogelPlayInstalled(getContext());
        String push_code = preferences.getString("push_code", "");
        Preference push_notification_update = findPreference("pref_push_notification_update");
        if (push_isAvailable > 0)
            push_notification_update.setSummary(getString(R.string.push_code_disabled));
        else {
            if (push_code != null && !push_code.equals(""))
                if (preferences.getBoolean("push_code_sync", false))
                    push_notification_update.setSummary(getString(R.string.push_code_filled));
                else
                    push_notification_update.setSummary(getString(R.string.push_code_filled_not_synced));
            else
                push_notification_update.setSummary(getString(R.string.push_code_empty));

            push_notification_update.setOnPreferenceClickListener(preference -> {
                // The token fetch completes asynchronously. The token is saved to push_code, a
                // sync alarm is started when the code is not yet synced, and the summary is then
                // refreshed.
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Logger.v("RTT_Server_control", "getInstanceId failed", task.getException(), true);
                            return;
                        }
                        String token = task.getResult().getToken();
                        editor.putString("push_code", token);
                        editor.commit();
                        if (!token.equals("")) {
                            if (!preferences.getBoolean("push_code_sync", false)) {
                                Commons.startRemoteServerControlAlarm(requireContext(), 10, Tag);
                            }
                        }
                        // Re-running this method updates the summary and attaches a new click
                        // listener with the same behaviour.
                        set_push_notification_code();
                        Log.d("RTT_Server_control", token);
                    }
                });
                return true;
            });
        }
    }

    /**
     * Uses the same seconds-to-label mapping and array as translate_server_updates;
     * onPreferenceChange calls this one for interval changes.
     */
    private String translate_push_update(int value) {
        String[] server_updates = getResources().getStringArray(R.array.server_updates);
        String result = "";
        try {
            if (value == 15 * 60)
                result = server_updates[0];
            else if (value == 30 * 60)
                result = server_updates[1];
            else if (value == 60 * 60)
                result = server_updates[2];
            else if (value == 12 * 60 * 60)
                result = server_updates[3];
            else if (value == 24 * 60 * 60)
                result = server_updates[4];
        } catch (IndexOutOfBoundsException e) {
        }
        return result;
    }

    /**
     * Returns 2 whenever Play services report anything but SUCCESS, and 0 otherwise; callers treat
     * any value above 0 as unavailable.
     */
    public int isGoogelPlayInstalled(Context context) {
        int result = 0;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
            return 2;
        return result;
    }
}
