/*
 * Builds comma-separated position reports from a LocationData and sends them over the connection
 * inherited from ConnectionManager. A caller gets the report body from createDataPacket, passing a
 * serial number, then hands it to sendDataPacket, which adds the "+RESP:GTFRI" header and protocol
 * version and writes the bytes. The stored Context is used only to read the battery level.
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

import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.TimeZone;

public class Gl200 extends ConnectionManager {

    private static final String VERSION_PROTOCOL = "301201";
    private final static String Tag = "GL200";
    private Context context;

    public Gl200(Context context, String server, int port) {
        super(server, port);
        this.context = context;
    }

    public String sendDataPacket(String data) {

        // The header and version go before the body from createDataPacket, and the line ends with
        // CRLF.
        String dataPacket = "+RESP:GTFRI,"+VERSION_PROTOCOL+","+data+"\r\n";

        boolean isSend = writeData(dataPacket.getBytes());
        Logger.i(Tag, "Send data package:  " + dataPacket, true);

        // An empty string means writeData reported success; otherwise the caller gets "write
        // error".
        return isSend ? "" : "write error";
    }

    public String createDataPacket(String serialNum, LocationData location) {
        String result = "";
        Location coord  = location.getLocation();
        Random random = new Random();
        // The value is in 0..65535 and goes at the end as unpadded lowercase hex, so 255 becomes
        // "ff".
        int num = random.nextInt(0x10000);
        // Each GPS field falls back to "0" when there is no fix or the fix lacks that value. Speed
        // is converted from m/s to km/h, so 10 m/s gives 36.0. Without a fix, the current time
        // stands in as the fix time.
        result = serialNum + ",,0,0," +"1,"+
                (coord != null && coord.hasAccuracy() ? coord.getAccuracy() : "0") + "," +
                (coord != null && coord.hasSpeed() ? coord.getSpeed()*3.6 : "0") + "," +
                (coord != null && coord.hasBearing() ? Math.round(coord.getBearing()) : "0") +","+
                (coord != null && coord.hasAltitude() ? coord.getAltitude() : "0") + "," +
                (coord != null ? coord.getLongitude() : "0") + "," +
                (coord != null ? coord.getLatitude() : "0") + "," +
                getDate((coord != null ? (coord.getTime()) : System.currentTimeMillis())) + "," +
                location.getLbsInfo().getMcc() + "," +
                location.getLbsInfo().getMnc() + "," +
                location.getLbsInfo().getLac() + ","+
                location.getLbsInfo().getCell() + ",," +
                getBatteryPercentage() + "," +
                getDate(System.currentTimeMillis()) + "," +
                Integer.toHexString(num) + "$";
        Logger.i(Tag, "Create data package:  " + result, true);
        return result;
    }

    private String getDate(long date){
        String time = "NA";
        // A zero timestamp is written as "NA".
        if(date != 0) {
            // The pattern gives twelve digits in UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = sdf.format(date);
        }
        return time;
    }

    private int getBatteryPercentage() {
        // From Lollipop on, capacity is read directly as a percent. Older versions read the sticky
        // battery-changed broadcast, so a level of 45 on a scale of 50 gives 90.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, iFilter);
            int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
            double batteryPct = level / (double) scale;
            return (int) (batteryPct * 100);
        }
    }
}
