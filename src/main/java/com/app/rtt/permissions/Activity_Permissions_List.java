/*
 * Shows a list of runtime permissions (fine location, phone state only on API 28 and lower, and
 * storage), each marked by whether it is granted. Tapping a row that is not granted requests that
 * permission, and tapping a granted row opens the app's system settings page. onCreate builds the
 * rows through fill_array and fill_data and gives the same list to Adapter_Permissions_List. A tap
 * saves the row position in default shared preferences under "item_position", and
 * onRequestPermissionsResult reads that position back to update the row. The dialog height comes
 * from the "size" extra and is reapplied in onResume and onConfigurationChanged.
 */
package com.app.rtt.permissions;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;

public class Activity_Permissions_List extends ListActivity {

	// Layout elements
    private Button lateButton;	
	private Adapter_Permissions_List adapter;
	/**
	 * The adapter receives this same list object, so adapter.getItem and adapter.UpdateData read
	 * and write these entries.
	 */
	private ArrayList<permission_info> data;
	// Logger
	private static final String Tag = "RTT_Permissions_List";
	// GPS request code
	private static final int GPS_BACK = 123456;
	// SMS request code
	private static final int SMS_BACK = 123457;
	// Phone request code
	private static final int PHONE_BACK = 123458;
	// Storage request code
	private static final int STORAGE_BACK = 123459;
	private static final int PERMISSIONS_REQUEST = 1000;
	// Shared Preferences and editor
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	// Flag of first run (In OnCreate this flag is true)
	private boolean is_oncreate = false;
	// Layout height
	private int size = 0;
	
	/**
	 * In landscape the dialog takes the decor view height minus 100 (a decor height of 1080 gives
	 * 980). In portrait it goes back to size if that is non-zero, and otherwise keeps whatever
	 * height it already has. The cast needs dialog_layout to sit inside a FrameLayout.
	 */
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Commons.initLocale(this);
		
		Logger.v(Tag, "Set layout height. New value = " + this.size, false);
		

		int currentOrientation = getResources().getConfiguration().orientation;
		
		LinearLayout main_layout = (LinearLayout) findViewById(R.id.dialog_layout);
		FrameLayout.LayoutParams dialog_params = (FrameLayout.LayoutParams) main_layout.getLayoutParams();
		if (currentOrientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE){ 
			dialog_params.height = getWindow().getDecorView().getHeight()-100;
		} else {
			if (this.size != 0) {
				dialog_params.height = this.size;
			}
		}
		main_layout.setLayoutParams(dialog_params);		
	}
	
	
	/**
	 * The locale is applied to the base context before super, so resources resolve in the chosen
	 * language; SplitCompat then gives this activity access to installed split modules.
	 */
	protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }
	
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list);
		
		Logger.i(Tag, "onCreate", false);
		
		Commons.initLocale(this);

		is_oncreate = true;


		settings = PreferenceManager.getDefaultSharedPreferences(this);		
		settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

		// getInt returns 0 when "size" is absent, so size then stays 0.
		if (this.getIntent().getExtras() != null) {
			this.size = this.getIntent().getExtras().getInt("size");
		}

		this.lateButton = (Button) findViewById(R.id.apply);
		this.data = new ArrayList<permission_info>();
		// Must run after lateButton is assigned, because fill_array may change its label.
		fill_array();

		// The button only closes the screen; its label switches to ready_button once any
		// permission is granted.
		this.lateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				finish();
			}
		});

		// getView inflates checked_list_row_hint itself, so the resource id given here is used
		// only by the ArrayAdapter base class.
		this.adapter = new Adapter_Permissions_List(this, R.layout.checked_list_row_hint, this.data);

		ListView lv = getListView();		
		lv.setAdapter(adapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				permission_info item = (permission_info)parent.getItemAtPosition(position);

				// commit writes synchronously, so the position is already stored when the separate
				// result callback reads it to find the row to update.
				settings_editor.putInt("item_position", position);
				settings_editor.commit();

				if (!item.get_checked()) {
					String group = item.get_group();
					// Any other group keeps code 0, which matches no case in
					// onRequestPermissionsResult; the row is still updated there.
					int rq_code = 0;
					if (group.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
						rq_code = GPS_BACK;
					} else if (group.equals(Manifest.permission.READ_PHONE_STATE)) {
						rq_code = PHONE_BACK;
					} else if (group.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						rq_code = STORAGE_BACK;
					}
					ActivityCompat.requestPermissions(
							Activity_Permissions_List.this,
							new String[] {group},
							rq_code);
				} else {
					// A granted permission is not requested again; the user is sent to the app
					// details page instead. NO_HISTORY keeps that page out of the back stack once
					// the user leaves it.
					Intent intent = new Intent();
			        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			        intent.addCategory(Intent.CATEGORY_DEFAULT);
			        intent.setData(Uri.parse("package:" + getPackageName()));
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			        startActivity(intent);
				}
			}
		});
    }
    
    /**
     * Builds one row holder from the four given values, with no checks on them.
     */
    private permission_info fill_data(String title, String summary,
    		String group, boolean checked) {
    	permission_info res = new permission_info();
    	res.set_title(title);
    	res.set_summary(summary);
    	res.set_permission_group(group);
    	res.set_checked(checked);
    	return res;
    }
    
    /**
     * Rebuilds the list in a fixed order: location, phone (only when SDK_INT is 28 or lower),
     * storage. API 28 therefore has 3 rows and API 29 has 2, and the saved item_position indexes
     * into this order.
     */
    private void fill_array() {
    	if (this.data == null) {
    		this.data = new ArrayList<permission_info>();
    	} else {
    		this.data.clear();
    	}
    	this.data.add(fill_data(this.getString(R.string.permission_GPS_title),
				this.getString(R.string.permission_GPS_summary),
				Manifest.permission.ACCESS_FINE_LOCATION,
				CustomTools.check_permission(this, Manifest.permission.ACCESS_FINE_LOCATION)));
        
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			this.data.add(fill_data(this.getString(R.string.permission_Phone_title),
				this.getString(R.string.permission_Phone_summary),
				Manifest.permission.READ_PHONE_STATE, 
				CustomTools.check_permission(this, Manifest.permission.READ_PHONE_STATE)));
		}
        
        this.data.add(fill_data(this.getString(R.string.permission_Storage_title),
				this.getString(R.string.permission_Storage_summary),
				Manifest.permission.WRITE_EXTERNAL_STORAGE, 
				CustomTools.check_permission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
		
    	
    	// Any granted entry switches the label to ready_button; nothing here sets it back.
    	for (permission_info pi : this.data) {
    		if (pi.get_checked() == true) {
    			this.lateButton.setText(this.getString(R.string.ready_button));
    		}
    	}
    }
    
    /**
     * An inner, non-static class, so each instance is created through an enclosing activity. The
     * group field holds a single Manifest permission name, which is also the name sent to
     * requestPermissions.
     */
    public class permission_info {

		private String pemission_title;
		private String permission_summary;
		private String permission_group;
		private boolean permission_checked;
		
		public void set_title(String new_title) {
			this.pemission_title = new_title;
		}
		public void set_summary(String new_summary) {
			this.permission_summary = new_summary;
		}
		public void set_permission_group(String new_group) {
			this.permission_group = new_group;
		}
		public void set_checked(boolean new_state) {
			this.permission_checked = new_state;
		}
		
		public String get_title() {
			return this.pemission_title;
		}
		public String get_summary() {
			return this.permission_summary;
		}
		public String get_group() {
			return this.permission_group;
		}
		public boolean get_checked() {
			return this.permission_checked;
		}
    }

    @Override
    public void onPause() {
    	super.onPause();
    	Logger.i(Tag, "onPause", false);
    	is_oncreate = false;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	Logger.i(Tag, "onResume", false);
    	if (!is_oncreate) {
    		Logger.i(Tag, "onResume. Create false", false);
    	} else {
    		Logger.i(Tag, "onResume. Create true", false);
    		is_oncreate = false;
    	}
    	Logger.v(Tag, "Set layout height. New value = " + this.size, false);
		// The extra height is reapplied on every resume; with size 0 the current height is left
		// alone.
		if (this.size != 0) {
			LinearLayout main_layout = (LinearLayout) findViewById(R.id.dialog_layout);
			FrameLayout.LayoutParams dialog_params = (FrameLayout.LayoutParams) main_layout.getLayoutParams();
			dialog_params.height = this.size;
			main_layout.setLayoutParams(dialog_params);
		}
    }
    
    /**
     * Nothing extra is saved, because onCreate rebuilds the list from the current permission
     * states.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
    }
	
    @Override
    protected void onRestoreInstanceState(Bundle onrestore) {
      super.onRestoreInstanceState(onrestore);
    }
    
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, 
			int[] grantResults) {
		String pimei = "";
		
		Logger.i(Tag, "onRequestPermissionsResult", false);

		// -1 means no tap was recorded, so the callback does nothing. The key is removed so a
		// later callback cannot reuse an old position.
		int position = this.settings.getInt("item_position", -1);

		if (position  < 0) {
			return;
		} else {
			settings_editor.remove("item_position");
			settings_editor.commit();
		}

		permission_info item = this.adapter.getItem(position);

		switch (requestCode) {
			case PHONE_BACK:
				// pimei is stored only on a grant. On API 28 or lower it comes from
				// Commons.getImei if READ_PHONE_STATE is held, or from ANDROID_ID otherwise; above
				// API 28 it always comes from ANDROID_ID. A null or empty value is not written.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
						if (CustomTools.check_permission(Activity_Permissions_List.this.getApplicationContext(), 
								Manifest.permission.READ_PHONE_STATE)) {
							pimei = Commons.getImei(this);
						} else {
							pimei = Settings.Secure.getString(Activity_Permissions_List.this.getApplicationContext().getContentResolver(),
						              Settings.Secure.ANDROID_ID);
						}
					} else {
						pimei = Settings.Secure.getString(Activity_Permissions_List.this.getApplicationContext().getContentResolver(),
			              Settings.Secure.ANDROID_ID);
					}

					if (pimei != null && !pimei.equals("")) {
						this.settings_editor.putString("pref_imei", pimei);
						this.settings_editor.commit();
					}
				}
				break;
			case GPS_BACK:
				// On API 29 and higher every location result shows this dialog, whether or not the
				// permission was granted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(this.getString(R.string.warning_title));
					builder.setMessage(this.getString(R.string.location_full_permission_text));
					builder.setPositiveButton(this.getString(R.string.go_btn_text), 
							new DialogInterface.OnClickListener() {
		                		@Override
		                		public void onClick(DialogInterface dialog, int which) {
		                			Intent intent = new Intent();
							        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							        intent.addCategory(Intent.CATEGORY_DEFAULT);
							        intent.setData(Uri.parse("package:" + getPackageName()));
							        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							        startActivity(intent);
		                		}
		                });			
		        	
					// The negative button only closes the dialog.
					builder.setNegativeButton(Activity_Permissions_List.this.getString(com.lorvito.updater.R.string.cancel), 
							new DialogInterface.OnClickListener() {
		                		@Override
		                		public void onClick(DialogInterface dialog, int which) {
		                		}
		                	});
					builder.show();
				}
				break;
		}
		
		// Only the first result counts; an empty array (an interrupted request) marks the row as
		// not granted.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			item.set_checked(true);
			this.lateButton.setText(this.getString(R.string.ready_button));
		} else {
			item.set_checked(false);
		}
		
		// The same object is written back to its slot, and notifyDataSetChanged redraws the row's
		// checkbox.
		this.adapter.UpdateData(position, item);
		this.adapter.notifyDataSetChanged();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Logger.i(Tag, "onActivityResult", false);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Logger.v(Tag, "onKeyDown", false);
    	// Result code 10001 with an empty intent is set before the default key handling runs.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		setResult(10001, new Intent());
    	}
    	Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
    	return super.onKeyDown(keyCode, event);
    }
}
