/*
 * Connects the login and registration screens to the monitoring server. The two AsyncTasks build
 * form parameters from their positional execute arguments, POST them with HttpTools on a
 * background thread and hand the text result to a delegate on the main thread in onPostExecute.
 * The delegate has to be set before execute, or the result is dropped. Account is a plain holder
 * for the fields of the account answer, and the static helpers forward to Commons, WebApi and
 * App_Application.
 */
package com.lib.constants;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.app.lgtlogin.CheckLoginTaskComplete;
import com.app.lgtregistration.AsyncTaskComplete;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.R;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Account requests to the monitoring site */
public class Connection {

	private static final String Tag = "Connection";

	public static String getImei(Context context) {
		return Commons.getImei(context);
	}

	public static String getCurrentLocale(Context context) {
		return WebApi.getCurrentLocale(context);
	}

	public static int initLocale(Context context) {
		return App_Application.getInstance().initLocale(context);
	}

	/** Text for an error code of the server: the app's texts for the codes they name, else the generic one */
	public static String getTparamError(Context context, int code) {
		// 1001 and 1002 have their own texts; any other code, e.g. 1005, is formatted into the
		// generic message.
		switch (code) {
			case 1001: return context.getString(R.string.pref_link_lgt_error_1001);
			case 1002: return context.getString(R.string.pref_link_lgt_error_1002);
			default: return context.getString(R.string.connection_tparam_error, code);
		}
	}

	/** The account answer of rttinfo.php (kept by the callers in pref last_req_<login>) */
	public static class Account {
		private String result;
		private String name;
		private int tarid;
		private String tarname;
		private int tarfree;
		private double tarcost;
		private double tarpay;
		private double balance;
		private String vlt;
		private int checkimei;
		private String apppass;

		public String getName() { return name; }

		public int getTarid() { return tarid; }

		public String getTarname() { return tarname; }

		public int getTarfree() { return tarfree; }

		public double getTarcost() { return tarcost; }

		public double getTarpay() { return tarpay; }

		public double getBalance() { return balance; }

		public String getVlt() { return vlt; }

		public int getCheckimei() { return checkimei; }

		public void setCheckimei(int checkimei) { this.checkimei = checkimei; }
	}

	/** execute(login, password, lang, imei): the account JSON, "" on failure */
	public static class TaskAccountInfo extends AsyncTask<String, Void, String> {

		/**
		 * Receives the raw answer in onPostExecute; when left null the answer is ignored.
		 */
		public CheckLoginTaskComplete delegate = null;
		private final Context context;

		public TaskAccountInfo(Context context) {
			// Only the application context is kept, so the task holds no activity while the
			// request runs.
			this.context = context.getApplicationContext();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<>();
			map.put("login", params[0]);
			// The password leaves the device only as its MD5 hex digest.
			map.put("passmd", CustomTools.getMD5String(params[1]));
			map.put("lang", params[2]);
			map.put("imei", params[3]);
			// The answer is passed on as raw text; parsing it into an account is left to the
			// delegate.
			String answer = HttpTools.get_https_post_response(context, WebApi.getRttInfoPhpPath(context), map);
			Logger.v(Tag, "Account info: " + answer, false);
			return answer;
		}

		@Override
		protected void onPostExecute(String result) {
			if (delegate != null) delegate.checkLoginProcessFinish(result);
		}
	}

	/** execute(login, password, imei, v, action): the server's result code ("1102" ...), "" on failure */
	public static class TaskAddDevice extends AsyncTask<String, Void, String> {

		public AsyncTaskComplete delegate = null;
		private final Context context;
		/**
		 * Optional activity checked in onPostExecute; with null the delegate is called whenever it
		 * is set.
		 */
		private final Activity activity;

		public TaskAddDevice(Context context) {
			this(context, null);
		}

		public TaskAddDevice(Context context, Activity activity) {
			this.context = context.getApplicationContext();
			this.activity = activity;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<>();
			map.put("login", params[0]);
			// An empty password stays empty instead of being hashed, because the MD5 of an empty
			// string is a full 32-character digest.
			map.put("passmd", params[1].equals("") ? "" : CustomTools.getMD5String(params[1]));
			map.put("imei", params[2]);
			map.put("v", params[3]);
			map.put("act", params[4]);
			String answer = HttpTools.get_https_post_response(context, WebApi.getRegDevicePhpPath(context), map);
			Logger.v(Tag, "Device " + params[4] + ": " + answer, false);
			// Failed requests already come back as "" from HttpTools, so they skip JSON parsing.
			if (answer.equals("")) return "";
			try {
				// Only the result field is returned; an answer that is not valid JSON or lacks
				// that field gives "".
				return new JSONObject(answer).getString("result");
			}
			catch (JSONException e) {
				Logger.e(Tag, "", e, false);
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// A result arriving after the activity started finishing is dropped, so the delegate
			// doesn't act on a closing screen.
			if (activity != null && activity.isFinishing()) return;
			if (delegate != null) delegate.processFinish(result);
		}
	}
}
