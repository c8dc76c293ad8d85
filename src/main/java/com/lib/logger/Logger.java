/*
 * Static logging front end that writes messages to logcat and, when enabled, appends them to a
 * dated log file. The setters fill shared static state that every call reads. debugLogging widens
 * what reaches logcat, fileLogging together with each call's toFile flag decides file output, and
 * a set logFolder with a context is used in place of the plain filePath. deleteOldLogs removes
 * files of the same name pattern once they are older than the kept period.
 */
package com.lib.logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

	private static boolean debugLogging = false;
	private static boolean fileLogging = false;
	private static String fileName = "log";
	private static String filePath = "";
	private static Uri logFolder = null;
	private static String appVersion = "";
	private static Context context = null;

	public static void setDebugLogging(boolean value) { debugLogging = value; }

	public static void setFileLogging(boolean value) { fileLogging = value; }

	public static void setFileName(String name) { fileName = name; }

	public static void setFilePath(String path) { filePath = path; }

	public static String getFilePath() { return filePath; }

	public static void setLogFolder(Uri uri) { logFolder = uri; }

	public static void setAppVersion(String version) { appVersion = version; }

	public static void setContext(Context ctx) { context = ctx; }

	public static void v(String tag, String msg, boolean toFile) { log(Log.VERBOSE, tag, msg, null, toFile); }

	public static void v(String tag, String msg, Throwable tr, boolean toFile) { log(Log.VERBOSE, tag, msg, tr, toFile); }

	public static void d(String tag, String msg, boolean toFile) { log(Log.DEBUG, tag, msg, null, toFile); }

	public static void i(String tag, String msg, boolean toFile) { log(Log.INFO, tag, msg, null, toFile); }

	public static void w(String tag, String msg, boolean toFile) { log(Log.WARN, tag, msg, null, toFile); }

	public static void e(String tag, String msg, boolean toFile) { log(Log.ERROR, tag, msg, null, toFile); }

	public static void e(String tag, String msg, Throwable tr, boolean toFile) { log(Log.ERROR, tag, msg, tr, toFile); }

	private static void log(int level, String tag, String msg, Throwable tr, boolean toFile) {
		if (msg == null) msg = "";
		// The full stack trace is added to the message, so it reaches both logcat and the file.
		if (tr != null) msg = msg + "\n" + stackTrace(tr);
		// verbose and debug messages go to logcat only in debug builds
		if (debugLogging || level >= Log.INFO) Log.println(level, tag, msg);
		// Both the global switch and the per-call flag must be on. Logcat output depends on
		// neither.
		if (fileLogging && toFile) writeToFile(level, tag, msg);
	}

	private static String stackTrace(Throwable tr) {
		StringWriter sw = new StringWriter();
		tr.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** Today's log file name: yyyy-MM-dd_<name>.log */
	private static String currentFileName() {
		// Locale.US keeps the date digits ASCII whatever the device language. With the default
		// name the file is yyyy-MM-dd_log.log.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "_" + fileName + ".log";
	}

	/**
	 * The method is synchronized, so lines written from different threads do not interleave within
	 * one file.
	 */
	private static synchronized void writeToFile(int level, String tag, String msg) {
		String levels = "??VDIWEA";
		// The string is indexed by the android.util.Log level: VERBOSE 2 gives V, DEBUG 3 gives D,
		// INFO 4 gives I, and so on up to ASSERT 7, which gives A.
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
				+ " " + levels.charAt(level) + "/" + tag + ": " + msg + "\r\n";
		OutputStream out = null;
		try {
			boolean created = false;
			if (logFolder != null && context != null) {
				DocumentFile folder = DocumentFile.fromTreeUri(context, logFolder);
				if (folder == null) return;
				DocumentFile file = folder.findFile(currentFileName());
				if (file == null) {
					file = folder.createFile("application/octet-stream", currentFileName());
					created = true;
				}
				if (file == null) return;
				// Mode wa opens the document for appending, so earlier lines stay.
				out = context.getContentResolver().openOutputStream(file.getUri(), "wa");
			}
			else {
				if (filePath == null || filePath.equals("")) return;
				File dir = new File(filePath);
				if (!dir.exists()) dir.mkdirs();
				File file = new File(dir, currentFileName());
				// Existence is checked before the stream opens, because opening in append mode
				// creates the file.
				created = !file.exists();
				out = new FileOutputStream(file, true);
			}
			if (out == null) return;
			// Only a file created by this call gets the app version as its first line.
			if (created) out.write(("App version: " + appVersion + "\r\n").getBytes("UTF-8"));
			out.write(line.getBytes("UTF-8"));
		}
		catch (Exception ex) {
			// Failures go straight to logcat rather than through log, which would try the file
			// again.
			Log.e("Logger", "Write log file failed", ex);
		}
		finally {
			try { if (out != null) out.close(); } catch (Exception ignored) {}
		}
	}

	/** Deletes log files older than pref_log_period days */
	public static void deleteOldLogs(String path) {
		int days = 7;
		if (context != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			days = sp.getInt("pref_log_period", 7);
		}
		// With the default 7 days, the border is now minus 604800000 ms. The L keeps the product
		// in long arithmetic.
		long border = System.currentTimeMillis() - days * 24L * 3600 * 1000;
		// Only names ending in _<fileName>.log match, so files kept under another name stay.
		String suffix = "_" + fileName + ".log";
		if (logFolder != null && context != null) {
			DocumentFile folder = DocumentFile.fromTreeUri(context, logFolder);
			if (folder == null) return;
			for (DocumentFile f : folder.listFiles()) {
				if (f.getName() != null && f.getName().endsWith(suffix) && f.lastModified() < border) {
					v("Logger", "Delete old log " + f.getName(), false);
					f.delete();
				}
			}
			return;
		}
		// The path argument is used only when no log folder is set.
		File[] files = new File(path).listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isFile() && f.getName().endsWith(suffix) && f.lastModified() < border) {
				v("Logger", "Delete old log " + f.getName(), false);
				f.delete();
			}
		}
	}
}
