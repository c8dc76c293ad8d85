/*
 * Checks for a newer app version in the background and decides on the UI thread how to announce
 * it. doInBackground fetches a version string for the app name given as the first parameter, but
 * only when a network connection is reported. onPostExecute first applies the language from
 * "pref_language", then parses the string "name|url|size|code" and compares its code with
 * version_code. Depending on check_type and the preferences "update_activity" and "check_first",
 * it either opens an Ask_Dlg through Updater, or stores the pending update and optionally posts a
 * notification that opens the dialog.
 */
package com.lorvito.updater;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CheckVersionTask extends AsyncTask<String, Void, String> {
    private static final String Tag = "CheckVersionTask";
    /**
     * Set from params in doInBackground and read later in onPostExecute to choose the button
     * count.
     */
    String app_name = "";
    private Context context;
    private int version_code;
    /**
     * Dialogs are opened directly only when this is 0; any other value can only store the update
     * and notify.
     */
    private int check_type;
    private boolean is_hosting;
    private String app_folder;
    private boolean update_notification;
    private int color_theme;

    public CheckVersionTask(Context wcontext, int wversion_code, int wcheck_type, boolean wis_hosting, String wapp_folder, boolean wupdate_notification, int wcolor_theme) {
        super();
        context = wcontext;
        version_code = wversion_code;
        check_type = wcheck_type;
        is_hosting = wis_hosting;
        app_folder = wapp_folder;
        update_notification = wupdate_notification;
        color_theme = wcolor_theme;
    }

    @Override
    protected String doInBackground(String... params) {
        Logger.d(Tag, "Update task start.", false);
        String result = "";

        if (params != null && params.length > 0) {
            try {
                app_name = params[0];
            } catch (IndexOutOfBoundsException ex) {
                app_name = "";
            }
        }

        // With no connection the result stays "", which onPostExecute treats the same as a failed
        // request.
        if (CustomTools.haveNetworkConnection(context, app_name))
            result = HttpTools.HttpsGetRequest(WebApi.getVersionAppPhpPath(context.getApplicationContext(), app_name));
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // update_activity makes a check with check_type 0 report every outcome in a dialog.
        // check_first stays true until the first new-version dialog has been shown.
        boolean update_from_activity = settings.getBoolean("update_activity", false);
        boolean check_first = settings.getBoolean("check_first", true);

        //установка языка по-умолчанию для сообщений в dialog
        if (PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).contains("pref_language")) {
            // "1" maps to en, "2" to ru, and any other positive number to en; 0 or a negative
            // number leaves the locale alone, and non-numeric text is ignored. The context's
            // resources are updated so the getString calls below use this language.
            try {
                int language = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("pref_language", "2"));
                String languageToLoad;
                if (language > 0) {
                    if (language == 1) {
                        languageToLoad = "en";//en
                    } else if (language == 2) {
                        languageToLoad = "ru";//rus
                    } else {
                        languageToLoad = "en";//en
                    }
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                }
            } catch (NumberFormatException ex) {
            }
        }

        if (result != null && !result.equals("")) {

            Logger.i("", result, false);

            int btn_count = 1;
            // Hosted builds and app names containing "ertt" get 2 buttons, with no store button;
            // all others get 3.
            if (is_hosting || app_name.contains("ertt"))
                btn_count = 2;
            else
                btn_count = 3;
            // Splits on a literal '|'. Exactly four parts are required: "2.1|u|1048576|21" gives
            // name 2.1, URL u, size 1048576 and code 21. Trailing empty parts are dropped by
            // split, so "a|b|c|" has only three parts and counts as an error.
            String result_parts[] = result.split("\\|");
            if (result_parts != null && result_parts.length == 4) {
                try {
                    // Check update info string
                    // result_parts[0] - new_version_name
                    // result_parts[1] - file_url
                    // result_parts[2] - file_size
                    // result_parts[3] - version_code
                    int new_version_code = 0;
                    // A non-numeric code leaves 0, which the next check treats as an error.
                    try{
                        new_version_code = Integer.valueOf(result_parts[3]);
                    }catch (NumberFormatException ex){
                        Logger.e(Tag, "", ex, true);
                    }

                    Logger.i(Tag, "Current version code = " + version_code + ". New version code = " + new_version_code, true);

                    // A zero on either side means the versions cannot be compared, so only a check
                    // from the activity reports an error.
                    if (version_code == 0 || new_version_code == 0) {
                        if (check_type == 0 && update_from_activity) {
                            Updater.create_ask_dlg(context, 1, context.getString(R.string.update_error), context.getPackageName(), "", "", 0, false, color_theme);
                        }
                    } else if (new_version_code > version_code) {
                        // For a newer version, a check from the activity shows the dialog
                        // directly. Otherwise, a first check with type 0 shows it once; every
                        // other case stores the update silently and may notify.
                        if (check_type == 0 && update_from_activity) {
                            Updater.create_ask_dlg(context, btn_count, context.getString(R.string.new_version) + " " + result_parts[0], context.getPackageName(), app_folder, result_parts[1], Long.valueOf(result_parts[2]), false, color_theme);
                        } else {
                            if (check_type == 0 && check_first) {
                                Updater.create_ask_dlg(context, btn_count, context.getString(R.string.new_version1) + " " + result_parts[0], context.getPackageName(), app_folder, result_parts[1], Long.valueOf(result_parts[2]), false, color_theme);
                                // Clearing check_first means the next check takes the
                                // stored-update path instead of showing the dialog.
                                settings.edit().putBoolean("check_first", false).commit();
                            } else {
                                // Records that an update exists and keeps the raw result string
                                // for later use.
                                SharedPreferences.Editor edit_settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                edit_settings.putBoolean("update_available", true);
                                edit_settings.putString("update_params", result);
                                edit_settings.commit();
                                if (update_notification) {
                                    long current_timestamp = System.currentTimeMillis();
                                    // Same one-week offset (604800000 ms) that
                                    // Ask_Dlg.save_timestamp writes.
                                    current_timestamp += 86400000 * 7;
                                    Logger.i(Tag, "next update check: " + new SimpleDateFormat("dd.MM.yyyy").format(current_timestamp), true);
                                    edit_settings.putLong("update_timestamp", current_timestamp);
                                    edit_settings.commit();

                                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                    // The last flag is true, so closing the dialog opened from
                                    // this notification pushes the next check back a week.
                                    Intent intent = Updater.create_ask_dlg_intent(context, btn_count, context.getString(R.string.new_version) + " " + result_parts[0], context.getPackageName(), app_folder, result_parts[1], Long.valueOf(result_parts[2]), true, color_theme);

                                    // From Android 8.0 a notification needs a channel, so a
                                    // low-importance channel is created before posting.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        final String NOTIFICATION_CHANNEL_ID = "Service_FakeChecker";
                                        //название канала
                                        CharSequence name = context.getString(R.string.notification_ext_service_channel);
                                        int importance = NotificationManager.IMPORTANCE_LOW;

                                        //Создаем наш канал
                                        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                        mNotificationManager.createNotificationChannel(mChannel);//для Android 8.0

                                        // Id 100006 is the one Ask_Dlg.close_window cancels.
                                        nm.notify(100006, CustomTools.get_chanel_notification(context, NOTIFICATION_CHANNEL_ID, intent,//Android >=8.0
                                                    android.R.drawable.ic_menu_upload, 0, context.getText(R.string.notification_update_text).toString(), "", true, false));
                                    } else {
                                        CustomTools.ShowNotification(context, intent, nm, android.R.drawable.ic_menu_upload, 0, context.getText(R.string.notification_update_text).toString(), "", 100006, true, false);
                                    }
                                }
                            }
                        }
                    } else if (check_type == 0 && update_from_activity)
                        Updater.create_ask_dlg(context, 1, context.getString(R.string.no_update), context.getPackageName(), "", "", 0, false, color_theme);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Logger.e(Tag, "", ex, true);
                }
            } else if (check_type == 0 && update_from_activity)
                Updater.create_ask_dlg(context, 1, context.getString(R.string.update_error), context.getPackageName(), "", "", 0, false, color_theme);
        } else if (check_type == 0 && update_from_activity)
            Updater.create_ask_dlg(context, 1, context.getString(R.string.update_error), context.getPackageName(), "", "", 0, false, color_theme);

        Logger.d(Tag, "Update task finish.", false);
    }
}
