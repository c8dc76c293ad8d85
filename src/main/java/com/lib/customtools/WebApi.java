package com.lib.customtools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lib.logger.Logger;

/**
 * This class holds only static URL builders. Every getter re-reads "pref_domain" from the default
 * shared preferences on each call, so a changed domain preference takes effect on the next call
 * without any cache to clear.
 */
public class WebApi {

	private static final String Tag = "WebApi";
	private static final String NET = ".net";
	private static final String COM = ".com";
	private static final String RU = ".ru";

	public static final String MAIL_DIVIDER = "@";
	public static final String SUPPORT_MAIL = "support";
	public static final String SUPPORT_MAIL_DOMAIN = "mainsite.example";
	public static final String API_DOMAIN_RU = "mainsite-ru.example";
	public static final String API_DOMAIN_EN = "apisite.example";
	public static final String MAIN_DOMAIN_COM = "mainsite.example";
	public static final String MAIN_DOMAIN_RU = "mainsite-ru.example";
	public static final String MONITORING_PLATFORM_NAME_COM = "MainSite.example";
	public static final String MONITORING_PLATFORM_NAME_RU = "MainSite-ru.example";
	public static final String HTTP_PROTOCOL = "http://";
	public static final String HTTPS_PROTOCOL = "https://";
	/**
	 * The C in this identifier and in REG_СHECK_USER_PHP below is a Cyrillic letter, so a
	 * reference typed with a Latin C will not resolve and will not compile.
	 */
	public static final String REG_СHECK_SERVER_PHP = "/regacccheckserver.php";
	public static final String REG_CONFIRM_PHP = "/regaccchecenabled.php";
	public static final String RTT_LINK_PHP = "/rttlink2.php";
	public static final String RTT_INFO_PHP = "/rttinfo.php";
	public static final String GET_PLATFORM_PHP = "/rttchecksite.php";
	public static final String REG_СHECK_USER_PHP = "/rttcheckuser.php";
	public static final String REG_ACCOUNT_PHP = "/regacc.php";
	public static final String REG_ACCOUNT_END_PHP = "/regaccend.php";
	public static final String REG_SEND_NEW_CODE_PHP = "/regaccresend.php";
	public static final String REG_DEVICE_PHP = "/regdevice.php";
	public static final String VIEW_DEVICE_PHP = "/viewer_devices.php";
	public static final String VIEW_DEVICE_POSITION_PHP = "/viewer_coos_s.php";
	public static final String MONITORING_PLATFORM = "m_platform";
	public static final String PREF_LANG = "pref_language";
	public static final String TPARAM_PHP = "/phpb/tparam.php";
	public static final String OFERTA_RU = "/docs/oferta.pdf";
	public static final String OFERTA_EN = "/docs/oferta.pdf";
	public static final String LGT_POINT_PHP = "/phpb/lgtpoint.php";
	public static final String UP_LGT_DATA_PHP = "/uplgtdata.php";
	public static final String TRIP_APP_PHP = "/trip_app_list.php";
	public static final String SEND_ZIP_PHP = "/upkmlwpt_api.php";
	public static final String TRACKER_GET_PARKING_PHP = "/getParkingPoint.php";
	public static final String TRACKER_GET_DAYS_PHP = "/getday.php";
	public static final String TRACKER_GET_TRACK_PHP = "/viewer_coos_track_more.php";
	public static final String TRACKER_DELETE_POINTS_PHP = "/phpb/deletePoint.php";
	public static final String TRACKER_GET_ALARM_PHP = "/viewer4_get_alarm.php";
	public static final String TRACKER_SAVE_SETTINGS_PHP = "/tracker_saveSettings.php";
	public static final String TRACKER_SAVE_ZONE_PHP = "/tracker_saveZone.php";
	public static final String HIDE_TRACKER_PHP = "/devhdlist_set.php";
	/**
	 * Despite the suffix in the constant name, this is a versioned API path without a script
	 * extension. It is appended to the API host like the others.
	 */
	public static final String STAT_OBJECTS_PHP = "/api/v1.1/stationary_objects";
	public static final String SET_ZONE_PHP = "/viewer_set_alarm.php";
	public static final String GET_CONFIG_PHP = "/rttconfig.php";
	public static final String GET_LOG_PHP = "/rttgetlog.php";

	/**
	 * This is an absolute URL that the domain preference does not affect. The trailing slash lets
	 * map file names be appended directly.
	 */
	public static final String MAPSFORGE_DOWNLOAD_PATH = "https://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps/";

	/**
	 * Get server LGT point script path
	 *
	 * @return The script URL
	 */
	public static String getLgtPointPhpPath(Context context) {
		Logger.d(Tag, "Get uplgtdata script path - " + getHttpsApiDomainPath(context) + LGT_POINT_PHP, false);
		return getHttpsApiDomainPath(context) + LGT_POINT_PHP;
	}
	/**
	 * Get server UP LGT Data path
	 *
	 * @return The script URL
	 */
	public static String getUpLgtDataPhpPath(Context context) {
		Logger.d(Tag, "Get uplgtdata script path - " + getHttpsApiDomainPath(context) + UP_LGT_DATA_PHP, false);
		return getHttpsDomainPath(context) + UP_LGT_DATA_PHP;
	}

	/**
	 * Get trip app path
	 *
	 * @return The script URL
	 */
	public static String getTripAppPhpPath(Context context) {
		Logger.d(Tag, "Get trip app script path - " + getHttpsApiDomainPath(context) + TRIP_APP_PHP, false);
		return getHttpsApiDomainPath(context) + TRIP_APP_PHP;
	}

	/**
	 * Get send Zip path
	 *
	 * @return The script URL
	 */
	public static String getSendZipPhpPath(Context context) {
		Logger.d(Tag, "Get send zip script path - " + getHttpsApiDomainPath(context) + SEND_ZIP_PHP, false);
		return getHttpsApiDomainPath(context) + SEND_ZIP_PHP;
	}

	/**
	 * Get parking points
	 *
	 * @return The script URL
	 */
	public static String getParkingPhpPath(Context context) {
		Logger.d(Tag, "Get parking script path - " + getHttpsApiDomainPath(context) + TRACKER_GET_PARKING_PHP, false);
		return getHttpsApiDomainPath(context) + TRACKER_GET_PARKING_PHP;
	}
	/**
	 * Get tracks points
	 *
	 * @return The script URL
	 */
	public static String getTrackPhpPath(Context context) {
		Logger.d(Tag, "Get track points script path - " + getHttpsApiDomainPath(context) + TRACKER_GET_TRACK_PHP, false);
		return getHttpsApiDomainPath(context) + TRACKER_GET_TRACK_PHP;
	}

	/**
	 * Get delete points
	 *
	 * @return The script URL
	 */
	public static String getDeletePointsPhpPath(Context context) {
		Logger.d(Tag, "Get delete track points script path - " + getHttpsApiDomainPath(context) + TRACKER_DELETE_POINTS_PHP, false);
		return getHttpsApiDomainPath(context) + TRACKER_DELETE_POINTS_PHP;
	}

	/**
	 * Get track days script path
	 *
	 * @return The script URL
	 */
	public static String getDaysPhpPath(Context context) {
		Logger.d(Tag, "Get track days script path - " + getHttpsApiDomainPath(context) + TRACKER_GET_DAYS_PHP, false);
		return getHttpsApiDomainPath(context) + TRACKER_GET_DAYS_PHP;
	}

	/**
	 * Get tracker save settings script path
	 *
	 * @return The script URL
	 */
	public static String getSaveSettingsPhpPath(Context context) {
		Logger.d(Tag, "Get tracker alarm script path - " + getHttpsApiDomainPath(context) + TRACKER_SAVE_SETTINGS_PHP, false);
		return getHttpsApiDomainPath(context) + TRACKER_SAVE_SETTINGS_PHP;
	}

	/**
	 * Get rtt alarm script path
	 *
	 * @return The script URL
	 */
	public static String getAlarmPhpPath(Context context) {
		Logger.d(Tag, "Get tracker alarm script path - " + getHttpsApiDomainPath(context) + TRACKER_GET_ALARM_PHP, false);
		return getHttpsApiDomainPath(context) + TRACKER_GET_ALARM_PHP;
	}

	/**
	 * Get rtt save zones script path
	 *
	 * @return The script URL
	 */
	public static String getTrackerSaveZonePhpPath(Context context) {
		Logger.d(Tag, "Get tracker save zone script path - " + getHttpsApiDomainPath(context) + TRACKER_SAVE_ZONE_PHP, false);
		return getHttpsApiDomainPath(context) + TRACKER_SAVE_ZONE_PHP;
	}

	/**
	 * Check whether the domain is one of the main server domains
	 *
	 * @return true if domains equal to servers domains or false
	 */
	public static boolean equalMainDomain(String domain) {
		// The comparison ignores case, so "MAINSITE.EXAMPLE" matches. The domain must be non-null,
		// or equalsIgnoreCase throws NullPointerException. It is compared against host names
		// without a protocol prefix.
		if (domain.equalsIgnoreCase(MAIN_DOMAIN_COM) || domain.equalsIgnoreCase(MAIN_DOMAIN_RU)) {
			Logger.d(Tag, "Equal platform " + domain + " with servers is true", false);
			return true;
		}

		Logger.d(Tag, "Equal platform " + domain + " with servers is false", false);
		return false;
	}

	/**
	 * Get server Stationary objects script path
	 *
	 * @return The script URL
	 */
	public static String getStatObjectsPhpPath(Context context) {
		Logger.d(Tag, "Get stat objects script path - " + getHttpsApiDomainPath(context) + STAT_OBJECTS_PHP, false);
		return getHttpsApiDomainPath(context) + STAT_OBJECTS_PHP;
	}

	/**
	 * Get server hide tracker script path
	 *
	 * @return The script URL
	 */
	public static String getHideTrackerPhpPath(Context context) {
		Logger.d(Tag, "Get hide tracker script path - " + getHttpsApiDomainPath(context) + HIDE_TRACKER_PHP, false);
		return getHttpsApiDomainPath(context) + HIDE_TRACKER_PHP;
	}

	/**
	 * Get server View device position script path
	 *
	 * @return The script URL
	 */
	public static String getViewDevicePositionPhpPath(Context context) {
		Logger.d(Tag, "Get device position script path - " + getHttpsApiDomainPath(context) + VIEW_DEVICE_POSITION_PHP, false);
		return getHttpsApiDomainPath(context) + VIEW_DEVICE_POSITION_PHP;
	}

	/**
	 * Get server rtt get log script path
	 *
	 * @return The script URL
	 */
	public static String getLogPhpPath(Context context) {
		Logger.d(Tag, "Get log script path - " + getHttpsApiDomainPath(context) + GET_LOG_PHP, false);
		return getHttpsApiDomainPath(context) + GET_LOG_PHP;
	}
	/**
	 * Get server rtt get config script path
	 *
	 * @return The script URL
	 */
	public static String getConfigPhpPath(Context context) {
		Logger.d(Tag, "Get config script path - " + getHttpsApiDomainPath(context) + GET_CONFIG_PHP, false);
		return getHttpsApiDomainPath(context) + GET_CONFIG_PHP;
	}

	/**
	 * Get support mail
	 *
	 * @param context The application context
	 * @return The mail of support
	 */
	public static String getSupportMail(Context context) {
		String supportMail = SUPPORT_MAIL + MAIL_DIVIDER + MAIN_DOMAIN_COM;
		Logger.d(Tag, "Get support mail - " + supportMail, false);
		return supportMail;
	}

	/**
	 * Get support mail
	 *
	 * @param domain The current domain
	 *
	 * @return The mail of support or null
	 */
	public static String getSupportMail(String domain) {
		// A null domain throws NullPointerException here. An empty domain returns null instead of
		// an address, so callers must check for null. Example: "mainsite-ru.example" gives
		// "support@mainsite-ru.example".
		if (!domain.equals("")) {
			String supportMail = SUPPORT_MAIL + MAIL_DIVIDER + domain;
			Logger.d(Tag, "Get support mail - " + supportMail, false);
			return supportMail;
		} else {
			Logger.d(Tag, "Get support mail - domainLocale is empty, mail is null", false);
			return null;
		}
	}

	/**
	 * Get server rtt zones script path
	 *
	 * @return The script URL
	 */
	public static String getZonePhpPath(Context context) {
		Logger.d(Tag, "Get rtt zone script path - " + getHttpsApiDomainPath(context) + SET_ZONE_PHP, false);
		return getHttpsApiDomainPath(context) + SET_ZONE_PHP;
	}

	/**
	 * Get server platform script path
	 *
	 * @return The script URL
	 */
	public static String getPlatformPhpPath(Context context) {
		Logger.d(Tag, "Get rtt platform script path - " + getHttpsApiDomainPath(context) + GET_PLATFORM_PHP, false);
		return getHttpsApiDomainPath(context) + GET_PLATFORM_PHP;
	}

	/**
	 * Get server monitoring info script path
	 *
	 * @return The script URL
	 */
	public static String getRttInfoPhpPath(Context context) {
		Logger.d(Tag, "Get rtt info script path - " + getHttpsApiDomainPath(context) + RTT_INFO_PHP, false);
		return getHttpsApiDomainPath(context) + RTT_INFO_PHP;
	}

	/**
	 * Get server monitoring link script path
	 *
	 * @return The script URL
	 */
	public static String getLinkPhpPath(Context context) {
		Logger.d(Tag, "Get rtt link script path - " + getHttpsApiDomainPath(context) + RTT_LINK_PHP, false);
		return getHttpsApiDomainPath(context) + RTT_LINK_PHP;
	}

	/**
	 * Get server check user script path
	 *
	 * @return The script URL
	 */
	public static String getCheckUserPhpPath(Context context) {
		Logger.d(Tag, "Get check user script path - " + getHttpsApiDomainPath(context) + REG_СHECK_USER_PHP, false);
		return getHttpsApiDomainPath(context) + REG_СHECK_USER_PHP;
	}

	/**
	 * Get server registration check path
	 *
	 * @return The script URL
	 */
	public static String getCheckServerPhpPath(Context context) {
		Logger.d(Tag, "Get check server script path - " + getHttpsApiDomainPath(context) + REG_СHECK_SERVER_PHP, false);
		return getHttpsApiDomainPath(context) + REG_СHECK_SERVER_PHP;
	}

	/**
	 * Get server registration tracker script path
	 *
	 * @return The script URL
	 */
	public static String getRegDevicePhpPath(Context context) {
		Logger.d(Tag, "Get reg device script path - " + getHttpsApiDomainPath(context) + REG_DEVICE_PHP, false);
		return getHttpsApiDomainPath(context) + REG_DEVICE_PHP;
	}

	/**
	 * Get current country
	 *
	 * @return The country in lower case
	 */
	public static String getCountryPreference(Context context) {
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to "ru" when the key is absent. The value is lowercased so that callers can
		// compare it against lowercase codes.
		String country = sPrefs.getString("pref_country", "ru");
		country = country.toLowerCase();
		Logger.d(Tag, "Current country return - " + country, false);
		return country;
	}

	/**
	 * Get current domain
	 *
	 * @return The domain suffix in lower case
	 */
	public static String getDomainPreference(Context context) {
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Only the exact value ".ru", after lowercasing, selects the Russian hosts in the getters
		// below. A stored ".RU" therefore behaves like ".ru", while ".net", ".com", an empty
		// string or any other text all select the .com and English hosts.
		String domain = sPrefs.getString("pref_domain", ".com");
		domain = domain.toLowerCase();
		Logger.d(Tag, "Current domain return - " + domain, false);
		return domain;
	}

	/**
	 * Get main domain
	 *
	 * @return The domain
	 */
	public static String getDomain(Context context) {
		String domain;
		String preferenceDomain = getDomainPreference(context);
		// Same ".ru"-only rule as the path getters: any other suffix maps to MAIN_DOMAIN_COM. The
		// result is a bare host without a protocol.
		if(preferenceDomain.equals(RU)){
			domain = MAIN_DOMAIN_RU;
			Logger.d(Tag, "Get main domain - " + MAIN_DOMAIN_RU, false);
		} else{
			domain = MAIN_DOMAIN_COM;
			Logger.d(Tag, "Get main domain - " + MAIN_DOMAIN_COM, false);
		}
		return domain;
	}

	/**
	 * Get https main domain path
	 *
	 * @return The domain path
	 */
	public static String getHttpsDomainPath(Context context) {
		String domainPath;
		String preferenceDomain = getDomainPreference(context);
		if(preferenceDomain.equals(RU)){
			domainPath = HTTPS_PROTOCOL + MAIN_DOMAIN_RU;
			Logger.d(Tag, "Get main domain path - " + domainPath, false);
		} else{
			domainPath = HTTPS_PROTOCOL + MAIN_DOMAIN_COM;
			Logger.d(Tag, "Get main domain path - " + domainPath, false);
		}
		return domainPath;
	}

	/**
	 * Get https api domain path
	 *
	 * @return The domain path
	 */
	public static String getHttpsApiDomainPath(Context context) {
		String apiDomainPath;
		String preferenceDomain = getDomainPreference(context);
		if(preferenceDomain.equals(RU)){
			apiDomainPath = HTTPS_PROTOCOL + API_DOMAIN_RU;
			Logger.d(Tag, "Get api domain path - " + apiDomainPath, false);
		} else{
			apiDomainPath = HTTPS_PROTOCOL + API_DOMAIN_EN;
			Logger.d(Tag, "Get api domain path - " + apiDomainPath, false);
		}
		return apiDomainPath;
	}

	/**
	 * Get http api domain path
	 *
	 * @return The domain path
	 */
	public static String getHttpApiDomainPath(Context context) {
		String apiDomainPath;
		String preferenceDomain = getDomainPreference(context);
		if(preferenceDomain.equals(RU)){
			apiDomainPath = HTTP_PROTOCOL + API_DOMAIN_RU;
			Logger.d(Tag, "Get api domain path - " + apiDomainPath, false);
		} else{
			apiDomainPath = HTTP_PROTOCOL + API_DOMAIN_EN;
			Logger.d(Tag, "Get api domain path - " + apiDomainPath, false);
		}
		return apiDomainPath;
	}
	/**
	 * Get http domain path
	 *
	 * @return The domain path
	 */
	public static String getHttpDomainPath(Context context) {
		String domainPath;
		String preferenceDomain = getDomainPreference(context);
		if(preferenceDomain.equals(RU)){
			domainPath = HTTP_PROTOCOL + MAIN_DOMAIN_RU;
			Logger.d(Tag, "Get main domain path - " + domainPath, false);
		} else{
			domainPath = HTTP_PROTOCOL + MAIN_DOMAIN_COM;
			Logger.d(Tag, "Get main domain path - " + domainPath, false);
		}
		return domainPath;
	}


	/**
	 * Get monitoring platform
	 *
	 * @return The platform or domain
	 */
	public static String getMonitoringPlatform(Context context) {
		String value = getDomain(context);
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A stored "m_platform" value always wins over the domain derived from the preference. The
		// derived domain is used only when the key is absent. The result is a bare host without a
		// protocol.
		value = sPrefs.getString(MONITORING_PLATFORM, value);
		Logger.d(Tag, "Get monitoring platform. Current value is " + value, false);
		return value;
	}

	/**
	 * Get monitoring platform name
	 *
	 * @return The platform name
	 */
	public static String getMonitoringPlatformName(Context context) {
		String value;
		String preferenceDomain = getDomainPreference(context);
		// These literals have the same text as MONITORING_PLATFORM_NAME_RU and
		// MONITORING_PLATFORM_NAME_COM, so a change to one must be matched in the other.
		if(preferenceDomain.equals(RU)){
			value = "MainSite-ru.example";
			Logger.d(Tag, "Get monitoring platform name - " + value, false);
		} else{
			value = "MainSite.example";
			Logger.d(Tag, "Get monitoring platform name - " + value, false);
		}
		return value;
	}

	/**
	 * Get monitoring platform
	 *
	 * @return The platform or domain
	 */
	public static String getMonitoringPlatform(Context context, String value) {
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Same lookup as the single-argument overload, but the caller supplies the fallback used
		// when "m_platform" is absent.
		value = sPrefs.getString(MONITORING_PLATFORM, value);
		Logger.d(Tag, "Get monitoring platform. Current value is " + value, false);
		return value;
	}

	/**
	 * Get https monitoring platform
	 *
	 * @return The platform or domain
	 */
	public static String getHttpsMonitoringPlatform(Context context) {
		String value = getDomain(context);
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		value = sPrefs.getString(MONITORING_PLATFORM, value);
		value = HTTPS_PROTOCOL + value;
		Logger.d(Tag, "Get monitoring platform path - " + value, false);
		return value;
	}

	/**
	 * Get http monitoring platform
	 *
	 * @return The platform or domain, always with the https protocol
	 */
	public static String getHttpMonitoringPlatform(Context context) {
		String value = getDomain(context);
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		value = sPrefs.getString(MONITORING_PLATFORM, value);
		Logger.d(Tag, "Get monitoring platform path - " + HTTP_PROTOCOL + value, false);
		value = HTTPS_PROTOCOL + value;
		return value;
	}

	/**
	 * Get current locale
	 *
	 * @param context The application context
	 * @return The locale or empty string
	 */
	public static String getCurrentLocale(Context context) {
		String locale;
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		int lang;
		try{
			// The language is stored as a string preference. A missing key reads as "1".
			// Integer.valueOf also throws NumberFormatException for a null string, so every
			// non-numeric case ends up as English.
			lang = Integer.valueOf(sPrefs.getString(PREF_LANG, "1"));
		}catch (NumberFormatException e){
			// Unparsable value falls back to English
			lang = 1;
		}
		// Only 2 maps to "ru" and only 1 maps to "en". Any other number parses but yields an empty
		// locale, which callers such as getOfertaPath and getSocialUrl treat as "not this branch".
		switch (lang) {
			case 2:
				locale = "ru";
				break;
			case 1:
				locale = "en";
				break;
			default:
				locale = "";
		}
		Logger.d(Tag, "Get current locale - " + locale, false);
		return locale;
	}

	/**
	 * Get oferta path
	 *
	 * @param context The application context
	 * @return The oferta URL
	 */
	public static String getOfertaPath(Context context) {
		String url;
		if (getCurrentLocale(context).equals("en")) {
			url = HTTPS_PROTOCOL + getDomain(context) + OFERTA_EN;
			Logger.d(Tag, "Get oferta path - " + url, false);
		} else {
			url = HTTPS_PROTOCOL + getDomain(context) + OFERTA_RU;
			Logger.d(Tag, "Get oferta path - " + url, false);
		}
		return url;
	}

	/**
	 * Get policy path
	 *
	 * @param context The application context
	 * @return The policy URL
	 */
	public static String getPrivacyPolicyPath(Context context) {
		String url = getHttpsDomainPath(context) + "/docs/" + getCurrentLocale(context) + "/privacy-policy.html";
		Logger.d(Tag, "Get policy path - " + url, false);
		return url;
	}

	/**
	 * Get server registration confirm path
	 *
	 * @return The script URL
	 */
	public static String getRegConfirmPhpPath(Context context) {
		Logger.d(Tag, "Get registration confirm script path - " + getHttpsApiDomainPath(context) + REG_CONFIRM_PHP, false);
		return getHttpsApiDomainPath(context) + REG_CONFIRM_PHP;
	}

	/**
	 * Get server registration account path
	 *
	 * @return The script URL
	 */
	public static String getRegAccountPhpPath(Context context) {
		Logger.d(Tag, "Get registration account script path - " + getHttpsApiDomainPath(context) + REG_ACCOUNT_PHP, false);
		return getHttpsApiDomainPath(context) + REG_ACCOUNT_PHP;
	}

	/**
	 * Get server end registration account path
	 *
	 * @return The script URL
	 */
	public static String getRegAccountEndPhpPath(Context context) {
		Logger.d(Tag, "Get end registration account script path - " + getHttpsApiDomainPath(context) + REG_ACCOUNT_END_PHP, false);
		return getHttpsApiDomainPath(context) + REG_ACCOUNT_END_PHP;
	}

	/**
	 * Get send new code script path
	 *
	 * @return The script URL
	 */
	public static String getResendCodePhpPath(Context context) {
		Logger.d(Tag, "Get send new code script path - " + getHttpsApiDomainPath(context) + REG_SEND_NEW_CODE_PHP, false);
		return getHttpsApiDomainPath(context) + REG_SEND_NEW_CODE_PHP;
	}

	/**
	 * Get server tparam script path
	 *
	 * @return The script URL
	 */
	public static String getParamPhpPath(Context context) {
		Logger.d(Tag, "Get tparam script path - " + getHttpsApiDomainPath(context) + TPARAM_PHP, false);
		return getHttpsApiDomainPath(context) + TPARAM_PHP;
	}

	/**
	 * Get server app version script path
	 *
	 * @return The script URL
	 */
	public static String getVersionAppPhpPath(Context context, String application) {
		Logger.d(Tag, "Get version script path - " + getHttpsApiDomainPath(context) + TPARAM_PHP, false);
		// The application name is appended directly as the "app" query value, so it must already
		// be valid in a query string.
		return getHttpsApiDomainPath(context) + "/ver.php?app=" + application;
	}

	/**
	 * Get server View device script path
	 *
	 * @return The script URL
	 */
	public static String getViewDevicePhpPath(Context context) {
		Logger.d(Tag, "Get view device script path - " + getHttpsApiDomainPath(context) + VIEW_DEVICE_PHP, false);
		return getHttpsApiDomainPath(context) + VIEW_DEVICE_PHP;
	}

	/**
	 * These ids are the values getSocialUrl switches on. Adding a network needs a new id, a RU and
	 * EN constant, and a case in both switches.
	 */
	public static final int VK = 0;
	public static final int FACEBOOK = 1;
	public static final int INSTAGRAM = 2;
	public static final int TWITTER = 3;
	public static final int TELEGRAM = 4;
	public static final int YOUTUBE = 5;
	public static final int OK = 6;

	public static final String VK_RU = "https://vk.com/example_ru";
	public static final String FACEBOOK_RU = "https://www.facebook.com/ExamplePageRu";
	public static final String INSTAGRAM_RU = "https://www.instagram.com/example_ru/";
	public static final String TWITTER_RU = "https://twitter.com/example_ru";
	public static final String TELEGRAM_RU = "tg://resolve?domain=example_ru";
	public static final String YOUTUBE_RU = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_RU";
	public static final String OK_RU = "https://ok.ru/example_ru";

	public static final String VK_EN = "";
	public static final String FACEBOOK_EN = "https://www.facebook.com/ExamplePageEn";
	public static final String INSTAGRAM_EN = "https://www.instagram.com/example_en/";
	public static final String TWITTER_EN = "https://twitter.com/example_en";
	public static final String TELEGRAM_EN = "tg://resolve?domain=example_en";
	public static final String YOUTUBE_EN = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_EN";
	public static final String OK_EN = "";
	public static final String TELEGRAM_BOT_TG = "tg://resolve?domain=example_bot";
	public static final String TELEGRAM_BOT_WEB = "http://www.telegram.me/example_bot";
	public static final String VIBER_BOT = "viber://pa?chatURI=examplebot";
	public static final String VKONTAKTE_BOT = "https://vk.com/im?media=&sel=-12345678";

	/**
	 * Get social network URL for the current locale
	 *
	 * @return The URL or empty string
	 */
	public static String getSocialUrl(Context context, int socialNetWork){
		// Stays empty when the network id is outside 0..6. It also stays empty for VK and OK in
		// the English set, because VK_EN and OK_EN are empty. An empty result therefore means
		// there is no link for that network and locale.
		String url = "";
		// Only the "ru" locale selects the Russian links. English and an empty locale both use the
		// English set.
		boolean isRu = getCurrentLocale(context).equals("ru");
		if(isRu){
			switch (socialNetWork){
				case VK:
					url = VK_RU;
					break;
				case FACEBOOK:
					url = FACEBOOK_RU;
					break;
				case INSTAGRAM:
					url = INSTAGRAM_RU;
					break;
				case TWITTER:
					url = TWITTER_RU;
					break;
				case TELEGRAM:
					url = TELEGRAM_RU;
					break;
				case YOUTUBE:
					url = YOUTUBE_RU;
					break;
				case OK:
					url = OK_RU;
					break;
			}
		}else{
			switch (socialNetWork){
				case VK:
					url = VK_EN;
					break;
				case FACEBOOK:
					url = FACEBOOK_EN;
					break;
				case INSTAGRAM:
					url = INSTAGRAM_EN;
					break;
				case TWITTER:
					url = TWITTER_EN;
					break;
				case TELEGRAM:
					url = TELEGRAM_EN;
					break;
				case YOUTUBE:
					url = YOUTUBE_EN;
					break;
				case OK:
					url = OK_EN;
					break;
			}
		}
		return url;
	}
}
