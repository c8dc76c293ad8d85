/*
 * Sends one multipart/form-data POST. The constructor opens the connection and its output stream,
 * addFormField and addFilePart each append a part that starts with the boundary, and finish writes
 * the closing boundary, reads the reply and disconnects. Calls must come in that order, and finish
 * must be called once, because it closes the stream.
 */
package com.lib.customtools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** multipart/form-data POST: form fields and files, finish() returns the answer */
public class MultipartUtility {

	private static final String LINE = "\r\n";
	private final String boundary;
	private final HttpURLConnection connection;
	private final OutputStream out;

	public MultipartUtility(String requestURL) throws IOException {
		// The boundary is built from the current time in milliseconds, and no part's content may
		// contain it.
		boundary = "----rtt" + System.currentTimeMillis();
		connection = (HttpURLConnection) new URL(requestURL).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Getting the output stream here commits the request when the object is built, so no
		// request header can be set later.
		out = connection.getOutputStream();
	}

	private void write(String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	public void addFormField(String name, String value) throws IOException {
		write("--" + boundary + LINE);
		write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE);
		write("Content-Type: text/plain; charset=UTF-8" + LINE + LINE);
		// The CRLF after the value ends the part, so the next boundary line starts on its own
		// line.
		write(value + LINE);
	}

	public void addFilePart(String fieldName, File file) throws IOException {
		write("--" + boundary + LINE);
		write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"" + LINE);
		write("Content-Type: application/octet-stream" + LINE + LINE);
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
		in.close();
		write(LINE);
	}

	/** Ends the request and returns the server answer */
	public byte[] finish() throws IOException {
		write("--" + boundary + "--" + LINE);
		out.close();
		try {
			int status = connection.getResponseCode();
			// Any status but 200, including other 2xx codes, ends in an IOException, and the
			// disconnect in finally still runs.
			if (status != HttpURLConnection.HTTP_OK) throw new IOException("Server returned status: " + status);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) answer.write(buffer, 0, n);
			in.close();
			return answer.toByteArray();
		}
		finally {
			connection.disconnect();
		}
	}
}
