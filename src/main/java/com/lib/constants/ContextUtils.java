/*
 * Builds a context whose resources use the display language chosen in the "pref_language"
 * preference. setLocale reads the stored mode. If the mode is 0 or cannot be parsed, it falls back
 * to the system language and saves the resolved mode back. It then asks Play Core to install the
 * matching language split, applies the locale to the configuration and wraps the resulting context
 * in a ContextUtils.
 */
package com.lib.constants;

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

/** 
 * Helper class for overwriting some properties of a Context
 * We use it to overwrite the locale of the display language
 *
 */
public class ContextUtils extends ContextWrapper {
	
    /**
     * Wraps base unchanged; setLocale returns an instance of this class around the localized
     * context.
     */
    public ContextUtils(Context base) {
        super(base);
    }

    @SuppressWarnings("deprecation")
	public static ContextWrapper setLocale(Context base) {
        Resources resources = base.getResources();
        Configuration cfg = resources.getConfiguration();
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(base);
        
        // Mode 0 means "follow the system language". It stays 0 when the key is absent or its
        // stored value is not an integer.
        int lang_mode = 0;
        if (sp.contains("pref_language")) {
        	try {
        		lang_mode = Integer.valueOf(sp.getString("pref_language", "1"));
        	}
            catch (NumberFormatException nfe) {
             nfe.printStackTrace();
             lang_mode = 0;
            }
        }
        

        Locale locale;
        // Example: a system language of "uk" gives mode 2 and a Russian locale, while "de" gives
        // mode 1 and an English locale.
        if (lang_mode == 0) {	
        	String lang;
        	if (Build.VERSION.SDK_INT >= 24) {
            	lang = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();;
        	}
    		else {
            	lang = Resources.getSystem().getConfiguration().locale.getLanguage();
    		}
        	if (lang.equals("ru") || lang.equals("be") || lang.equals("uk")) {
        		Logger.v("SetDefaultLocale", "Value rus", false);
        		lang_mode = 2;

        		locale = new Locale("ru");  
        	}
        	else {
        		Logger.v("SetDefaultLocale", "Value en", false);
        		lang_mode = 1;
        		
        		locale = new Locale("en");  
        	}
	        // Saving the resolved mode means later calls skip system detection and use the stored
	        // choice; commit writes synchronously.
	        sp.edit().putString("pref_language", String.valueOf(lang_mode)).commit();
        }
        else if (lang_mode == 1) {
            locale = new Locale("en"); 
        }
        else if (lang_mode == 2) {
            locale = new Locale("ru"); 
        } 
        else {
          // Any stored number other than 0, 1 or 2 falls back to English.
          locale = new Locale("en"); 
        }
               
        // From API 21 the request uses a locale rebuilt from the language code alone, so only the
        // language is asked for.
        SplitInstallRequest splitInstallRequest =
        		(Build.VERSION.SDK_INT < 21) ? SplitInstallRequest.newBuilder().addLanguage(locale).build() : 
        			SplitInstallRequest.newBuilder().addLanguage(Locale.forLanguageTag(locale.getLanguage())).build();
        SplitInstallManager splitInstallManager = SplitInstallManagerFactory.create(base);
    	// startInstall only requests the language split; this method does not wait for the result.
    	if (splitInstallRequest != null) { splitInstallManager.startInstall(splitInstallRequest); }

        
        
        // On API 24 and above this also replaces the process-wide default LocaleList, not only
        // this configuration.
        if (Build.VERSION.SDK_INT >= 24) {
        	LocaleList localeList = new LocaleList(locale);

        	LocaleList.setDefault(localeList);
        	cfg.setLocales(localeList);
        }
        else  {
        	cfg.locale = locale;
        }
        
        // On API 25 and above a new context is created and base's own resources are left
        // untouched; older versions change the shared Resources in place.
        if (Build.VERSION.SDK_INT >= 25) {
            base = base.createConfigurationContext(cfg);
        } else {
            resources.updateConfiguration(cfg, resources.getDisplayMetrics());
        }
        
        return new ContextUtils(base);
    }
}
