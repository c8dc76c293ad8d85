/*
 * Drives a two-stage password reset screen. In the first stage the user enters a name, and the
 * server name when shown, and RestoreViewModel requests a code. A successful reply is saved in
 * default SharedPreferences and the confirm stage is shown. In the confirm stage the user types
 * the received answer code and a new password; these go with the saved code to changePassword. On
 * success the saved state is cleared and the activity finishes with RESULT_OK, carrying "user" and
 * "pass" extras. Both requests report through the one LiveData observed in onCreate, and the saved
 * preference decides which stage a fresh launch opens in.
 */
package com.app.restorepass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.app.lgtregistration.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.constants.Connection;
import com.lib.constants.ContextUtils;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class RestorePasswordActivity extends AppCompatActivity {

    private TextInputEditText emailEdit, serverEdit;
    private TextInputLayout emailLayout, serverLayout;
    private Button sendButton, confirmButton;
    private ProgressBar progressBar;
    private SharedPreferences preferences;
    private TextInputEditText confirmCodeEdit, newPassEdit;
    private TextInputLayout confirmEditLayout, newPassLayout;
    private LinearLayout confirmLayout;
    private RestoreViewModel viewModel;
    /**
     * Preference key holding the Gson JSON of a CodeResult while a reset is pending; an empty
     * string means no pending request.
     */
    private static final String PASS_REQUEST = "password_code_request";
    private String Tag = RestorePasswordActivity.class.getSimpleName();
    private TextView loginCaption;
    private TextView clearConfirmButton;

    @Override
    protected void attachBaseContext(Context base) {
        // The locale-adjusted context is attached first, then SplitCompat installs split resources
        // for this activity so layouts and strings from the feature module resolve.
        super.attachBaseContext(ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Connection.initLocale(this);
        setContentView(R.layout.restore_password_layout);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        emailEdit = findViewById(R.id.name_edit);
        serverEdit = findViewById(R.id.server_edit);
        sendButton = findViewById(R.id.send_button);
        emailLayout = findViewById(R.id.name_layout);
        serverLayout = findViewById(R.id.server_layout);
        confirmLayout = findViewById(R.id.confirm_layout);
        confirmCodeEdit = findViewById(R.id.answer_edit);
        clearConfirmButton = findViewById(R.id.clear_confirm_button);
        confirmButton = findViewById(R.id.confirm_button);
        newPassEdit = findViewById(R.id.newpass_edit);
        confirmEditLayout = findViewById(R.id.answer_layout);
        newPassLayout = findViewById(R.id.newpass_layout);
        progressBar = findViewById(R.id.progress);
        loginCaption = findViewById(R.id.login_caption_view);
        viewModel = new ViewModelProvider(this).get(RestoreViewModel.class);
        // Default result, so leaving by any path returns RESULT_CANCELED; only the successful
        // set-password dialog replaces it.
        setResult(Activity.RESULT_CANCELED);
        // getExtras() must be non-null or this throws. With "caption" false the server field is
        // hidden, yet its text is still sent in both requests.
        if (getIntent().getExtras().getBoolean("caption")) {
            loginCaption.setText(R.string.input_name_for_restore_password1);
            ((ImageView) findViewById(R.id.icon)).setVisibility(View.GONE);
        } else {
            serverLayout.setVisibility(View.GONE);
        }
        // One observer handles both actions, told apart by the action field. A retained ViewModel
        // redelivers its last value to a new observer, so after recreation the last result is
        // handled again.
        viewModel.getRequest().observe(this, result -> {
            if (result != null) {
                Logger.v(Tag, "Get request result from model", false);
                if (result instanceof RestoreViewModel.CompleteRequest) {
                    String res = null;
                    switch (((RestoreViewModel.CompleteRequest) result).action) {
                        case RestoreViewModel.ACTION_GET_CODE:
                            try {
                                // The reply is a JSON array whose first element is itself a JSON
                                // string for CodeResult. A parse failure leaves res null, so only
                                // the progress bar is hidden.
                                res = new JSONArray(result.data).getString(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if ((res != null) && (res.length() != 0)) {
                                CodeResult cres = new Gson().fromJson(res, CodeResult.class);
                                // 1000 is the only result value treated as success; any other
                                // value is turned into a message by Connection.getTparamError.
                                if ((cres != null) && (cres.result == 1000)) {
                                    // commit() writes synchronously. Despite its key name,
                                    // "user_pass" stores the entered name; it is restored into
                                    // emailEdit on the next launch.
                                    preferences.edit().putString(PASS_REQUEST, new Gson().toJson(cres)).commit();
                                    preferences.edit().putString("user_pass", emailEdit.getText().toString()).commit();
                                    sendButton.setVisibility(View.GONE);
                                    confirmLayout.setVisibility(View.VISIBLE);
                                    confirmCodeEdit.requestFocus();
                                } else if (cres != null)
                                    new AlertDialog.Builder(RestorePasswordActivity.this)
                                            .setTitle(R.string.error)
                                            .setMessage(Connection.getTparamError(getApplicationContext(), cres.result))
                                            .setPositiveButton(R.string.close, null)
                                            .show();
                            }
                            break;
                        case RestoreViewModel.ACTION_SET_PASSWORD:
                            try {
                                res = new JSONArray(result.data).getString(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if ((res != null) && (res.length() != 0)) {
                                CodeResult cres = new Gson().fromJson(res, CodeResult.class);
                                if ((cres != null) && (cres.result == 1000)) {
                                    // Emptying the key makes the check in onCreate open the first
                                    // stage next time.
                                    preferences.edit().putString(PASS_REQUEST, "").commit();
                                    preferences.edit().putString("user_pass", "").commit();
                                    sendButton.setVisibility(View.VISIBLE);
                                    confirmLayout.setVisibility(View.GONE);
                                    new AlertDialog.Builder(RestorePasswordActivity.this)
                                            .setTitle(R.string.warning_title)
                                            .setMessage(getString(R.string.new_pass_changed, cres.username))
                                            .setPositiveButton(R.string.close, (dialog, which) -> {
                                                Intent output = new Intent();
                                                output.putExtra("user", cres.username);
                                                // The password is read when the dialog button is
                                                // pressed, not when the request was sent, so later
                                                // edits to the field are what get returned.
                                                output.putExtra("pass", newPassEdit.getText().toString());
                                                setResult(Activity.RESULT_OK, output);
                                                RestorePasswordActivity.this.finish();
                                            })
                                            .show();
                                } else if (cres != null)
                                    new AlertDialog.Builder(RestorePasswordActivity.this)
                                            .setTitle(R.string.error)
                                            .setMessage(Connection.getTparamError(getApplicationContext(), cres.result))
                                            .setPositiveButton(R.string.close, null)
                                            .show();
                            }
                            break;
                    }
                }
                // ErrorRequest is posted when the server reply was null or empty; no dialog, only
                // a toast.
                if (result instanceof RestoreViewModel.ErrorRequest) {
                    CustomTools.ShowToast(this, getString(R.string.no_send_data_error));
                }
            }
            // Runs for every delivery, including a null value, so the spinner never stays up after
            // a reply.
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        });
        emailEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typing clears the required-field error set by the send button.
                emailLayout.setError("");
            }
        });
        sendButton.setOnClickListener(v -> {
            // The check is on the trimmed text, but the untrimmed text is sent to the model.
            if (emailEdit.getText().toString().trim().length() == 0) {
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getString(R.string.field_required));
                return;
            }
            if (!CustomTools.haveNetworkConnection(RestorePasswordActivity.this, Tag)) {
                CustomTools.ShowToast(RestorePasswordActivity.this, getString(R.string.no_internet));
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            viewModel.getRequestCode(emailEdit.getText().toString(), serverEdit.getText().toString());
        });
        // Restores the stage from preferences: a saved code means the confirm form is shown with
        // the name that was used.
        if (preferences.getString(PASS_REQUEST, "").equals("")) {
            sendButton.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
        } else {
            emailEdit.setText(preferences.getString("user_pass", ""));
            sendButton.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        }
        confirmButton.setOnClickListener(v -> {
            if (confirmCodeEdit.getText().toString().trim().length() == 0) {
                confirmEditLayout.setError(getString(R.string.answer_code_empty));
                confirmEditLayout.setErrorEnabled(true);
                return;
            }
            if (newPassEdit.getText().toString().trim().length() == 0) {
                newPassLayout.setError(getString(R.string.newpass_empty));
                newPassLayout.setErrorEnabled(true);
                return;
            }
            // Length is measured after trimming: "  ab " becomes "ab", length 2, and is rejected,
            // while the untrimmed value is what gets sent.
            if (newPassEdit.getText().toString().trim().length() < 3) {
                newPassLayout.setError(getString(R.string.newpass_short));
                newPassLayout.setErrorEnabled(true);
                return;
            }
            if (!CustomTools.haveNetworkConnection(RestorePasswordActivity.this, Tag)) {
                CustomTools.ShowToast(RestorePasswordActivity.this, getString(R.string.no_internet));
                return;
            }
            String savedCode = preferences.getString(PASS_REQUEST, "");
            // With no saved code the click does nothing and gives no feedback.
            if ((savedCode == null) || (savedCode.length() == 0))
                return;
            // codeResult.code is the token from the first reply; it is sent along with the user's
            // typed answer and the new password.
            CodeResult codeResult = new Gson().fromJson(savedCode, CodeResult.class);
            if (codeResult != null) {
                progressBar.setVisibility(View.VISIBLE);
                viewModel.changePassword(codeResult.code, confirmCodeEdit.getText().toString(),
                        newPassEdit.getText().toString(), serverEdit.getText().toString());
            }
        });
        confirmCodeEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmEditLayout.setError("");
            }
        });
        newPassEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPassLayout.setError("");
            }
        });
        clearConfirmButton.setOnClickListener(v -> {
            // Clearing asks for confirmation first, then resets preferences, both fields and the
            // stage visibility, like a successful reset.
            new AlertDialog.Builder(RestorePasswordActivity.this)
                    .setTitle(R.string.warning_title)
                    .setMessage(R.string.clear_pass_message)
                    .setPositiveButton(R.string.confirm_button, (dialog, which) -> {
                        preferences.edit().putString(PASS_REQUEST, "").commit();
                        preferences.edit().putString("user_pass", "").commit();
                        confirmCodeEdit.setText("");
                        newPassEdit.setText("");
                        sendButton.setVisibility(View.VISIBLE);
                        confirmLayout.setVisibility(View.GONE);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        });
    }

    /**
     * Filled by Gson from the server reply by field name and stored back as JSON under
     * PASS_REQUEST; username is only read after set-password succeeds.
     */
    private class CodeResult {
        public String code;
        public int result;
        public String username;
    }
}
