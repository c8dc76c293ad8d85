/*
 * Reacts to DownloadManager broadcasts. On a download-notification click below API 24, it either
 * opens the main activity with the clicked ids or, when the app's package is on top, broadcasts a
 * cancel request carrying those ids. On download completion, it walks the comma-separated
 * "download_ids" preference, drops the finished id, moves each successfully downloaded file into
 * the map folder and saves the shortened list. If any downloaded file was found, it broadcasts a
 * completion intent and posts a notification.
 */
package com.app.realtimetracker;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import java.io.File;

public class DownloadStatusReceiver extends BroadcastReceiver
{
    public DownloadStatusReceiver()
    {
    }
    /**
     * Set only inside the completion loop, and overwritten by each existing file it meets. With
     * several finished files, the error text therefore depends only on the last file handled.
     */
    private boolean isMoved = false;

    public void onReceive(Context context, Intent intent)
    {
        //android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED

        if ("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(intent.getAction()) && Build.VERSION.SDK_INT < 24)
        {
            // The clicked ids are passed on unchanged in the "dm_ids" extra to whichever target is
            // chosen below.
            long[] references = intent.getLongArrayExtra("extra_click_download_ids");

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // This looks only at the top activity of the first running task, as described at
            // isForeground.
            if(!isForeground(context, context.getPackageName()))
            {
                context.getPackageManager();
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                Intent mainI = new Intent(context, Activity_RealTimeTracker.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainI.putExtra("dm_ids", references);
                context.startActivity(mainI);
            }
            else
            {
                context.sendBroadcast(new Intent("com.app.realtimetracker.canceldownload").putExtra("dm_ids", references));
            }
        }

        if ("android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction()))
        {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Query query = new DownloadManager.Query();

            // An empty string means no downloads are tracked, and the whole completion branch is
            // skipped.
            String files = PreferenceManager.getDefaultSharedPreferences(context).getString("download_ids", "");

            if(!files.equals(""))
            {
                // The list is rebuilt from scratch. For example, a stored "5,7,9" with finished id
                // 7 becomes "5,9".
                String[] references = files.split(",");

                files = "";

                boolean moved = false;

                // Every tracked id is both filtered and queried, so any successful download in the
                // list gets moved, not only the one that just finished. The Long is unboxed
                // against the long extra, so the ids are compared numerically.
                for(int i = 0; i < references.length; i++)
                {
                    // оставляем в списке все загрузки, кроме завершившейся
                    if(Long.valueOf(references[i])!=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1))
                    {
                        // The first kept id starts the string without a leading comma.
                        if(files.equals(""))files = references[i];
                        else files += "," + references[i];
                    }

                    try
                    {
                        // One Query object is reused, and each setFilterById call replaces the
                        // previous id filter.
                        query.setFilterById(Long.valueOf(references[i]));

                        Cursor cursor = downloadManager.query(query);

                        // moveToFirst returns false when DownloadManager has no row for that id,
                        // and the id is then skipped.
                        if(cursor!=null && cursor.moveToFirst())
                        {
                            if(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))==DownloadManager.STATUS_SUCCESSFUL)
                            {
                                String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                                if(uriString!=null)
                                {
                                    // отбрасываем префикс "file://"
                                    File file = new File(uriString.subSequence(7, uriString.length()).toString());
                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                    String target = sharedPreferences.getString(Constants.APP_FOLDER, Environment.getExternalStorageDirectory().getAbsolutePath() + "/rtt");
                                    // The target folder is "pref_mapsforge_folder" if set,
                                    // otherwise APP_FOLDER, otherwise external storage plus
                                    // "/rtt". The file keeps its own name, for example
                                    // "/sdcard/rtt/a.map".
                                    File targetFile = new File(sharedPreferences.getString("pref_mapsforge_folder", target) + "/" + file.getName());

                                    if(file.exists())
                                    {
                                        // moved becomes true whenever the file exists, even if the
                                        // rename later fails. The notification is still posted in
                                        // that case, with the error text added.
                                        moved = true;

                                        // renameTo returns false when it cannot move the file, for
                                        // example across file systems. A file that is already at
                                        // the target path counts as moved.
                                        if(!file.getPath().equals(targetFile.getPath()))
                                            isMoved = file.renameTo(targetFile);
                                        else
                                            isMoved = true;
                                    }
                                }
                            }
                        }
                    }
                    catch(NumberFormatException ex)
                    {
                        ex.printStackTrace();
                    }
                }

                // commit() writes the shortened list synchronously. It runs even when no id
                // matched, which leaves the list unchanged.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("download_ids", files).commit();

                if(moved)
                {
                    context.sendBroadcast(new Intent("com.app.realtimetracker.CompletedDownload"));

                    String title = context.getString(R.string.map_loaded_title);

                    // Notification channels exist only from API 26. Creating a channel with an
                    // existing id again does nothing.
                    if(Build.VERSION.SDK_INT >= 26)
                    {
                        NotificationChannel notifChan = new NotificationChannel("Download", title, NotificationManager.IMPORTANCE_LOW );
                        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notifChan);
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Download")
                            .setCategory(NotificationCompat.CATEGORY_SERVICE)
                            .setSmallIcon(R.drawable.ic_downloaded)
                            .setContentText(context.getString(R.string.map_loaded_notif_title))
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle(context.getText(R.string.app_name));

                    // The id passed to notify is the current time cast to int, so each completion
                    // posts a new notification instead of replacing the previous one.
                    if(!isMoved)
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.map_load_moved_error)));

                    ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify((int)System.currentTimeMillis(), builder.build());
                }
            }
        }
    }

    /**
     * Compares the package of the top activity in the first task returned by getRunningTasks(1)
     * with myPackage. The result is true only when they are equal.
     */
    public static boolean isForeground(Context ctx, String myPackage)
    {
        ComponentName componentInfo = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
        if (componentInfo.getPackageName().equals(myPackage)) return true;
        return false;
    }
}
