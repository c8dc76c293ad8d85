/*
 * Shows a single dialog with a text field. On confirm it broadcasts the entered text to ExControl
 * with the action "rtt_custom_param" under the extra "customtext#event", and on either button it
 * closes both the dialog and the activity. Commons applies the app locale when the base context is
 * attached, in onCreate and after configuration changes.
 */
package com.app.rtt.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.ExControl;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;

public class Activity_CastomText extends Activity {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Commons.initLocale(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		// SplitCompat.installActivity runs after the locale-wrapped base context is attached, so
		// this activity can use code and resources from installed feature splits.
		super.attachBaseContext(Commons.ContextUtils.setLocale(base));
		SplitCompat.installActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Commons.initLocale(this);
		try {
			Bundle extras = getIntent().getExtras();
		} catch (NullPointerException e) {
		}
		// The dialog is the whole visible UI here, because onCreate sets no content view.
		show_alert(this, "");
	}

	private void show_alert(Context context, String message_text) {
		final Dialog dlg = Commons.init_alert(context, (Activity) context, R.layout.dlg_edittext);
		TextView header = (TextView) dlg.findViewById(R.id.dlg_header);
		header.setText(getString(R.string.widget_customtext_header));
		final EditText message = (EditText) dlg.findViewById(R.id.edittext);
		TextView btn_apply = (TextView) dlg.findViewById(R.id.btn_apply);
		btn_apply.setText(getString(R.string.widget_customtext_send));
		btn_apply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String val = message.getText().toString();
				// An empty entry only shows a toast and keeps the dialog open, so nothing is sent
				// until text is entered.
				if (val.equals("")) {
					CustomTools.ShowToast(Activity_CastomText.this, getString(R.string.widget_customtext_empty));
				} else {
					Intent intent = new Intent(Activity_CastomText.this, ExControl.class);
					intent.setAction("rtt_custom_param");
					intent.putExtra("customtext#event", val);
					sendBroadcast(intent);
					// The dialog is dismissed before finish so that its window is not left
					// attached to a finishing activity.
					dlg.dismiss();
					finish();
				}
			}
		});
		TextView btn_cancel = (TextView) dlg.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel sends nothing and closes the dialog and the activity the same way as a
				// successful send.
				dlg.dismiss();
				finish();
			}
		});
		dlg.show();
	}
}
