/*
 * Two static helpers for settings screens: showSmsParams builds a dialog in code that edits the
 * SMS control preferences, and updatePO starts a version check through the updater library's
 * CheckVersionTask.
 */
package com.app.rtt.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.lib.logger.Logger;
import com.lorvito.updater.CheckVersionTask;

public class SmsUtils {

    private static final String Tag = "RTT_SmsUtils";

    // SMS control: commands allowed from up to three master numbers
    public static void showSmsParams(Activity activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);

        // The layout is built in code: a checkbox for pref_enable_sms, then three phone number
        // fields.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 20, 50, 0);

        CheckBox enable = new CheckBox(activity);
        enable.setText(R.string.sms_control_enable);
        enable.setChecked(pref.getBoolean("pref_enable_sms", false));
        layout.addView(enable);

        EditText[] numbers = new EditText[3];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = new EditText(activity);
            numbers[i].setHint(activity.getString(R.string.sms_master_number, i + 1));
            numbers[i].setInputType(InputType.TYPE_CLASS_PHONE);
            numbers[i].setSingleLine(true);
            // Keys run from master_num1 to master_num3, e.g. i = 0 reads master_num1; a missing
            // key shows an empty field.
            numbers[i].setText(pref.getString("master_num" + (i + 1), ""));
            layout.addView(numbers[i]);
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.sms_control_title)
                .setView(layout)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // Only Save writes: the flag and all three trimmed numbers are stored
                    // together, empty fields as empty strings, and commit stores them
                    // synchronously; Cancel leaves preferences unchanged.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("pref_enable_sms", enable.isChecked());
                    for (int i = 0; i < numbers.length; i++)
                        editor.putString("master_num" + (i + 1), numbers[i].getText().toString().trim());
                    editor.commit();
                    Logger.v(Tag, "SMS control saved. Enabled = " + enable.isChecked(), false);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // Manual check for a new version of the application
    public static void updatePO(Context context, int version_code, boolean hosting, String folder, boolean check_notify, String modelNumber) {
        Logger.v(Tag, "Check update for " + modelNumber + ", version code " + version_code, false);
        // version_code, hosting, folder and check_notify are passed through unchanged, and
        // modelNumber goes to execute rather than to the constructor.
        new CheckVersionTask(context, version_code, 0, hosting, folder, check_notify, 0).execute(modelNumber);
    }
}
