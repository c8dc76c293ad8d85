package com.lib.tracktools;

import android.location.Location;

import com.lib.logger.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

// Track file: one line per position in <path>/<prefix>_track.txt
public class TrackTools {
    private static final String Tag = "TrackTools";
    private static String filePath = "";
    private static String filePrefix = "";
    private static BufferedWriter writer = null;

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

    private static File getFile() {
        return new File(filePath, (filePrefix.length() == 0 ? "" : filePrefix + "_") + "track.txt");
    }

    public static synchronized boolean start_file_write() {
        if (writer != null) return true;
        if (filePath.length() == 0) {
            Logger.w(Tag, "Track folder is not set", true);
            return false;
        }
        try {
            File file = getFile();
            File folder = file.getParentFile();
            if (folder != null && !folder.exists()) folder.mkdirs();
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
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

    public static synchronized void write_in_file(String line) {
        if (writer == null && !start_file_write()) return;
        try {
            writer.write(line);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            Logger.e(Tag, "", e, true);
            stop_file_write();
        }
    }

    // date time;latitude;longitude;altitude m;speed km/h;course;accuracy m;satellites
    public static String make_coord_string(int satellites, Location location) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(location.getTime()) + ";" +
                String.format(Locale.US, "%.6f;%.6f;%.1f;%.1f;%.0f;%.0f;%d",
                        location.getLatitude(), location.getLongitude(), location.getAltitude(),
                        location.getSpeed() * 3.6f, location.getBearing(), location.getAccuracy(), satellites);
    }

    public static String read_file_as_string(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[(int) new File(path).length()];
            int read = 0, n;
            while (read < buffer.length && (n = in.read(buffer, read, buffer.length - read)) > 0) read += n;
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
