/*
 * Builds and sends TK102-style text records over the connection it inherits from
 * ConnectionManager. createDataPacket joins a UTC header timestamp, the admin number, a GPRMC-like
 * position section closed by a checksum, and a second section. That second section carries the
 * IMEI, satellites, altitude, battery voltage, a length field, a CRC-16 and cell identifiers, and
 * the record ends with CRLF. getCrc16 produces both checksums. sendDataPacket writes the record
 * and turns the outcome into a status string.
 */
package com.app.rtt.protocols;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;

import com.app.rtt.location.LocationData;
import com.lib.logger.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Tk102 extends ConnectionManager {
    private static final String Tag = "TK102";
    private Context context;

    public Tk102(Context context, String host, int port) {
        super(host, port);
        this.context = context;
    }

    public String sendDataPacket(String data) {

        String result;
        // writeData reports success. An empty reply after a successful write is reported as "DATA
        // ACCEPT", and a failed write as "write error".
        if (writeData(data.getBytes())) {
            result = readData();
            if (result.length() == 0) {
                result = "DATA ACCEPT";
            }
        } else {
            result = "write error";
        }
        Logger.i(Tag, "Send data package:  " + data, true);
        return result;
    }

    public String createDataPacket(String imei, LocationData locationData, String adminNumber) {
        Location location = locationData.getLocation();

        String swap;
        // A "+" is added when the number has none, so "123" becomes "+123,". An empty number
        // leaves just the separator.
        if (adminNumber.length() != 0) {
            swap = !adminNumber.contains("+") ? "+" + adminNumber + "," : adminNumber + ",";
        } else {
            swap = "" + ",";
        }
        // The time and date come from the current clock, not the location, and the status field is
        // always "A". Speed is given in knots and bearing with two decimals, with any locale comma
        // changed to a dot.
        String gps = "GPRMC," +
                getTime(System.currentTimeMillis()) + "," +
                "A," +
                (location != null ? GpsUtil.convertLat(location.getLatitude()) : "") + "," +
                (location != null ? GpsUtil.latitudeRef(location.getLatitude()) : "") + "," +
                (location != null ? GpsUtil.convertLon(location.getLongitude()) : "") + "," +
                (location != null ? GpsUtil.longitudeRef(location.getLongitude()) : "") + "," +
                (location != null && location.hasSpeed() ? (String.format("%.2f", location.getSpeed() * 3.6 / 1.852).replace(",", ".")) : "0.00") + "," +
                (location != null && location.hasBearing() ? String.format("%.2f", location.getBearing()).replace(",", ".") : "0.00") + "," +
                getDate(System.currentTimeMillis()) + "," +
                "," + ",";

        // The CRC is cut to 12 bits, written as hex, and its first digit dropped. For example,
        // 0xABC gives "ABC" and then the suffix "BC".
        int crcGps = getCrc16(gps.getBytes()) & 4095;
        gps += "A*" + String.format("%02X", crcGps).substring(1);


        String subData = "F," +
                "," +
                " imei:" + imei + "," +
                (locationData.getSatellites() < 10 ? "0" + locationData.getSatellites() : locationData.getSatellites()) + "," +
                (location != null && location.hasAltitude() ? location.getAltitude() : "0.00") + "," +
                "F:" + String.format("%.2f", getBatteryVoltage()).replace(",", ".") + "V," +
                "0" + ",";
        // The length field is the byte count of the position section plus this section so far,
        // before the length and CRC are added.
        subData += ((gps + subData).getBytes()).length + ",";
        // This CRC covers the second section including its length field, and is appended in
        // decimal.
        int crcSubData = getCrc16(subData.getBytes());
        subData += crcSubData + "," +
                locationData.getLbsInfo().getMcc() + "," +
                locationData.getLbsInfo().getMnc() + "," +
                locationData.getLbsInfo().getLac() + "," +
                locationData.getLbsInfo().getCell();

        String data = getHeaderDate(System.currentTimeMillis()) + "," + swap + gps + "," + subData;


        Logger.i(Tag, "Create data package:  " + data, true);
        return data + "\r\n";
    }

    private String getHeaderDate(long time) {
        if (time != 0) {
            // A zero time gives an empty string. Otherwise the header time is UTC in yyMMddHHmmss
            // form.
            DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(time);
        } else {
            return "";
        }
    }

    private String getDate(long time) {
        if (time != 0) {
            DateFormat dateFormat = new SimpleDateFormat("ddMMyy");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(time);
        } else {
            return "";
        }
    }

    private String getTime(long time) {
        if (time != 0) {
            // Includes milliseconds, for example "123045.250".
            SimpleDateFormat sdf = new SimpleDateFormat("HHmmss.SSS");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(time);
        } else {
            return "";
        }
    }

    // Bitwise CRC-16 with polynomial 0x1021, initial value 0
    private static int getCrc16(byte[] bArr) {
        // A null array returns 0.
        int nCrc = 0;
        int nSize;
        byte nChar = 0;

        if (bArr == null || bArr.equals("")) {
            return 0;
        }

        for (nSize = 0; nSize < bArr.length; nSize++) {
            nChar = bArr[nSize];

            for (int nAlign = 0; nAlign < 8; nAlign++) {
                // nDbtChar takes the data bits most significant first, masked to bit 7. nBit15 is
                // the CRC's bit 15, moved down to bit 7 so the two can be compared.
                byte nDbtChar = (byte) ((nChar << nAlign) & 128);
                byte nBit15 = (byte) (((byte) (nCrc >> 8)) & 128);
                nCrc <<= 1;
                // When the outgoing CRC bit differs from the data bit, the polynomial is applied
                // after the shift.
                if (nDbtChar != nBit15) {
                    nCrc ^= 0x1021; //x^16 + x^12 + x^5 + 1
                }
            }
        }

        // nCrc keeps growing past 16 bits as it is shifted, but only bit 15 is ever tested, so
        // masking here gives the 16-bit result.
        return nCrc & 0xffff;
    }

    private float getBatteryVoltage() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, iFilter);

        int voltage = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) : 0;
        // EXTRA_VOLTAGE is in millivolts, so 4120 becomes 4.12 and is sent as "F:4.12V". A missing
        // intent gives 0.
        return (float) (voltage * 0.001);
    }
}
