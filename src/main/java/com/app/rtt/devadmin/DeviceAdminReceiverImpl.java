/*
 * Records whether the app holds device-admin rights by mirroring the enable and disable callbacks
 * into the boolean pref_devadmin in default shared preferences. It also supplies the warning shown
 * when the user asks to revoke those rights.
 */
package com.app.rtt.devadmin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.lib.logger.Logger;

/*

 Receiver for device admin privileges

 */

public class DeviceAdminReceiverImpl extends DeviceAdminReceiver {

    private static final String Tag = "RTT_DeviceAdminReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        Logger.i(Tag, "onEnabled", false);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("pref_devadmin", true);
        // commit writes synchronously, so the flag is on disk before the callback returns;
        // onDisabled writes false the same way.
        edit.commit();
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        Logger.i(Tag, "onDisabled", false);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("pref_devadmin", false);
        edit.commit();
    }

    @Override
    public String onDisableRequested(Context context, Intent intent) {
        Logger.i(Tag, "onDisableRequested", false);

        // Android shows the returned text to the user as a warning before admin rights are
        // removed.
        return context.getString(R.string.pref_devadmin_off_alert);
    }
}
