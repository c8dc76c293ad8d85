/*
 * Shows a dialog that cannot be cancelled, asking the user to enable a location source. The "who"
 * extra selects the message: 0 for the GPS text, 1 for the network-location text. For type 0, both
 * buttons stop the tracker. "Go" also opens the system location source settings, and either button
 * closes the activity.
 */
package com.app.realtimetracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.play.core.splitcompat.SplitCompat;

public class Activity_GPS_LBS_off extends Activity {
	private final static String Tag = "Activity_GPS_LBS_off";
 
	/**
	 * Stays -1 when no extras arrive, so neither message nor tracker stop applies.
	 */
	private int type = -1;
	
	@Override
	protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Commons.initLocale(this);
		String msg = "";
		try{
			// With null extras, the NullPointerException is caught and the message stays empty.
			// Extras without "who" give getInt's default 0, so the GPS text is chosen.
			type = getIntent().getExtras().getInt("who");
			if (type == 0) msg = getText(R.string.nogps_lbs_dlg_gps).toString();
			else if (type == 1) msg = getText(R.string.nogps_lbs_dlg_lbs).toString();
		}catch(NullPointerException e){ }
		// ask the user to turn on the location source
		new AlertDialog.Builder(this)
			.setCancelable(false)
			.setTitle(getText(R.string.nogps_lbs_dlg_title))
			.setMessage(msg)
			.setPositiveButton(getText(R.string.nogps_lbs_dlg_go), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if (type == 0)
						// stops the tracker
						Commons.StopTracker(getApplicationContext(), true, Tag, "0");
					// Opens the system screen for enabling location sources. The tracker was
					// already stopped for type 0.
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					dialog.cancel();
					finish();
				}
			})
			.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					if (type == 0)
						// stops the tracker
						Commons.StopTracker(getApplicationContext(), true, Tag, "0");
					finish();
				}
			}).show();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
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
}
