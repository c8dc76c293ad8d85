/*
 * Shows and edits the accelerometer settings screen, and starts or stops AccelerometerService to
 * match the chosen mode. onCreatePreferences loads the XML screen, fills each summary from
 * SharedPreferences and registers this fragment as the change listener, so later edits pass
 * through onPreferenceChange. That method updates summaries, switches which sleep-mode entries are
 * offered, and enables or disables the shake and sleep lists. The test entry stops the service,
 * opens AccelerometerDemo for result 10010, and onActivityResult saves the returned sensitivity
 * and restarts the service if it had been running.
 */
package com.app.rtt.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.StartJobService;
import com.app.rtt.sensors.AccelerometerDemo;
import com.app.rtt.sensors.AccelerometerManager;
import com.app.rtt.sensors.AccelerometerService;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class AccelFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener{
    private static final String Tag = "RTT_Activity_Settings_Accelerometer";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Kept as fields because onPreferenceChange enables, disables and rewrites these two lists
     * when other preferences change; they are assigned in onCreatePreferences.
     */
    private ListPreference pref_acc_shake;
    private ListPreference pref_acc_sleep;
    private Preference pref_acc_test;

    private boolean is_test = false;

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // The interval parse falls back to 30 when the text is not a number, so invalid input
        // behaves like the minimum.
        if (preference.getKey().equals("pref_acc_time_sense")) {
            int i = 30;
            try {
                i = Integer.valueOf((String) newValue);
            } catch (NumberFormatException e) {
                Logger.e(Tag, "", e, true);
            }
            // Values below 30 are raised to 30 with a toast; for "12" the summary becomes "30" and
            // a running listener gets 30 * 1000 = 30000.
            if (i < 30) {
                CustomTools.ShowToast(getContext(), getString(R.string.pref_acc_min_interval));
                i = 30;
            }
            preference.setSummary(String.valueOf(i));
            //устанавливаем новый интервал для опроса датчиков если он запущен
            if (AccelerometerManager.isListening()) {
                AccelerometerManager.configure_interval(i * 1000);
            }
        }

        //следим за изменением значений
        if (preference.getKey().equals("pref_acc_mode")) {
            // The stored value is used as an index into the R.array.acc_mode labels, so values
            // must stay within that array's length.
            String[] values = getResources().getStringArray(R.array.acc_mode);
            int pos = Integer.valueOf(newValue.toString());

            preference.setSummary(values[pos]);

            //если выкл гироскоп, блокируем все опции и убиваем службу
            if (pos == 0) {
                pref_acc_shake.setEnabled(false);
                pref_acc_sleep.setEnabled(false);
                if (AccelerometerManager.isListening()) {
                    getActivity().stopService(new Intent(getContext(), AccelerometerService.class));
                }
            } else {
                pref_acc_shake.setEnabled(true);
                pref_acc_sleep.setEnabled(true);
            }

            //если включили гироскоп, запускаем службу
            if (pos == 1) {
                if (!AccelerometerManager.isListening()) {
                    AccelerometerManager.configure_first_run(true);
                    if(!preferences.getBoolean("pref_job", false)) {
                        CustomTools.start_service(getContext(), new Intent(getContext(), AccelerometerService.class), 1);
                    }
                    else {
                        CustomTools.start_service(getContext(), "AccelerometerService", null, StartJobService.class, 1);
                    }
                }
            }

            //если авто выбор режимов, проверяем тип запуска фоновой службы
            if (pos == 2) {
                int start_type = preferences.getInt("Service_start_type", 0);
                //если фоновая служба выключена получается и акселерометр не работает, выключаем его
                if (start_type == 0) {
                    if (AccelerometerManager.isListening()) {
                        getActivity().stopService(new Intent(getContext(), AccelerometerService.class));
                    }
                }
                //для типов запуска 2 и 4 включаем акселерометр, если он не запущен
                else if ((start_type == 4 || start_type == 2) && !AccelerometerManager.isListening()) {
                    CustomTools.start_service(getContext(), new Intent(getContext(), AccelerometerService.class), 1);
                }

                // Mode 2 switches the sleep list to its short entries; the else branch restores
                // the full list for modes 0 and 1.
                pref_acc_sleep.setEntries(getResources().getStringArray(R.array.acc_sleep_mode_short));
                pref_acc_sleep.setEntryValues(getResources().getStringArray(R.array.acc_sleep_mode_values_short));

                //если был выбран пункт разрешить авто отключение и появился авто режим то устанавливаем как выключить
                if (Integer.valueOf(preferences.getString("pref_acc_sleep", "0")) == 2) {
                    editor.putString("pref_acc_sleep", "0");
                    editor.commit();

                    String[] vals = getResources().getStringArray(R.array.acc_sleep_mode_short);
                    pref_acc_sleep.setSummary(vals[0]);
                    pref_acc_sleep.setValueIndex(0);
                }

            } else {
                pref_acc_sleep.setEntries(getResources().getStringArray(R.array.acc_sleep_mode));
                pref_acc_sleep.setEntryValues(getResources().getStringArray(R.array.acc_sleep_mode_values));
            }

            //проверяем если ли опция включить детект тряски и авто если то да - выключаем пункт авто детект
            if (Integer.valueOf(preferences.getString("pref_acc_shake", "0")) == 2 && pos != 0) {
                pref_acc_sleep.setEnabled(false);
            } else {
                if (pos != 0)
                    pref_acc_sleep.setEnabled(true);
            }
        }

        if (preference.getKey().equals("pref_acc_shake")) {
            String[] values = getResources().getStringArray(R.array.acc_shake_mode);
            int pos = Integer.valueOf(newValue.toString());
            preference.setSummary(values[pos]);

            // Shake mode 2 forces sleep mode to "0", writing it to storage at once with commit and
            // showing the first full-list label.
            if (pos == 2) {
                pref_acc_sleep.setEnabled(false);
                editor.putString("pref_acc_sleep", "0");
                editor.commit();

                String[] vals = getResources().getStringArray(R.array.acc_sleep_mode);
                pref_acc_sleep.setSummary(vals[0]);
            } else {
                pref_acc_sleep.setEnabled(true);
            }
        }

        if (preference.getKey().equals("pref_acc_sleep")) {
            String[] values = getResources().getStringArray(R.array.acc_sleep_mode);
            int pos = Integer.valueOf(newValue.toString());
            preference.setSummary(values[pos]);
        }
        // Always accepting lets the framework store newValue as typed, even when the interval
        // summary was raised to 30.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles the return from AccelerometerDemo, which the test entry starts with code 10010,
        // by checking the result code against that value.
        if (resultCode == 10010) {

            String restore = intent.getStringExtra("new_sense");
            editor.putString("pref_acc_sense", restore);
            editor.commit();

            // is_serv_start comes back in the returned intent; true restarts the service by the
            // same pref_job choice used for mode 1.
            if (intent.getBooleanExtra("is_serv_start", false)) {
                if(!preferences.getBoolean("pref_job", false)) {
                    CustomTools.start_service(getContext(), new Intent(getContext(), AccelerometerService.class), 1);
                }
                else {
                    CustomTools.start_service(getContext(), "AccelerometerService", null, StartJobService.class, 1);
                }
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Commons.initLocale(getContext());

        // The XML must be loaded before any findPreference call below, and preferences and editor
        // must be set before listeners can fire.
        setPreferencesFromResource(R.xml.accelerometer, rootKey);

        //получаем ссылки на настройки
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = preferences.edit();

        //параметры интервала определения для распознавания действий с мобиля
        EditTextPreference pref_time_sense = (EditTextPreference) findPreference("pref_acc_time_sense");
        // Each block catches NullPointerException so a preference missing from the XML is only
        // logged and the rest of the screen still initialises.
        try {
            pref_time_sense.setSummary(pref_time_sense.getText());
            pref_time_sense.setOnPreferenceChangeListener(this);
            // When the interval entry is opened, a stored value below 30 is rewritten to "30"; an
            // empty string is skipped and a non-number is only logged.
            pref_time_sense.setOnPreferenceClickListener((Preference preference) -> {
                        EditTextPreference pref_times = (EditTextPreference) findPreference("pref_acc_time_sense");
                        String pref_text = preferences.getString("pref_acc_time_sense", "30");
                        if (!pref_text.equals("")) {
                            try {
                                if (Integer.valueOf(pref_text) < 30)
                                    pref_times.setText("30");
                            } catch (NumberFormatException e) {
                                Logger.e(Tag, "", e, false);
                            }
                        }
                        return true;
                    }
            );

        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

        //режим работы гироксопа
        ListPreference pref_acc_mode = (ListPreference) findPreference("pref_acc_mode");
        try {
            // Summaries are set from storage here because the change listener only runs on later
            // edits.
            int pos = Integer.valueOf(preferences.getString("pref_acc_mode", "0"));
            pref_acc_mode.setSummary(getResources().getStringArray(R.array.acc_mode)[pos]);
            pref_acc_mode.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

        //режим определения встряски телефона
        pref_acc_shake = (ListPreference) findPreference("pref_acc_shake");
        try {
            int pos = Integer.valueOf(preferences.getString("pref_acc_shake", "0"));
            String[] values = getResources().getStringArray(R.array.acc_shake_mode);
            pref_acc_shake.setSummary(values[pos]);
            pref_acc_shake.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

        //режим определения автоматически выключения гироскопа
        pref_acc_sleep = (ListPreference) findPreference("pref_acc_sleep");
        try {
            // Chooses the same short or full sleep entries as onPreferenceChange, based on the
            // stored mode being 2.
            if (Integer.valueOf(preferences.getString("pref_acc_mode", "0")) == 2) {
                pref_acc_sleep.setEntries(getResources().getStringArray(R.array.acc_sleep_mode_short));
                pref_acc_sleep.setEntryValues(getResources().getStringArray(R.array.acc_sleep_mode_values_short));
            } else {
                pref_acc_sleep.setEntries(getResources().getStringArray(R.array.acc_sleep_mode));
                pref_acc_sleep.setEntryValues(getResources().getStringArray(R.array.acc_sleep_mode_values));
            }

            int pos = Integer.valueOf(preferences.getString("pref_acc_sleep", "0"));
            String[] vals = getResources().getStringArray(R.array.acc_sleep_mode);
            pref_acc_sleep.setSummary(vals[pos]);
            pref_acc_sleep.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

        //если гироскоп выключен, выкл и подробные пункты настройки акселерометра
        int acc_modes = Integer.valueOf(preferences.getString("pref_acc_mode", "0"));
        if (acc_modes == 0) {
            pref_acc_shake.setEnabled(false);
            pref_acc_sleep.setEnabled(false);
        } else {
            pref_acc_shake.setEnabled(true);
            pref_acc_sleep.setEnabled(true);
        }

        //проверяем если ли опция включить детект тряски и авто если то да - выключаем пункт авто детект
        if (Integer.valueOf(preferences.getString("pref_acc_shake", "0")) == 2 && acc_modes != 0) {
            pref_acc_sleep.setEnabled(false);
        } else {
            if (acc_modes != 0)
                pref_acc_sleep.setEnabled(true);
        }

        //тестируем чувствительность устройства для распознавания действий с мобиля
        pref_acc_test = findPreference("pref_acc_test");

        // The service is stopped before the test screen opens, and whether it was listening is
        // sent along so onActivityResult can restart it.
        pref_acc_test.setOnPreferenceClickListener((Preference preference) -> {
                    Intent i = new Intent(getContext(), AccelerometerDemo.class);
                    i.putExtra("is_serv_start", AccelerometerManager.isListening());
                    if (AccelerometerManager.isListening()) {
                        getActivity().stopService(new Intent(getContext(), AccelerometerService.class));
                    }
                    startActivityForResult(i, 10010);
                    return true;
                }
        );

        //определяем - блокировать ли авто детект если выключается экран
        CheckBoxPreference pref_accelerometer_screen = (CheckBoxPreference) findPreference("pref_acc_screen");
        try {
            // Registering this fragment sends screen checkbox changes through onPreferenceChange,
            // where no key branch matches, so the change is only accepted.
            pref_accelerometer_screen.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Commons.showBlockNotification(requireContext(), requireView(), (byte) 1);
    }
}
