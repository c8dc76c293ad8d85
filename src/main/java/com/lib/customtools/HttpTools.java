/*
 * Performs blocking HTTP requests and returns the body as a string, with each failure reduced to
 * an empty string. The POST and GET methods set up the connection and pass it to read_answer,
 * which accepts only status 200 and reads the whole body as UTF-8; both disconnect in finally.
 * Calls can block up to the timeouts, so they belong on a background thread, like the AsyncTasks
 * of Connection.
 */
package com.lib.customtools;

import android.content.Context;

import com.lib.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpTools {

	private static final String Tag = "HttpTools";
	/**
	 * In ms, applied separately to connecting and to each read, so a slowly trickling answer can
	 * take longer than 15 s in total.
	 */
	private static final int TIMEOUT = 15000;

	/** POSTs params form-encoded to url; returns the answer body, "" on failure */
	public static String get_https_post_response(Context context, String url, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) body.append('&');
				// Keys and values are URL-encoded and a null value becomes empty, e.g. {login="a
				// b"} gives login=a+b.
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known in advance, so it is sent with a Content-Length header
			// instead of in chunks.
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			return read_answer(connection, url);
		}
		catch (IOException e) {
			Logger.e(Tag, "POST " + url + " failed", e, false);
			return "";
		}
		finally {
			if (connection != null) connection.disconnect();
		}
	}

	/** GET request; returns the answer body, "" on failure */
	public static String HttpsGetRequest(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			return read_answer(connection, url);
		}
		catch (IOException e) {
			Logger.e(Tag, "GET " + url + " failed", e, false);
			return "";
		}
		finally {
			if (connection != null) connection.disconnect();
		}
	}

	private static String read_answer(HttpURLConnection connection, String url) throws IOException {
		int code = connection.getResponseCode();
		// Any status other than 200, e.g. 404 or 500, gives "" and the body is not read.
		if (code != HttpURLConnection.HTTP_OK) {
			Logger.e(Tag, url + " answered HTTP " + code, false);
			return "";
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
		in.close();
		// The body is decoded only after it is fully collected, so multi-byte UTF-8 characters
		// split across chunks stay intact.
		String answer = buffer.toString("UTF-8");
		Logger.v(Tag, url + " answer: " + answer, false);
		return answer;
	}
}
