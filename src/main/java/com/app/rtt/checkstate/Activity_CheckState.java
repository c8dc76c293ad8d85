/*
 * Shows a fixed layout screen that the user cannot leave with the back key. The app's locale is
 * applied when the context is attached, again in onCreate, and on every configuration change, so
 * the screen's text follows the app's language setting.
 */
package com.app.rtt.checkstate;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

public class Activity_CheckState extends FragmentActivity {
	private static final String Tag = "RTT_Activity_CheckState";
	
	private TextView iamok;	
	/**
	 * True only between onCreate and the next onResume, which clears it.
	 */
	private boolean is_oncreate = false;
	
	@Override 
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the app's locale before anything else reads resources,
        // and SplitCompat.installActivity then makes resources from installed split modules
        // reachable from this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));        
        SplitCompat.installActivity(this);
    }   
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		// Re-applies the app's locale because a configuration change can reset it to the system
		// one.
		Commons.initLocale(this);	
    }
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.actcheckstate);	
		
		Commons.initLocale(this);
		is_oncreate=true;		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);		
	}
	
	@Override
    public void onResume() {   	
        super.onResume();                 
        if (is_oncreate) {
            is_oncreate=false;            
        } 
    }	  
	
	 @Override
    public void onPause() {     
        super.onPause();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.v(Tag,"onKeyDown", false);
		// the back key is swallowed so the screen cannot be dismissed
		switch (keyCode)
		{
			 case KeyEvent.KEYCODE_BACK:
				 return true;				
		}
		// Every key other than back gets the default handling.
		Logger.v(Tag,"return super.onKeyDown(keyCode, event)", false);
		 return super.onKeyDown(keyCode, event);
	}
		
}
