/*
 * Settings screen that binds the primary and secondary tracking-server fields (server, protocol,
 * port, IMEI, Wialon version and password, secondary enable switch) to a ConnectionParams object,
 * handing most edits to it as soon as a listener fires. onCreate loads saved values into the
 * widgets and installs the listeners, but the primary IMEI is stored only after an Apply click
 * passes a server check through Connection.TaskAccountInfo or Connection.TaskAddDevice. Switching
 * the secondary protocol, or turning the secondary server off, first looks at the per-protocol
 * ProtocolCache table. If that table still holds rows, cacheAlertDialog lets the user flush it
 * with sendData, drop it, or cancel. The test button takes one location fix, and sendTestRequest
 * builds and sends a single packet in the chosen secondary protocol. If a tracking service is
 * already running when the screen opens, onResume locks the inputs.
 */
package com.app.rtt.settings;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.app.lgtlogin.AddDeviceActivity;
import com.app.lgtlogin.CheckLoginTaskComplete;
import com.app.lgtregistration.AsyncTaskComplete;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_Manager;
import com.app.rtt.location.LocationData;
import com.app.rtt.location.LocationHelper;
import com.app.rtt.permissions.DeviceCheckActivity;
import com.app.rtt.permissions.PermissionActivity;
import com.app.rtt.protocols.ConnectionParams;
import com.app.rtt.protocols.Gl200;
import com.app.rtt.protocols.Mt60;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.protocols.Tk102;
import com.app.rtt.protocols.Wialon;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for editing connection settings. Every widget field below is looked up once in
 * onCreate, and the listener callbacks read and write the shared params, preferences and
 * accountInfo fields.
 */
public class ServerSettingsActivity extends AppCompatActivity {
    private Toolbar                  toolbar;
    private TextInputEditText        port1Edit, port2Edit, imei1Edit, imei2Edit;
    private CardView                 wialonCard;
    private RadioGroup               wialonGroup;
    private RadioButton              v1Button;
    private RadioButton              v2Button;
    private TextInputEditText        wialonPassEdit;
    private AppCompatSpinner         server1Spinner, protocol1Spinner, protocol2Spinner;
    private CheckBox                 enableCheck;
    private Button                   set1Button, set2Button, testButton, applyImeiButton, cancelImeiButton;
    private TextInputEditText        server2Edit;
    private SharedPreferences        preferences;
    private ConnectionParams         params;
    /**
     * Set once in onCreate when either named tracking service is running. onResume reads it on
     * every resume to lock the editable widgets and show denyDialog.
     */
    private boolean                  isServiceRunning      = false;
    /**
     * Read from the "tarid" preference in onCreate, with 4 as the default. The enable-checkbox
     * listener refuses to turn on the secondary server for a logged-in, non-hosting account whose
     * value is 4 or 5, so a missing preference also blocks it.
     */
    private int                      userTariff            = 4;
    private TextInputLayout          server2Layout, port2Layout, imei2Layout, imei1Layout;
    /**
     * Request code for the login form started from the enable-checkbox dialog. onActivityResult
     * matches it to refresh account data and start the server-control alarm.
     */
    private int                      AUTH_REQUEST          = 1000;
    /**
     * Tag passed to Logger calls and to CustomTools.haveNetworkConnection throughout this class.
     */
    private static final String      Tag                   = "ServerSettings";
    /**
     * Shared by sendTestRequest and sendData. Each call replaces it with a new dialog, and the
     * matching onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog           progressDialog;
    private ProgressBar              progressBar;

    /**
     * Created on the first test-button press that has coarse-location permission. The location
     * callback also uses it to remove its own updates.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest             locationRequest;
    /**
     * Interval in milliseconds for the test-button location request (1000 * 2 = 2000 ms). The
     * fastest interval below allows fixes as often as every 1000 ms.
     */
    private static final long           UPDATE_INTERVAL = 1000 * 2;
    private static final long           FASTEST_INTERVAL = 1000;
    /**
     * Rebuilt on every test-button press. It stops updates after the first non-null fix, so each
     * press sends at most one test packet through this path.
     */
    private LocationCallback             locationCallback;
    /**
     * Parsed with Gson from the last cached account response. It can be null when nothing is
     * cached, so every use checks for null first. The IMEI-check callbacks update its checkimei
     * value.
     */
    private Connection.Account           accountInfo;


    /**
     * Wraps the incoming context with the app locale before the base context is attached, so
     * resources resolve in that locale. SplitCompat.installActivity then makes split-installed
     * code and resources available to this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }


    /**
     * Builds the screen in a fixed order. Widgets are filled from stored values before most
     * listeners are attached, so those initial setText and setChecked calls do not write back
     * through params.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied to both the activity and the application context, because later
        // code loads strings and runs tasks through getApplicationContext().
        Commons.initLocale(this);
        Commons.initLocale(getApplicationContext());

        setContentView(R.layout.server_settings_layout);


        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        params = new ConnectionParams(getApplicationContext());

        // get user tariff
        userTariff  =  preferences.getInt("tarid", 4);

        // The cache key is "last_req_" plus the saved login. The IMEI-apply callback writes the
        // server response under the same key, so the next onCreate parses the newer response.
        String lastFromServerData = preferences.getString("last_req_"+preferences.getString("pref_lgt_login",""), "");
        accountInfo = new Gson().fromJson(lastFromServerData, Connection.Account.class);

        // The toolbar, its back icon and the progress bar use IDs from the com.lorvito.updater R
        // class rather than this module's R.
        toolbar = (Toolbar) findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);

        progressBar = (ProgressBar) findViewById(com.lorvito.updater.R.id.progress);

        // navigation button closes the screen
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        wialonGroup     = (RadioGroup) findViewById(R.id.wialon_group);
        v1Button        = (RadioButton) findViewById(R.id.v1_button);
        v2Button        = (RadioButton) findViewById(R.id.v2_button);
        wialonCard      = (CardView) findViewById(R.id.wialon_card);
        wialonPassEdit  = (TextInputEditText) findViewById(R.id.password_edit);
        server1Spinner  = (AppCompatSpinner) findViewById(R.id.server1_spinner);
        protocol1Spinner= (AppCompatSpinner) findViewById(R.id.protocol1_spinner);
        server2Edit     = (TextInputEditText) findViewById(R.id.server2_edit);
        protocol2Spinner= (AppCompatSpinner) findViewById(R.id.protocol2_spinner);
        port1Edit       = (TextInputEditText) findViewById(R.id.port_edit);
        port2Edit       = (TextInputEditText) findViewById(R.id.port2_edit);
        imei1Edit       = (TextInputEditText) findViewById(R.id.imei_edit);
        imei2Edit       = (TextInputEditText) findViewById(R.id.imei2_edit);
        enableCheck     = (CheckBox) findViewById(R.id.server2_enable_check);
        set1Button      = (Button) findViewById(R.id.set_imei_button);
        set2Button      = (Button) findViewById(R.id.set_imei2_button);
        testButton      = (Button) findViewById(R.id.test_button);
        imei2Layout     = (TextInputLayout) findViewById(R.id.imei2_layout);
        imei1Layout     = (TextInputLayout) findViewById(R.id.imei_layout);
        server2Layout   = (TextInputLayout) findViewById(R.id.server2_layout);
        port2Layout     = (TextInputLayout) findViewById(R.id.port2_layout);
        applyImeiButton = (Button) findViewById(R.id.apply_imei_button);
        cancelImeiButton= (Button) findViewById(R.id.reset_imei_button);

        // Apply button for a changed primary IMEI. The new value goes to params only after the
        // server answers with an accepted or known code; otherwise the edit box keeps the value
        // unsaved.
        applyImeiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty after trimming (for example "   ") only shows the
                // required-field error; no request is sent.
                if(imei1Edit.getText().toString().trim().length() == 0) {
                    imei1Layout.setErrorEnabled(true);
                    imei1Layout.setError(getString(R.string.field_required));
                    return;
                }

                // Without a network connection only a toast is shown. params, imei_valid and the
                // buttons stay as they were.
                if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                    progressBar.setVisibility(View.VISIBLE);

                    String login  = preferences.getString("pref_lgt_login", "");
                    String passwd = preferences.getString("pref_lgt_passwd", "");
                    // reg_state defaults to -1. Together with non-empty login and password, any
                    // value of 0 or below selects the account-info request; any positive value
                    // uses the anonymous device check instead.
                    int regState  = preferences.getInt("reg_state", -1);

                    // hide keyboard
                    Commons.hideKeyboard(ServerSettingsActivity.this);
                    imei1Edit.clearFocus();

                        // Logged-in branch. The account-info request carries the typed IMEI as its
                        // fourth argument, and the server's checkimei code decides whether that
                        // IMEI is accepted.
                        if (!login.equals("") && !passwd.equals("") && regState <= 0) {
                            // user exist, get account

                            Connection.TaskAccountInfo task = new Connection.TaskAccountInfo(getApplicationContext());
                            task.delegate = new CheckLoginTaskComplete() {
                                @Override
                                public void checkLoginProcessFinish(String output) {
                                    // An empty or null reply only shows a toast; the progress bar
                                    // is still hidden and the test_tracker_created flag is still
                                    // cleared below.
                                    if (output != null && !output.equals("")) {
                                        try {
                                            JSONObject obj = new JSONObject(output);
                                            // checkimei is read only when result equals "1000". A
                                            // reply with any other result is still saved under the
                                            // last_req_ key as long as it parses as JSON.
                                            if (obj.getString("result").equals("1000")) {
                                                try {
                                                    if (!obj.isNull("checkimei")) {

                                                        // getInt throws JSONException if checkimei is not
                                                        // numeric. The outer catch handles it, which also
                                                        // skips saving the reply to preferences.
                                                        int chechImeiResp = obj.getInt("checkimei");

                                                        if(accountInfo != null) {
                                                            accountInfo.setCheckimei(chechImeiResp);
                                                        }

                                                        // write result of check imei
                                                        Logger.v(Tag, "IMEI check result: " + chechImeiResp, false);

                                                        // check imei code
                                                        if (chechImeiResp == 1102) {
                                                            // ok
                                                            preferences.edit().putBoolean("imei_valid", true).commit();
                                                            params.setPrimaryImei(imei1Edit.getText().toString());
                                                            applyImeiButton.setVisibility(View.GONE);
                                                            cancelImeiButton.setVisibility(View.GONE);
                                                        } else if (chechImeiResp == 1103 || chechImeiResp == 1104 || chechImeiResp == 1105) {

                                                            // show error dialog
                                                            showImeiErrorDialog(ServerSettingsActivity.this, chechImeiResp);

                                                            // write check imei result to preferences
                                                            preferences.edit().putBoolean("imei_valid", false).commit();

                                                            params.setPrimaryImei(imei1Edit.getText().toString());
                                                            applyImeiButton.setVisibility(View.GONE);
                                                            cancelImeiButton.setVisibility(View.GONE);

                                                        }
                                                    }
                                                } catch (NumberFormatException e) {
                                                    Logger.e(Tag, "unavailable json format", true);
                                                }
                                            }

                                            // save response to preferences
                                            preferences.edit().putString("last_req_" + login, output).commit();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.imei_invalid_update));
                                    }

                                    // Hidden after every outcome of the callback, including JSON
                                    // failures, because the catch blocks fall through to this
                                    // point.
                                    if (progressBar != null)
                                        progressBar.setVisibility(View.GONE);

                                    // delete last create test tracker
                                    preferences.edit().remove("test_tracker_created").commit();
                                }
                            };

                            // Arguments are login, password, current locale code and the typed
                            // IMEI. The task delivers its reply to checkLoginProcessFinish above.
                            task.execute(new String[]{login, passwd, Commons.getCurrentLocale(getApplicationContext()), imei1Edit.getText().toString()});

                        } else {
                            // user not found,

                            // send request to check imei
                            Connection.TaskAddDevice task = new Connection.TaskAddDevice(getApplicationContext());
                            // Device-check branch for users who are not logged in, or whose
                            // reg_state is positive. The reply is treated as a bare result code
                            // rather than JSON.
                            task.delegate = new AsyncTaskComplete() {
                                @Override
                                public void processFinish(String output) {
                                    if(output != null && output.length() != 0)  {
                                        // "1101" and "1102" are the replies accepted here. Both
                                        // set imei_valid to true and store the IMEI in params.
                                        if(output.equals("1101") || output.equals("1102")) {
                                            // imei ok
                                            preferences.edit().putBoolean("imei_valid", true).commit();
                                            params.setPrimaryImei(imei1Edit.getText().toString());
                                            applyImeiButton.setVisibility(View.GONE);
                                            cancelImeiButton.setVisibility(View.GONE);

                                        } else {
                                            // imei not valid!
                                            preferences.edit().putBoolean("imei_valid", false).commit();


                                            // Falls back to 1104 when the reply is not a number.
                                            // For example, a reply "err" fails Integer.valueOf, so
                                            // the device-check screen opens with code 1104, but
                                            // the IMEI is not stored because the text is neither
                                            // "1104" nor "1105".
                                            int output_code = 1104;
                                            try {
                                                output_code = Integer.valueOf(output);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }

                                            // show error dialog
                                            showImeiErrorDialog(ServerSettingsActivity.this, output_code);

                                            // Only "1104" and "1105" store the IMEI despite
                                            // imei_valid being false. Any other rejected code,
                                            // such as "1103", leaves Apply and Cancel visible so
                                            // the user can change the value or cancel.
                                            if(output.equals("1104") || output.equals("1105")) {
                                                params.setPrimaryImei(imei1Edit.getText().toString());
                                                applyImeiButton.setVisibility(View.GONE);
                                                cancelImeiButton.setVisibility(View.GONE);

                                            }

                                        }
                                    } else {
                                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.imei_invalid_update));
                                    }

                                    if(progressBar != null)
                                        progressBar.setVisibility(View.GONE);

                                    // delete last create test tracker
                                    preferences.edit().remove("test_tracker_created").commit();
                                }

                            };

                            // Arguments are two empty strings, the typed IMEI, "1" and "check".
                            // The reply arrives in processFinish above.
                            task.execute(new String[]{"", "", imei1Edit.getText().toString(), "1", "check"});

                        }

                } else { // network connection not found

                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.imei_invalid_update));

                }
            }
        });

        // Cancel restores the stored IMEI. The imei1 text watcher then sees text equal to params
        // and hides both buttons as well.
        cancelImeiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imei1Edit.setText(params.getPrimaryImei());
                applyImeiButton.setVisibility(View.GONE);
                cancelImeiButton.setVisibility(View.GONE);

                Commons.hideKeyboard(ServerSettingsActivity.this);
                imei1Edit.clearFocus();
            }
        });

        // check hosting user
        boolean isHostingMonitoring = false;
        // The monitoring platform counts as hosting when its domain is non-empty and differs from
        // the main domain. In that case the server spinner lists IPs instead of descriptions, and
        // the secondary-server tariff check is skipped.
        String hostingDomain = WebApi.getMonitoringPlatform(this, "");

        if(!hostingDomain.equals("") && !WebApi.equalMainDomain(hostingDomain))
            isHostingMonitoring = true;


        // check service run
        if(Service_Manager.isServiceRunning(this, getPackageName(), "com.app.realtimetracker.Service_AllTimeGps")
                || Service_Manager.isServiceRunning(this, getPackageName(), "com.app.realtimetracker.Service_OneTimeGps")) {
            isServiceRunning = true;
        }


        // fill servers
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_white_row, !isHostingMonitoring ? params.getServerDescArray() : params.getServerIpArray());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        server1Spinner.setAdapter(spinnerArrayAdapter);

        // fill protocol1
        String[] protocol1 = getResources().getStringArray(R.array.server1_protocol);
        ArrayAdapter spinnerArrayAdapter1 = new ArrayAdapter(getApplicationContext(), R.layout.spinner_white_row, protocol1);
        spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        protocol1Spinner.setAdapter(spinnerArrayAdapter1);

        // fill protocol2
        String[] protocol2 = getResources().getStringArray(R.array.server2_protocol);
        ArrayAdapter spinnerArrayAdapter2 = new ArrayAdapter(getApplicationContext(), R.layout.spinner_white_row, protocol2);
        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        protocol2Spinner.setAdapter(spinnerArrayAdapter2);

        // fill port1
        String port1 = preferences.getString("server1_port", "3349");
        port1Edit.setText(port1);

        // fill port2
        String port2 = preferences.getString("server2_port", "");
        port2Edit.setText(port2);

        // fill imei1
        imei1Edit.setText(preferences.getString("pref_imei", ""));

        // fill imei2
        imei2Edit.setText(preferences.getString("pref_imei2", ""));

        // set imei button event
        if(imei1Edit.getText().toString().length() == 0) {
            set1Button.callOnClick();
        }

        // One listener serves both Set buttons; it tells them apart by view ID to decide which
        // IMEI field to fill.
        set1Button.setOnClickListener(clickListener);
        set2Button.setOnClickListener(clickListener);

        // fill server1 from preferences
        server1Spinner.setSelection(preferences.getInt("server1_addr", 0));  // default first server

        // fill server2 from preferences
        server2Edit.setText(params.getSecondaryServer());

        // fill protocol from preferences
        protocol1Spinner.setSelection(preferences.getInt("server1_protocol", 0));
        protocol2Spinner.setSelection(preferences.getInt("server2_protocol", 0)); // default wialon

        // set server1 listener
        server1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                params.setPrimaryServer(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // set server2 listener
        server2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                params.setSecondaryServer(editable.toString());

                if (editable.toString().length() != 0) {
                    server2Layout.setError("");
                }
            }
        });

        // set protocol1 listener
        protocol1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                params.setPrimaryProtocol(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // set protocol2 listener
        protocol2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (params.getSecondaryProtocol() != position) {

                    int lastProtocol = params.getSecondaryProtocol();

                    // check first
                    if (lastProtocol == 0) {
                        // if wialon cache not empty
                        if (ProtocolCache.getCacheCount(2, "wialon") != 0) {
                            //check send data
                            cacheAlertDialog(lastProtocol, 1);
                        } else {
                            ProtocolCache.dropCacheTable(2, "wialon");
                            params.setSecondaryProtocol(position);
                            createTable(position);
                        }
                    }

                    if (lastProtocol == 1) {
                        if (ProtocolCache.getCacheCount(2, "mt_60") != 0) {
                            //check send data
                            cacheAlertDialog(lastProtocol, 1);
                        } else {
                            ProtocolCache.dropCacheTable(2, "mt_60");
                            params.setSecondaryProtocol(position);
                            createTable(position);
                        }
                    }

                    if (lastProtocol == 2) {
                        if (ProtocolCache.getCacheCount(2, "tk_102") != 0) {
                            //check send data
                            cacheAlertDialog(lastProtocol, 1);
                        } else {
                            ProtocolCache.dropCacheTable(2, "tk_102");
                            params.setSecondaryProtocol(position);
                            createTable(position);
                        }
                    }
                    if (lastProtocol == 3) {
                        if (ProtocolCache.getCacheCount(2, "gl_200") != 0) {
                            //check send data
                            cacheAlertDialog(lastProtocol, 1);
                        } else {
                            ProtocolCache.dropCacheTable(2, "gl_200");
                            params.setSecondaryProtocol(position);
                            createTable(position);
                        }
                    }
                }

                // The Wialon card follows the spinner position even while a cache dialog is still
                // pending for the stored protocol.
                if (position == 0) {
                    wialonCard.setVisibility(View.VISIBLE);
                } else {
                    wialonCard.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // set enable/disable server2 from preferences
        enableCheck.setChecked(preferences.getBoolean("server2_enabled", false));

        // Initial widget states for the secondary server; this repeats what the listener does,
        // without touching params or cache tables.
        if (enableCheck.isChecked()) {

            set2Button.setEnabled(true);
            imei2Edit.setEnabled(true);
            server2Edit.setEnabled(true);
            port2Edit.setEnabled(true);
            protocol2Spinner.setEnabled(true);
            testButton.setEnabled(true);
            enableEditColor(true);

        } else {

            set2Button.setEnabled(false);
            imei2Edit.setEnabled(false);
            server2Edit.setEnabled(false);
            port2Edit.setEnabled(false);
            protocol2Spinner.setEnabled(false);
            testButton.setEnabled(false);
            enableEditColor(false);

        }
        // set enable/disable server2 listener
        enableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int selectedPosition = protocol2Spinner.getSelectedItemPosition();

                if (isChecked) {
                    boolean isHostingMonitoring = false;

                    String hostingDomain = WebApi.getMonitoringPlatform(getApplicationContext(), "");
                    if(!hostingDomain.equals("") && !WebApi.equalMainDomain(hostingDomain))
                        isHostingMonitoring = true;

                    // account exists but tariff does not allow second server
                    if(preferences.getString("pref_lgt_login", "").length() != 0 && preferences.getString("pref_lgt_passwd", "").length() != 0 &&
                            !isHostingMonitoring && (userTariff == 4 || userTariff == 5)
                            ) {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(ServerSettingsActivity.this);
                        dialog.setTitle(getString(R.string.pref_tariff_info_title));
                        dialog.setMessage(getString(R.string.server2_tarr_error));
                        dialog.setPositiveButton(com.lorvito.updater.R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        AlertDialog alert = dialog.create();
                        alert.show();

                        enableCheck.setChecked(false);
                        return;
                    }

                    // check account exist
                    if(preferences.getString("pref_lgt_login", "").length() == 0 && preferences.getString("pref_lgt_passwd", "").length() == 0
                            ) {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(ServerSettingsActivity.this);
                        dialog.setTitle(getString(R.string.pref_tariff_info_title));
                        dialog.setMessage(getString(R.string.server2_auth_error));
                        dialog.setPositiveButton(R.string.auth_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // reg_state 2 opens the login form with reg_not_confirm set to
                                // true; every other value, including the default -1, sends false.
                                int reg_state = preferences.getInt("reg_state", -1);

                                Intent intent = Commons.get_login_form_params(ServerSettingsActivity.this);
                                if(reg_state == 2) {
                                    intent.putExtra("reg_not_confirm", true);
                                } else {
                                    intent.putExtra("reg_not_confirm", false);
                                }
                                intent.putExtra("start_from_settings", true);

                                String caption = getString(R.string.login_form_caption_lgt, WebApi.getMonitoringPlatformName(getApplicationContext()));
                                boolean isHosting = false;

                                // Hosting users get the plain login caption; all others get the
                                // caption that includes the monitoring platform name.
                                if(Commons.isHostingUser(getApplicationContext())) {
                                    caption = getString(R.string.login_form_caption);
                                    isHosting = true;
                                }

                                intent.putExtra("reg_hosting", isHosting);
                                intent.putExtra("login_caption", caption);

                                // The outcome is handled in onActivityResult under AUTH_REQUEST.
                                // The checkbox has already been unchecked, so the user must tick
                                // it again after logging in.
                                startActivityForResult(intent, AUTH_REQUEST);
                            }
                        });
                        dialog.setNegativeButton(com.lorvito.updater.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        AlertDialog alert = dialog.create();
                        alert.show();

                        enableCheck.setChecked(false);
                        return;
                    }



                    // Enable path: turns on the secondary widgets, stores the flag and creates the
                    // cache table for the protocol currently shown in the spinner.
                    set2Button.setEnabled(true);
                    imei2Edit.setEnabled(true);
                    server2Edit.setEnabled(true);
                    port2Edit.setEnabled(true);
                    protocol2Spinner.setEnabled(true);
                    testButton.setEnabled(true);
                    params.setSecondaryServerEnable(isChecked);
                    enableEditColor(true);
                    createTable(selectedPosition);

                } else {

                    // Disable path: the flag is stored as false before the cache check. If the
                    // table still holds rows, cacheAlertDialog(position, 0) offers send, delete or
                    // cancel, and both send and cancel tick the box again.
                    set2Button.setEnabled(false);
                    imei2Edit.setEnabled(false);
                    server2Edit.setEnabled(false);
                    port2Edit.setEnabled(false);
                    protocol2Spinner.setEnabled(false);
                    testButton.setEnabled(false);
                    params.setSecondaryServerEnable(isChecked);
                    enableEditColor(false);

                    if (selectedPosition == 0) {
                        // if wialon cache not empty
                        if (ProtocolCache.getCacheCount(2, "wialon") != 0) {
                            //check send data
                            cacheAlertDialog(selectedPosition, 0);
                        } else {
                            ProtocolCache.dropCacheTable(2, "wialon");
                        }
                    }
                    if (selectedPosition == 1) {
                        // if mt60 cache not empty
                        if (ProtocolCache.getCacheCount(2, "mt_60") != 0) {
                            //check send data
                            cacheAlertDialog(selectedPosition, 0);
                        } else {
                            ProtocolCache.dropCacheTable(2, "mt_60");
                        }
                    }
                    if (selectedPosition == 2) {
                        // if tk102 cache not empty
                        if (ProtocolCache.getCacheCount(2, "tk_102") != 0) {
                            //check send data
                            cacheAlertDialog(selectedPosition, 0);
                        } else {
                            ProtocolCache.dropCacheTable(2, "tk_102");
                        }
                    }
                    if (selectedPosition == 3) {
                        // if gl200 cache not empty
                        if (ProtocolCache.getCacheCount(2, "gl_200") != 0) {
                            //check send data
                            cacheAlertDialog(selectedPosition, 0);
                        } else {
                            ProtocolCache.dropCacheTable(2, "gl_200");
                        }
                    }
                }
            }
        });

        // set imei listener
        imei1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (!editable.toString().equals(params.getPrimaryImei())) {
                    applyImeiButton.setVisibility(View.VISIBLE);
                    cancelImeiButton.setVisibility(View.VISIBLE);

                } else {
                    applyImeiButton.setVisibility(View.GONE);
                    cancelImeiButton.setVisibility(View.GONE);

                }

                if (editable.toString().length() != 0) {
                    imei1Layout.setError("");
                    imei1Layout.setErrorEnabled(false);
                }
            }
        });

        // set imei2 listener
        imei2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                params.setSecondaryImei(editable.toString());

                if (editable.toString().length() != 0) {
                    imei2Layout.setError("");
                }
            }
        });

        // set port1 listener
        port1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                params.setPrimaryPort(editable.toString());
            }
        });

        // set port2 listener
        port2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                params.setSecondaryPort(editable.toString());

                if (editable.toString().length() != 0) {
                    port2Layout.setError("");
                }
            }
        });

        // test button click
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (params.isSecondaryServerEnable() && !params.getSecondaryServer().equals("") && !params.getSecondaryPort().equals("") && !params.getSecondaryImei().equals("")) {
                    // start request on my location and send packet

                    // create location callback
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            // send new location

                            if (locationResult == null) {
                                return;
                            }
                            Location location   = null;
                            for (Location loc : locationResult.getLocations()) {
                                if(loc != null) {
                                    location = loc;
                                }
                            }

                            if (location != null) {

                                // stop location updates
                                if (fusedLocationProviderClient != null) {
                                    fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                                }

                                sendTestRequest(location);
                            }
                        }
                    };

                    // create request
                    locationRequest = new LocationRequest();

                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest .setInterval(UPDATE_INTERVAL);
                    locationRequest .setFastestInterval(FASTEST_INTERVAL);

                    // check permission
                    Boolean gps = false;
                    // Only coarse-location permission is checked here. If it is not granted, the
                    // click does nothing more and no permission prompt is shown.
                    gps = ActivityCompat.checkSelfPermission(ServerSettingsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                    if(gps)
                    {
                        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
                        // The last known location is sent directly when present. When it is null,
                        // live updates start only if both fine and coarse permissions are granted,
                        // and they are delivered on the main looper to the callback above.
                        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(ServerSettingsActivity.this, location -> {
                            if(location != null) {                                                         //get success

                                sendTestRequest(location);

                            } else {  // last location not found, listen update
                                if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED
                                        && ActivityCompat.checkSelfPermission( getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED)
                                fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());

                            }
                        });

                    }


                } else {

                    if (params.getSecondaryServer().equals("")) {
                        server2Layout.setError(getString(R.string.field_required));
                    }
                    if (params.getSecondaryPort().equals("")) {
                        port2Layout.setError(getString(R.string.field_required));
                    }
                    if (params.getSecondaryImei().equals("")) {
                        imei2Layout.setError(getString(R.string.field_required));
                    }
                }
            }
        });

        // Stored version 0 selects v1, and any other value selects v2. The group listener is
        // attached afterwards, so this does not write the value back.
        if(params.getWialonProtocolVersion() == 0){
            v1Button.setChecked(true);
        } else {
            v2Button.setChecked(true);
        }

        if (params.getSecondaryProtocol() == 0) {
            wialonCard.setVisibility(View.VISIBLE);
        } else {
            wialonCard.setVisibility(View.GONE);
        }

        wialonPassEdit.setText(params.getWialonPassword());

        // Maps the radio choice back to the stored version: v1 gives 0, and any other checked ID
        // gives 1.
        wialonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.v1_button) {
                    params.setWialonProtocolVersion(0);
                } else {
                    params.setWialonProtocolVersion(1);
                }
            }
        });

        // The Wialon password is stored on every edit, and sendTestRequest and sendData read it
        // for the login packet.
        wialonPassEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                params.setWialonPassword(s.toString());
            }
        });

    }

    /**
     * Greys or whitens the secondary text fields and also enables or disables the Wialon password
     * and version controls. Callers enable the remaining secondary widgets themselves.
     */
    private void enableEditColor(boolean enabled) {
        if(!enabled) {
            imei2Edit.setTextColor(Color.GRAY);
            server2Edit.setTextColor(Color.GRAY);
            port2Edit.setTextColor(Color.GRAY);
            wialonPassEdit.setEnabled(false);
            wialonPassEdit.setTextColor(Color.GRAY);
            wialonGroup.setEnabled(false);
            v1Button.setEnabled(false);
            v2Button.setEnabled(false);
        } else {
            imei2Edit.setTextColor(Color.WHITE);
            server2Edit.setTextColor(Color.WHITE);
            port2Edit.setTextColor(Color.WHITE);
            wialonPassEdit.setEnabled(true);
            wialonPassEdit.setTextColor(Color.WHITE);
            wialonGroup.setEnabled(true);
            v1Button.setEnabled(true);
            v2Button.setEnabled(true);
        }
    }

    /**
     * The title is set on every resume. While a tracking service was running at creation time,
     * each resume disables the IMEI, server, port, protocol, Set, test and enable controls and
     * shows denyDialog again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // set title
        toolbar.setTitle(getString(R.string.server_title));

        if (isServiceRunning) {
            imei1Edit.setEnabled(false);
            imei2Edit.setEnabled(false);
            server1Spinner.setEnabled(false);
            server2Edit.setEnabled(false);
            port1Edit.setEnabled(false);
            port2Edit.setEnabled(false);
            protocol1Spinner.setEnabled(false);
            protocol2Spinner.setEnabled(false);
            set1Button.setEnabled(false);
            set2Button.setEnabled(false);
            testButton.setEnabled(false);
            enableCheck.setEnabled(false);

            // show dialog
            denyDialog();
        }

    }

    /**
     * Sends one packet for the given location to the secondary server in its stored protocol.
     * Nothing is read from or written to the cache tables. Without a network connection only a
     * toast is shown.
     */
    private void sendTestRequest(Location location) {

        if (CustomTools.haveNetworkConnection(ServerSettingsActivity.this, Tag)) {

            progressDialog  = new ProgressDialog(ServerSettingsActivity.this);
            progressDialog.setMessage(getString(R.string.progress_send_package));
            progressDialog.show();

            new AsyncTask<Void, Void, Void>() {

                private int result = 0;
                String requestData = "";

                @Override
                protected Void doInBackground(Void... voids) {

                    // The packet data uses fixed values: satellites 1, current time, GPS status 0,
                    // type "A", plus LBS info from LocationHelper.
                    LocationData loc = new LocationData();
                    LocationHelper locHelper = new LocationHelper(getApplicationContext());

                    loc.setLocation(location);
                    loc.setSatellites(1);
                    loc.setTime(System.currentTimeMillis());
                    loc.setGPSStatus(0);
                    loc.setLbsInfo(locHelper.createLbsInfo());
                    loc.setLocationType("A");

                    // Wialon path. The list holds exactly one item here, so after a login result
                    // of 1 the single-send branch is the one taken, and a data result of 6 counts
                    // as success.
                    if (params.getSecondaryProtocol() == 0) {
                        Wialon wialon = new Wialon(getApplicationContext(), params.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));
                        requestData = wialon.createDataPacket(loc, "",  "",  "",  "", new ArrayList<ProtocolCache.Cache>());

                        if (params.isSecondaryServerEnable() && !params.getSecondaryServer().equals("") && !params.getSecondaryPort().equals("") && !params.getSecondaryImei().equals("")) {
                            if (params.getSecondaryProtocol() == 0) {

                                ArrayList<ProtocolCache.Cache> cacheItems = new ArrayList<>();
                                cacheItems.add(new ProtocolCache.Cache(0, requestData));

                                if (cacheItems.size() != 0) {

                                    if (wialon.openConnection() != null) {

                                        String response = wialon.sendLoginPacket(params.getSecondaryImei(), params.getWialonPassword());
                                        if (wialon.getLoginResult(response) == 1) {

                                            if (cacheItems.size() == 1) {
                                                // single sending

                                                String dataResponse = wialon.sendDataPacket(cacheItems.get(0).data);
                                                if (wialon.getDataResult(dataResponse) != 6) {
                                                    Logger.e(Tag, "Wialon send data error. Data request incorrect, result:" + dataResponse, true);
                                                } else {
                                                    Logger.i(Tag, "Wialon send data ok.", true);
                                                    result = 1;
                                                }

                                            } else {
                                                // batch sending

                                                String sendCacheString = "";
                                                for (int i = 0; i < cacheItems.size(); i++) {
                                                    if(i > 0) {
                                                        sendCacheString += "|";
                                                    }
                                                    sendCacheString += cacheItems.get(i).data;
                                                }

                                                // Protocol version 1 adds a trailing separator to
                                                // box data. For example, items "a" and "b" become
                                                // "a|b" for version 0 and "a|b|" for version 1.
                                                if(params.getWialonProtocolVersion() == 1 && sendCacheString.length() != 0) {
                                                    sendCacheString += "|";
                                                }

                                                String dataResponse = wialon.sendBoxPacket(sendCacheString);
                                                if (wialon.getBoxResult(dataResponse) == -1) {
                                                    Logger.e(Tag, "Wialon send box data error. Data request incorrect", true);

                                                } else {
                                                    Logger.i(Tag, "Wialon send box data ok. Completed: " + wialon.getBoxResult(dataResponse), true);
                                                    result = 1;
                                                }
                                            }
                                        } else {
                                            Logger.e(Tag, "Wialon send data error. Login request incorrect, result:" + response, true);
                                        }
                                        // The connection is closed after a login attempt whether
                                        // it succeeded or not; it is not closed when
                                        // openConnection returned null.
                                        wialon.closeConnection();
                                    }
                                }
                            }
                        }
                    }
                    // MT60 and TK102 count only the reply "DATA ACCEPT" as success here. GL200,
                    // below, counts an empty reply as success.
                    if (params.getSecondaryProtocol() == 1) {
                        Mt60 mt60 = new Mt60(getApplicationContext(), params.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));
                        requestData = mt60.createDataPacket(params.getSecondaryImei(), params.getSecondaryImei(), "S", loc, "Timer");

                        if (params.getSecondaryProtocol() == 1) {

                            ArrayList<ProtocolCache.Cache> cacheItems = new ArrayList<>();
                            cacheItems.add(new ProtocolCache.Cache(0, requestData));

                            if (cacheItems.size() != 0) {

                                if (mt60.openConnection() != null) {

                                    // sending iteratively by cache point
                                    for (ProtocolCache.Cache item : cacheItems) {

                                        String dataResponse = mt60.sendDataPacket(item.data);

                                        if (dataResponse.equals("DATA ACCEPT")) {
                                            Logger.i(Tag, "MT60 send data complete ok. " + dataResponse, true);
                                            result = 1;
                                        } else {
                                            Logger.e(Tag, "MT60 send data error. " + dataResponse, true);
                                        }
                                    }
                                    mt60.closeConnection();
                                }
                            }
                        }
                    }
                    // The protocol checks run in the order 0, 1, 3, 2; only the one matching the
                    // stored protocol does any work.
                    if (params.getSecondaryProtocol() == 3) {
                        Gl200 gl200 = new Gl200(getApplicationContext(), params.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));
                        requestData = gl200.createDataPacket(params.getSecondaryImei(), loc);

                        if (params.getSecondaryProtocol() == 3) {

                            ArrayList<ProtocolCache.Cache> cacheItems = new ArrayList<>();
                            cacheItems.add(new ProtocolCache.Cache(0, requestData));

                            if (cacheItems.size() != 0) {

                                if (gl200.openConnection() != null) {

                                    for (ProtocolCache.Cache item : cacheItems) {

                                        String dataResponse = gl200.sendDataPacket(item.data);

                                        if (dataResponse.equals("")) {
                                            Logger.i(Tag, "GL200 send data complete ok. " + dataResponse, true);
                                            result = 1;
                                        } else {
                                            Logger.e(Tag, "GL200 send data error. " + dataResponse, true);
                                        }
                                    }
                                    gl200.closeConnection();
                                }
                            }
                        }
                    }
                    if (params.getSecondaryProtocol() == 2) {

                        Tk102 tk102 = new Tk102(getApplicationContext(), params.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));
                        requestData = tk102.createDataPacket(params.getSecondaryImei(), loc, "");

                        if (params.getSecondaryProtocol() == 2) {

                            ArrayList<ProtocolCache.Cache> cacheItems = new ArrayList<>();
                            cacheItems.add(new ProtocolCache.Cache(0, requestData));

                            if (cacheItems.size() != 0) {

                                if (tk102.openConnection() != null) {

                                    for (ProtocolCache.Cache item : cacheItems) {

                                        String dataResponse = tk102.sendDataPacket(item.data);

                                        if (dataResponse.equals("DATA ACCEPT")) {
                                            Logger.i(Tag, "TK102 send data complete ok. " + dataResponse, true);
                                            result = 1;
                                        } else {
                                            Logger.e(Tag, "TK102 send data error. " + dataResponse, true);
                                        }
                                    }
                                    tk102.closeConnection();
                                }
                            }
                        }
                    }

                    return null;
                }

                // Runs on the UI thread. It dismisses the progress dialog and, unless the activity
                // is finishing, reports success when result is 1 and failure otherwise.
                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    String message = result == 1 ? getString(R.string.package_sended) : getString(R.string.package_sended_fail);

                    if (!ServerSettingsActivity.this.isFinishing()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ServerSettingsActivity.this);
                        dialog.setTitle(getString(R.string.package_sended_title));
                        dialog.setMessage(message);
                        dialog.setPositiveButton(com.app.lgtregistration.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        AlertDialog alert = dialog.create();
                        alert.show();
                    }

                }
            }.execute();

        } else {
            CustomTools.ShowToast(ServerSettingsActivity.this, getString(R.string.no_internet));
        }
    }

    /**
     * Flushes the stored cache for the current secondary protocol. flag 0 comes from turning the
     * secondary server off and flag 1 from a protocol switch. Both the background check and
     * onPostExecute use the protocol stored in params, which during a switch is still the old one.
     */
    private void sendData(int flag) {

        if (CustomTools.haveNetworkConnection(ServerSettingsActivity.this, Tag)) {

            progressDialog = new ProgressDialog(ServerSettingsActivity.this);
            progressDialog.setMessage(getString(R.string.progress_send_package));
            progressDialog.show();

            new AsyncTask<Void, Void, Void>() {

                private int result = 0;
                String requestData = "";

                @Override
                protected Void doInBackground(Void... voids) {

                    // Nothing is sent unless the secondary server is enabled. In the flag-0 case,
                    // the send buttons tick the checkbox before calling sendData; the enable path
                    // of its listener sets the flag back to true, so this check can pass.
                    if (params.isSecondaryServerEnable() && !params.getSecondaryServer().equals("") && !params.getSecondaryPort().equals("") && !params.getSecondaryImei().equals("")) {

                        if (params.getSecondaryProtocol() == 0) {

                            // Wialon path. A single cached item is sent alone, and a data result
                            // of 6 deletes the whole table's rows. With 2 to 14 items they go in
                            // one box packet; with 15 or more they are sent in pieces below.
                            ArrayList<ProtocolCache.Cache> cacheItems = ProtocolCache.getAllCacheItems(2, "wialon");
                            if (cacheItems != null && cacheItems.size() != 0) {

                                Wialon wialon = new Wialon(getApplicationContext(), params.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));

                                if (wialon.openConnection() != null) {

                                    String response = wialon.sendLoginPacket(params.getSecondaryImei(), params.getWialonPassword());
                                    if (wialon.getLoginResult(response) == 1) {

                                        if (cacheItems.size() == 1) {
                                            // single sending

                                            String dataResponse = wialon.sendDataPacket(cacheItems.get(0).data);

                                            if (wialon.getDataResult(dataResponse) != 6) {
                                                Logger.e(Tag, "Wialon send data error. Data request incorrect, result:" + dataResponse, true);
                                            } else {
                                                Logger.i(Tag, "Wialon send data ok.", true);
                                                result = 1;
                                                ProtocolCache.deleteAllCacheItems(2, "wialon");
                                            }

                                        } else {
                                            // batch sending

                                            if (cacheItems.size() < 15) {
                                                // sending by one piece
                                                String sendCacheString = "";

                                                for (int i = 0; i < cacheItems.size(); i++) {
                                                    if (i > 0) {
                                                        sendCacheString += "|";
                                                    }
                                                    sendCacheString += cacheItems.get(i).data;
                                                }

                                                if(params.getWialonProtocolVersion() == 1 && sendCacheString.length() != 0) {
                                                    sendCacheString += "|";
                                                }

                                                String dataResponse = wialon.sendBoxPacket(sendCacheString);
                                                if (wialon.getBoxResult(dataResponse) == -1) {
                                                    Logger.e(Tag, "Wialon send box data error. Data request incorrect", true);
                                                } else {
                                                    Logger.i(Tag, "Wialon send box data ok. Completed: " + wialon.getBoxResult(dataResponse), true);
                                                    result = 1;

                                                    // The box result is taken as the count of accepted
                                                    // items. If it equals the list size, all rows are
                                                    // deleted; otherwise only that prefix is deleted.
                                                    // For example, 10 items with a result of 7 delete
                                                    // the first 7 and keep 3.
                                                    if (wialon.getBoxResult(dataResponse) == cacheItems.size()) {
                                                        ProtocolCache.deleteAllCacheItems(2, "wialon");
                                                    } else {
                                                        ProtocolCache.deleteCacheItems(2, "wialon", cacheItems.subList(0, Math.min(wialon.getBoxResult(dataResponse), cacheItems.size())));
                                                    }
                                                }

                                            } else {
                                                // sending by many pieces

                                                do {

                                                    ArrayList<ProtocolCache.Cache> sendItems = new ArrayList<>();    // list for send
                                                    String sendCacheString = "";

                                                    // take up to 15 first items for this piece
                                                    for (int i = 0; i < Math.min(15, cacheItems.size()); i++) {
                                                        if (i > 0) {
                                                            sendCacheString += "|";
                                                        }
                                                        sendCacheString += cacheItems.get(i).data;
                                                        sendItems.add(cacheItems.get(i));    //add item
                                                    }

                                                    if(params.getWialonProtocolVersion() == 1 && sendCacheString.length() != 0) {
                                                        sendCacheString += "|";
                                                    }

                                                    // send this piece
                                                    String dataResponse = wialon.sendBoxPacket(sendCacheString);
                                                    if (wialon.getBoxResult(dataResponse) == -1) {
                                                        Logger.e(Tag, "Wialon send box data error. Data request incorrect", true);
                                                        result = 0;
                                                    } else {
                                                        Logger.i(Tag, "Wialon send box data ok. Completed: " + wialon.getBoxResult(dataResponse), true);
                                                        result = 1;

                                                        // Only the acknowledged prefix of this piece is
                                                        // deleted from the cache table. Rejected items stay
                                                        // in the table for a later flush.
                                                        ProtocolCache.deleteCacheItems(2, "wialon", sendItems.subList(0, Math.min(wialon.getBoxResult(dataResponse), sendItems.size())));
                                                    }

                                                    // The whole piece leaves the in-memory list whether
                                                    // or not the server accepted it, so each item is
                                                    // tried once per call and the loop always moves
                                                    // forward.
                                                    cacheItems.removeAll(sendItems);    // remove send cache item
                                                    sendItems.clear();    // clear sendings items list

                                                    // log in again before the next piece
                                                    if (cacheItems.size() != 0) {
                                                        String response2 = wialon.sendLoginPacket(params.getSecondaryImei(), params.getWialonPassword());
                                                        if (wialon.getLoginResult(response2) != 1) {
                                                            Logger.e(Tag, "Wialon send data error. Login request incorrect, result:" + response2, true);
                                                            break;
                                                        }
                                                    }

                                                } while (cacheItems.size() > 0);    // loop while not empty

                                            }
                                        }
                                    } else {
                                        Logger.e(Tag, "Wialon send data error. Login request incorrect, result:" + response, true);
                                    }
                                    wialon.closeConnection();
                                }
                            }
                        }
                        // MT60 items go one by one; each reply of "DATA ACCEPT" or empty deletes
                        // that single row. result becomes 1 if any item succeeds.
                        if (params.getSecondaryProtocol() == 1) {

                            ArrayList<ProtocolCache.Cache> cacheItems = ProtocolCache.getAllCacheItems(2, "mt_60");
                            if (cacheItems != null && cacheItems.size() != 0) {

                                Mt60 mt60 = new Mt60(getApplicationContext(), params.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));

                                if (mt60.openConnection() != null) {

                                    // sending iteratively by cache point
                                    for (ProtocolCache.Cache item : cacheItems) {

                                        String dataResponse = mt60.sendDataPacket(item.data);

                                        if (dataResponse.equals("DATA ACCEPT") || dataResponse.equals("")) {
                                            Logger.i(Tag, "MT60 send data complete ok. " + dataResponse, true);
                                            ProtocolCache.deleteCacheItems(2, "mt_60", Collections.singletonList(item));
                                            result = 1;
                                        } else {
                                            Logger.e(Tag, "MT60 send data error. " + dataResponse, true);
                                        }
                                    }
                                    mt60.closeConnection();
                                }
                            }
                        }
                        // GL200 items go one by one; an empty reply deletes that row and sets
                        // result to 1.
                        if (params.getSecondaryProtocol() == 3) {

                            ArrayList<ProtocolCache.Cache> cacheItems = ProtocolCache.getAllCacheItems(2, "gl_200");
                            if (cacheItems != null && cacheItems.size() != 0) {

                                Gl200 gl200 = new Gl200(getApplicationContext(), params.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));

                                if (gl200.openConnection() != null) {

                                    for (ProtocolCache.Cache item : cacheItems) {

                                        String dataResponse = gl200.sendDataPacket(item.data);

                                        if (dataResponse.equals("")) {
                                            Logger.i(Tag, "GL200 send data complete ok. " + dataResponse, true);
                                            ProtocolCache.deleteCacheItems(2, "gl_200", Collections.singletonList(item));
                                            result = 1;
                                        } else {
                                            Logger.e(Tag, "GL200 send data error. " + dataResponse, true);
                                        }
                                    }
                                    gl200.closeConnection();
                                }
                            }
                        }
                        // TK102 items go one by one; "DATA ACCEPT" deletes that row. A failed
                        // connection is logged only for this protocol.
                        if (params.getSecondaryProtocol() == 2) {

                            ArrayList<ProtocolCache.Cache> cacheItems = ProtocolCache.getAllCacheItems(2, "tk_102");
                            if (cacheItems != null && cacheItems.size() != 0) {

                                Tk102 tk102 = new Tk102(getApplicationContext(), params.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));

                                if (tk102.openConnection() != null) {

                                    for (ProtocolCache.Cache item : cacheItems) {

                                        String dataResponse = tk102.sendDataPacket(item.data);

                                        if (dataResponse.equals("DATA ACCEPT")) {
                                            Logger.i(Tag, "TK102 send data complete ok. " + dataResponse, true);
                                            ProtocolCache.deleteCacheItems(2, "tk_102", Collections.singletonList(item));
                                            result = 1;
                                        } else {
                                            Logger.e(Tag, "TK102 send data error. " + dataResponse, true);
                                        }
                                    }
                                    tk102.closeConnection();

                                } else {
                                    Logger.e(Tag, "TK102 send data error. ", true);
                                }
                            }
                        }

                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // Read from params after the send, so this is the protocol whose table was
                    // just flushed.
                    int position = params.getSecondaryProtocol();

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // On success the flushed table is dropped even if some items were rejected.
                    // For flag 0 the box is unchecked first, which re-enters the checkbox
                    // listener's disable branch while the table still exists. For flag 1 the
                    // spinner's new position is then stored and its table created.
                    if (result == 1) {

                        if(flag == 0) {
                            enableCheck.setChecked(false);

                            if (position == 0) {
                                ProtocolCache.dropCacheTable(2, "wialon");
                            }
                            if (position == 1) {
                                ProtocolCache.dropCacheTable(2, "mt_60");
                            }
                            if (position == 2) {
                                ProtocolCache.dropCacheTable(2, "tk_102");
                            }
                            if (position == 3) {
                                ProtocolCache.dropCacheTable(2, "gl_200");
                            }
                        } else {
                            if (position == 0) {
                                ProtocolCache.dropCacheTable(2, "wialon");
                            }
                            if (position == 1) {
                                ProtocolCache.dropCacheTable(2, "mt_60");
                            }
                            if (position == 2) {
                                ProtocolCache.dropCacheTable(2, "tk_102");
                            }
                            if (position == 3) {
                                ProtocolCache.dropCacheTable(2, "gl_200");
                            }

                            if(flag == 1) {
                                params.setSecondaryProtocol(protocol2Spinner.getSelectedItemPosition());
                                createTable(protocol2Spinner.getSelectedItemPosition());
                            }
                        }


                    } else {

                        // A failed switch resets the spinner to the stored protocol. That
                        // selection equals params, so the protocol listener only updates the
                        // Wialon card.
                        if(flag == 1) {
                            protocol2Spinner.setSelection(params.getSecondaryProtocol());
                        }
                    }

                    String message = result == 1 ? getString(R.string.package_sended1) : getString(R.string.package_sended_fail2);

                    if (!ServerSettingsActivity.this.isFinishing()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ServerSettingsActivity.this);
                        dialog.setTitle(getString(R.string.package_sended_title));
                        dialog.setMessage(message);

                        if (result == 1) {
                            dialog.setPositiveButton(com.app.lgtregistration.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                        } else {
                            // Retry runs sendData again with the same flag; for flag 0 the box is
                            // ticked first so the enable flag is true again.
                            dialog.setPositiveButton(R.string.send_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    if(flag == 0) {
                                        enableCheck.setChecked(true);
                                    }
                                    sendData(flag);
                                }
                            });

                            // Delete drops the table without sending. For flag 1 it then commits
                            // the protocol switch, like a successful send.
                            dialog.setNegativeButton(R.string.menu_delete, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    if (position == 0) {
                                        ProtocolCache.dropCacheTable(2, "wialon");
                                    }
                                    if (position == 1) {
                                        ProtocolCache.dropCacheTable(2, "mt_60");
                                    }
                                    if (position == 2) {
                                        ProtocolCache.dropCacheTable(2, "tk_102");
                                    }
                                    if (position == 3) {
                                        ProtocolCache.dropCacheTable(2, "gl_200");
                                    }

                                    if(flag == 1) {
                                        params.setSecondaryProtocol(protocol2Spinner.getSelectedItemPosition());
                                        createTable(protocol2Spinner.getSelectedItemPosition());
                                    }

                                }
                            });

                            // Cancel keeps the cached data. flag 0 ticks the box again, and flag 1
                            // restores the old protocol in both params and the spinner.
                            dialog.setNeutralButton(com.lorvito.updater.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    if(flag == 0) {
                                        enableCheck.setChecked(true);
                                    } else {
                                        if(flag == 1) {
                                            params.setSecondaryProtocol(position);
                                            protocol2Spinner.setSelection(position);
                                        }
                                    }

                                }
                            });
                        }

                        AlertDialog alert = dialog.create();
                        alert.show();
                    }
                }
            }.execute();

        } else {
            // Without a network connection nothing is sent; a pending protocol switch is undone by
            // resetting the spinner to the stored protocol.
            CustomTools.ShowToast(ServerSettingsActivity.this, getString(R.string.no_internet));
            if (flag == 1) {
                protocol2Spinner.setSelection(params.getSecondaryProtocol());
            }
        }
    }

    /**
     * Information dialog shown from onResume while settings are locked. Its OK button only closes
     * it.
     */
    private void denyDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.pref_tariff_info_title));
        dialog.setMessage(getString(R.string.param_deny_change));
        dialog.setPositiveButton(com.app.lgtregistration.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Back press first guards an unsaved primary IMEI: Yes restores the stored value and closes,
     * No stays. Then an enabled secondary server needs server, port and IMEI, or a dialog offers
     * to mark the missing fields or to quit with the secondary server disabled.
     */
    @Override
    public void onBackPressed() {

        if (!params.getPrimaryImei().equals(imei1Edit.getText().toString())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.warning_title));
            dialog.setMessage(getString(R.string.imei_not_saved));

            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    imei1Edit.setText(params.getPrimaryImei());
                    ServerSettingsActivity.this.finish();
                }
            });
            dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog alert = dialog.create();
            alert.show();

        } else {
            if (params.isSecondaryServerEnable()) {
                if (!params.getSecondaryServer().equals("") && !params.getSecondaryPort().equals("")  && !params.getSecondaryImei().equals("")) {
                    super.onBackPressed();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(getString(R.string.warning_title));
                    dialog.setMessage(getString(R.string.field_require_message));

                    dialog.setPositiveButton(R.string.enter_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if (params.getSecondaryServer().equals("")) {
                                server2Layout.setError(getString(R.string.field_required));
                            }
                            if (params.getSecondaryPort().equals("")) {
                                port2Layout.setError(getString(R.string.field_required));
                            }
                            if (params.getSecondaryImei().equals("")) {
                                imei2Layout.setError(getString(R.string.field_required));
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            params.setSecondaryServerEnable(false);
                            ServerSettingsActivity.this.finish();
                        }
                    });

                    AlertDialog alert = dialog.create();
                    alert.show();
                }
            } else {
                super.onBackPressed();
            }

        }
    }

    /**
     * Maps protocol codes 0 to 3 to their cache tables; any other value creates nothing.
     */
    private void createTable(int protocol) {
        if (protocol == 0) {
            ProtocolCache.createCacheTable(2, "wialon");
        }
        if (protocol == 1) {
            ProtocolCache.createCacheTable(2, "mt_60");
        }
        if (protocol == 2) {
            ProtocolCache.createCacheTable(2, "tk_102");
        }
        if (protocol == 3) {
            ProtocolCache.createCacheTable(2, "gl_200");
        }

    }

    // dialog for cache (if cache is not empty)
    private void cacheAlertDialog(int position, int flag) {
        AlertDialog.Builder dialog =  new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.pref_tariff_info_title));
        dialog.setMessage(getString(R.string.cache_not_empty));
        dialog.setPositiveButton(R.string.send_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(flag == 0) {
                    enableCheck.setChecked(true);
                }
                sendData(flag);
            }
        });
        dialog.setNegativeButton(R.string.menu_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (position == 0) {
                    ProtocolCache.dropCacheTable(2, "wialon");
                }
                if (position == 1) {
                    ProtocolCache.dropCacheTable(2, "mt_60");
                }
                if (position == 2) {
                    ProtocolCache.dropCacheTable(2, "tk_102");
                }
                if (position == 3) {
                    ProtocolCache.dropCacheTable(2, "gl_200");
                }

                if(flag == 1) {
                    params.setSecondaryProtocol(protocol2Spinner.getSelectedItemPosition());
                    createTable(protocol2Spinner.getSelectedItemPosition());
                }

            }
        });

        dialog.setNeutralButton(com.lorvito.updater.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if(flag== 0) {
                    enableCheck.setChecked(true);
                } else {
                    if(flag ==1) {
                        params.setSecondaryProtocol(position);
                        protocol2Spinner.setSelection(position);
                    }
                }

            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Fills an IMEI field from the device. API 23 and below uses the phone IMEI when
     * READ_PHONE_STATE is granted and the ANDROID_ID otherwise. APIs 24 to 28 let the user choose
     * in selectImeiDialog. Later APIs always use ANDROID_ID. An empty or null value shows a toast
     * instead.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String imei = "";

            if (Build.VERSION.SDK_INT <= 23) {
                if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                    imei = Commons.getImei(ServerSettingsActivity.this);

                } else {
                    imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }

            } else {
                if (Build.VERSION.SDK_INT > 23 && Build.VERSION.SDK_INT <= 28) {
                    selectImeiDialog(view);
                    return;

                } else {
                    imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                }
            }

            if (imei != null && !imei.equals("")) {
                if (view.getId() == R.id.set_imei_button) {
                    imei1Edit.setText(imei);    //primary imei
                    imei1Edit.setSelection(imei.length());

                } else {
                    imei2Edit.setText(imei);    //secondary imei
                    imei2Edit.setSelection(imei.length());
                }

            } else {
                CustomTools.ShowToast(ServerSettingsActivity.this, getString(R.string.pref_imei_not_exist));
            }
        }
    };

    /**
     * Offers a choice between the phone IMEI and the device ID, using the platform AlertDialog.
     * The phone-IMEI option without permission starts PermissionActivity with request code 5000
     * for the primary field or 5001 for the secondary one; onActivityResult fills the field
     * afterwards.
     */
    private void selectImeiDialog(View view) {
        String[] methods = new String[]{getString(R.string.imei_method), getString(R.string.id_method)};
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setTitle(R.string.imei_dialog_title);
        dialog.setItems(methods, (dialogInterface, methodIndex) -> {

            // method 0
            if (methodIndex == 0) {
                if(!CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {

                    if (view.getId() == R.id.set_imei_button)
                        PermissionActivity.startForResult(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 5000);
                    else
                        PermissionActivity.startForResult(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 5001);

                } else {
                    if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28) {
                        String imei = "";
                        if(CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                            imei = Commons.getImei(this);
                        }

                        if (imei != null && !imei.equals("")) {
                            if (view.getId() == R.id.set_imei_button) {
                                imei1Edit.setText(imei);
                                imei1Edit.setSelection(imei.length());

                            } else {
                                imei2Edit.setText(imei);
                                imei2Edit.setSelection(imei.length());
                            }

                        } else {
                            CustomTools.ShowToast(this, getString(R.string.pref_imei_not_exist));

                        }

                    }
                }
            }

            // method 1
            if (methodIndex == 1) {
                // The device-ID option uses Settings.Secure.ANDROID_ID and fills the field that
                // matches the pressed button.
                if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28) {

                    String imei = "";
                    imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                    if (imei != null && !imei.equals("")) {
                        if (view.getId() == R.id.set_imei_button) {
                            imei1Edit.setText(imei);
                            imei1Edit.setSelection(imei.length());

                        } else {
                            imei2Edit.setText(imei);
                            imei2Edit.setSelection(imei.length());
                        }

                    } else {
                        CustomTools.ShowToast(this, getString(R.string.pref_imei_not_exist));

                    }

                }
            }
        });
        dialog.show();
    }

    /**
     * Request codes 5000 and 5001 fill the primary or secondary IMEI field once READ_PHONE_STATE
     * is granted. AUTH_REQUEST refreshes account data and, if server control is on (it defaults to
     * true) and credentials exist, starts the remote-control alarm. Other result codes are not
     * examined.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result from permission request
        if (requestCode == 5000) {
            if(CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28) {

                    String imei = "";
                    if(CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                        imei = Commons.getImei(this);
                    }

                    if (imei != null && !imei.equals("")) {
                        imei1Edit.setText(imei);
                        imei1Edit.setSelection(imei.length());


                    } else {
                        CustomTools.ShowToast(this, getString(R.string.pref_imei_not_exist));

                    }
                }
            }
        }

        // result from permission request
        if (requestCode == 5001) {
            if(CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28) {

                    String imei = "";
                    if(CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                        imei = Commons.getImei(this);
                    }

                    if (imei != null && !imei.equals("")) {
                        imei2Edit.setText(imei);
                        imei2Edit.setSelection(imei.length());

                    } else {
                        CustomTools.ShowToast(this, getString(R.string.pref_imei_not_exist));

                    }
                }
            }
        }


        if(requestCode == AUTH_REQUEST) {

            getAccountInfo();

            // if user login run control
            if(preferences.getBoolean("pref_server_control", true) && !preferences.getString("pref_lgt_login", "").equals("") && !preferences.getString("pref_lgt_passwd", "").equals(""))
                Commons.startRemoteServerControlAlarm(getApplicationContext(), 5, Tag);
        }

    }

    /**
     * Fetches account data for a logged-in user (login and password saved and reg_state at most 0)
     * and updates tariff type, IMEI validity, app pass and server control in preferences. The
     * fetched reply is not stored under the last_req_ key.
     */
    private void getAccountInfo() {
        int reg_state = preferences.getInt("reg_state", -1);
        String login = preferences.getString("pref_lgt_login", "");
        String passwd = preferences.getString("pref_lgt_passwd", "");

            if (!login.equals("") && !passwd.equals("") && reg_state <= 0) {
                // user exist, password exist

                Connection.TaskAccountInfo task = new Connection.TaskAccountInfo(getApplicationContext());
                task.delegate = new CheckLoginTaskComplete() {
                    @Override
                    public void checkLoginProcessFinish(String output) {
                        if (output != null && !output.equals("")) {
                            try {
                                JSONObject obj = new JSONObject(output);

                                if (obj.getString("result").equals("1000")) {

                                    try {
                                        // tarfree 4 stores tarif_type 2 and runs the
                                        // server-control check, 3 stores 1, and anything else
                                        // stores 0. A non-numeric tarfree is only logged, while a
                                        // missing key throws JSONException, which skips all later
                                        // steps.
                                        if (Integer.valueOf(obj.getString("tarfree")) == 4) {
                                            // tariff 4, save tarif type
                                            preferences.edit().putInt("tarif_type", 2).commit();

                                            // check service control
                                            Commons.check_servercontrol(ServerSettingsActivity.this, preferences, Tag);

                                        } else {
                                            if (Integer.valueOf(obj.getString("tarfree")) == 3) {
                                                int tarif_type = preferences.getInt("tarif_type", 0);
                                                // tariff 3
                                                preferences.edit().putInt("tarif_type", 1).commit();

                                            } else {
                                                // normal tariff
                                                preferences.edit().putInt("tarif_type", 0).commit();
                                            }
                                        }
                                    } catch (NumberFormatException e) {
                                        Logger.e(Tag, "unavailable format tarfree", true);
                                    }

                                    //get checkimei
                                    if (!obj.isNull("checkimei")) {

                                        int chechImeiResp = obj.getInt("checkimei");

                                        if(accountInfo != null) {
                                            accountInfo.setCheckimei(chechImeiResp);
                                        }

                                        // write result of check imei
                                        Logger.v(Tag, "IMEI check result: " + chechImeiResp, false);

                                        // check code imei
                                        if (chechImeiResp == 1102) {
                                            // ok
                                            preferences.edit().putBoolean("imei_valid", true).commit();
                                        } else if (chechImeiResp == 1103 || chechImeiResp == 1104) {
                                            // if check imei = 1103 OR check imei = 1104, then set imei_valid = false
                                            preferences.edit().putBoolean("imei_valid", false).commit();
                                        }
                                    }

                                    //get apppass
                                    if (!obj.isNull("apppass")) {

                                        //write result
                                        String pincode = obj.getString("apppass");

                                        //add zero before pincode (len = 9)
                                        String addZeroStr = "";
                                        // Left-pads the pass with zeros to nine characters. For
                                        // example, "1234" gives countZero 5 and "000001234". A
                                        // value of nine or more characters gives zero or a
                                        // negative count, so it is stored unchanged.
                                        int countZero = 9 - pincode.length();

                                        for (int i = 0; i < countZero; i++) {
                                            addZeroStr += "0";
                                        }
                                        addZeroStr += pincode;

                                        preferences.edit().putString("apppass", addZeroStr).commit();

                                    } else {
                                        // A null or missing apppass is stored as "0".
                                        preferences.edit().putString("apppass", "0").commit();
                                    }

                                    // server_control force enable
                                    Commons.PincodeParams pinParams = new Commons.PincodeParams(getApplicationContext());
                                    // When the pincode parameters deny control and server control
                                    // is off, it is turned on and the alarm starts with the
                                    // argument 2.
                                    if(pinParams.isControlDeny() && !preferences.getBoolean("pref_server_control", false)) {
                                        preferences.edit().putBoolean("pref_server_control", true).commit();

                                        // use force settings
                                        Commons.startRemoteServerControlAlarm(getApplicationContext(), 2, Tag);
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                };

                // Uses the saved pref_imei rather than the edit box, so an unapplied IMEI edit is
                // not sent.
                task.execute(new String[]{login, passwd, Commons.getCurrentLocale(getApplicationContext()), preferences.getString("pref_imei", "")});

            }

    }

    /**
     * Opens DeviceCheckActivity with the server's IMEI code, unless both file-write and
     * offline-file preferences are on, in which case it returns without showing anything.
     */
    private void showImeiErrorDialog(Activity activity, int code) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String login    = pref.getString("pref_lgt_login", "");
        String passwd   = pref.getString("pref_lgt_passwd", "");
        int reg_state   = pref.getInt("reg_state", -1);

        // offline file writing mode: no device check
        if(pref.getBoolean("pref_file_activate_write", false) && pref.getBoolean("pref_file_offline", false)) {
           return;
        }

        // use DeviceCheck Activity
        DeviceCheckActivity.start(activity, code);

    }

    /**
     * With a network connection, opens AddDeviceActivity with request code -100 only when the
     * cached account's checkimei is 1104. Without a connection it shows a toast.
     */
    private void addNewDeviceDialog() {
        if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {

            // request for add device
            if(accountInfo != null && accountInfo.getCheckimei() == 1104) {
                AddDeviceActivity.startActivityForResult(ServerSettingsActivity.this, "", false, -100);
            }

        } else {
            CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet));
        }
    }

}
