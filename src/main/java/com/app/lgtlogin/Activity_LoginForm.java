/*
 * Validates login and password, then sends them through Connection.TaskAccountInfo along with the
 * locale and the stored pref_imei. The answer arrives in a CheckLoginTaskComplete callback. A JSON
 * "result" of 1000 stores the credentials and raw answer and finishes with the login, while any
 * other code is shown as an error dialog. The password-restore screen can fill both fields on its
 * return. The static selectImeiDialog stores a device identifier for other screens and then runs
 * their callback.
 */
package com.app.lgtlogin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.app.rtt.permissions.PermissionActivity;
import com.lib.constants.Connection;
import com.lib.constants.ContextUtils;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

// Login to the monitoring site. Extras: login_caption, reg_hosting. Saves pref_lgt_login / pref_lgt_passwd
// and returns RESULT_OK when the site accepts them.
public class Activity_LoginForm extends AppCompatActivity {
    private static final String Tag = "Activity_LoginForm";
    /**
     * Request code for RestorePasswordActivity, checked in onActivityResult.
     */
    private static final int RESTORE_REQUEST = 6000;
    /**
     * Request code for the phone-state permission request. Its result goes to the activity passed
     * to selectImeiDialog, not to this screen.
     */
    private static final int PHONE_STATE_REQUEST = 6001;
    private EditText loginEdit, passwordEdit;
    private Button loginButton;
    private ProgressBar progressBar;
    private SharedPreferences preferences;
    /**
     * Read from the reg_hosting extra and passed on to the restore screen.
     */
    private boolean isHosting = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextUtils.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Connection.initLocale(this);
        setContentView(R.layout.login_form_activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        TextView caption = findViewById(R.id.login_form_caption);
        loginEdit = findViewById(R.id.login_form_login);
        passwordEdit = findViewById(R.id.login_form_password);
        loginButton = findViewById(R.id.login_form_button);
        progressBar = findViewById(R.id.login_form_progress);

        String captionText = getIntent().getStringExtra("login_caption");
        caption.setText(captionText != null ? captionText : getString(R.string.login_form_caption));
        isHosting = getIntent().getBooleanExtra("reg_hosting", false);
        // Prefills the last accepted login. The password field stays empty.
        loginEdit.setText(preferences.getString("pref_lgt_login", ""));

        loginButton.setOnClickListener(v -> checkLogin());
        findViewById(R.id.login_form_restore).setOnClickListener(v -> {
            Intent intent = new Intent(this, com.app.restorepass.RestorePasswordActivity.class);
            // The boolean is sent under the key "caption".
            intent.putExtra("caption", isHosting);
            startActivityForResult(intent, RESTORE_REQUEST);
        });
        // Set before any request so that leaving the screen without a successful login reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    private void checkLogin() {
        // The login is trimmed but the password is not, so spaces inside a password are sent as
        // typed.
        final String login = loginEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        if (login.length() == 0) {
            loginEdit.setError(getString(R.string.field_required));
            return;
        }
        if (password.length() == 0) {
            passwordEdit.setError(getString(R.string.field_required));
            return;
        }
        if (!CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
            CustomTools.ShowToast(this, getString(R.string.no_internet));
            return;
        }
        // The button stays disabled until the callback runs, so one click starts at most one
        // request.
        progressBar.setVisibility(View.VISIBLE);
        loginButton.setEnabled(false);

        Connection.TaskAccountInfo task = new Connection.TaskAccountInfo(getApplicationContext());
        task.delegate = new CheckLoginTaskComplete() {
            @Override
            public void checkLoginProcessFinish(String output) {
                progressBar.setVisibility(View.GONE);
                loginButton.setEnabled(true);
                // A null or empty answer is treated as a network failure, and no dialog is shown.
                if (output == null || output.length() == 0) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.login_form_network_error));
                    return;
                }
                // Stays 0 when the JSON is invalid or "result" is not an integer. That 0 then goes
                // to getTparamError like any other failure code.
                int result = 0;
                try {
                    result = Integer.parseInt(new JSONObject(output).getString("result"));
                } catch (JSONException | NumberFormatException e) {
                    Logger.e(Tag, "Json error parsing: " + e.getMessage(), true);
                }
                Logger.v(Tag, "Login result: " + result, false);
                // On 1000 both credentials and the raw answer are committed synchronously. The
                // answer is stored under a per-user key, for example "last_req_anna" for login
                // "anna".
                if (result == 1000) {
                    preferences.edit().putString("pref_lgt_login", login)
                            .putString("pref_lgt_passwd", password)
                            .putString("last_req_" + login, output).commit();
                    Intent data = new Intent();
                    data.putExtra("login", login);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    new AlertDialog.Builder(Activity_LoginForm.this)
                            .setTitle(R.string.error)
                            .setMessage(Connection.getTparamError(getApplicationContext(), result))
                            .setPositiveButton(R.string.close, null)
                            .show();
                }
            }
        };
        // Arguments in order: login, password, current locale, and pref_imei, which is "" if no
        // identifier was ever chosen.
        task.execute(login, password, Connection.getCurrentLocale(getApplicationContext()), preferences.getString("pref_imei", ""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful restore that has data fills the fields. A missing "user" or "pass"
        // extra clears that field.
        if (requestCode == RESTORE_REQUEST && resultCode == RESULT_OK && data != null) {
            loginEdit.setText(data.getStringExtra("user"));
            passwordEdit.setText(data.getStringExtra("pass"));
        }
    }

    // Lets the user take the device IMEI or the Android ID as pref_imei, then calls onSelected
    public static void selectImeiDialog(final Activity activity, final Runnable onSelected) {
        // Item 0 reads the IMEI and item 1 the Android ID. The lambda's method argument is this
        // index.
        String[] methods = new String[]{activity.getString(R.string.imei_method), activity.getString(R.string.id_method)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.imei_dialog_title)
                .setItems(methods, (dialog, method) -> {
                    String imei = null;
                    if (method == 0) {
                        // Without READ_PHONE_STATE it asks for the permission and returns. Nothing
                        // is saved and onSelected is not run, so the user must pick again
                        // afterwards.
                        if (!CustomTools.check_permission(activity, Manifest.permission.READ_PHONE_STATE)) {
                            PermissionActivity.startForResult(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_REQUEST);
                            return;
                        }
                        imei = Connection.getImei(activity);
                    } else {
                        imei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                    // An empty or null identifier ends with a toast. pref_imei keeps its old value
                    // and onSelected is not called.
                    if (imei == null || imei.length() == 0) {
                        CustomTools.ShowToast(activity, activity.getString(R.string.pref_imei_not_exist));
                        return;
                    }
                    // commit() is synchronous, so onSelected already sees the new pref_imei.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_imei", imei).commit();
                    onSelected.run();
                })
                .show();
    }
}
