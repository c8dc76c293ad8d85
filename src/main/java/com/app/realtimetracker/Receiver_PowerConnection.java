/*
 * On each power broadcast this checks whether the WiFi block rules forbid charge-driven changes.
 * If not, it starts PowerIntentService in the foreground with the same action. Before starting the
 * service it takes a 60-second partial wake lock and files it under a numeric id carried in the
 * intent. The service hands that intent back to completeWakefulIntent, which releases and forgets
 * the lock.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.app.rtt.power.PowerIntentService;
import com.app.rtt.settings.Activity_WiFi;
import com.lib.logger.Logger;

// Registered by WifiService for power connected/disconnected: starts PowerIntentService under a wake lock
// that the service releases with completeWakefulIntent
public class Receiver_PowerConnection extends BroadcastReceiver {
    private static final String Tag = "RTT_PowerConnection";
    private static final String EXTRA_WAKE_LOCK_ID = "power_wake_lock_id";
    /**
     * Shared between onReceive and completeWakefulIntent. All access, including nextId, is
     * synchronized on this map.
     */
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    /**
     * Ids start at 1, so 0 can mean "no lock" in completeWakefulIntent.
     */
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(Tag, "Power state changed: " + intent.getAction(), true);
        Activity_WiFi.NetworkEvent event = Commons.getBlockEvent(context);
        // With no block event, 0 is passed as the block mask.
        byte block = event != null ? event.getBlock() : 0;
        if (Commons.isModeBlocked(context, block, Activity_WiFi.NetworkEvent.BLOCK_CHARGE)) {
            Logger.i(Tag, "Power action is ignored. Blocked by WiFi state", true);
            return;
        }
        Intent service = new Intent(context, PowerIntentService.class).setAction(intent.getAction());
        synchronized (wakeLocks) {
            int id = nextId++;
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.app.realtimetracker:power" + id);
            // Not reference-counted, so the single release() in completeWakefulIntent frees it.
            lock.setReferenceCounted(false);
            // The 60-second timeout frees the lock even if the service never reports back. The map
            // entry stays until completeWakefulIntent runs.
            lock.acquire(60 * 1000);
            wakeLocks.put(id, lock);
        }
        ContextCompat.startForegroundService(context, service);
    }

    public static boolean completeWakefulIntent(Intent intent) {
        // Returns false for a null intent, an intent without an id, or an id already released, so
        // a second call for the same intent does nothing.
        int id = intent != null ? intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0) : 0;
        if (id == 0) return false;
        synchronized (wakeLocks) {
            PowerManager.WakeLock lock = wakeLocks.get(id);
            if (lock == null) return false;
            lock.release();
            wakeLocks.remove(id);
            return true;
        }
    }
}
