/*
 * Shows the check-state settings screen using the framework PreferenceActivity with an AppCompat
 * toolbar drawn over it. onCreate loads the XML, adds the toolbar, pads the list so it starts
 * below the toolbar, then fills summaries and attaches listeners. The schedule entry opens
 * Activity_Shedulers with the database name and a query for matching schedules. Both time fields
 * get a TextWatcherP that keeps typed input in 0..30, while onPreferenceChange rejects empty
 * values and updates summaries.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lorvito.sheduler.Activity_Shedulers;
import com.lib.logger.Logger;

public class Activity_Settings_CheckState extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
    private static final String Tag = "RTT_Activity_Settings_CheckState";
    private SharedPreferences settings;

    /**
     * PreferenceActivity has no AppCompat toolbar support, so the toolbar is set through an
     * AppCompatDelegate created on first use by getDelegate.
     */
    private void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    private AppCompatDelegate mDelegate;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);

        addPreferencesFromResource(R.xml.checkstate);

        // The app bar layout is inflated into the content root on top of the preference list,
        // which is why the list needs a top padding below.
        getLayoutInflater().inflate(com.lorvito.updater.R.layout.app_bar, (ViewGroup)findViewById(android.R.id.content));
        Toolbar toolbar = (Toolbar)findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.pref_item_checkstate));
        //устанавливаем честную стрелку для кнопки вернуться назад
        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_Settings_CheckState.this.finish();
            }
        });

        // Side and bottom padding is 2dp converted to pixels for the device density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        int padding_toolbar_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) getResources().getDimension(R.dimen.app_toolbar_dimen), getResources().getDisplayMetrics());

        //верхний отступ под тулбар
        int padding_top;
        TypedValue tv = new TypedValue();
        // The top padding is the theme's action bar height; R.dimen.app_toolbar_dimen is only the
        // fallback when the attribute cannot be resolved.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            padding_top = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else {
            padding_top = padding_toolbar_px;
        }

        getListView().setPadding(padding, padding_top, padding, padding);

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Preference prefs_container_shedulers = findPreference("pref_checkstate_schedule");
        // This lookup is outside any null guard, so the XML must contain pref_checkstate_schedule.
        prefs_container_shedulers.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(Activity_Settings_CheckState.this, Activity_Shedulers.class);
                        intent.putExtra("dbname", "rtt_queue.db");
                        intent.putExtra("actions", Commons.getScheduleActionsArray(Activity_Settings_CheckState.this).toString());
                        intent.putExtra("package", Activity_Settings_CheckState.this.getApplication().getPackageName());

                        // The scheduler screen receives a raw SQL query selecting distinct
                        // schedule ids whose sc_empty is '1' and that have a times row with action
                        // '3006'.
                        intent.putExtra("getidssquery", "SELECT DISTINCT shedulers._id" +
                                " FROM shedulers,times" +
                                " WHERE times.tm_sc_id = shedulers._id" +
                                " and shedulers.sc_empty= '1'" +
                                " and times.tm_action='3006'");

                        startActivity(intent);
                        return true;
                    }
                }
        );

        EditTextPreference pref_checkstate_wait_time = (EditTextPreference) findPreference("pref_checkstate_wait_time");
        try {
            pref_checkstate_wait_time.setSummary(pref_checkstate_wait_time.getText());
            pref_checkstate_wait_time.setOnPreferenceChangeListener(this);

            EditText edit = pref_checkstate_wait_time.getEditText();
            // Each time field's editor gets a watcher limiting typed values to 0..30 as the user
            // types.
            edit.addTextChangedListener(new TextWatcherP(edit, 0, 30));
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }

        EditTextPreference pref_checkstate_before_time = (EditTextPreference) findPreference("pref_checkstate_before_time");
        try {
            pref_checkstate_before_time.setSummary(pref_checkstate_before_time.getText());
            pref_checkstate_before_time.setOnPreferenceChangeListener(this);

            EditText edit = pref_checkstate_before_time.getEditText();
            edit.addTextChangedListener(new TextWatcherP(edit, 0, 30));
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }

        RingtonePreference pref_checkstate_sound = (RingtonePreference) findPreference("pref_checkstate_sound");
        try { //настраиваем мелодию оповещения
            pref_checkstate_sound.setOnPreferenceChangeListener(this);

            String pref_sound = settings.getString("pref_checkstate_sound", "");
            String sound_list = getString(R.string.checkstate_silent);

            // An empty stored URI means no sound, shown with the silent label; otherwise the
            // ringtone title is read from the stored URI.
            if (!pref_sound.equals("")) {
                Ringtone rt = android.media.RingtoneManager.getRingtone(this, Uri.parse(pref_sound));
                sound_list = rt.getTitle(this);
            }

            pref_checkstate_sound.setSummary(sound_list);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Sound summaries use the same rule as onCreate: an empty value shows the silent label,
        // any other value shows its ringtone title.
        if (preference.getKey().equals("pref_checkstate_sound")) {
            if (!newValue.equals("")) {
                Ringtone rt = android.media.RingtoneManager.getRingtone(this, Uri.parse((String) newValue));
                preference.setSummary(rt.getTitle(this));
            } else {
                preference.setSummary(getString(R.string.checkstate_silent));
            }
        }

        if (preference.getKey().equals("pref_checkstate_wait_time")) {
            // Returning false rejects the edit so nothing is stored; the wait time rejects "" and
            // "0", the before time rejects only "".
            if (newValue.toString().equals("") || newValue.toString().equals("0")) {
                return false;
            } else {
                preference.setSummary((CharSequence) newValue);
            }
        }

        if (preference.getKey().equals("pref_checkstate_before_time")) {
            if (newValue.toString().equals("")) {
                return false;
            } else {
                preference.setSummary((CharSequence) newValue);
            }
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Keeps an EditText's number between minValue and maxValue on every edit by rewriting the text
     * from afterTextChanged.
     */
    public class TextWatcherP implements TextWatcher {
        public EditText editText;
        private int minValue;
        private int maxValue;

        public TextWatcherP(EditText et, int minValue, int maxValue) {
            this.editText = et;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text that does not parse, including an empty field, leaves i at 0.
            int i = 0;

            try {
                i = Integer.valueOf(this.editText.getText().toString());
            } catch (NumberFormatException e) {
            }

            if (i < this.minValue)
                this.editText.setText(String.valueOf(this.minValue));

            // Strips leading zeros: "05" parses to 5 and is rewritten as "5".
            if (i >= 0 && i <= 9 && this.editText.getText().length() > 1) {
                this.editText.setText(String.valueOf(i));
            }

            // Too large a value is clamped, so typing "45" with maxValue 30 gives "30".
            if (i > this.maxValue)
                this.editText.setText(String.valueOf(this.maxValue));

            //избавляемся от того что можно было нулями растянуть поле для ввода (пока до 2-х нулей)
            if (this.editText.getText().length() == 3) {
                this.editText.setText(this.editText.getText().subSequence(0, this.editText.getText().length() - 1));
            }


            // Each setText above fires this watcher again; the cursor is then moved to the end so
            // typing continues after the corrected text.
            this.editText.setSelection(this.editText.getText().length());
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {
            //Здесь не используется
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {
            //Здесь не используется
        }
    }
}
