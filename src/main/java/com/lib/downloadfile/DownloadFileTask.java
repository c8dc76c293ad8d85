/*
 * Downloads a list of URLs to local storage in the background, optionally showing a custom
 * progress dialog that lets the user cancel. onPreExecute builds the dialog on the UI thread,
 * doInBackground writes each URL's body either to a plain File or to a DocumentFile inside a tree
 * chosen in preferences, onProgressUpdate shows the percent and loaded megabytes, and
 * onPostExecute closes the dialog and passes a status code to the delegate. The cancel button and
 * the background loop share the is_cancel_task flag, which is checked before each item and before
 * each written block.
 */
package com.lib.downloadfile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.lib.customtools.FileUtils;
import com.lib.customtools.R;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadFileTask extends AsyncTask<String, String, Integer> {

    /**
     * Gets the final status code in onPostExecute; when it stays null the result is only logged.
     */
    public DownloadTaskComplete delegate = null;

    private Context context;
    private ArrayList<DownloadParam> urls;
    private ProgressDialog progressDialog;
    /**
     * Written by the cancel button's click handler on the UI thread and polled by doInBackground
     * between items and between 1024-byte blocks.
     */
    private boolean is_cancel_task;
    private TextView custom_message;
    private ProgressBar custom_progress;
    private String progress_caption;
    private Activity activity;
    /**
     * When false, no dialog or views are created, so every UI step below is guarded by this flag.
     */
    private boolean is_progress;
    /**
     * Compared only with FILE_REWRITE; any other value keeps an existing document in the
     * DocumentFile branch.
     */
    private int do_if_exist;

    private final static String Tag = "DownloadApkTask";

    private int FILE_IGNORE = 1;
    private int FILE_REWRITE = 2;

    /**
     * Status codes returned by doInBackground and handed to the delegate.
     */
    private int DOWNLOAD_STATUS_OK = 1;
    private int DOWNLOAD_STATUS_PART = 2;
    private int DOWNLOAD_STATUS_INTERRUPT = 3;
    private int DOWNLOAD_STATUS_FAIL = 4;

    /**
     * The activity is used only to measure the visible window when a progress dialog is wanted;
     * the URL list is read by index from the background thread, so it must not change while the
     * task runs.
     */
    public DownloadFileTask(Context cx,ArrayList<DownloadParam> _urls, String _progress_caption, Activity _activity, boolean _progress, int _do_if_exist) {
        context = cx;
        urls = _urls;
        activity = _activity;
        progress_caption = _progress_caption;
        is_progress = _progress;
        do_if_exist = _do_if_exist;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onPreExecute() {
        Logger.v(Tag, "PreExecute start. Time = " + System.currentTimeMillis(),false);
        if (is_progress) {
            is_cancel_task = false;
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because the view becomes the dialog's whole content
            // after show().
            @SuppressWarnings("ConstantConditions") final View view = mInflater.inflate(R.layout.custom_progress, null, false);
            Rect displayRectangle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            custom_message = view.findViewById(R.id.custom_message);
            final TextView custom_caption = view.findViewById(R.id.custom_caption);
            custom_caption.setText(progress_caption);

            custom_progress = view.findViewById(R.id.custom_progress);
            custom_progress.setIndeterminate(false);
            custom_progress.setMax(100);
            custom_progress.setProgress(0);

            // Tapping cancel only greys the label and raises the flag; the running transfer stops
            // at its next block check.
            final TextView interrupt = view.findViewById(R.id.progress_cancel);
            interrupt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interrupt.setTextColor(Color.GRAY);
                    is_cancel_task = true;
                }
            });

            // A panel theme with a transparent background shows only the inflated layout, and the
            // width is set to 90% of the visible display frame, e.g. 1080 px gives 972 px;
            // setLayout is called after setContentView so it applies to the shown window.
            progressDialog = new ProgressDialog(context, android.R.style.Theme_Panel);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(view);
            progressDialog.getWindow().setLayout((int)((displayRectangle.width() * 0.9f)), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        Logger.v(Tag, "doInBackground start. Time = " + System.currentTimeMillis(),false);
        int download_status = 0;
        // Items are processed one after another; a failure in one item sets FAIL but the loop goes
        // on with the next.
        for(int index = 0; index<urls.size(); index++) {
            if (is_cancel_task) {
                download_status = DOWNLOAD_STATUS_INTERRUPT;
                break;
            }
            DownloadParam downloadParam = urls.get(index);
            String file_url = downloadParam.get_url();
            String file_folder = downloadParam.get_folder();
            String file_name = get_file_name(file_url);
            try {
                try {
                    OutputStream output = null;
                    // Either a plain File path under file_folder or a DocumentFile tree stored in
                    // preferences is used as the target.
                    if (!FileUtils.isNewApiRequired()) {
                        //noinspection ResultOfMethodCallIgnored
                        new File(file_folder).mkdirs();
                        File output_file = new File(file_folder, file_name);
                        // With FILE_REWRITE the old file is deleted first; FileOutputStream
                        // truncates an existing file in either case.
                        if (do_if_exist == FILE_REWRITE) {
                            if (output_file.exists()) {
                                //noinspection ResultOfMethodCallIgnored
                                output_file.delete();
                            }
                        }
                        output = new FileOutputStream(output_file);
                    } else {
                        String media_folder = PreferenceManager.getDefaultSharedPreferences(this.context).getString("pref_app_folder","");
                        String media_folder_tree = PreferenceManager.getDefaultSharedPreferences(this.context).getString("app_folder_tree","");
                        // Strips the app folder prefix to get the path below the tree root, e.g.
                        // folder "/base/App/Books/New" with app folder "/base/App" gives
                        // "/Books/New", whose split yields "", "Books", "New"; empty parts are
                        // skipped.
                        String suffix_folder = file_folder.replace(media_folder,"");
                        DocumentFile documentFile = null;
                        if (!media_folder_tree.isEmpty()) {
                            documentFile = DocumentFile.fromTreeUri(this.context, Uri.parse(media_folder_tree));
                            // Walk (and create when missing) the subfolders below the tree root
                            DocumentFile sub_folder = null;
                            if (!suffix_folder.isEmpty()) {
                                String[] part_folders = suffix_folder.split("/");
                                if (part_folders != null) {
                                    if (part_folders.length>0) {
                                        boolean first_prop = true;
                                        // The first part is looked up or created directly under
                                        // the root; later parts descend only while the current
                                        // folder exists and is writable, otherwise the walk stops
                                        // at the deepest folder reached.
                                        for (String part_folder : part_folders) {
                                            if (!part_folder.isEmpty()) {
                                                if (first_prop) {
                                                    sub_folder = documentFile.findFile(part_folder);
                                                    if (sub_folder == null) {
                                                        sub_folder = documentFile.createDirectory(part_folder);
                                                    }
                                                    first_prop = false;
                                                } else {
                                                    if (sub_folder != null) {
                                                        if (sub_folder.exists()) {
                                                            if (sub_folder.canWrite()) {
                                                                DocumentFile temp_doc = sub_folder.findFile(part_folder);
                                                                if (temp_doc == null) {
                                                                    sub_folder = sub_folder.createDirectory(part_folder);
                                                                } else {
                                                                    sub_folder = sub_folder.findFile(part_folder);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // If no subfolder could be found or created, the file goes into the
                            // tree root itself.
                            if (sub_folder != null) {
                                documentFile = sub_folder;
                            }
                        }
                        // An empty tree preference leaves documentFile null, so this call throws
                        // NullPointerException, which the outer catch turns into
                        // DOWNLOAD_STATUS_FAIL.
                        DocumentFile media_file = documentFile.findFile(file_name);
                        // Rewrite mode deletes an existing document and creates a new one with the
                        // same name; otherwise an existing document is reused and only a missing
                        // one is created.
                        if (do_if_exist == FILE_REWRITE) {
                            if (media_file != null) {
                                if (media_file.exists()) {
                                    media_file.delete();
                                    media_file = documentFile.createFile("*/*", file_name);
                                }
                            } else {
                                media_file = documentFile.createFile("*/*", file_name);
                            }
                        } else {
                            if (media_file == null) {
                                media_file = documentFile.createFile("*/*", file_name);
                            }
                        }
                        if (media_file != null) {
                            // When no writable document is available, output stays null and this
                            // item is skipped without changing the status.
                            if (media_file.canWrite()) {
                                output = context.getContentResolver().openOutputStream(media_file.getUri());
                            }
                        }
                    }
                    if (output != null) {
                        URL url = new URL(file_url);
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        // getting file length
                        long lengthOfFile = connection.getContentLength();
                        InputStream input = connection.getInputStream();
                        byte[] data = new byte[1024];
                        double total_b = 0;
                        // Integer division to kilobytes happens before the BigDecimal step, then
                        // rounding up to two decimals; e.g. 5,000,000 bytes gives 4882 KB, and
                        // 4882 / 1024 rounds up to 4.77 MB.
                        double full_size_mb = new BigDecimal((double) (lengthOfFile / 1024)).divide(new BigDecimal(1024), 2, RoundingMode.CEILING).doubleValue();
                        double load_size_mb = 0;
                        int count;
                        int index_mb = 0;
                        while ((count = input.read(data)) != -1) {
                            // Checked before writing, so a cancel drops the block just read; the
                            // loop breaks and the streams are still closed below.
                            if (is_cancel_task) {
                                download_status = DOWNLOAD_STATUS_INTERRUPT;
                                break;
                            }
                            output.write(data, 0, count);
                            if (is_progress) {
                                total_b += count;
                                // Recalculate the loaded size only every 10 blocks
                                if (index_mb >= 10) {
                                    index_mb = 0;
                                    load_size_mb = new BigDecimal(total_b / 1024).divide(new BigDecimal(1024), 2, RoundingMode.CEILING).doubleValue();
                                }
                                index_mb++;
                                // Percent of bytes received, e.g. 2,500,000 of 5,000,000 gives 50;
                                // it is published on every block along with the formatted loaded
                                // and total sizes.
                                double progress = ((total_b / (double) lengthOfFile) * 100);
                                publishProgress(String.valueOf((int) progress),
                                        context.getString(R.string.progress_loaded) + " " + String.format("%.2f", load_size_mb) + " " + context.getString(R.string.mb) + " " + context.getString(R.string.progress_from) + " " + String.valueOf(full_size_mb) + " " + context.getString(R.string.mb) + " (" + String.valueOf((int) progress) + "%)");
                            }
                        }
                        output.close();
                        input.close();
                    }
                } catch (IOException e) {
                    Logger.e(Tag, "", e, true);
                    download_status = DOWNLOAD_STATUS_FAIL;
                }
            } catch (NullPointerException e1) {
                Logger.e(Tag, "", e1, true);
                download_status = DOWNLOAD_STATUS_FAIL;
            }
        }
        // An empty list or a run without failure or cancel ends as OK; a cancel keeps INTERRUPT,
        // and a failure keeps FAIL unless a later cancel replaced it.
        if (!is_cancel_task && download_status != DOWNLOAD_STATUS_FAIL) {
            download_status = DOWNLOAD_STATUS_OK;
        }
        Logger.v(Tag, "doInBackground end. Time = " + System.currentTimeMillis(),false);
        return download_status;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (is_progress) {
            // values[0] is the integer percent and values[1] the full status text built in
            // doInBackground.
            custom_progress.setProgress(Integer.valueOf(values[0]));
            custom_message.setText(values[1]);
        }
    }

    /**
     * Runs on the UI thread once doInBackground returns; the dialog is dismissed before the
     * delegate is notified.
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        Logger.v(Tag, "PostExecute start. Time = " + System.currentTimeMillis(),false);
        if (is_progress) {
            try {
                progressDialog.dismiss();
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
            }
        }
        try {
            if (delegate != null) {
                delegate.download_process_finish(result);
            }
        } catch (NullPointerException e1) {
            Logger.e("Post Execute", "", e1, false);
        }
    }

    /**
     * Takes the text after the last "/"; a URL without any "/" gives lastIndexOf -1, so pos is 0
     * and the whole string becomes the name.
     */
    private String get_file_name(String url) {
        String file_name = "";
        try {
            int pos = url.lastIndexOf("/")+1;
            file_name = url.substring(pos);
        } catch (IndexOutOfBoundsException e) {
            Logger.e(Tag,"",e,true);
        }
        return file_name;
    }
}
