/*
 * Shows an update prompt as a dialog inside an otherwise empty activity, configured entirely from
 * intent extras: the message, the button count, the package name, the download URL and folder, the
 * theme and whether to save a timestamp. The user can close it, open the store listing, or
 * download the APK through DownloadFileTask. This activity is the task's delegate, so
 * download_process_finish either launches the installer on success or deletes the file on result
 * 2. Closing through close_window can save a next-check time one week ahead and cancels
 * notification 100006, the id that CheckVersionTask posts its update notice under.
 */
package com.lorvito.updater;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lib.downloadfile.DownloadFileTask;
import com.lib.downloadfile.DownloadParam;
import com.lib.downloadfile.DownloadTaskComplete;
import com.lib.logger.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Ask_Dlg extends Activity implements DownloadTaskComplete {
    private static final String Tag = "ChangesDlg";
    /**
     * Package id used to build the store URI for the store button.
     */
    private String package_name = "";
    /**
     * A single-element list: the download task receives it, and download_process_finish reads
     * element 0 to rebuild the local file path.
     */
    private ArrayList<DownloadParam> apk_url;
    private long file_size = 0;
    private SharedPreferences settings;
    private SharedPreferences.Editor settings_editor;
    /**
     * Read from the "save_timestamp" extra; CheckVersionTask sets it true only for the intent
     * attached to its notification.
     */
    private boolean save_timestamp_onclose = false;
    private Dialog dlg = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced with one carrying the app language from ContextUtils before
        // the activity uses any resources, so the dialog strings follow that setting.
        newBase = ContextUtils.setLocale(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each extra is read in its own try block, so a null Bundle only logs an error and leaves
        // the local defaults. When a Bundle is present but a key is missing, getInt returns 0, not
        // 1.
        Bundle extras = null;
        try {
            extras = getIntent().getExtras();
        } catch (NullPointerException ex) {
            Logger.e(Tag, "", ex, false);
        }

        String dlg_message = "";
        try {
            dlg_message = extras.getString("dlg_message");
        } catch (NullPointerException ex) {
            Logger.e(Tag, "", ex, false);
        }

        int btn_count = 1;
        try {
            btn_count = extras.getInt("btn_count");
        } catch (NullPointerException ex) {
            Logger.e(Tag, "", ex, false);
        }

        try {
            package_name = extras.getString("package_name");
        } catch (NullPointerException ex) {
            Logger.e(Tag, "", ex, false);
        }

        String app_folder = "";
        try {
            app_folder = extras.getString("app_folder");
        } catch (NullPointerException ex) {
            Logger.e(Tag, "", ex, false);
        }

        String apk_url_str = "";
        try {
            apk_url_str = extras.getString("apk_url");
        } catch (NullPointerException ex) {
            Logger.e(Tag, "", ex, false);
        }

        try {
            file_size = extras.getLong("file_size");
        } catch (NullPointerException ex) {
            Logger.e(Tag, "", ex, false);
        }

        try {
            save_timestamp_onclose = extras.getBoolean("save_timestamp");
        } catch (NullPointerException ex) {
            Logger.e(Tag, "", ex, false);
        }

        int color_theme = 0;
        try {
            color_theme = extras.getInt("color_theme");
        } catch (NullPointerException ex) {
            Logger.e(Tag, "", ex, false);
        } catch (NumberFormatException ex){
            Logger.e(Tag, "", ex, false);
        }

        // Builds the single download entry: the remote URL and the local folder it is saved into.
        DownloadParam param = new DownloadParam();
        param.set_url(apk_url_str);
        param.set_folder(app_folder);
        apk_url = new ArrayList<>();
        apk_url.add(param);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Separate editor that save_timestamp writes through.
        settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // Theme 1 selects the white layout; any other value uses the default one.
        int layout_res_id = R.layout.ask_dlg;
        if (color_theme == 1)
            layout_res_id = R.layout.ask_dlg_white;

        LayoutInflater lay = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dlg_view = lay.inflate(layout_res_id, null, false);

        Rect displayRectangle = new Rect();
        Window window = getWindow();
        // The visible frame of this activity's window; the dialog size below is derived from its
        // width.
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);


        // A panel-style dialog with a transparent window background, so only the inflated layout
        // is drawn.
        dlg = new Dialog(this, android.R.style.Theme_Panel);

        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(dlg_view);

        int current_orientation = getResources().getConfiguration().orientation;
        Logger.i(Tag, String.valueOf(current_orientation), false);
        // Both dimensions are derived from the width. A landscape frame 2000 px wide gives 1400 x
        // 1000; a portrait frame 1000 px wide gives a 900 x 900 square. Any other orientation
        // keeps the default size.
        if (current_orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.i(Tag, "landscape", false);
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f)
                    , (int) (displayRectangle.width() * 0.5f));
        }
        else if (current_orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f)
                    , (int) (displayRectangle.width() * 0.9f));
            Logger.i(Tag, "portrait", false);
        }

        TextView dlg_text = dlg.findViewById(R.id.dlg_text);
        dlg_text.setText(dlg_message);
        Button close_button = dlg.findViewById(R.id.close_dlg);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close_window();
            }
        });

        View devider1 = dlg.findViewById(R.id.view_devider1);
        View devider2 = dlg.findViewById(R.id.view_devider2);
        Button update_from_play_button = dlg.findViewById(R.id.update_from_play);
        Button update_from_apk_button = dlg.findViewById(R.id.update_from_apk);

        // A count of 1 hides both update buttons and both dividers, leaving only Close. A count of
        // 2 hides only the store button and its divider. Any other value, such as 3, shows
        // everything.
        if (btn_count == 1){
            update_from_play_button.setVisibility(View.INVISIBLE);
            update_from_apk_button.setVisibility(View.INVISIBLE);
            devider1.setVisibility(View.INVISIBLE);
            devider2.setVisibility(View.INVISIBLE);
        }
        else if (btn_count == 2){
            update_from_play_button.setVisibility(View.INVISIBLE);
            devider1.setVisibility(View.INVISIBLE);
        }

        update_from_play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store listing for package_name; this activity stays open behind it.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + package_name));
                startActivity(marketIntent);
            }
        });

        update_from_apk_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The APK is downloaded into app_folder. This activity is passed both as the
                // context and as the delegate, so the result arrives in download_process_finish.
                DownloadFileTask download = new DownloadFileTask(Ask_Dlg.this, apk_url, getString(R.string.progress_caption), Ask_Dlg.this, true, 2);
                download.delegate = Ask_Dlg.this;
                download.execute();
            }
        });

        // Any key event on the dialog, not only Back, goes through close_window. Returning false
        // leaves the event unconsumed.
        dlg.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                close_window();
                return false;
            }
        });

        if (color_theme == 1){
            devider1.setBackgroundColor(Color.rgb(150, 150, 150));
            devider2.setBackgroundColor(Color.rgb(150, 150, 150));

            dlg_text.setTextColor(Color.BLACK);
            close_button.setTextColor(Color.BLACK);
            update_from_play_button.setTextColor(Color.BLACK);
            update_from_apk_button.setTextColor(Color.BLACK);
        }

        // Back can cancel the dialog, but a touch outside it is ignored.
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        dlg.show();
    }

    /**
     * Runs only when the activity was opened with save_timestamp true. It stores the current time
     * plus 7 × 86400000 ms, which is 604800000 ms or one week, under "update_timestamp", and
     * commit writes it synchronously.
     */
    private void save_timestamp() {
        if (save_timestamp_onclose) {
            long current_timestamp = System.currentTimeMillis();
            current_timestamp += 86400000 * 7;
            Logger.i(Tag, "next update check: " + new SimpleDateFormat("dd.MM.yyyy").format(current_timestamp), true);
            settings_editor.putLong("update_timestamp", current_timestamp);
            settings_editor.commit();
        }
    }

    /**
     * Saves the timestamp first, then cancels notification 100006 (the id CheckVersionTask posts
     * under), dismisses the dialog and finishes the activity.
     */
    private void close_window(){
        save_timestamp();

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(100006);

        if (dlg != null)
            dlg.dismiss();
        finish();
    }

    @Override
    protected void  onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {  
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.v(Tag, "onKeyDown", false);
        // Back reaching the activity dismisses and finishes without calling save_timestamp, unlike
        // close_window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dlg != null)
                dlg.dismiss();
            finish();
        }
        Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void download_process_finish(int download_result) {
        String file_name = "";

        DownloadParam param = apk_url.get(0);

        try{
            int index = param.get_url().lastIndexOf("/");
            file_name = param.get_url().substring(index+1);
        }
        catch (IndexOutOfBoundsException ex){
            Logger.e(Tag, "", ex, true);
        }
        catch (NullPointerException ex){
            Logger.e(Tag, "", ex, true);
        }

        if (download_result == 1){
            // From API 24 the installer needs a content URI from FileProvider (authority: package
            // name + ".fileprovider") with a read grant. Older versions take a file URI with the
            // APK MIME type.
            if (Build.VERSION.SDK_INT >= 24) {
                Uri uri = FileProvider.getUriForFile(
                        Ask_Dlg.this,
                        getPackageName() + ".fileprovider",
                        new File(param.get_folder() + "/" + file_name));
                Intent pIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                pIntent.setData(uri);
                pIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(pIntent);
            }
            else{
                Intent pIntent = new Intent(Intent.ACTION_VIEW);
                pIntent.setDataAndType(Uri.fromFile(new File(param.get_folder() + "/" + file_name)), "application/vnd.android.package-archive");
                pIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(pIntent);
            }
        }
        else if (download_result == 2){
            // Result 2 removes the downloaded file if it exists; any result other than 1 or 2 does
            // nothing.
            File file_apk = new File(param.get_folder() + "/" + file_name);
            if (file_apk.exists())
                file_apk.delete();
        }
    }
}
