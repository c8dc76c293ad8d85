/*
 * Handles the clear-queue broadcast: it ignores any other action, asks ChannelViewModel to clear
 * the stored queue, then removes the notification with id 99999.
 */
package com.app.rtt.settings.extrimchannels;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lib.logger.Logger;

// "Delete" action of the alert-channel error notification (Service_AllTimeGps / Service_OneTimeGps): drops the unsent queue
public class ChannelBroadcastReceiver extends BroadcastReceiver {
    private static final String Tag = "RTT_ChannelReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.app.rtt.clear_queue".equals(intent.getAction())) return;
        Logger.i(Tag, "Clear alert channels queue", true);
        ChannelViewModel.clearQueue(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null NotificationManager just skips the cancel, and the queue is already cleared by
        // then.
        if (nm != null) nm.cancel(99999);
    }
}
