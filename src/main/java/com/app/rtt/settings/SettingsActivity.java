/*
 * Hosts the settings screens and hands back a summary of what changed when the user leaves. On
 * creation it stores a device identifier under "pref_imei" if none is saved. It also records the
 * current send intervals, the collection types and the send-all flag, makes sure the app folder
 * exists, and shows a ModesSettingsFragment for the mode asked for by the launching Intent. Nested
 * preference screens are swapped into R.id.settings through onPreferenceStartFragment. When back
 * navigation empties the back stack, exitResult compares the preferences with the recorded values
 * and sets the activity result. A static helper shows a password dialog and reports the outcome
 * through OnSettingsPasswordInputListener.
 */
package com.app.rtt.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.File;

public class SettingsActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Used as the log tag, and also as the Bundle key under which onSaveInstanceState keeps the
     * title.
     */
    private final static String Tag = "SettingsActivity";
    /**
     * These values travel as the "mode" int, both in the launching Intent's extras and in the
     * ModesSettingsFragment arguments; setTitile maps some of them to toolbar titles.
     */
    public final static int MODE_MAIN = 0;
    public final static int MODE_SOS = 1;
    public final static int MODE_TOTAL = 2;
    public final static int MODE_STABLE = 3;
    public final static int MODE_SHARE = 4;
    public final static int MODE_MAIN_CONT = 5;
    public final static int MODE_MAIN_EXT = 6;
    public final static int MODE_REMOTE = 7;
    public final static int MODE_VIEWS = 8;
    public final static int MODE_BACKGROUND = 9;
    public final static int MODE_API5 = 10;
    public final static int MODE_MAP = 11;
    public final static int MODE_FULL_TIME = 12;
    public final static int MODE_ECO_TIME = 13;
    public final static int MODE_JOB = 14;

    /**
     * Starts as MODE_MAIN and is overwritten by the Intent's "mode" extra; exitResult checks it to
     * pick the kind of result.
     */
    private int mode;
    private Toolbar toolbar;
    private SharedPreferences preferences;
    /**
     * These values are recorded once in onCreate, before any fragment can edit preferences, so
     * exitResult can tell what the user changed during this visit.
     */
    private boolean sendCustomOldState;
    private int standartOldTime;
    private int economOldTime;
    private int sendCustomOldTime;

    private int oldCustomSborValue;
    private int oldEconomSborValue;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale-wrapped context must be attached before SplitCompat installs, so that
        // split-module classes and resources load for this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Commons.initLocale(this);

        mode = MODE_MAIN;
        setContentView(R.layout.settings_activity);
        // The toolbar id and icon come from the updater library's R class, not this app's.
        toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);

        // при нажатии кнопки Назад закрываем приложение
        toolbar.setNavigationOnClickListener(v -> {
            // popBackStackImmediate returns false when there is nothing to pop. The count check
            // also catches a pop that removed the last entry, such as the first
            // ModesSettingsFragment, which would leave an empty container. In both cases the
            // result is set before finishing.
            if(!getSupportFragmentManager().popBackStackImmediate() || (getSupportFragmentManager().getBackStackEntryCount() == 0)) {
                exitResult();
                finish();
            }
        });

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String dev_imei = preferences.getString("pref_imei", "");

        // An identifier is stored only when "pref_imei" is empty. On API 28 and lower with
        // READ_PHONE_STATE granted, Commons.getImei is used; otherwise ANDROID_ID is used. Above
        // API 28, ANDROID_ID is the only source. commit() writes synchronously, so the value is on
        // disk before the fragments read it.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                if(dev_imei == null || dev_imei.equals("")) {
                    String imei = Commons.getImei(this);
                    if((imei != null) && !imei.equals(""))
                        preferences.edit().putString("pref_imei", imei).commit();
                }
            } else if(dev_imei == null || dev_imei.equals("")) {
                String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                if ((android_id != null) && !android_id.equals(""))
                    preferences.edit().putString("pref_imei", android_id).commit();
            }
        }else{
            if(dev_imei == null || dev_imei.equals("")) {
                String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                if ((android_id != null) && !android_id.equals(""))
                    preferences.edit().putString("pref_imei", android_id).commit();
            }
        }

        // The collection types are stored as strings, so they are parsed into ints here for the
        // later comparison in isSborTypeChanged.
        oldCustomSborValue = Integer.valueOf(preferences.getString("custom_sbor_type", "2"));
        initMinSendIntervals();
        sendCustomOldState = preferences.getBoolean("custom_send_all", false);
        oldEconomSborValue = Integer.valueOf(preferences.getString("econom_sbor_type", "1"));
        // An empty "app_folder" falls back to the external storage root plus the app_root_folder
        // string; the result of mkdirs is not checked.
        String app_folder = preferences.getString("app_folder", "");
        if((app_folder == null) || app_folder.equals(""))
        {
            String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_root_folder);
            File folder = new File(folderPath);
            if (!folder.exists())
                folder.mkdirs();
        }else{
            File folder = new File(app_folder);
            if(!folder.exists())
                folder.mkdirs();
        }

        if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("mode")) {
            mode = getIntent().getExtras().getInt("mode");
        }

        // After recreation the FragmentManager restores its own fragments, so only the title is
        // reapplied; loading again would stack a second copy.
        if (savedInstanceState == null) {
            startLoadActivity(mode);
        } else {
            setTitle(savedInstanceState.getCharSequence(Tag));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Adding even the first fragment to the back stack is what lets back pop it and reach a count
     * of 0, which ends the activity through exitResult.
     */
    public void startLoadActivity(int mode) {
        ModesSettingsFragment modeFrag = new ModesSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        modeFrag.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, modeFrag)
                .addToBackStack(null)
                .commit();
    }

    /**
     * With test false no back-stack entry is added, so back skips this screen and pops whatever
     * entry came before it.
     */
    public void startLoadActivity(int mode, boolean test) {
        ModesSettingsFragment modeFrag = new ModesSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        modeFrag.setArguments(args);

        if(test)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings, modeFrag)
                    .addToBackStack(null)
                    .commit();
        }else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings, modeFrag)
                    .commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save current activity title so we can set it again after a configuration change
        outState.putCharSequence(Tag, getTitle());
    }

    @Override
    public void onBackPressed() {
        // Same exit rule as the toolbar arrow: exitResult runs first, so the result is in place
        // before super finishes the activity.
        if(!getSupportFragmentManager().popBackStackImmediate() || (getSupportFragmentManager().getBackStackEntryCount() == 0)) {
            exitResult();
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; no request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each interval is parsed with its own fallback: 1, 300 (60 * 5) and 10, used for an empty or
     * non-numeric string. For example, a missing econom key yields "120" and thus 120, while "" or
     * "abc" yields 300.
     */
    private void initMinSendIntervals()
    {
        String strTime = preferences.getString("send_interval_custom", String.valueOf(1));
        if(!strTime.equals("")) {
            try {
                standartOldTime = Integer.valueOf(strTime);
            } catch (NumberFormatException ex) {
                standartOldTime = 1;
            }
        }else{
            standartOldTime = 1;
        }

        strTime = preferences.getString("send_interval_econom", String.valueOf(120));
        if(!strTime.equals("")) {
            try {
                economOldTime = Integer.valueOf(strTime);
            } catch (NumberFormatException ex) {
                economOldTime = 60 * 5;
            }
        }else{
            economOldTime = 60 * 5;
        }

        strTime = preferences.getString("custom_send_time_all", "10");
        if(!strTime.equals("")) {
            try {
                sendCustomOldTime = Integer.valueOf(strTime);
            } catch (NumberFormatException ex) {
                sendCustomOldTime = 10;
            }
        }else sendCustomOldTime = 10;
    }

    /**
     * The Fragment class named by the preference is created through the FragmentFactory and given
     * the preference's extras; the caller is set as its target. Returning true tells the
     * preference library the navigation was handled.
     */
    @Override
    public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller, @NonNull Preference pref) {
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, fragment)
                .addToBackStack(null)
                .commit();
        // The title set here is the one onSaveInstanceState keeps across configuration changes.
        setTitle(pref.getTitle());
        return true;
    }

    public static void enterPropertiesPasswordDlg(Activity act,
                                                  OnSettingsPasswordInputListener listener){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act);

        // Once a correct password has set "pwd_enabled", later calls skip the dialog and report
        // success at once.
        final boolean pwd_enabled = preferences.getBoolean("pwd_enabled", false);
        if(pwd_enabled){
            if(listener != null) listener.onPasswordInput(true);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(act.getString(R.string.dlg_enter_passwd));

        final LayoutInflater inflater = act.getLayoutInflater();
        View custom_view = inflater.inflate(R.layout.passwddlg, null);
        builder.setView(custom_view);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // Views are looked up after show(), because that is when the dialog's custom layout has
        // been inflated into its window.
        final EditText editname = dialog.findViewById(R.id.edit_password);
        final Button btn_apply = dialog.findViewById(R.id.passwd_sett_button);
        // Apply stays disabled until the field holds a non-blank entry, as the TextWatcher below
        // enforces.
        btn_apply.setEnabled(false);
        btn_apply.setOnClickListener(view -> {
            String passwd = editname.getText().toString();
            final String trackingPasswd = preferences.getString("pref_passwd",
                    "");
            // The untrimmed input is compared with "pref_passwd"; the outcome is saved in
            // "pwd_enabled", so a mismatch also clears any earlier unlock.
            if(passwd.equals(trackingPasswd)){
                preferences.edit().putBoolean("pwd_enabled", true).commit();
                listener.onPasswordInput(true);
            }else{
                preferences.edit().putBoolean("pwd_enabled", false).commit();
                listener.onPasswordInput(false);
            }
            dialog.dismiss();
        });

        // Toggling the soft input on dismiss undoes the forced show at the end of this method; any
        // error is only printed.
        dialog.setOnDismissListener(dialogInterface -> {
            try{
                InputMethodManager imm = (InputMethodManager) act.getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }catch(Exception e){
                e.printStackTrace();
            }
        });

        editname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trim means a field holding only spaces keeps Apply disabled, even though the
                // comparison above uses the raw text.
                if(s.toString().trim().length() == 0) btn_apply.setEnabled(false);
                else btn_apply.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable edit) {

            }
        });

        // Only this button calls onPasswordCancel. Dismissing with back or a tap outside (the
        // dialog is cancelable) calls neither listener method.
        Button cancel = dialog.findViewById(R.id.passwd_cancel_button);
        cancel.setOnClickListener(view -> {
            listener.onPasswordCancel();
            dialog.dismiss();
        });

        // Focus is set before forcing the keyboard, so typed input goes to the password field.
        editname.requestFocus();

        try{
            InputMethodManager mgr = (InputMethodManager) act.getSystemService(
                    INPUT_METHOD_SERVICE);
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // устанавливаем toolbar
    public void setTitile(int menuItem) {
        // MODE_BACKGROUND, MODE_API5, MODE_FULL_TIME and MODE_ECO_TIME have no case and fall to
        // default, leaving the title as it was.
        switch (menuItem) {
            case MODE_MAIN: {
                toolbar.setTitle(R.string.nav_rec_main);
                break;
            }
            case MODE_SOS: {
                toolbar.setTitle(R.string.nav_rec_sos);
                break;
            }
            case MODE_TOTAL: {
                toolbar.setTitle(R.string.nav_app_main);
                break;
            }
            case MODE_STABLE: {
                toolbar.setTitle(R.string.nav_app_stable);
                break;
            }
            case MODE_SHARE: {
                toolbar.setTitle(R.string.nav_app_share);
                break;
            }
            case MODE_MAIN_CONT:{
                toolbar.setTitle(R.string.pref_item_alltime);
                break;
            }
            case MODE_MAIN_EXT:{
                toolbar.setTitle(R.string.pref_item_onetime);
                break;
            }
            case MODE_REMOTE:{
                toolbar.setTitle(R.string.nav_app_remote);
                break;
            }
            case MODE_VIEWS:{
                toolbar.setTitle(R.string.nav_app_view);
                break;
            }
            case MODE_MAP:{
                toolbar.setTitle(R.string.map_settings_button);
                break;
            }
            case MODE_JOB:{
                toolbar.setTitle(R.string.job_settings);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each flag compares a current preference with the value recorded in onCreate; for example,
     * send_interval_custom going from "1" to "5" sets customtimechanged to true.
     * "customsendstatechanged" is added only when the send-all switch flipped. In MODE_MAP the
     * flags are dropped and plain RESULT_OK is set, though isParamChanged still rewrites invalid
     * values and shows its toast.
     */
    private void exitResult(){
        Intent result = new Intent();
        result.putExtra("customtimechanged", isParamChanged("send_interval_custom", String.valueOf(1), standartOldTime));
        result.putExtra("economtimechanged", isParamChanged("send_interval_econom", String.valueOf(300), economOldTime));
        result.putExtra("customsendtimechanged", isParamChanged("custom_send_time_all", "10", sendCustomOldTime));
        result.putExtra("custom_sbor_type_changed", isSborTypeChanged(4));
        result.putExtra("econom_sbor_type_changed", isSborTypeChanged(2));
        boolean sendCustomState = preferences.getBoolean("custom_send_all", false);
        if(sendCustomState != sendCustomOldState) result.putExtra("customsendstatechanged", true);
        if(mode == MODE_MAP) setResult(RESULT_OK);
        else setResult(10001, result);
    }

    /**
     * An empty or "0" value is replaced by strDefaultValue, with a toast, before the value is
     * parsed again. For example, "0" for send_interval_econom is rewritten to "300", parsed as 300
     * and compared with economOldTime.
     */
    private boolean isParamChanged(String keyPref, String strDefaultValue, int oldTime){
        boolean refresh = false;
        String strTime = preferences.getString(keyPref, strDefaultValue);
        if(strTime.equals("") || strTime.equals("0")){
            preferences.edit().putString(keyPref, strDefaultValue).commit();
            CustomTools.ShowToast(getApplicationContext(), getString(R.string.pref_time_empty));
        }
        // The 10 remains the compared value only when parsing fails; in that case the default
        // string is also written back.
        int time = 10;
        try{
            time = Integer.valueOf(preferences.getString(keyPref, strDefaultValue));
        }catch(NumberFormatException ex){
            ex.printStackTrace();
            preferences.edit().putString(keyPref, strDefaultValue).commit();
        }
        if(time != oldTime){
            Logger.v(Tag, "Parameter " + keyPref + " was changed. Old value = " + oldTime + ", new value = " + time, true);
            refresh = true;
        }
        return refresh;
    }

    // value: 4 - custom collection type, 2 - economy collection type
    private boolean isSborTypeChanged(int value){
        // Only the codes 4 and 2 are checked; any other value returns false.
        boolean changed = false;
        if(value == 4){
            int sborType = Integer.valueOf(preferences.getString("custom_sbor_type", "2"));
            if(sborType != oldCustomSborValue){
                Logger.v(Tag, "Sbor type was changed. Old value = " + oldCustomSborValue + ", new value = " + sborType, true);
                changed = true;
            }
        }
        if(value == 2) {
            int sborType = Integer.valueOf(preferences.getString("econom_sbor_type", "2"));
            if (sborType != oldEconomSborValue) {
                Logger.v(Tag, "Sbor type was changed. Old value = " + oldEconomSborValue + ", new value = " + sborType, true);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Слушатель ввода пароля настроек приложения
     */
    public interface OnSettingsPasswordInputListener{
        /**
         * Receives true on a password match or when an earlier unlock is still stored, and false
         * on a mismatch.
         */
        void onPasswordInput(boolean enter);
        /**
         * Called only from the dialog's cancel button.
         */
        void onPasswordCancel();
    }
}
