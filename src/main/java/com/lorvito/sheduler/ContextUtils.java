/*
 * Applies the app's chosen language to a Context and returns it wrapped, reading and possibly
 * initialising the pref_language preference, asking Play Core to install the matching language
 * split, and setting the locale on the configuration.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.lib.logger.Logger;

import java.util.Locale;

public class ContextUtils extends ContextWrapper
{
	public ContextUtils(Context base)
	{
		super(base);
	}

	@SuppressWarnings("deprecation")
	public static ContextWrapper setLocale(Context context)
	{
		Resources resource = context.getResources();
		Configuration config = resource.getConfiguration();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int pref_lang = 0;
		// pref_language is stored as a string; a missing key or an unparsable value leaves 0,
		// meaning pick from the system language.
		if (pref.contains("pref_language"))
		{
			try
			{
				pref_lang = Integer.valueOf(pref.getString("pref_language", "1"));
			}
			catch (NumberFormatException e)
			{
				pref_lang = 0;
				e.printStackTrace();
			}
		}
		String lang = "en";
		if (pref_lang == 0)
		{
			String sys_lang = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage() : Resources.getSystem().getConfiguration().locale.getLanguage();
			// System languages ru, be and uk map to "ru" (code 2), everything else to "en" (code
			// 1); the choice is written back synchronously with commit so later calls skip
			// detection.
			if (sys_lang.equals("ru") || sys_lang.equals("be") || sys_lang.equals("uk"))
			{
				lang = "ru";
				pref_lang = 2;
				Logger.v("SetDefaultLocale", "Value rus", false);
			}
			else
			{
				lang = "en";
				pref_lang = 1;
				Logger.v("SetDefaultLocale", "Value en", false);
			}
			pref.edit().putString("pref_language", String.valueOf(pref_lang)).commit();
		}
		else if (pref_lang == 2)
		{
			lang = "ru";
		}
		else if (pref_lang == 1)
		{
			lang = "en";
		}

		// Any stored code other than 0, 1 or 2 falls through with the "en" default.
		Locale locale = new Locale(lang);
		SplitInstallRequest request = null;
		// Locale.forLanguageTag exists only from API 21, so older versions pass the Locale built
		// from the bare language code.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			request = SplitInstallRequest.newBuilder().addLanguage(locale).build();
		}
		else
		{
			request = SplitInstallRequest.newBuilder().addLanguage(Locale.forLanguageTag(lang)).build();
		}
		SplitInstallManager splitInstallManager = SplitInstallManagerFactory.create(context);
		if (request != null)
		{
			splitInstallManager.startInstall(request);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			LocaleList localeList = new LocaleList(locale);
			// LocaleList.setDefault also changes the process-wide default locales.
			LocaleList.setDefault(localeList);
			config.setLocales(localeList);
		}
		else
		{
			config.locale = locale;
		}

		// From API 25 the configuration goes into a new Context returned to the caller; older
		// versions update the existing Resources in place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
		{
			context = context.createConfigurationContext(config);
		}
		else
		{
			resource.updateConfiguration(config, resource.getDisplayMetrics());
		}
		return new ContextUtils(context);
	}
}
