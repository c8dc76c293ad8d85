/*
 * Lets the user view, change and check the device identifier stored under "pref_imei", then shows
 * the outcome of that check with a status text, an icon and buttons. onCreate loads the stored
 * identifier, wires every button, observes DeviceViewModel's check result and starts the first
 * check, passing any "imeicheck" extra. Saving an edit, returning from login or adding a device
 * goes through reloadData, which resets the screen to its checking state and asks the view model
 * again. The edit card and its blurred backdrop open and close together, and the card's visibility
 * survives recreation through the saved instance state. The agree button closes the screen,
 * storing the offline-writing flags first if the offline box is checked.
 */
package com.app.rtt.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.lgtlogin.Activity_LoginForm;
import com.app.lgtlogin.DeviceViewModel;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.databinding.DeviceCheckActivityLayoutBinding;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lorvito.updater.R;
import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

public class DeviceCheckActivity extends AppCompatActivity {
    private final String Tag = getClass().getName();
    /**
     * Passed to Commons.startLogin and PermissionActivity; onActivityResult tells the two results
     * apart by these codes.
     */
    private static final int AUTH_REQUEST = 5000;
    private static final int WRITE_REQUEST = 5001;
    private DeviceCheckActivityLayoutBinding binding;
    private SharedPreferences preferences;
    private TextInputLayout imeiLayout;
    private TextInputEditText imeiText;
    private ImageView imeiEditButton;
    private ImageView closeEditButton;
    private ImageView checkIcon;
    private ProgressBar progressBar;
    private TextView progressText;
    private Button loginButton;
    /**
     * Holds the "imeicheck" extra for the first checkImei call only; reloadData clears it, so
     * later checks pass "".
     */
    private String imeiResult="";
    /**
     * Last identifier read from or written to "pref_imei"; closeEditButton compares the editor
     * text with it to detect unsaved edits.
     */
    private String imei;
    private Button agreeButton;
    private CheckBox oflineCheck;
    private CardView editCard;
    private Button autoButton;
    private Button handButton;
    private Button testButton;
    private BlurView blurView;
    private RelativeLayout aboutImeiButton;
    /**
     * Passed to Commons.addDeviceActivity; a RESULT_OK return triggers reloadData.
     */
    private ActivityResultLauncher<Intent> addDeviceLaunchActivity;
    private DeviceViewModel viewModel;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the locale from Commons before it is attached, and
        // SplitCompat then gives this activity access to resources of installed split modules.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(DeviceCheckActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        binding= DeviceCheckActivityLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        preferences= PreferenceManager.getDefaultSharedPreferences(this);
        imeiLayout=binding.imeiLayout;
        imeiText=binding.imeiEdit;
        imeiEditButton=binding.editButton;
        checkIcon=binding.icon;
        progressBar=binding.progress;
        progressText=binding.checkText;
        loginButton=binding.loginButton;
        agreeButton=binding.agreeButton;
        oflineCheck=binding.offlineCheck;
        editCard=binding.editCard;
        closeEditButton=binding.closeEditImeiButton;
        autoButton=binding.autoButton;
        handButton=binding.handButton;
        testButton=binding.testButton;
        blurView=binding.blurView;
        aboutImeiButton=binding.aboutImeiButton;

        // Sets up the blur before any listener can make blurView visible.
        initView();




        // Tapping the blurred backdrop behaves exactly like the close button, including the
        // unsaved-changes prompt.
        blurView.setOnClickListener(v -> closeEditButton.callOnClick());

        aboutImeiButton.setOnClickListener(v -> {
            String mail="";
            // The format argument stays empty unless the current locale is "ru", when the WebApi
            // domain path is substituted into the message.
            if(Commons.getCurrentLocale(getApplicationContext()).equals("ru")) mail=WebApi.getHttpsDomainPath(getApplicationContext());
            AlertDialog dialog=new AlertDialog.Builder(DeviceCheckActivity.this)
                    .setMessage(Html.fromHtml(getString(com.app.realtimetracker.R.string.about_imei_message, mail)))
                    .setPositiveButton(R.string.close, null)
                    .create();
            dialog.show();
            // The message view exists only after show(); LinkMovementMethod makes the links in the
            // HTML text clickable.
            TextView msg=dialog.findViewById(android.R.id.message);
            msg.setMovementMethod(LinkMovementMethod.getInstance());
        });

        closeEditButton.setOnClickListener(view -> {
            // Unsaved text asks for confirmation: confirming restores the stored identifier and
            // closes the card, while cancelling leaves the card open with the edit intact.
            if(!imeiText.getText().toString().equals(imei)){
                new AlertDialog.Builder(this)
                        .setTitle(com.app.realtimetracker.R.string.warning_title)
                        .setMessage(com.app.realtimetracker.R.string.imei_clear_message)
                        .setPositiveButton(com.app.realtimetracker.R.string.confirm_button, (dialog, which) -> {
                            imeiText.setText(imei);
                            Commons.animationHideSlideUp(editCard);
                            blurView.setVisibility(View.GONE);
                            hideImeiFocus();
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }else {
                Commons.animationHideSlideUp(editCard);
                blurView.setVisibility(View.GONE);
                hideImeiFocus();
            }
        });


        // Restores the card visibility written by onSaveInstanceState and shows the backdrop with
        // it so the two stay in step.
        if(savedInstanceState!=null) {
            editCard.setVisibility(savedInstanceState.getInt("editcard"));
            if(editCard.getVisibility()==View.VISIBLE) blurView.setVisibility(View.VISIBLE);
        }

        imei=preferences.getString("pref_imei","");
        imeiText.setText(imei);

        agreeButton.setOnClickListener(view -> {
            if(oflineCheck.isChecked()){
                // The flags are only ever set to true here; an unchecked box leaves their stored
                // values as they were, and commit writes them before finish.
                preferences.edit().putBoolean("pref_file_activate_write", true).commit();
                preferences.edit().putBoolean("pref_file_offline", true).commit();
            }
            finish();
        });
        // The box starts checked only when both flags are already true; since the listener is
        // attached afterwards, this call does not trigger a permission request.
        if(preferences.getBoolean("pref_file_activate_write", false) && preferences.getBoolean("pref_file_offline", false)) oflineCheck.setChecked(true);
        oflineCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            // Checking the box without write permission opens PermissionActivity; onActivityResult
            // unchecks it again if permission is still missing.
            if(b && !CustomTools.check_permission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                PermissionActivity.startForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST);
            if(b) agreeButton.setText(com.app.realtimetracker.R.string.ready_button);
            else agreeButton.setText(com.app.realtimetracker.R.string.skip_button);
        });

        autoButton.setOnClickListener(view -> {
            // Local variable that shadows the field: this handler only fills the editor, and
            // nothing is saved until testButton is pressed.
            String imei=null;
            // API 24 to 28 delegate to Activity_LoginForm.selectImeiDialog, whose callback copies
            // "pref_imei" into the editor; API 29 and up use ANDROID_ID; API 23 and below use
            // Connection.getImei when READ_PHONE_STATE is granted and ANDROID_ID otherwise.
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M) {
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M && Build.VERSION.SDK_INT<=Build.VERSION_CODES.P){
                    Activity_LoginForm.selectImeiDialog(this, () -> {
                        imeiText.setText(preferences.getString("pref_imei",""));
                        imeiText.setEnabled(false);
                    });
                    return;
                }
                imei=Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }else{
                if(CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) imei=Connection.getImei(DeviceCheckActivity.this);
                else imei=Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // Without a value the editor is enabled with the cursor at the end and the keyboard
            // requested, so the user types the identifier.
            if(imei==null || imei.equals("")){
                CustomTools.ShowToast(this, getString(com.app.realtimetracker.R.string.pref_imei_not_exist));
                imeiText.setEnabled(true);
                imeiText.requestFocus();
                imeiText.setSelection(imeiText.getText().toString().length());
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(imeiText, InputMethodManager.SHOW_IMPLICIT);
            }else{
                imeiText.setText(imei);
                imeiText.setEnabled(false);
            }
        });

        handButton.setOnClickListener(view -> {
            imeiText.setEnabled(true);
            imeiText.requestFocus();
            imeiText.setSelection(imeiText.getText().toString().length());

            // The Handler binds to the current thread's looper, and the keyboard request runs 100
            // ms after focus is requested.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(imeiText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        });

        testButton.setOnClickListener(view -> {
            // Only with a network connection is the editor text committed to "pref_imei" before
            // reloadData reads it back; without one nothing is saved and the card stays open.
            if (CustomTools.haveNetworkConnection(DeviceCheckActivity.this, Tag)) {
                preferences.edit().putString("pref_imei", imeiText.getText().toString()).commit();
                imei=imeiText.getText().toString();
                Commons.animationHideSlideUp(editCard);
                blurView.setVisibility(View.GONE);
                hideImeiFocus();
                reloadData();
            }else CustomTools.ShowToast(this, getString(com.app.realtimetracker.R.string.no_internet));
        });

        imeiEditButton.setOnClickListener(view -> {
            // Opens the card only when it is hidden; closing always goes through closeEditButton
            // or testButton.
            if(editCard.getVisibility()!=View.VISIBLE){
                Commons.animationShowSlideDown(editCard, null);
                blurView.setVisibility(View.VISIBLE);
            }
        });

        imeiText.setOnEditorActionListener((textView, i, keyEvent) -> {
            // Done only hides the keyboard and locks the editor; the text is not saved.
            if (i == EditorInfo.IME_ACTION_DONE) {
                hideImeiFocus();
                return true;
            }
            return false;
        });

        loginButton.setOnClickListener(view -> {
            // The button's role is chosen by its current label: the support label sends an email,
            // the repeat label reruns the check, and any other label starts login or adding a
            // device.
            if(!loginButton.getText().equals(getString(com.app.realtimetracker.R.string.support_button))){
                if(!loginButton.getText().equals(getString(com.app.realtimetracker.R.string.repeat_button))){
                    // With no stored login, login is started and its result comes back as
                    // AUTH_REQUEST; with a login, adding a device needs a network connection.
                    if(preferences.getString("pref_lgt_login","").length()==0){
                        Commons.startLogin(DeviceCheckActivity.this, preferences, AUTH_REQUEST);
                    }else{
                        if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag))
                            Commons.addDeviceActivity(this, "", false, addDeviceLaunchActivity);
                        else CustomTools.ShowToast(getApplicationContext(), getString(com.app.realtimetracker.R.string.no_internet));
                    }
                } else reloadData();
            }else{
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the body
                // carries the current identifier and the app version name.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{WebApi.getSupportMail(getApplicationContext())});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getText(com.app.lgtregistration.R.string.device_not_reg_subj));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(com.app.lgtregistration.R.string.device_problem_message, imei, CustomTools.get_version_name(this))+"\n"+getText(com.app.realtimetracker.R.string.registration_confirm_problem)+"\r\n");
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        // Registered inside onCreate because registerForActivityResult must be called before the
        // activity is started.
        addDeviceLaunchActivity= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Logger.v(Tag, "Add device activity result", false);
                reloadData();
            }
        });

        // The view model outlives configuration changes, and the observers below are tied to this
        // activity's lifecycle.
        viewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        viewModel.getBalances().observe(this, balances -> {
        });
        // Every result swaps the spinner for the icon; the exact code string then picks a branch,
        // and a non-empty code matching no branch leaves the text and icon image as they were.
        viewModel.getCheckImei().observe(this, s -> {
            progressBar.setVisibility(View.GONE);
            checkIcon.setVisibility(View.VISIBLE);
            if(s!=null && s.length()!=0) {
                Logger.v(Tag, "IMEI check result: "+s,false);
                if (s.equals("1101") || s.equals("1102")) {
                    // The only branch that marks "imei_valid" true; all other outcomes, including
                    // showNoData, write false.
                    preferences.edit().putBoolean("imei_valid", true).commit();
                    progressText.setText(getString(com.app.realtimetracker.R.string.imei_added_message, imeiText.getText().toString()));
                    checkIcon.setImageResource(com.app.realtimetracker.R.drawable.ic_added);
                    App_Application.getInstance().getEventHandler().removeBycode(2003);
                    agreeButton.setText(com.app.realtimetracker.R.string.ready_button);
                    return;
                }
                if (s.equals("1104")) {
                    preferences.edit().putBoolean("imei_valid", false).commit();
                    progressText.setText(getString(com.app.realtimetracker.R.string.imei_not_added_message, imeiText.getText().toString()));
                    checkIcon.setImageResource(com.app.realtimetracker.R.drawable.ic_no_added);
                    loginButton.setVisibility(View.VISIBLE);
                    // Neither label here is the support or repeat label, so a later tap on
                    // loginButton goes to login or adding a device.
                    if (preferences.getString("pref_lgt_login", "").length() == 0)
                        loginButton.setText(com.app.realtimetracker.R.string.login_button);
                    else  loginButton.setText(com.app.realtimetracker.R.string.add_device_button);
                    agreeButton.setText(com.app.realtimetracker.R.string.skip_button);
                    oflineCheck.setVisibility(View.VISIBLE);
                    return;
                }
                if (s.equals("1105")) {
                    preferences.edit().putBoolean("imei_valid", false).commit();
                    progressText.setText(getString(com.app.realtimetracker.R.string.imei_not_active_message, imeiText.getText().toString(), WebApi.getDomain(getApplicationContext())));
                    checkIcon.setImageResource(com.app.realtimetracker.R.drawable.ic_no_active);
                    agreeButton.setText(com.app.realtimetracker.R.string.skip_button);
                    showSupportButton();
                    return;
                }
                if (s.equals("1103")) {
                    preferences.edit().putBoolean("imei_valid", false).commit();
                    progressText.setText(getString(com.app.realtimetracker.R.string.imei_added_another_login_message, imeiText.getText().toString()));
                    checkIcon.setImageResource(com.app.realtimetracker.R.drawable.ic_no_active);
                    agreeButton.setText(com.app.realtimetracker.R.string.skip_button);
                    showSupportButton();
                    return;
                }
                // A result of "1", like a null or empty result, shows the offline state with a
                // retry button.
                if (s.equals("1")) {
                    showNoData();
                }
            }else {
                showNoData();
            }
        });

        // The extra is optional; without it imeiResult stays "" for the first check.
        if (getIntent()!= null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey("imeicheck")){
            imeiResult=getIntent().getExtras().getString("imeicheck");
        }
        // The editor holds the stored identifier at this point, so the first check uses the value
        // from "pref_imei".
        viewModel.checkImei(this, imeiText.getText().toString(), imeiResult);
    }

    /**
     * Sets the repeat label, so the next tap on loginButton calls reloadData; it also offers the
     * offline box.
     */
    private void showNoData () {
        preferences.edit().putBoolean("imei_valid", false).commit();
        progressText.setText(getString(com.app.realtimetracker.R.string.imei_no_check_internet, imeiText.getText().toString()));
        checkIcon.setImageResource(com.app.realtimetracker.R.drawable.ic_no_active);
        agreeButton.setText(com.app.realtimetracker.R.string.skip_button);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText(com.app.realtimetracker.R.string.repeat_button);
        oflineCheck.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the editor disabled, so it can be typed into again only after handButton or a failed
     * automatic lookup.
     */
    private void hideImeiFocus(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(imeiText.getWindowToken(), 0);
        imeiText.clearFocus();
        imeiText.setEnabled(false);
    }

    /**
     * Blurs the activity's content root; on API 19 and up it uses RenderScriptBlur with radius 4
     * over the window background, and below that it uses the default setup only.
     */
    private void initView(){
        View decorView = getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(4f)
                .setHasFixedTransformationMatrix(true);
        else blurView.setupWith(rootView);
    }

    /**
     * When a monitoring platform is set and differs from the main domain, the button is hidden;
     * for example, an empty platform string makes it the support button.
     */
    private void showSupportButton () {
        if (!WebApi.getMonitoringPlatform(this, "").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(this, ""))) {
            loginButton.setVisibility(View.GONE);
        }else {
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setText(com.app.realtimetracker.R.string.support_button);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the visibility constant itself, which onCreate passes straight back to
        // setVisibility.
        outState.putInt("editcard", editCard.getVisibility());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any login result code reloads the check and sets "check_auth", whether or not the login
        // succeeded.
        if(requestCode==AUTH_REQUEST){
            reloadData();
            preferences.edit().putBoolean("check_auth", true).commit();
        }
        if(requestCode==WRITE_REQUEST){
            // Unchecking fires the change listener with false, which sets the skip label; when
            // permission is granted, both flags are stored at once rather than waiting for the
            // agree button.
            if (!CustomTools.check_permission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) oflineCheck.setChecked(false);
            else {
                preferences.edit().putBoolean("pref_file_activate_write", true).commit();
                preferences.edit().putBoolean("pref_file_offline", true).commit();
                agreeButton.setText(com.app.realtimetracker.R.string.ready_button);
            }
        }
    }

    /**
     * Resets the screen to its checking state and checks the value stored in "pref_imei", not the
     * editor text; unchecking the offline box also resets the agree label through its listener.
     */
    private void reloadData(){
        imei=preferences.getString("pref_imei","");
        imeiText.setText(imei);
        progressText.setText(com.app.realtimetracker.R.string.imei_check_text);
        checkIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
        oflineCheck.setVisibility(View.GONE);
        oflineCheck.setChecked(false);
        imeiResult="";
        viewModel.checkImei(this, imei, "");
    }

    /**
     * Each starter does nothing when "reg_state" is 2; this one sends no "imeicheck" extra, so the
     * first check gets "".
     */
    public static void startForResult(Activity activity, int request){
        if(PreferenceManager.getDefaultSharedPreferences(activity).getInt("reg_state", -1)==2) return;
        Intent activityIntent = new Intent(activity, DeviceCheckActivity.class);
        activity.startActivityForResult(activityIntent, request);
    }

    public static void startForResult(Activity activity, int request, int imeiCheckResult){
        if(PreferenceManager.getDefaultSharedPreferences(activity).getInt("reg_state", -1)==2) return;
        Intent activityIntent = new Intent(activity, DeviceCheckActivity.class);
        // The result code travels as a string extra and is read back in onCreate as imeiResult.
        activityIntent.putExtra("imeicheck", String.valueOf(imeiCheckResult));
        activity.startActivityForResult(activityIntent, request);
    }

    public static void start(Activity activity, int imeiCheckResult){
        if(PreferenceManager.getDefaultSharedPreferences(activity).getInt("reg_state", -1)==2) return;
        Intent activityIntent = new Intent(activity, DeviceCheckActivity.class);
        activityIntent.putExtra("imeicheck", String.valueOf(imeiCheckResult));
        activity.startActivity(activityIntent);
    }

    /**
     * Returns null when "reg_state" is 2, so callers must handle a null Intent.
     */
    public static Intent getIntent(Activity activity, int imeiCheckResult){
        if(PreferenceManager.getDefaultSharedPreferences(activity).getInt("reg_state", -1)==2) return null;
        Intent activityIntent = new Intent(activity, DeviceCheckActivity.class);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP brings an existing
        // instance forward by clearing the activities above it.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.putExtra("imeicheck", String.valueOf(imeiCheckResult));
        return activityIntent;
    }
}
