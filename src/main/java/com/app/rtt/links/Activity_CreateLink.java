/*
 * Preference screen for creating or editing a link. onCreate fills the name, password, date range,
 * deny and chat fields from intent extras. Save sends every field back to the caller with result
 * code 10006, while Cancel closes the screen without setting a result. Before closing, both clear
 * the stored link keys from the default shared preferences. Dates picked in a child screen come
 * back through onActivityResult with code 10005, and the Back key is blocked so that the screen
 * can only be left through its two buttons.
 */
package com.app.rtt.links;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class Activity_CreateLink extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

    private static final String Tag = "RTT_Link_Create_or_Edit";
    /**
     * Editor on the default shared preferences, which the preferences on this screen persist to;
     * DeleteValues uses it to remove the stored link keys.
     */
    private SharedPreferences.Editor settings_editor;

    private EditTextPreference link_name;
    private EditTextPreference link_password;
    /**
     * Custom date and time preference; SetType marks the instance as the start (0) or end (1) of
     * the range, and the picker result uses the same numbers.
     */
    private Preference_DateTime date_from;
    private Preference_DateTime date_to;
    private CheckBoxPreference denyCheck;
    private CheckBoxPreference chatCheck;
    private CheckBoxPreference guestCheck;

    private boolean is_oncreate = false;
    /**
     * Stays true only when no extras are passed; a Bundle that is present but has no is_create key
     * gives false. The value is sent back unchanged on Save.
     */
    private boolean is_create = true;
    private String link_id = "";

    // For translation to different locales.
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        // SplitCompat.installActivity gives this activity access to code and resources installed
        // as on-demand split modules.
        SplitCompat.installActivity(this);
    }

    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this comes before
        // super.onCreate and addPreferencesFromResource; setFeatureInt can only set the custom
        // title once the content exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        super.onCreate(savedInstanceState);

        Commons.initLocale(Activity_CreateLink.this);

        addPreferencesFromResource(R.xml.linkedit);

        // The custom title layout contains the Cancel and Save views that are looked up with
        // findViewById further down.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.link_edit_header);

        Logger.i(Tag, "onCreate", false);
        is_oncreate = true;

        denyCheck = (CheckBoxPreference) findPreference("pref_deny_track");
        chatCheck = (CheckBoxPreference) findPreference("pref_chat");
        guestCheck = (CheckBoxPreference) findPreference("pref_chat_guest");

        settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        String link_name_str = "";
        link_id = "";
        String link_time_to = "";
        String link_password_str = "";
        String link_date_from_str = "";
        String link_date_to_str = "";
        String link_time_from_str = "";
        int link_deny = 0;
        int link_chat = 0;

        try{
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                // A key that is missing gives null for strings and 0 for ints, so a missing
                // link_id is sent back on Save as null, not "".
                is_create = extras.getBoolean("is_create");
                link_id =  extras.getString("link_id");
                link_name_str =  extras.getString("link_name");
                link_password_str =  extras.getString("link_password");
                link_date_from_str =  extras.getString("link_date_from");
                link_date_to_str =  extras.getString("link_date_to");
                link_time_from_str =  extras.getString("link_time_from");
                link_time_to =  extras.getString("link_time_to");
                link_deny =  extras.getInt("link_deny");
                link_chat =  extras.getInt("link_chat");
            }
        }catch(NullPointerException e) {

        }

        // Only 1 turns deny on; any other value turns it off.
        if(link_deny == 1){
            denyCheck.setChecked(true);
        }else{
            denyCheck.setChecked(false);
        }

        // Chat is stored as one number: 0 means both boxes off, 1 means chat only, and 2 means
        // chat and guest. Any other value leaves both boxes in their persisted state.
        if(link_chat == 0){
            chatCheck.setChecked(false);
            guestCheck.setChecked(false);
        }else
            if(link_chat == 1){
                chatCheck.setChecked(true);
                guestCheck.setChecked(false);
            }else
                if(link_chat == 2){
                    chatCheck.setChecked(true);
                    guestCheck.setChecked(true);
                }

        // Turning chat off also turns guest off; returning true lets the new chat value be saved.
        chatCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (Boolean)newValue;

                if(!value) guestCheck.setChecked(false);

                return true;
            }
        });

        link_name = (EditTextPreference)findPreference("pref_link_name");
         // If the key is missing from the XML, findPreference returns null and the
         // NullPointerException is caught, so that field is simply left unset.
         try {
            link_name.setText(link_name_str);
            link_name.setSummary(link_name.getText());
            link_name.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e) {

        }

        link_password = (EditTextPreference)findPreference("pref_link_password");
        try {
            link_password.setText(link_password_str);
            // The summary is a fixed message instead of the password text, so the password is
            // never shown on the screen.
            link_password.setSummary(getString(R.string.pref_passwd_message));
            link_password.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e) {

        }

        date_from = (Preference_DateTime) findPreference("pref_link_date_from");
        try {
            date_from.setDateText(link_date_from_str);
            date_from.setTimeText(link_time_from_str);
            date_from.SetType(0); // This is date from
        }catch(NullPointerException e) {
            e.printStackTrace();
        }

        date_to = (Preference_DateTime) findPreference("pref_link_date_to");
        try {
            date_to.setDateText(link_date_to_str);
            date_to.setTimeText(link_time_to);
            date_to.SetType(1); // This is date to
        }catch(NullPointerException e) {

        }

        final RelativeLayout btnCancel = (RelativeLayout) findViewById(com.lorvito.sheduler.R.id.link_edit_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult call is made, so the caller gets Activity.RESULT_CANCELED.
                DeleteValues();
                finish();
            }
        });

        final RelativeLayout btnSave = (RelativeLayout) findViewById(com.lorvito.sheduler.R.id.link_edit_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A null text is replaced by "", so each of these string extras is always present
                // in the result.
                if(link_name.getText() == null){
                    intent.putExtra("link_name", "");
                }else {
                    intent.putExtra("link_name", link_name.getText());
                }
                if(link_password.getText() == null){
                    intent.putExtra("link_password", "");
                }else {
                    intent.putExtra("link_password", link_password.getText());
                }
                if(date_from.getDateText() == null){
                    intent.putExtra("link_date_from", "");
                }else {
                    intent.putExtra("link_date_from", date_from.getDateText());
                }
                if(date_to.getDateText() == null){
                    intent.putExtra("link_date_to", "");
                }else {
                    intent.putExtra("link_date_to", date_to.getDateText());
                }

                if(date_from.getTimeText() == null){
                    intent.putExtra("link_time_from", "");
                }else {
                    intent.putExtra("link_time_from", date_from.getTimeText());
                }

                if(date_to.getTimeText() == null){
                    intent.putExtra("link_time_to", "");
                }else {
                    intent.putExtra("link_time_to", date_to.getTimeText());
                }

                if(denyCheck.isChecked()){
                    intent.putExtra("link_deny", 1);
                }else{
                    intent.putExtra("link_deny", 0);
                }

                // This reverses the decoding in onCreate, with guest taking precedence: guest
                // checked gives 2 even if chat is off, chat alone gives 1, and neither gives 0.
                if(guestCheck.isChecked()){
                    intent.putExtra("link_chat", 2);
                }else
                if(chatCheck.isChecked()){
                    intent.putExtra("link_chat", 1);
                }else{
                    intent.putExtra("link_chat", 0);
                }

                // The id and the create flag are sent back as they were received, so the caller
                // can link the result to the same link.
                intent.putExtra("link_id", link_id);
                intent.putExtra("is_create", is_create);

                setResult(10006, intent);

                // The values were already copied into the Intent from the in-memory preference
                // objects, so removing the stored keys does not change the result.
                DeleteValues();
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();

        if(is_oncreate){
            is_oncreate = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Back is consumed and a toast points the user to Cancel; returning true stops the default
     * finish. Every other key goes to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int result = -1;

        Logger.v(Tag, "onKeyDown", false);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String text = getText(R.string.pref_link_exit_via_cancel).toString();
            CustomTools.ShowToast(getApplicationContext(), text);
            result = 0;
        }

        if(result == 0){
            return true;
        }else{
            Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("RTT_Link_Create_or_Edit", "onActivityResult", false);

        int date_type;
        String date;

        // 10005 - result of the date picker
        if( (resultCode == 10005)) {
            // If date_type is missing it becomes -1, which matches neither branch, so nothing
            // changes.
            date = data.getStringExtra("date");
            date_type = data.getIntExtra("date_type", -1);

            if(date_type == 0){
                // The background is reset to grey (98,98,98) even when the returned date is null
                // or empty; in that case the old date text is kept.
                date_from.SetDateBackground(Color.rgb(98, 98, 98));
                if(date != null && !date.equals("")) date_from.setDateText(date);
            }else
                if(date_type == 1){
                    date_to.SetDateBackground(Color.rgb(98, 98, 98));
                    if(date != null && !date.equals("")) date_to.setDateText(date);
                }
        }
    }

    /**
     * Registered as the listener for the name and password preferences. A name change copies the
     * new text into the summary, and pref_link_limit recolors all four date and time texts: dark
     * grey (77,74,74) when off, white when on.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if(preference.getKey().equals("pref_link_name")) {
            preference.setSummary((CharSequence) newValue);
        }
        if(preference.getKey().equals("pref_link_limit")){
            if(!Boolean.valueOf(newValue.toString())) {
                date_from.SetDateTextColor(Color.rgb(77,74,74));
                date_from.SetTimeTextColor(Color.rgb(77,74,74));
                date_to.SetDateTextColor(Color.rgb(77,74,74));
                date_to.SetTimeTextColor(Color.rgb(77,74,74));
            }else{
                date_from.SetDateTextColor(Color.WHITE);
                date_from.SetTimeTextColor(Color.WHITE);
                date_to.SetDateTextColor(Color.WHITE);
                date_to.SetTimeTextColor(Color.WHITE);
            }

        }
        // Returning true accepts every change, so each new value is persisted.
        return true;
    }

    /**
     * Removes the name, password and limit keys. commit writes synchronously, so the keys are gone
     * before finish runs.
     */
    private void DeleteValues(){
        settings_editor.remove("pref_link_name");
        settings_editor.remove("pref_link_password");
        settings_editor.remove("pref_link_limit");
        settings_editor.commit();
    }

}
