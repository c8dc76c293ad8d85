/*
 * Builds the text packets a tracker sends: a base part made from one LocationData snapshot, the
 * device's battery and network state and stored preferences, followed by event and
 * custom-parameter text. Each field getter returns a string, and most location and cell getters
 * log and fall back to a default when the snapshot or one of its parts is null. Fields inside a
 * group are joined by "|" and each group ends with ",". CreateProtocolString computes the base
 * part once and puts it in front of every events-and-params chunk it pulls, so all packets from
 * one call share the same readings and timestamps.
 */
package com.app.rtt.location;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.rtt.customparams.CustomParams;
import com.app.rtt.devadmin.DeviceAdminReceiverImpl;
import com.app.rtt.events.Events;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DataProtocol {

    /**
     * Log tag for most getters; the cell, fake-status and version getters log under "Create
     * string" instead.
     */
    private static final String Tag = "RTT_CreateString";

    private Context context;
    /**
     * The snapshot is read again on every getter call rather than copied at construction, so it
     * must stay populated until CreateProtocolString returns.
     */
    private LocationData locData;
    private SharedPreferences settings;

    public DataProtocol(Context context, LocationData locationData) {

        this.context = context;
        locData = locationData;

        //Context to default prefs
        settings = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * Falls back to "P" only when locData itself is null; a null type from a non-null snapshot is
     * concatenated as "null".
     */
    private String getPacketType(){

        String data = "P";
        try {
            data = locData.getLocationType();
        } catch (NullPointerException e) {
            Logger.e(Tag, "getPacketType", e, true);
        }

        return data;
    }

    /**
     * Formats with String.valueOf, so 55.75 becomes "55.75"; "0.123" is the placeholder when
     * locData or its Location is null.
     */
    private String getLatitude(){

        String data = "0.123";
        try {
            double dtf = locData.getLocation().getLatitude();
            data = String.valueOf(dtf);
        } catch (NullPointerException e) {
            Logger.e(Tag, "getLatitude", e, true);
        }

        return data;
    }

    /**
     * Same conversion and placeholder as getLatitude, applied to longitude.
     */
    private String getLongitude(){

        String data = "0.123";
        try {
            double dtf = locData.getLocation().getLongitude();
            data = String.valueOf(dtf);
        } catch (NullPointerException e) {
            Logger.e(Tag, "getLatitude", e, true);
        }

        return data;
    }

    /**
     * Rounds altitude away from zero to four decimals, e.g. 120.12341 becomes 120.1235 and
     * -3.00001 becomes -3.0001; NumberFormatException is caught because new BigDecimal(double)
     * rejects NaN and infinity.
     */
    private String getAltitude(){

        String data = "0";
        try {
            data = String.valueOf(new BigDecimal(locData.getLocation().getAltitude()).setScale(4, RoundingMode.UP).doubleValue());
        } catch (NumberFormatException e) {
            Logger.e(Tag, "getAltitude", e, true);
        } catch (NullPointerException e) {
            Logger.e(Tag, "getAltitude", e, true);
        }

        return data;
    }

    /**
     * Bearing in degrees as a float string, or "0" when there is no location.
     */
    private String getDirection(){

        String data = "0";
        try {
            float dtf = locData.getLocation().getBearing();
            data = String.valueOf(dtf);
        } catch (NullPointerException e) {
            Logger.e(Tag, "getDirection", e, true);
        }
        return data;
    }

    /**
     * value selects the output: 0 multiplies the m/s speed by 2.232, 1 multiplies by 3.6 to give
     * km/h, and 2 returns raw m/s; any other value yields "0.0". The scaled cases round up to
     * three decimals, so 10 m/s with value 1 gives "36.0".
     */
    public String getSpeed(int value){

        double speed = 0;
        try {
            speed = locData.getLocation().getSpeed();
        } catch (NullPointerException e) {
            Logger.e(Tag, "getSpeed", e, true);
        } catch (NumberFormatException e) {
            Logger.e(Tag, "getSpeed", e, true);
        }

        String data = "0.0";

        if (value == 0){

            data = String.valueOf(new BigDecimal(speed * 2.232).setScale(3, RoundingMode.UP).doubleValue());
        }

        if (value == 1){

            data = String.valueOf(new BigDecimal(speed * 3.6).setScale(3, RoundingMode.UP).doubleValue());
        }

        if (value == 2){

            data = String.valueOf(speed);
        }

        return data;
    }

    /**
     * The float accuracy is widened to double before formatting, so 12.5f gives "12.5".
     */
    private String getAccuracy(){

        String data = "0";
        try {
            double dtf = locData.getLocation().getAccuracy();
            data = String.valueOf(dtf);
        } catch (NullPointerException e) {
            Logger.e(Tag, "getAccuracy", e, true);
        }
        return data;
    }

    /**
     * Derives an HDOP-like figure as accuracy divided by 8, rounded up to two decimals: 20 m gives
     * 2.5 and 13 m gives 1.625, which becomes 1.63; it stays 0.0 without a location.
     */
    private String getHDOP(){

        double data = 0;
        try {
            double accuracy = locData.getLocation().getAccuracy();
            data = new BigDecimal(accuracy / 8).setScale(2, RoundingMode.UP).doubleValue();
        } catch (NumberFormatException e) {
            Logger.e(Tag, "getHDOP", e, true);
        } catch (NullPointerException e) {
            Logger.e(Tag, "getHDOP", e, true);
        }
        return String.valueOf(data);
    }

    private String getSatellites(){

        String data = "0";
        try {
            data = String.valueOf(locData.getSatellites());
        } catch (NumberFormatException e) {
            Logger.e(Tag, "getSatellites", e, true);
        } catch (NullPointerException e) {
            Logger.e(Tag, "getSatellites", e, true);
        }
        return data;
    }

    /**
     * Whole hours of the current UTC offset, including daylight saving; integer division
     * truncates, so +5:30 gives "5" and -3:30 gives "-3".
     */
    private String getTimeZone(){

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        int data = tz.getOffset(System.currentTimeMillis()) / 1000 / 60 / 60;

        String StData;
        StData = String.valueOf(data);
        return StData;
    }

    /**
     * Eight digits, year then month then day, in the default time zone; java.sql.Date is accepted
     * because it extends java.util.Date.
     */
    private String getDate(){

        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Six digits of 24-hour time in the default time zone.
     */
    private String getTime(){

        return new SimpleDateFormat("HHmmss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns unix timestamp.
     * @return current unix time
     */
    private String getUnixTime(){

        // Integer division drops the milliseconds.
        long data = (System.currentTimeMillis() / 1000);
        return String.valueOf(data);
    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast registers
     * nothing and only returns the last broadcast intent. The level is the raw EXTRA_LEVEL, not
     * divided by EXTRA_SCALE, and it is "-1" when the extra is absent.
     */
    public String getBatteryLevel(){

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);

        int data = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        return String.valueOf(data);
    }

    /**
     * Codes: 0 by default, 1 when the status is not-charging, 2 on USB power, 3 on AC power. The
     * plug checks run last, so they override the status code; any other plug type keeps 0 or 1.
     */
    private String getChargingStatus(){

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);

        int data = 0;
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING){

            data = 1;
        }

        int typePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        if (typePlug == BatteryManager.BATTERY_PLUGGED_USB){

            data = 2;
        }

        if (typePlug == BatteryManager.BATTERY_PLUGGED_AC){

            data = 3;
        }

        return String.valueOf(data);
    }

    /**
     * EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes "31.5"; a missing extra
     * gives "0.0".
     */
    private String getBatteryTemperature(){

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);

        int data = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

        float fdata = data / 10.f;

        return String.valueOf(fdata);
    }

    /**
     * Maps the dBm range -113..-51 linearly onto 0..100 with integer division: -113 gives 0, -51
     * gives 100, and -85 gives 2800/62 = 45. Values outside the range, or missing cell info, give
     * 0.
     */
    private String getGSMSignalStrength(){

        int dBm = 0;
        try {
            dBm = locData.getLbsInfo().getStrength();
        } catch (NullPointerException e) {
            Logger.e(Tag, "getGSMSignalStrength", e, true);
        }

        int data = 0;
        if ((dBm >= -113) && (dBm <= -51)) {
            data = ((100 * (dBm - (-113))) / 62);
        }

        return String.valueOf(data);
    }

    private String getGPSStatus(){

        return String.valueOf(locData.getGPSStatus());
    }

    /**
     * Passes "10" as the default to Commons.GetSendTime.
     */
    private String getSendInterval(){

        int data =  Commons.GetSendTime(context, settings, "10");
        return String.valueOf(data);
    }

    /**
     * Yields the stored "custom_send_time_all" text only when economy mode is off and
     * custom_send_all is on; every other combination yields "0".
     */
    @SuppressWarnings("deprecation")
    private String getCustomSendStatus(){

        String data = "0";

        //If economy mode is enabled "0" will be sent
        if (!settings.getBoolean("econom_mode", false)) {

            //Take current status
            if (settings.getBoolean("custom_send_all", false)){

                data = settings.getString("custom_send_time_all", "0");
            }
        }

        return data;
    }

    /**
     * "fake_status" holds a millisecond timestamp and a value separated by "|". The value is sent
     * only while the timestamp is no older than three economy send intervals; otherwise, or on any
     * parse failure, the result is "0".
     */
    private String getFakeStatus(){

        String data = "0";

        String fakeStatus = settings.getString("fake_status", "");
        if (fakeStatus == null || fakeStatus.equals("")) {

            return data;
        }

        String time = settings.getString("send_interval_econom", String.valueOf(5 * 60));
        long interval = 0L;
        try{

            // The economy interval is stored in seconds; the default "300" gives 300 * 3 * 1000 =
            // 900000 ms.
            interval = Integer.valueOf(time) * 3 * 1000;
        } catch (NumberFormatException e){

            Logger.e("Create string", "", e, false);
        }

        // Caps the window at one day (86400000 ms).
        if (interval > 24 * 60 * 60 * 1000L) {

            interval = 24 * 60 * 60 * 1000L;
        }

        String[] arr = fakeStatus.split("\\|");
        try{

            // An empty first part counts as 0, which makes the age exceed any window, so "0" is
            // returned.
            long lastCouldBeAirplaneTimestamp = Long.valueOf(arr[0].length() == 0 ? "0" : arr[0]);

            if ((System.currentTimeMillis() - lastCouldBeAirplaneTimestamp) <= interval) {

                data = arr[1];
            }
        } catch (ArrayIndexOutOfBoundsException e){

            Logger.e("Create string", "", e, false);
        } catch (NullPointerException e){

            Logger.e("Create string", "", e, false);
        } catch (NumberFormatException e){

            Logger.e("Create string", "", e, false);
        }

        return data;
    }

    /**
     * versionName of this app's own package, or "0.0.0" if the package lookup fails.
     */
    private String getAppVersion(){

        String version = "0.0.0";
        try {

            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            Logger.e("Create string", "", e, false);
        }

        return version;
    }

    /**
     * Returns "1" only while DeviceAdminReceiverImpl is an active device admin; the FROYO check
     * guards DevicePolicyManager, which needs API level 8.
     */
    private String getAdminModeStatus(){

        String result = "0";

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO){

            DevicePolicyManager mgr;
            mgr = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (mgr.isAdminActive(new ComponentName(context, DeviceAdminReceiverImpl.class))) {

                result = "1";
            }
        }

        return result;
    }

    /**
     * Each cell-info getter returns an empty string when there is no LBS info, so that field is
     * left empty between its separators.
     */
    private String getNetworkType(){

        String data = "";
        try {
            data = locData.getLbsInfo().getPhoneType();
        } catch (NullPointerException e) {
            Logger.e("Create string", "getNetworkType", e, true);
        }
        return data;
    }

    private String getMCC(){

        String data = "";
        try {
            data = locData.getLbsInfo().getMcc();
        } catch (NullPointerException e) {
            Logger.e("Create string", "getMCC", e, true);
        }
        return data;
    }

    private String getMNC(){

        String data = "";
        try {
            data = locData.getLbsInfo().getMnc();
        } catch (NullPointerException e) {
            Logger.e("Create string", "getMNC", e, true);
        }
        return data;
    }

    private String getLac(){

        String data = "";
        try {
            data = String.valueOf(locData.getLbsInfo().getLac());
        } catch (NullPointerException e) {
            Logger.e("Create string", "getLac", e, true);
        }
        return data;
    }

    private String getCellID(){

        String data = "";
        try {
            data = String.valueOf(locData.getLbsInfo().getCell());
        } catch (NullPointerException e) {
            Logger.e("Create string", "getCellID", e, true);
        }
        return data;
    }

    /**
     * Returns "1" or "0" from CustomTools.haveNetworkConnection.
     */
    private String getInternetConnection(){

        String status = CustomTools.haveNetworkConnection(context, "RTT_CreateString") ? "1" : "0";
        return status;
    }

    private String getSosStatus(){

        String status = "0";
        return status;
    }

    /**
     * Returns "0" for Wi-Fi and "1" for mobile; mobile is checked second, so it wins when both are
     * connected, and neither gives "".
     */
    private String getInternetConnectionType(){

        String type = "";

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {

            type = "0";
        }

        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.isConnected()) {

            type = "1";
        }

        return type;
    }

    /**
     * Seven groups, each ending in ",": position and time (type, latitude, longitude, km/h speed,
     * altitude, bearing, date, time, zone, unix time); fix quality; cell; battery and
     * connectivity; settings and version. The trailing comma is what separates the base part from
     * the events text.
     */
    private String getBasePart() {

        String data = getPacketType()       + "|" + getLatitude() + "|"           + getLongitude() + "|"            + getSpeed(1) + "|";
        data += getAltitude() + "|"       + getDirection() + "|"                                  + getDate() + "|" + getTime() + "|";
        data += getTimeZone() + "|"       + getUnixTime() + ",";
        data += getSatellites() + "|"     + getAccuracy() + "|" + getHDOP() + "|"                 + getGPSStatus() + ",";
        data += getNetworkType() + "|"    + getMCC() + "|" + getMNC() + "|" + getLac() + "|" + getCellID() + "|"          + getGSMSignalStrength() + ",";
        data += getBatteryLevel() + "|"  + getChargingStatus() + "|" + getBatteryTemperature() + "|" + getInternetConnection() + "|" + getInternetConnectionType() + "|" + getAdminModeStatus() + ",";
        data += getSendInterval() + "|"      + getCustomSendStatus()  + "|"  + getSosStatus() + "|" + getFakeStatus() + "|" + getAppVersion() + ",";

        return data;
    }

    /**
     * The result is exactly "," only when both strings are empty, which CreateProtocolString
     * treats as nothing left to send.
     */
    private String getEventsAndParams(){

        String eventsString = Events.getEventString();
        String paramsString = CustomParams.getCustomParamsString();
        return eventsString + "," + paramsString;
    }

    /**
     * Pulls events-and-params chunks until one comes back empty, adding one packet per non-empty
     * chunk. If the first chunk is already empty, it still returns one packet holding the base
     * part plus ",", so the list is never empty.
     */
    public ArrayList<String> CreateProtocolString(){

        Logger.i(Tag, "Create string", true);
        long start = System.currentTimeMillis();

        int watchdog = 0;
        boolean workCycle = true;

        String basePart = getBasePart();
        ArrayList<String> packets = new ArrayList<>();

        // The watchdog counts only added packets and stops the loop at 100, in case repeated calls
        // keep returning content.
        while (workCycle && watchdog < 100){

            String eventsAndParams = getEventsAndParams();
            if (eventsAndParams.equals(",")){

                //Only add empty string to packets if not packets added
                if (packets.size() <= 0) {
                    packets.add(basePart + eventsAndParams);
                }

                workCycle = false;
                continue;
            }

            packets.add(basePart + eventsAndParams);
            watchdog++;
        }

        // Logs the elapsed milliseconds for building all packets.
        long stop = System.currentTimeMillis();
        stop = stop - start;
        Logger.i(Tag, "String created. Operation time " + String.valueOf(stop), true);
        Logger.d(Tag, packets.toString(), false);
        return packets;
    }
}
