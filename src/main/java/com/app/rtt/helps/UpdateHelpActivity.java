/*
 * A step-by-step help screen over the update layout, driven by the next button and a step counter.
 * Each press runs the step numbered by the counter (1 to 6): it switches which of three frames is
 * visible or changes a text, then broadcasts the matching FRAME action so other components can
 * follow along. FRAME0 is broadcast once when the screen is created. The sixth press broadcasts
 * FRAME6 and closes the activity. The screen's orientation is locked to the one in use at
 * creation, and after a configuration change the later-step broadcasts are sent again.
 */
package com.app.rtt.helps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;

public class UpdateHelpActivity extends AppCompatActivity {

	/**
	 * Broadcast actions, one per step: FRAME0 goes out at creation and FRAME1 to FRAME6 go out on
	 * presses 1 to 6.
	 */
	public static final String FRAME0 = "com.app.rtt.frame0";
	public static final String FRAME1 = "com.app.rtt.frame1";
	public static final String FRAME2 = "com.app.rtt.frame2";
	public static final String FRAME3 = "com.app.rtt.frame3";
	public static final String FRAME4 = "com.app.rtt.frame4";
	public static final String FRAME5 = "com.app.rtt.frame5";
	public static final String FRAME6 = "com.app.rtt.frame6";

	/**
	 * Number of the next step to run; it starts at 1 and is incremented after each press, so the
	 * first press runs step 1.
	 */
	private int count = 1;

	private RelativeLayout frame1;
	private RelativeLayout frame2;
	private RelativeLayout frame3;

	private Button nextButton;
	private TextView frame1Text;
	private TextView menuText;

	@Override
	protected void attachBaseContext(Context base) {
		// The base context is wrapped with the app locale before it is attached, and SplitCompat
		// is installed so that split-module resources can be reached from this activity.
		super.attachBaseContext(Commons.ContextUtils.setLocale(base));

		SplitCompat.installActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Commons.initLocale(this);

		setContentView(R.layout.update_help_layout);

		// The orientation in use at creation picks the lock: landscape stays sensor-landscape and
		// anything else becomes sensor-portrait, so rotation can only flip within that
		// orientation. Any exception from the request is only printed.
		int ort = getResources().getConfiguration().orientation;

		try {
			if (ort == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		frame1 = (RelativeLayout)findViewById(R.id.frame1);
		frame2 = (RelativeLayout)findViewById(R.id.frame2);
		frame3 = (RelativeLayout)findViewById(R.id.frame3);
		frame1Text = (TextView)findViewById(R.id.frame1_text);
		menuText = (TextView)findViewById(R.id.left_text);

		// The button id comes from the updater module's R class, not the app's own R.
		nextButton = (Button)findViewById(com.lorvito.updater.R.id.next_button);

		nextButton.setOnClickListener(view -> {

			// These are separate ifs rather than else-ifs, but count only changes at the end of
			// the handler, so each press runs exactly one block.
			if (count == 1) {
				frame1.setVisibility(View.VISIBLE);
				frame2.setVisibility(View.GONE);
				sendBroadcast(new Intent(FRAME1));
			}
			if (count == 2) {
				frame1Text.setText(getString(R.string.help_3_1_frame1_stat));
				sendBroadcast(new Intent(FRAME2));
			}

			if (count == 3) {
				frame1Text.setText(getString(R.string.help_3_1_frame1_param));
				sendBroadcast(new Intent(FRAME3));
			}

			if (count == 4) {
				frame1.setVisibility(View.GONE);
				frame3.setVisibility(View.VISIBLE);
				sendBroadcast(new Intent(FRAME4));
			}

			if (count == 5) {
				menuText.setText(getString(R.string.help_3_1_frame4));
				nextButton.setText(getString(R.string.agree_button));
				sendBroadcast(new Intent(FRAME5));
			}

			if (count == 6) {
				sendBroadcast(new Intent(FRAME6));
				finish();
			}
			count++;
		});

		sendBroadcast(new Intent(FRAME0));

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// count already points at the next step, so after three presses it is 4 and FRAME4 is
		// resent; after four presses both FRAME4 and FRAME5 are resent.
		if (count >= 4) {
			sendBroadcast(new Intent(FRAME4));
		}
		if (count >= 5) {
			sendBroadcast(new Intent(FRAME5));
		}
	}
}
