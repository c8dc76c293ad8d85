/*
 * Turns decimal-degree coordinates into degrees-and-minutes text: latitude as DDMM.MMMM and
 * longitude as DDDMM.MMMM. The sign is dropped, and latitudeRef/longitudeRef give the hemisphere
 * letter instead. Both converters build their result in one shared static StringBuilder, so each
 * does its work inside a lock on the class.
 */
package com.app.rtt.protocols;

public class GpsUtil {

    /**
     * Shared by both converters and only touched while holding the GpsUtil.class lock, so
     * concurrent calls cannot mix their output.
     */
    private static StringBuilder sb = new StringBuilder(20);

    public static final String convertLatWialon(double lat) {
        synchronized (GpsUtil.class) {
            lat = Math.abs(lat);
            int degrees = (int) lat;
            // Example: 55.75 gives degrees 55 and minutes 45.0, which comes out as "5545.0000".
            double minutes = 60 * (lat - degrees);
            sb.setLength(0);

            if (degrees < 10) {
                sb.append("0");
            }
            sb.append(degrees);

            // Minutes are padded to two integer digits, so 5.5 becomes "05.5000".
            if (minutes < 10) {
                sb.append("0");
            }

            // String.format uses the default locale, which may write a decimal comma; the replace
            // makes it a dot.
            sb.append(String.format("%.4f", minutes).replace(",","."));

            return sb.toString();
        }
    }

    public static final String convertLonWialon(double lon) {
        synchronized (GpsUtil.class) {
            lon = Math.abs(lon);
            int degrees = (int) lon;
            double minutes = 60 * (lon - degrees);
            sb.setLength(0);
            // Degrees are padded to three digits
            if (degrees < 10) {
                sb.append("00");
            } else if (degrees >= 10 && degrees<100) {
                sb.append("0");
            }
            sb.append(degrees);

            if (minutes < 10) {
                sb.append("0");
            }

            sb.append(String.format("%.4f", minutes).replace(",","."));

            return sb.toString();
        }
    }

    public static final String convertLon(double lon) {
        return convertLonWialon(lon);
    }

    public static final String convertLat(double lat) {
        return convertLatWialon(lat);
    }

    public static String latitudeRef(double lat) {
        return lat < 0.0d ? "S" : "N";
    }

    public static String longitudeRef(double lon) {
        return lon < 0.0d ? "W" : "E";
    }
}
