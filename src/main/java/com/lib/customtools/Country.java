package com.lib.customtools;

import android.content.Context;

import com.lib.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A country of the monitoring service. The server's list (tparam.php act=getcountries) is
 * [{"result":1000,"current":"<code>"},[{"code","name","currency","domain"},...]]
 */
public class Country {

	private static final String Tag = "Country";

	private String code;
	private String name;
	private String currency;
	private String domain;
	private boolean current = false;

	public Country(String code, String name, String currency, String domain) {
		this.code = code;
		this.name = name;
		this.currency = currency;
		this.domain = domain;
	}

	public String getCode() { return code; }

	/** The country name */
	public String getCountry() { return name; }

	public boolean isCurrent() { return current; }

	public void setCurrent(boolean current) { this.current = current; }

	/** Asks the server for the country list; "" on failure */
	public static String getCountry(Context context, String lang, boolean hosting) {
		Map<String, String> params = new HashMap<>();
		params.put("v", "1");
		params.put("act", "getcountries");
		params.put("app", hosting ? "hrtt" : "rtt");
		params.put("lang", lang);
		return HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), params);
	}

	/** The result code of the answer, -1 when it can't be read */
	public static int getRequestResult(String answer) {
		try {
			return new JSONArray(answer).getJSONObject(0).getInt("result");
		}
		catch (JSONException | NullPointerException e) {
			Logger.e(Tag, "Country answer: " + answer, e, false);
			return -1;
		}
	}

	/** The code of the country the server places the device in, "" when unknown */
	public static String getCurrentCountry(String answer) {
		try {
			return new JSONArray(answer).getJSONObject(0).optString("current", "");
		}
		catch (JSONException | NullPointerException e) {
			return "";
		}
	}

	/** The countries of the answer, null when it can't be read */
	public static ArrayList<Country> getAllCountryFromJson(String answer) {
		try {
			JSONArray list = new JSONArray(answer).getJSONArray(1);
			ArrayList<Country> countries = new ArrayList<>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				countries.add(new Country(item.getString("code"), item.getString("name"),
						item.optString("currency", null), item.optString("domain", null)));
			}
			return countries;
		}
		catch (JSONException | NullPointerException e) {
			Logger.e(Tag, "Country list: " + answer, e, false);
			return null;
		}
	}
}
