/*
 * Shows an instruction page in a WebView under a toolbar. The default source is a bundled asset
 * picked by locale, and a "page" extra replaces it. The instr_a6 assets load directly. For
 * instr_a7 and instr_a8, the HTML comes from string resources filled with the app name and a
 * service line, and an Android-version warning dialog may be shown.
 */
package com.app.realtimetracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.WebApi;

public class Activity_Instructions extends AppCompatActivity {
	private final static String Tag = "RTT_About";
 
	private SharedPreferences settings;
	private Toolbar toolbar;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        Commons.initLocale(this);
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Commons.initLocale(this);
		setContentView(R.layout.instruction);
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
        
        WebView my_wview = (WebView)this.findViewById(R.id.webview_instr);
        my_wview.setBackgroundColor(Color.TRANSPARENT);
        // Default for every locale other than "en", including "ru".
        String source = "file:///android_asset/instr_a6.html";
        if (Commons.getCurrentLocale(getApplicationContext()).equals("ru"))
            source = "file:///android_asset/instr_a6.html";
        else if (Commons.getCurrentLocale(getApplicationContext()).equals("en"))
            source = "file:///android_asset/instr_a6_en.html";
        
        // the page passed by the caller replaces the default one
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getString("page") != null){
			source = getIntent().getExtras().getString("page");
        }
        // JavaScript is enabled before any page is loaded.
        my_wview.getSettings().setJavaScriptEnabled(true);

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		String mplatform = WebApi.getMonitoringPlatform(this, "");
		// For a custom non-main platform, the line is service_text plus the platform. Otherwise it
		// is a space and the support mail address.
		String pref_service_text = (!mplatform.equals("") && !WebApi.equalMainDomain(mplatform)) ?
				(getString(R.string.service_text) + " " + mplatform) : (" " + WebApi.getSupportMail(getApplicationContext()));
		if (source.equals("file:///android_asset/instr_a6.html") || source.equals("file:///android_asset/instr_a6_en.html")) {
			my_wview.loadUrl(source);
		} else if (source.equals("file:///android_asset/instr_a7.html")) {
			// With a null base URL, the asset file named by source is not read. The page comes
			// entirely from the formatted instr_a7_text string.
			my_wview.loadDataWithBaseURL(null, getString(R.string.instr_a7_text, getString(R.string.app_name),
					pref_service_text), "text/html; charset=utf-8", "UTF-8", null);
			// The warning appears below API 24 (N) or from API 26 (O) upward, so only API 24 and
			// 25 skip it.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O))
				Commons.showAlertDialog(this, getString(R.string.api_warinig, Build.VERSION.RELEASE));
		} else if (source.equals("file:///android_asset/instr_a8.html")) {
			my_wview.loadDataWithBaseURL(null, getString(R.string.instr_a8_text, getString(R.string.app_name),
					pref_service_text), "text/html; charset=utf-8", "UTF-8", null);
			// The warning appears on any release below API 26 (O).
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
				Commons.showAlertDialog(this, getString(R.string.api_warinig, Build.VERSION.RELEASE));
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The title is set on every resume, after setSupportActionBar has run in onCreate.
		toolbar.setTitle(getString(R.string.first_run_dialog_instr_button));
	}
	
	@Override
	public void onPause() { 
		super.onPause();
	}

}
