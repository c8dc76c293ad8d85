/*
 * Appends positions to a track file that stays well formed after each write. Static state holds
 * the folder, prefix, format, naming mode and the open RandomAccessFile, and all of it is guarded
 * by the class lock. make_coord_string formats a Location in the current format, and write_in_file
 * adds it, opening the file on demand and switching to another file when getFile names a different
 * one. The path and prefix setters reopen the file only if one was open.
 */
package com.lib.tracktools;

import android.location.Location;

import com.lib.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

// Track file: <path>/[<day>|<prefix>_]track.<gpx|kml|plt|csv>, one record per position
public class TrackTools {
    private static final String Tag = "TrackTools";
    /**
     * The header, footer and extension arrays are indexed by fileFormat, so their order must stay
     * 0 GPX, 1 KML, 2 PLT, 3 CSV.
     */
    private static final String[] EXTENSIONS = {"gpx", "kml", "plt", "csv"};
    private static final String[] HEADERS = {
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"Real Time Tracker\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><trkseg>\n",
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><LineString><coordinates>\n",
            "OziExplorer Track Point File Version 2.1\nWGS 84\nAltitude is in Feet\nReserved 3\n0,2,255,Real Time Tracker,0,0,2,8421376\n0\n",
            "date,latitude,longitude,altitude,speed,course,accuracy,satellites\n"};
    /**
     * The closing parts are ASCII, so their char length equals their byte count, which
     * write_in_file relies on when it seeks back over them.
     */
    private static final String[] FOOTERS = {"</trkseg></trk>\n</gpx>\n", "</coordinates></LineString></Placemark></Document></kml>\n", "", ""};
    private static String filePath = "";
    private static String filePrefix = "";
    private static int fileFormat = 0;
    private static int fileChangeType = 1;
    private static File file = null;
    private static RandomAccessFile writer = null;

    public static synchronized void setFilePath(String path) {
        boolean opened = writer != null;
        stop_file_write();
        filePath = path == null ? "" : path;
        if (opened) start_file_write();
    }

    public static synchronized void setFilePrefix(String prefix) {
        boolean opened = writer != null;
        stop_file_write();
        filePrefix = prefix == null ? "" : prefix;
        if (opened) start_file_write();
    }

    // format 0 GPX, 1 KML, 2 PLT, 3 CSV; change type 1 a file a day, 2 a file a start (the prefix), 3 one file
    public static synchronized void setFileMode(int format, int changeType) {
        fileFormat = format;
        fileChangeType = changeType;
    }

    private static File getFile() {
        // Mode 1 names the file after today's local date, mode 2 after the prefix, and any other
        // mode gives no name. For example, prefix run7 in GPX gives run7_track.gpx, and mode 3
        // gives track.gpx.
        String name = fileChangeType == 1 ? date("yyyy-MM-dd", System.currentTimeMillis(), false) : fileChangeType == 2 ? filePrefix : "";
        return new File(filePath, (name.length() == 0 ? "" : name + "_") + "track." + EXTENSIONS[fileFormat]);
    }

    public static synchronized boolean start_file_write() {
        if (writer != null) return true;
        if (filePath.length() == 0) {
            Logger.w(Tag, "Track folder is not set", true);
            return false;
        }
        try {
            file = getFile();
            File folder = file.getParentFile();
            if (folder != null && !folder.exists()) folder.mkdirs();
            // Mode rw creates the file if it is missing and keeps existing contents, so reopening
            // goes on appending to the same track.
            writer = new RandomAccessFile(file, "rw");
            Logger.i(Tag, "Write track to " + file.getAbsolutePath(), true);
            return true;
        } catch (IOException e) {
            Logger.e(Tag, "", e, true);
            writer = null;
            return false;
        }
    }

    public static synchronized void stop_file_write() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException e) {
            Logger.e(Tag, "", e, true);
        }
        writer = null;
    }

    // the record goes in place of the closing part, which is written anew after it
    public static synchronized void write_in_file(String line) {
        // Comparing the wanted file with the open one moves writing to a fresh file after a date
        // change or a new format.
        if (writer != null && !getFile().equals(file)) stop_file_write();
        if (writer == null && !start_file_write()) return;
        try {
            long length = writer.length();
            // An empty file is written from 0 and gets the header first. Otherwise writing starts
            // where the footer begins: GPX seeks back 23 bytes, while PLT and CSV, whose footers
            // are empty, append at the end.
            writer.seek(length == 0 ? 0 : length - FOOTERS[fileFormat].length());
            writer.write(((length == 0 ? HEADERS[fileFormat] : "") + line + "\n" + FOOTERS[fileFormat]).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.e(Tag, "", e, true);
            // After an I/O error the file is closed, and the next call tries to open it again.
            stop_file_write();
        }
    }

    // one record of the chosen format; PLT altitude in feet and time in days since 1899-12-30
    public static String make_coord_string(int satellites, Location location) {
        long time = location.getTime();
        switch (fileFormat) {
            case 0:
                return String.format(Locale.US, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.1f</ele><time>%s</time></trkpt>",
                        location.getLatitude(), location.getLongitude(), location.getAltitude(), date("yyyy-MM-dd'T'HH:mm:ss'Z'", time, true));
            case 1:
                return String.format(Locale.US, "%.6f,%.6f,%.1f", location.getLongitude(), location.getLatitude(), location.getAltitude());
            case 2:
                // Altitude in metres divided by 0.3048 gives feet, so 100 m gives 328.1. Local
                // time in ms divided by 86400000, plus 25569, gives the day number, so local
                // midnight at the Unix epoch gives 25569.0.
                return String.format(Locale.US, "%.6f,%.6f,0,%.1f,%.7f,%s", location.getLatitude(), location.getLongitude(), location.getAltitude() / 0.3048,
                        (time + TimeZone.getDefault().getOffset(time)) / 86400000.0 + 25569, date("dd-MMM-yy,HH:mm:ss", time, false));
            default:
                return date("yyyy-MM-dd HH:mm:ss", time, false) + "," +
                        String.format(Locale.US, "%.6f,%.6f,%.1f,%.1f,%.0f,%.0f,%d",
                                location.getLatitude(), location.getLongitude(), location.getAltitude(),
                                location.getSpeed() * 3.6f, location.getBearing(), location.getAccuracy(), satellites);
        }
    }

    private static String date(String pattern, long time, boolean utc) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (utc) format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    public static String read_file_as_string(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            // The buffer is sized from the file length at the time of the call. The loop stops
            // when the buffer is full or read returns no bytes, and only the bytes read are
            // decoded.
            byte[] buffer = new byte[(int) new File(path).length()];
            int read = 0, n;
            while (read < buffer.length && (n = in.read(buffer, read, buffer.length - read)) > 0) read += n;
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
