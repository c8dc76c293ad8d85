/*
 * Reacts to network broadcasts in two steps after a custom action that only opens the Wi-Fi
 * screen. First it compares the current connectivity with the stored is_internet flag, saves any
 * change and announces a reconnection. Then it compares the current Wi-Fi name with the stored
 * "wifi" value, saves the new name and id, and, unless the Wi-Fi switch is off, runs every saved
 * event that matches the network just left (OFF) or just joined (ON). runAction hands each
 * matching event to WifiService as a WIFI_COMMAND broadcast, and NetworkUtil turns the active
 * network into one of three status codes.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.preference.PreferenceManager;

import com.app.rtt.gcm.WifiService;
import com.app.rtt.settings.Activity_WiFi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.logger.Logger;

import java.util.ArrayList;

// Registered by WifiService: keeps is_internet, and runs the Wi-Fi actions (wifi_actions) on connecting to or leaving a network
public class Receiver_NetworkChange extends BroadcastReceiver {
    private static final String Tag = "RTT_NetworkChange";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action would make the equals call below throw, so it is dropped.
        if (intent.getAction() == null) return;
        if (intent.getAction().equals("activity_wifi_start")) {
            // A receiver's context is not an activity, so the new-task flag is needed to start a
            // screen from here.
            context.startActivity(new Intent(context, Activity_WiFi.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int status = NetworkUtil.getConnectivityStatusString(context);
        boolean internet = status != NetworkUtil.TYPE_NOT_CONNECTED;
        // Acts only on a change; with the default false, the first connected broadcast counts as a
        // change and sends inet_connected_intent.
        if (internet != pref.getBoolean("is_internet", false)) {
            Logger.v(Tag, "Internet connection: " + internet, false);
            pref.edit().putBoolean("is_internet", internet).commit();
            if (internet) context.sendBroadcast(new Intent("inet_connected_intent").setPackage(context.getPackageName()));
        }

        // An empty name and id -1 mean "not on Wi-Fi"; mobile data and no network both end up
        // here.
        String ssid = "";
        int id = -1;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (status == NetworkUtil.TYPE_WIFI && wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && info.getSSID() != null) {
                // Quotes are stripped here and from the stored value below, so a quoted name and a
                // plain one compare as equal.
                ssid = info.getSSID().replace("\"", "");
                id = info.getNetworkId();
            }
        }
        String old = pref.getString("wifi", "").replace("\"", "");
        // Switching between mobile data and no network gives "" on both sides, so no Wi-Fi action
        // runs.
        if (ssid.equals(old)) return;
        Logger.i(Tag, "Wi-Fi network changed from '" + old + "' to '" + ssid + "'", true);
        pref.edit().putString("wifi", ssid).putInt("wifi_id", id).commit();
        if (!pref.getBoolean("wifi_switch_enabled", true)) return;

        String json = pref.getString("wifi_actions", "");
        ArrayList<Activity_WiFi.NetworkEvent> events = json.length() == 0 ? null :
                new Gson().fromJson(json, new TypeToken<ArrayList<Activity_WiFi.NetworkEvent>>() {}.getType());
        if (events == null) return;
        for (Activity_WiFi.NetworkEvent event : events) {
            // Example: moving from "Home" to "Office" runs the OFF events named Home and the ON
            // events named Office; dropping from "Home" to mobile data runs only the OFF events
            // for Home, because the new name is empty. Matching events run in list order.
            if ((event.getState() == Activity_WiFi.WIFI_STATE_OFF && old.length() != 0 && event.getName().equals(old))
                    || (event.getState() == Activity_WiFi.WIFI_STATE_ON && ssid.length() != 0 && event.getName().equals(ssid))) {
                runAction(context, pref, event);
            }
        }
    }

    // the last action run holds the blocks of its event (accelerometer, charge, schedule)
    private void runAction(Context context, SharedPreferences pref, Activity_WiFi.NetworkEvent event) {
        Logger.i(Tag, "Wi-Fi action " + event.getAction() + " for " + event.getName(), true);
        // A zero block removes the saved item, so an earlier event's lock does not outlive a later
        // event that has none.
        if (event.getBlock() != 0) pref.edit().putString("lock_ext_modes_item", new Gson().toJson(event)).commit();
        else pref.edit().remove("lock_ext_modes_item").commit();
        Intent intent = new Intent(WifiService.WIFI_COMMAND);
        intent.putExtra("command", event.getAction());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static class NetworkUtil {
        public static final int TYPE_NOT_CONNECTED = 0;
        public static final int TYPE_WIFI = 1;
        public static final int TYPE_MOBILE = 2;

        /**
         * Gives TYPE_NOT_CONNECTED when there is no manager, no active network or the network is
         * not connected; any other connected type counts as TYPE_MOBILE.
         */
        public static int getConnectivityStatusString(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) return TYPE_NOT_CONNECTED;
            return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
        }
    }
}
