/*
 * Builds and sends comma-separated MGV002 text records over the connection it inherits from
 * ConnectionManager. createDataPacket puts one record together from a LocationData and ends it
 * with ";!". The record holds the UTC date and time, a fix flag, coordinates formatted by GpsUtil,
 * satellites, speed, bearing, altitude, cell identifiers, signal and battery percentages, and an
 * alert id. That string has no header; sendDataPacket adds "$MGV002," before writing it and
 * returns whatever readData yields as the reply.
 */
package com.app.rtt.protocols;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;

import com.app.rtt.location.LocationData;
import com.lib.logger.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Mt60 extends ConnectionManager {
    /**
     * Alert identifiers. createDataPacket writes its alertId argument as the last field, just
     * before ";!".
     */
    public static final String ALERT_TIMER = "Timer";
    public static final String ALERT_SOS = "Sos";
    private static final String Tag = "MT60";
    private static final String VERSION_PROTOCOL = "MGV002";
    private Context context;

    public Mt60(Context context, String host, int port) {
        super(host, port);
        this.context = context;
    }

    public String sendDataPacket(String data) {
        data = "$" + VERSION_PROTOCOL + "," + data;

        // The reply is read right after the write. The log line records the full packet, header
        // included.
        writeData(data.getBytes());

        String result = readData();
        Logger.i(Tag, "Send data package:  " + data, true);
        return result;
    }

    public String createDataPacket(String imei, String protocol, String model, LocationData locationData, String alertId) {
        Location location = locationData.getLocation();

        // The location's own timestamp is used when there is a location, and the current time
        // otherwise. The fix flag is "A" only when the location type equals "A", and "V" in every
        // other case. Coordinate fields stay empty when there is no location. Speed is converted
        // from m/s to km/h (×3.6) and then to knots (÷1.852), so 10 m/s gives about 19.44. Bearing
        // and altitude are rounded to whole numbers.
        String data = imei + "," +
                protocol + "," +
                model + "," +
                getDate(location != null ? location.getTime() : System.currentTimeMillis()) + "," +
                getTime(location != null ? location.getTime() : System.currentTimeMillis()) + "," +
                (!locationData.getLocationType().equals("A") ? "V" : "A") + "," +
                (location != null ? GpsUtil.convertLat(location.getLatitude()) : "") + "," +
                (location != null ? GpsUtil.latitudeRef(location.getLatitude()) : "") + "," +
                (location != null ? GpsUtil.convertLon(location.getLongitude()) : "") + "," +
                (location != null ? GpsUtil.longitudeRef(location.getLongitude()) : "") + "," +
                "00," +
                locationData.getSatellites() + "," +
                "00," + getHDOP(locationData) + "," +
                (location != null && location.hasSpeed() ? location.getSpeed() * 3.6 / 1.852 : "0") + "," +
                (location != null && location.hasBearing() ? Math.round(location.getBearing()) : "0") + "," +
                (location != null && location.hasAltitude() ? Math.round(location.getAltitude()): "0") + "," +
                "," + locationData.getLbsInfo().getMcc() + "," +
                locationData.getLbsInfo().getMnc() + "," +
                locationData.getLbsInfo().getLac() + "," +
                locationData.getLbsInfo().getCell() + "," +
                getGSMSignalStrength(locationData) + "," +
                "," + "," + "," + "," + "," +
                "," + "," + "," + "00," +
                getBatteryPercentage() + "," + alertId + ";!";
        Logger.i(Tag, "Create data package:  " + data, true);
        return data;
    }

    private String getDate(long time) {
        // A zero time gives "NA" instead of a date. Otherwise the date is formatted in UTC as
        // ddMMyy.
        if (time != 0) {
            DateFormat dateFormat = new SimpleDateFormat("ddMMyy");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(time);
        } else {
            return "NA";
        }
    }

    private String getTime(long time) {
        if (time != 0) {
            DateFormat dateFormat = new SimpleDateFormat("HHmmss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(time);
        } else {
            return "NA";
        }
    }

    private int getBatteryPercentage() {
        // On API 21 and above, the capacity percentage is read directly. Older versions work it
        // out from the sticky battery broadcast.
        if (Build.VERSION.SDK_INT >= 21) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
            // without registering anything.
            Intent batteryStatus = context.registerReceiver(null, iFilter);

            int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

            // Example: level 45 and scale 100 give 0.45, which becomes 45.
            double batteryPct = level / (double) scale;

            return (int) (batteryPct * 100);
        }
    }

    private String getGSMSignalStrength(LocationData locationData) {
        String gsmStrength = "0";
        int dbm = locationData.getLbsInfo().getStrength();
        int dbmMin = -113;
        int dbmMax = -51;
        // Maps -113..-51 dBm linearly onto 0..100 using integer division. For example, -82 gives
        // 100*31/62 = 50. Values outside that range stay "0".
        if (dbm >= dbmMin && dbm <= dbmMax) {
            gsmStrength = String.valueOf(100 * (dbm - dbmMin) / (dbmMax - dbmMin));
        }
        return gsmStrength;
    }
}
