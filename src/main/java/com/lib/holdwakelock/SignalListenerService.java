/*
 * Reports radio signal strength and the serving cell to the rest of the app through broadcasts.
 * doWakefulWork registers a telephony listener for signal-strength changes, and also for
 * cell-location changes when coarse location permission is granted; in that case it blocks in the
 * looper. Each signal update is broadcast as "strength_update_intent", and each cell update as
 * "lbs_update_intent". A cell update then stops the service, and onDestroy unregisters the
 * listener.
 */
package com.lib.holdwakelock;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class SignalListenerService extends WakefulIntentService {
    private static final String TAG = SignalListenerService.class.getName();
    /**
     * Set in doWakefulWork and read again in onDestroy to unregister the same listener.
     */
    private TelephonyManager Tel;
    private SignalListener listener;

    public SignalListenerService() {
        super("SignalListenerService");
    }

    public void onDestroy(){
        Logger.w(TAG, "onDestroy", true);
        // LISTEN_NONE detaches the listener so no callbacks arrive after the service is gone.
        Tel.listen(listener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        Tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        listener = new SignalListener(SignalListenerService.this);
        if (CustomTools.check_permission(SignalListenerService.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Tel.listen(listener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            // the listener's callbacks come to this thread's looper: run it until onCellLocationChanged stops the service
            Looper.loop();
        } else
            Tel.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Static, so it keeps only the context given to it rather than a hidden reference to the
     * service.
     */
    private static class SignalListener extends PhoneStateListener {
        private Context context;
        private SignalListener(Context context) {
            this.context = context;
        }
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            Logger.d("Alarmer", "onSignalStrengthsChanged", false);
            int asu = 0;
            if (signalStrength.isGsm()) {
                // Converts the GSM reading with value * 2 - 113, so 20 becomes -73.
                asu = signalStrength.getGsmSignalStrength() * 2 - 113;
                Logger.i("Alarmer", "\u21161 " + String.valueOf(asu), false);
            } else {
                int dbm = -1;
                // Prefers the EVDO reading and falls back to CDMA, taking each only when it is
                // negative.
                if (signalStrength.getEvdoDbm() < 0) {
                    dbm = signalStrength.getEvdoDbm();
                } else if (signalStrength.getCdmaDbm() < 0) {
                    dbm = signalStrength.getCdmaDbm();
                }
                Logger.i("Alarmer", "\u21162 " + String.valueOf(dbm), false);
                Log.i("Alarmer", "\u21162 " + String.valueOf(dbm));
                if (dbm < 0) {
                    // Maps dBm back with (dbm + 113) / 2 and rounds, so -90 gives 11.5 and then
                    // 12.
                    asu = Math.round(((float)(dbm + 113)) / 2F);
                    Logger.i("Alarmer", "asu " + String.valueOf(asu), false);
                    Logger.i("Alarmer", "asu " + String.valueOf(asu), true);
                }
            }
            Intent intent = new Intent("strength_update_intent");
            intent.putExtra("new_strength", asu);
            context.sendBroadcast(intent);
        }

        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);
            if (location != null) {
                // Drops the brackets so the text splits on commas, with the first field logged as
                // the lac and the second parsed as the cell id.
                String cell = location.toString().replace("[", "").replace("]", "");
                try {
                    String cid_s = cell.split(",")[1];
                    int cid_i = Integer.valueOf(cid_s);
                    // keep only the lower 16 bits of the cell id
                    cid_i = cid_i & 0xffff;
                    Logger.i("Alarmer", "onCellLocationChanged: cellid " + String.valueOf(cid_i) + "; lac " + cell.split(",")[0], true);
                    Logger.i("Alarmer", "onCellLocationChanged: " + String.valueOf(cid_i), false);
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "", e, true);
                } catch (IndexOutOfBoundsException e) {
                    Logger.e(TAG, "", e, true);
                }
                Intent intent = new Intent("lbs_update_intent");
                intent.putExtra("new_id", cell);
                context.sendBroadcast(intent);
            } else {
                Logger.i(TAG, "location null", true);
            }
            // Runs after every cell callback, including a null location, ending the service.
            context.stopService(new Intent(context, SignalListenerService.class));
        }
    }
}
