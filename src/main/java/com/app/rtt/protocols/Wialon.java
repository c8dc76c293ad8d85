/*
 * Builds Wialon IPS packets and exchanges them over the inherited connection: each send method
 * frames the body with its #L#, #D# or #B# prefix and CRLF, writes it and returns the trimmed
 * reply, which the result methods turn into codes. The v2 flag is read from preferences once in
 * the constructor, and for all three packet kinds it decides whether the 2.0 fields and CRC are
 * added. createDataPacket only builds a message body, which goes out through sendDataPacket or is
 * joined into a box packet.
 */
package com.app.rtt.protocols;

import android.content.Context;
import android.location.Location;

import androidx.preference.PreferenceManager;

import com.app.rtt.location.LocationData;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

// Wialon IPS client: version 1.1 (wialon_version 0) and 2.0 (wialon_version 1, with protocol version and CRC16)
public class Wialon extends ConnectionManager {
    private static final String Tag = "Wialon";
    // server answers; the index is the result code (login accepted = 1, data accepted = 6)
    private static final String[] ANSWERS = {"#AL#0", "#AL#1", "#AL#01", "#AL#10",
            "#AD#-1", "#AD#0", "#AD#1", "#AD#10", "#AD#11", "#AD#12", "#AD#13", "#AD#14", "#AD#15", "#AD#16"};
    /**
     * True unless the preference wialon_version holds a value other than 1; 1 is also the default,
     * so a missing setting selects 2.0.
     */
    private boolean v2;

    public static class Param {
        public String name;
        public String type;
        public String value;

        // type: 1 integer, 2 double, 3 string
        public Param(String name, String type, String value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        @Override
        public String toString() {
            return name + ":" + type + ":" + value;
        }
    }

    public Wialon(Context context, String host, int port) {
        super(host, port);
        v2 = PreferenceManager.getDefaultSharedPreferences(context).getInt("wialon_version", 1) == 1;
    }

    public String sendLoginPacket(String imei, String password) {
        String pwd = password == null || password.length() == 0 ? "NA" : password;
        // Example: with v2, imei 123 and no password, the body is 2.0;123;NA; and the packet is
        // #L#2.0;123;NA; followed by the CRC of that body; v1 gives #L#123;NA with no CRC.
        String data = v2 ? "2.0;" + imei + ";" + pwd + ";" : imei + ";" + pwd;
        return send("#L#" + data + (v2 ? crc16(data) : "") + "\r\n");
    }

    public String sendDataPacket(String data) {
        // In 2.0 the CRC covers the body plus the separator just added, e.g. body X is sent as
        // #D#X; followed by the CRC of X;.
        if (v2) data += ";" + crc16(data + ";");
        return send("#D#" + data + "\r\n");
    }

    // messages joined by '|' (v2: the caller ends them with '|', the CRC follows)
    public String sendBoxPacket(String data) {
        return send("#B#" + data + (v2 ? crc16(data) : "") + "\r\n");
    }

    private String send(String packet) {
        Logger.i(Tag, "Send packet: " + packet.trim(), true);
        // A failed write returns an empty reply, which the result methods map to -1 because it
        // matches no answer.
        if (!writeData(packet.getBytes())) return "";
        String result = readData().trim();
        Logger.i(Tag, "Answer: " + result, true);
        return result;
    }

    public int getLoginResult(String reply) {
        // Exact match after trimming; any reply not in ANSWERS, including null, gives -1.
        return Arrays.asList(ANSWERS).indexOf(reply == null ? "" : reply.trim());
    }

    public int getDataResult(String reply) {
        return Arrays.asList(ANSWERS).indexOf(reply == null ? "" : reply.trim());
    }

    // number of accepted messages, -1 on error
    public int getBoxResult(String reply) {
        // Example: #AB#3 gives 3; #AB# with no digits, or any other prefix, gives -1.
        if (reply == null || !reply.trim().startsWith("#AB#")) return -1;
        try {
            return Integer.parseInt(reply.trim().substring(4));
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    // extended data message body: date;time;lat1;lat2;lon1;lon2;speed;course;height;sats;hdop;inputs;outputs;adc;ibutton;params
    public String createDataPacket(LocationData locationData, String inputs, String outputs, String adc, String ibutton, List<?> params) {
        Location location = locationData.getLocation();
        // The fix time is used when present and non-zero, otherwise the LocationData time; if both
        // are 0, the date and time fields become NA.
        long time = location != null && location.getTime() != 0 ? location.getTime() : locationData.getTime();
        String param = "";
        if (params != null) {
            for (Object p : params) {
                // Only Param objects are kept, each written as name:type:value and joined by
                // commas; with no matching params the field becomes NA.
                if (!(p instanceof Param)) continue;
                param += (param.length() == 0 ? "" : ",") + p;
            }
        }
        // Missing parts are written as NA; speed is held in m/s, so multiplying by 3.6 gives km/h
        // before rounding, e.g. 10 m/s becomes 36.
        String data = format("ddMMyy", time) + ";" + format("HHmmss", time) + ";" +
                (location != null ? GpsUtil.convertLatWialon(location.getLatitude()) + ";" + GpsUtil.latitudeRef(location.getLatitude()) : "NA;NA") + ";" +
                (location != null ? GpsUtil.convertLonWialon(location.getLongitude()) + ";" + GpsUtil.longitudeRef(location.getLongitude()) : "NA;NA") + ";" +
                (location != null && location.hasSpeed() ? String.valueOf(Math.round(location.getSpeed() * 3.6)) : "NA") + ";" +
                (location != null && location.hasBearing() ? String.valueOf(Math.round(location.getBearing())) : "NA") + ";" +
                (location != null && location.hasAltitude() ? String.valueOf(Math.round(location.getAltitude())) : "NA") + ";" +
                (locationData.getSatellites() >= 0 ? String.valueOf(locationData.getSatellites()) : "NA") + ";" +
                (location != null ? getHDOP(locationData) : "NA") + ";" +
                na(inputs) + ";" + na(outputs) + ";" + na(adc) + ";" + na(ibutton) + ";" + na(param);
        Logger.i(Tag, "Create data package:  " + data, true);
        return data;
    }

    private static String na(String value) {
        return value == null || value.length() == 0 ? "NA" : value;
    }

    private static String format(String pattern, long time) {
        if (time == 0) return "NA";
        // A new formatter on each call, with the US locale for plain digits and UTC so the
        // timestamp does not shift with the device time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(time);
    }

    // CRC-16 (polynomial 0xA001 reflected, initial value 0) as four hex digits
    private static String crc16(String data) {
        int crc = 0;
        for (byte b : data.getBytes()) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // Uppercase hex padded to four digits; starting from 0, the value never leaves 16 bits.
        return String.format("%04X", crc);
    }
}
