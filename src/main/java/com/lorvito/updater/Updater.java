/*
 * Packs the update question and its download details into intent extras for Ask_Dlg, and can start
 * that activity from any Context.
 */
package com.lorvito.updater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lib.logger.Logger;

// Opens Ask_Dlg: the update question with 1 (close), 2 (+ apk) or 3 (+ store) buttons
public class Updater {
    private static final String Tag = "Updater";

    /**
     * Each argument goes into an extra of the same name, so Ask_Dlg has to read exactly these
     * keys.
     */
    public static Intent create_ask_dlg_intent(Context context, int btn_count, String dlg_message, String package_name,
                                               String app_folder, String apk_url, long file_size, boolean save_timestamp, int color_theme) {
        Intent intent = new Intent(context, Ask_Dlg.class);
        intent.putExtra("dlg_message", dlg_message);
        intent.putExtra("btn_count", btn_count);
        intent.putExtra("package_name", package_name);
        intent.putExtra("app_folder", app_folder);
        intent.putExtra("apk_url", apk_url);
        intent.putExtra("file_size", file_size);
        intent.putExtra("save_timestamp", save_timestamp);
        intent.putExtra("color_theme", color_theme);
        return intent;
    }

    public static void create_ask_dlg(Context context, int btn_count, String dlg_message, String package_name,
                                      String app_folder, String apk_url, long file_size, boolean save_timestamp, int color_theme) {
        // The file flag is off, so this line reaches logcat only, and only when debug logging is
        // on.
        Logger.v(Tag, "Ask dialog: " + dlg_message, false);
        Intent intent = create_ask_dlg_intent(context, btn_count, dlg_message, package_name, app_folder, apk_url, file_size, save_timestamp, color_theme);
        // Starting an activity from a Context that is not an Activity, such as a service, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
