/*
 * WorkManager worker that sends a persisted queue of pending channel messages. doWork needs a
 * network connection and asks for a retry when there is none or when sendQueue leaves items
 * unsent. sendQueue loads the queue from ChannelViewModel and sends each item under its type's
 * getName key. Mail items are wrapped in a header with the stored pref_imei and the app version,
 * and get a subject. Items whose JSON response has a non-zero "result" are dropped. The rest are
 * saved back, or the queue is cleared when none remain.
 */
package com.app.rtt.settings.extrimchannels;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelQueueWorker extends Worker {
    private final String Tag = getClass().getName();

    public ChannelQueueWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Without a network, the work is retried later instead of failing.
        if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
            if(!sendQueue(getApplicationContext(), Tag)) {
                return Result.retry();
            } else {
                return Result.success();
            }
        } else {
            Logger.v(Tag, "Upload failure. No internet connection", true);
            return Result.retry();
        }
    }

    /**
     * Static, so it can be called outside the worker too. It returns false only when items remain
     * queued after a pass.
     */
    public static boolean sendQueue(Context context, String Tag) {
        Logger.v(Tag, "Start send channel queue", true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<ChannelViewModel.QueueItem> queueAll = ChannelViewModel.getChannelQueue(context);
        ArrayList<ChannelViewModel.QueueItem> queueSent = new ArrayList<>();
        // An empty queue needs no send and returns true without touching the stored queue.
        if (queueAll.size() != 0) {
            Logger.v(Tag, "Channel queue size = " + queueAll.size(), true);
            for (ChannelViewModel.QueueItem channel : queueAll) {
                String response = null;
                String message = channel.getMessage();
                if(channel.getType() == Channel.ChannelType.MAIL) {
                    // The version stays empty when the package lookup fails.
                    String version = "";
                    try {
                        version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    String helpUrl;
                    // Hosting users and other users get different help text, each formatted with
                    // the version.
                    if(Commons.isHostingUser(context)) {
                        helpUrl = context.getString(R.string.mainscreen_share_body_p10, version);
                    } else {
                        helpUrl = context.getString(R.string.mainscreen_share_body_p2, version);
                    }
                    // Mail bodies are wrapped in a header that holds the stored pref_imei, the
                    // original message and the help text.
                    message = context.getString(R.string.mail_header, preferences.getString("pref_imei", ""), channel.getMessage(), helpUrl);
                }
                // A subject is passed only for MAIL. Other types get null.
                response = ChannelViewModel.sendMessage(
                        context,
                        channel.getType().getName(),
                        message,
                        channel.getType() == Channel.ChannelType.MAIL ? context.getString(R.string.mail_subject, preferences.getString("pref_imei", "")) : null);
                // A null or empty response, or one that fails to parse, leaves the item queued for
                // the next pass.
                if (response != null && response.length() != 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject objects = jsonArray.getJSONObject(0);
                        int result = objects.getInt("result");
                        // Any non-zero result counts as sent. For example, with three items whose
                        // results are 1, 0 and no response, one is removed and two are saved back.
                        if (result != 0) {
                            queueSent.add(channel);
                            Logger.v(Tag, "send message to " + channel.getType().name + ". Result: " + result, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // queueSent holds the same objects taken from queueAll, so each is removed from the
            // remaining list.
            queueAll.removeAll(queueSent);
            if(queueAll.size() != 0) {
                // Overwrites the stored queue with only the unsent items, so the next run retries
                // just those.
                ChannelViewModel.saveChannelQueue(context, queueAll);
                Logger.v(Tag, "Upload failure.", true);
                return false;
            } else {
                Logger.v(Tag,"All messages sent", true);
                // Every item was sent, so the stored queue is cleared rather than saved empty.
                ChannelViewModel.clearQueue(context);
                return true;
            }
        }
        return true;
    }
}
