/*
 * Registers this device as a new tracker under the user's account and returns the server's answer
 * to the caller. On create it resolves credentials, loads the account balance through
 * DeviceViewModel and fills the message with tariff and price text. The save button is gated by
 * the law checkbox except on hosting or a non-main monitoring platform; it sends the name, the
 * stored IMEI and the test flag through regDevice. Both answers arrive as LiveData observed here.
 * A preference flag set by the static launchers and cleared in onPause stops a second launch while
 * one is open.
 */
package com.app.lgtlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.lgtregistration.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.constants.Connection;
import com.lib.constants.ContextUtils;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class AddDeviceActivity extends AppCompatActivity {

    /**
     * The class name, used as the tag for logging and network checks.
     */
    private final String Tag = getClass().getName();
    private TextView messageText, lawText, saveButton, laterButton;
    private CheckBox lawCheck, testCheck;
    private TextInputLayout nameLayout;
    private TextInputEditText nameEdit;
    private ProgressBar progressBar;
    private SharedPreferences preferences;
    private DeviceViewModel viewModel;
    /**
     * The account last stored for the current login; it may be null, which setTestCheck tolerates.
     */
    private Connection.Account account;
    private boolean is_hosting = false;
    private String login = "", password = "";

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the app's locale before the activity uses it, and installs
        // SplitCompat so resources from dynamic feature modules resolve in this activity.
        super.attachBaseContext(ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Connection.initLocale(this);
        setContentView(R.layout.add_device_activity_layout);

        viewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The cached account is read from JSON stored under "last_req_" plus the saved login; when
        // nothing is stored, Gson returns null for the empty string, so account stays null until
        // the balance arrives.
        account =  new Gson().fromJson(preferences.getString("last_req_" + preferences.getString("pref_lgt_login", ""), ""), Connection.Account.class);

        messageText = findViewById(R.id.message);
        lawText = findViewById(R.id.law_text);
        lawCheck = findViewById(R.id.law_check);
        testCheck = findViewById(R.id.test_check);
        saveButton = findViewById(R.id.add_button);
        laterButton = findViewById(R.id.later_button);
        progressBar = findViewById(R.id.progress);

        nameLayout = findViewById(R.id.name_layout);
        nameEdit = findViewById(R.id.name_edit);

        // Intent extras take precedence; the launcher without credentials leaves login and
        // password null, and the checks below then fall back to the stored preferences.
        if (getIntent() != null) {
            messageText.setText(getIntent().getStringExtra("message"));
            is_hosting = getIntent().getBooleanExtra("hosting", false);
            login = getIntent().getStringExtra("login");
            password = getIntent().getStringExtra("password");
        }

        if (login == null || login.length() == 0)
            login = preferences.getString("pref_lgt_login", "");
        if (password == null || password.length() == 0)
            password = preferences.getString("pref_lgt_passwd", "");

        // The save button starts enabled only if the law box is already checked, and from then on
        // follows the box.
        setSaveButtonState(lawCheck.isChecked());

        lawCheck.setOnCheckedChangeListener((compoundButton, b) -> setSaveButtonState(b));

        // Sets the test checkbox visibility from the cached account before fresh balance data
        // arrives.
        setTestCheck();

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing clears any "field required" error left by the save click.
                nameLayout.setError("");
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Opens a forum topic on the https domain that WebApi resolves, in whichever app handles
        // ACTION_VIEW.
        lawText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = WebApi.getHttpsDomainPath(getApplicationContext()) + "/forum/viewtopic.php?f=30&t=601";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });


        // Because && binds tighter than ||, this reads as hosting, or a non-empty monitoring
        // platform that is not the main domain; in those cases the law agreement is hidden and
        // saving is allowed without it.
        if (is_hosting || !WebApi.getMonitoringPlatform(AddDeviceActivity.this, "").equals("")
                && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(AddDeviceActivity.this, ""))) {
            lawText.setVisibility(View.GONE);
            lawCheck.setVisibility(View.GONE);
            saveButton.setEnabled(true);
            setSaveButtonState(true);
        }


        saveButton.setOnClickListener(view -> {
            // A name that is blank after trimming is rejected, though the untrimmed text is what
            // gets sent.
            if (nameEdit.getText().toString().trim().length() == 0) {
                nameLayout.setErrorEnabled(true);
                nameLayout.setError(getString(R.string.field_required));
                return;
            }
            if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                progressBar.setVisibility(View.VISIBLE);
                // The button is disabled while the request is in flight so a second tap cannot
                // send a duplicate registration; the result observer re-enables it.
                saveButton.setEnabled(false);
                // testCheck maps to 1 when checked and 0 otherwise; the device is identified by
                // the stored pref_imei, which is empty if it was never saved.
                viewModel.regDevice(AddDeviceActivity.this, preferences.getString("pref_imei", ""), nameEdit.getText().toString(), testCheck.isChecked() ? 1 : 0);
            } else {
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet));
            }
        });

        viewModel.getAddDeviceResult().observe(this, result -> {
            // Null or empty means the request produced no response body.
            if (result == null || result.length() == 0) {
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.adddevice_network_error));
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // Only the first object's "result" code is read, and 1000 means the device was
                    // added; for example [{"result":1000}] takes the success branch, while any
                    // other code shows its text from getTparamError.
                    int res = jsonArray.getJSONObject(0).getInt("result");
                    if (res == 1000) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.adddevice_answ_1000));
                        Intent intent = new Intent();
                        intent.putExtra("result", result);
                        // Records the creation time and marks the IMEI valid before returning
                        // RESULT_OK with the raw response in "result".
                        preferences.edit().putLong("test_tracker_created", System.currentTimeMillis()).commit();
                        preferences.edit().putBoolean("imei_valid", true).commit();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        new AlertDialog.Builder(AddDeviceActivity.this)
                                .setTitle(R.string.error)
                                .setMessage(Connection.getTparamError(getApplicationContext(), res))
                                .setPositiveButton(R.string.close, (dialog, which) -> {})
                                .show();
                    }
                } catch (JSONException e) {
                    Logger.e(Tag, "Json error parsing: " + e.getMessage(), true);
                    e.printStackTrace();
                }
            }
            // Runs after every outcome, including a JSON error, so the form is usable again; after
            // success the activity is already finishing.
            if (saveButton != null)
                saveButton.setEnabled(true);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        });

        laterButton.setOnClickListener(view -> {
            finish();
        });

        // Builds the message from the loaded account; amounts arrive in hundredths and are divided
        // by 100, so a balance of 12345 shows as 123.45 and 12340 as 123.4, since only the
        // contract price goes through %.2f.
        viewModel.getBalances().observe(this, result -> {

            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            if (result != null && !result.equals("")) {
                Connection.Account answer = new Gson().fromJson(result, Connection.Account.class);
                // Replaces the cached account so that setTestCheck below judges the fresh tariff
                // id.
                account = answer;
                String text = "";
                double balance = answer.getBalance()/100.0;
                // When not hosting and on the main or no monitoring platform, the price is
                // tarcost; otherwise it is tarpay.
                double contractPrice = !is_hosting && (WebApi.getMonitoringPlatform(AddDeviceActivity.this, "").equals("")
                        || WebApi.equalMainDomain(WebApi.getMonitoringPlatform(AddDeviceActivity.this, "")))
                        ? answer.getTarcost() : answer.getTarpay();
                // Tariff ids above 4 use the message that shows the contract price twice plus the
                // date from getStrDate; other ids use the five-argument message with no date.
                if (account.getTarid() > 4) {
                    text = getString(R.string.add_tracker_message,
                            account.getTarname(),
                            balance + " " + account.getVlt(),
                            String.format("%.2f", contractPrice/100.0) + " " + account.getVlt(),
                            String.format("%.2f", contractPrice/100.0) + " " + account.getVlt(),
                            account.getTarcost()/100.0 + " " + account.getVlt(),
                            getStrDate(getApplicationContext(), is_hosting)
                    );
                } else {
                    text = getString(R.string.add_tracker_message1,
                            account.getTarname(),
                            balance + " " + account.getVlt(),
                            account.getTarcost()/100.0 + " " + account.getVlt(),
                            String.format("%.2f", contractPrice/100.0) + " " + account.getVlt(),
                            account.getTarcost()/100.0 + " " + account.getVlt());
                }
                messageText.setText(text);
                setTestCheck();
            } else {
                // Without account data, registration is blocked by disabling the law box and the
                // save button.
                messageText.setText(R.string.no_balance_info);
                lawCheck.setEnabled(false);
                saveButton.setEnabled(false);
                setSaveButtonState(false);
            }
        });

        // Loading starts only after both observers are attached; with no network, the same blocked
        // state as a failed load is shown.
        if (CustomTools.haveNetworkConnection(this, this.Tag)) {
            progressBar.setVisibility(View.VISIBLE);
            viewModel.loadAccountBalance(login, password);
        } else {
            messageText.setText(R.string.no_balance_info);
            lawCheck.setEnabled(false);
            saveButton.setEnabled(false);
            setSaveButtonState(false);
        }

        // This is the default result, so finishing through the later button or back reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    /**
     * Shows the test checkbox for tariff ids above 4, for hosting, or for a non-main monitoring
     * platform; with no account it leaves the layout's visibility untouched.
     */
    private void setTestCheck() {
        if (account != null) {
            if (account.getTarid() > 4 || is_hosting || !WebApi.getMonitoringPlatform(this, "").equals("")
                    && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(this, ""))) {
                testCheck.setVisibility(View.VISIBLE);
            } else {
                testCheck.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the flag the static launchers set, so the screen can be launched again once it
        // pauses, not only when it finishes.
        preferences.edit().remove("add_device_running").commit();
    }

    /**
     * Keeps the enabled state and text colour in step: accent when active, primary dark when not.
     */
    private void setSaveButtonState(boolean enabled) {
        if (enabled) {
            saveButton.setEnabled(true);
            saveButton.setTextColor(getResources().getColor(R.color.colorAccent));
        } else {
            saveButton.setEnabled(false);
            saveButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Does nothing while "add_device_running" is set; otherwise it starts the screen and sets the
     * flag with commit, so the flag is written before returning.
     */
    public static void startActivityForResult(Activity activity, String message, boolean is_hosting, int REQUEST) {
        if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("add_device_running", false)) {
            Intent intent = new Intent(activity, AddDeviceActivity.class);
            intent.putExtra("message", message);
            intent.putExtra("hosting", is_hosting);
            activity.startActivityForResult(intent, REQUEST);
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("add_device_running", true).commit();
        }
    }

    /**
     * Same as the launcher above, but passes credentials that override the stored login and
     * password.
     */
    public static void startActivityForResult(Activity activity, String message, boolean is_hosting, int REQUEST, String login, String password) {
        if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("add_device_running", false)) {
            Intent intent = new Intent(activity, AddDeviceActivity.class);
            intent.putExtra("message", message);
            intent.putExtra("hosting", is_hosting);
            intent.putExtra("login", login);
            intent.putExtra("password", password);
            activity.startActivityForResult(intent, REQUEST);
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("add_device_running", true).commit();
        }
    }

    /**
     * Returns the date 31 days from now as dd.MM.yyyy; for hosting or a non-main monitoring
     * platform the day is then set to 1, giving the first of the month that date falls in.
     */
    public static String getStrDate(Context context, boolean is_hosting) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 31);
        if (is_hosting || !WebApi.getMonitoringPlatform(context, "").equals("")
                && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(context, ""))) {
            calendar.set(Calendar.DATE, 1);
        }
        return new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTimeInMillis());
    }
}
