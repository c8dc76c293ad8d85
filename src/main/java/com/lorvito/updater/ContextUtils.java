/*
 * Picks the app language from the "pref_language" preference and returns a wrapper around a
 * context configured for it; Ask_Dlg applies it in attachBaseContext. Code 0 means automatic, 1
 * means English and 2 means Russian. In automatic mode the system language is detected and the
 * result is saved back to the preference.
 */
package com.lorvito.updater;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import com.lib.logger.Logger;

import java.util.Locale;

public class ContextUtils extends ContextWrapper {

    public ContextUtils(Context base) {
        super(base);
    }

    @SuppressWarnings("deprecation")
    public static ContextWrapper setLocale(Context context) {

        //Определить настроку языка в параметрах приложения.
        //Если настройки выбрано значение "Авто", то получить системный язык телефона.

        //Системный язык 0
        //en = 1
        //ru = 2

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();

        //получить параметры языка
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference keeps 0 (automatic), and non-numeric text also leaves 0.
        int current_language = 0;
        if (settings.contains("pref_language")) {
            try {
                current_language = Integer.valueOf(settings.getString("pref_language", "1"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        String languageToLoad = "";
        if (current_language == 0) { //Системный язык - авто

            String system_language = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                system_language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                system_language = Resources.getSystem().getConfiguration().locale.getLanguage();
            }

            // Russian, Belarusian and Ukrainian system languages map to ru and all others to en.
            // The choice is saved as "2" or "1", so later calls skip detection.
            if (system_language.equals("ru") || system_language.equals("be") || system_language.equals("uk")) {
                languageToLoad = "ru";
                Logger.v("SetDefaultLocale", "Value rus", false);
                settings.edit().putString("pref_language", "2").commit();
            } else {
                languageToLoad = "en";
                Logger.v("SetDefaultLocale", "Value en", false);
                settings.edit().putString("pref_language", "1").commit();
            }

        } else if (current_language == 1) {
            languageToLoad = "en";
        } else if (current_language == 2) {
            languageToLoad = "ru";
        } else {
            languageToLoad = "en";
        }

        Locale locale = new Locale(languageToLoad);
        // From Android N the locale list is set both on the configuration and as the process
        // default; older versions set the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.locale = locale;
        }

        // From N_MR1 the locale lives in a new configuration context; older versions change the
        // existing resources in place and wrap the original context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            context = context.createConfigurationContext(config);
        } else {
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        return new ContextUtils(context);
    }
}
