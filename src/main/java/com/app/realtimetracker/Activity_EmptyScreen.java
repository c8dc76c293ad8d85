/*
 * Shows a blank full-screen window that wakes the screen at a stored brightness, then makes the
 * device switch the screen off. onCreate saves the window brightness and the system screen-off
 * timeout, applies "pref_brightness", and keeps the screen on. After "pref_time_screenon" seconds,
 * it clears keep-on and sets the system timeout to 100 ms. The ACTION_SCREEN_OFF receiver then
 * restores the saved brightness and timeout and finishes the activity.
 */
package com.app.realtimetracker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

public class Activity_EmptyScreen extends Activity
{
	private final static String Tag = "RTT_EmptyScreen";
 
	private SharedPreferences settings;
	
	/**
	 * Window brightness captured in onCreate, restored when the screen goes off or the timeout
	 * cannot be written.
	 */
	private float base_screenBrightness;
	/**
	 * System screen-off timeout in milliseconds, captured before it is lowered.
	 */
	private int base_screen_lock_timeout;
	private Handler handler;
    
	// Restores the screen settings and closes the activity when the screen goes off
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
			{
				Logger.i(Tag, "Screen is off", true);
	    		WindowManager.LayoutParams layout = getWindow().getAttributes();
	    		layout.screenBrightness = base_screenBrightness;
	    		getWindow().setAttributes(layout);
	    		try {
	    			// Writing system settings can throw SecurityException without the needed
	    			// permission. The error is logged and the activity still finishes.
	    			android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, base_screen_lock_timeout);
	    		} catch (SecurityException e) {
	    			Logger.e(Tag, "", e, true);
	    		}
				finish();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        Commons.initLocale(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Commons.initLocale(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		Logger.i(Tag, "EmptyScreen starts", true);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// Registered before the timer is posted, so the screen-off caused by the short timeout is
		// caught.
		registerReceiver(mReceiver, filter);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		base_screenBrightness = layout.screenBrightness;
		// Window brightness runs from 0 to 1; 0.1 is used when the preference is missing.
		layout.screenBrightness = settings.getFloat("pref_brightness", 0.1F);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// These flags let the window appear over the lock screen and wake the display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().setAttributes(layout);
		
		// Falls back to 2*60*1000 = 120000 ms if the setting cannot be read.
		base_screen_lock_timeout = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 2*60*1000);

		int tmout = 2000;
		try {
			// The preference holds seconds as text: "1.5" gives 1500 ms. Unparsable text keeps
			// 2000 ms.
			tmout = (int) (Double.valueOf(settings.getString("pref_time_screenon", "2"))*1000);
		} catch (NumberFormatException e) {
			Logger.e(Tag, "", e, true);
		}
		handler = new Handler();
		handler.postDelayed(new Runnable() { 
		     @Override 
		     public void run() {
		 		Logger.i(Tag, "Set screen off", true);
	    		Activity_EmptyScreen.this.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ); 
	    		try {
	    			// A 100 ms timeout lets the screen turn off almost at once, which fires the
	    			// receiver.
	    			android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 100);
	    		} catch (SecurityException e) {
		    		// Without permission to write the timeout, brightness is restored and the
		    		// activity closes directly.
		    		WindowManager.LayoutParams layout = getWindow().getAttributes();
		    		layout.screenBrightness = base_screenBrightness;
		    		getWindow().setAttributes(layout);
		    		finish();
	    		}
		     } 
		}, tmout); 
		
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
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(Tag, "stop self", true);
		// Drops the pending runnable so it cannot touch the window after destruction.
		if (handler != null) handler.removeCallbacksAndMessages(null);
		// unregisterReceiver throws if the receiver is not registered, so the exception is
		// swallowed.
		try{ unregisterReceiver(mReceiver);} catch (RuntimeException e) {};
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}
}
