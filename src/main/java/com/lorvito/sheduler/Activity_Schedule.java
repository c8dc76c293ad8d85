/*
 * A preference screen that edits one row of the shedulers table: its name, a seven-character day
 * mask and its state, plus a link to the screen listing that schedule's times. onCreate first
 * decides which row _id points to, and only then wires the preferences, because every listener
 * writes back by that _id. When creating, it reuses the newest row whose sc_empty is '0' or
 * inserts a new one; when editing, it reads the row given in the extras. Edits arrive through
 * onPreferenceChange or the days dialog. Each one is saved with executeUpdate, marks the row
 * sc_empty '1', and may re-arm or remove alarms for the schedule's times rows that have tm_state
 * '0'.
 */
package com.lorvito.sheduler;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lorvito.sheduler.Commons.DayInfo;
import com.lib.logger.Logger;

import java.util.ArrayList;

public class Activity_Schedule extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	private static final String Tag = "Schedule_params";
	
	/**
	 * Set true in onCreate and cleared by onConfigurationChanged, onPause and onResume; onResume's
	 * branch only clears it.
	 */
	private boolean is_oncreate = false;
	
	/**
	 * _id is the shedulers key as text and is bound into every query and update here; sc_days
	 * holds '0'/'1' per day, index 0 for Monday through 6 for Sunday, matching the dialog's fill
	 * order.
	 */
	private String _id, sc_days = "";

	
	@Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped for the app locale before the activity uses it, and
        // SplitCompat then makes split-module code and resources available to this activity.
        super.attachBaseContext(ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        // Window features must be requested before content is added, so this precedes
        // super.onCreate and addPreferencesFromResource; setFeatureInt then installs the header
        // layout whose header_text is looked up below.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.schedule_form);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.text_header);
		
		Logger.i(Tag, "onCreate", false);
		
		is_oncreate = true;
		
		TextView title =(TextView) findViewById(R.id.header_text);
		title.setText(getString(R.string.schedule_header));
		
		String name = "";
		int last_code = -1;
		
		boolean creation = true;
		
		// With no extras, getExtras returns null and the NullPointerException is logged; creation
		// stays true and _id stays null, so the create branch runs.
		try{
			Bundle extras = getIntent().getExtras();
			creation = extras.getBoolean("create");
			_id = extras.getString("_id");
		}catch(NullPointerException e)
		{
			Logger.e(Tag,"",e,false);
		}

		
		if(creation)
		{
      		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
			// The newest row still marked sc_empty '0' is reused, so opening create mode
			// repeatedly without editing does not add blank rows; for example, if rows 3 and 5 are
			// both '0', _id becomes "5".
			Cursor cursor = db.rawQuery("SELECT _id FROM shedulers WHERE sc_empty = '0' ORDER BY _id DESC", null);
            if(cursor.moveToFirst())
            {
            	_id = String.valueOf(cursor.getInt(0));
            }else
            {
    			// No reusable row exists, so one is inserted with the caption name, all days off,
    			// state '1' and sc_empty '0'; last_insert_rowid on the same connection returns its
    			// key.
    			SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO shedulers (sc_name,sc_days,sc_state,sc_empty) VALUES ('"+getString(R.string.schedule_caption)+"','0000000','1','0')");
    			Cursor cursor1 = db.rawQuery("SELECT last_insert_rowid();", null);
                if(cursor1.moveToFirst())
                {
                	_id = String.valueOf(cursor1.getInt(0));
                }
                cursor1.close();
            }
            cursor.close();
            SQL_DataBaseManager.getInstance().closeDatabase();
            
            name = getString(R.string.schedule_caption);
            // The caption and state 1 are used in create mode even when an existing row was
            // reused, because that row's stored name and state are not read.
            last_code = 1;
		}else
		{
      		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
      		// If the row is not found, name stays "", sc_days "" and last_code -1.
      		Cursor cursor = db.rawQuery("SELECT * FROM shedulers WHERE _id = ?", new String[]{String.valueOf(_id)});
            if(cursor.moveToFirst())
            {
            	name = cursor.getString(cursor.getColumnIndexOrThrow("sc_name"));
            	sc_days = cursor.getString(cursor.getColumnIndexOrThrow("sc_days"));
            	last_code = cursor.getInt(cursor.getColumnIndexOrThrow("sc_state"));
            }
            cursor.close();
            SQL_DataBaseManager.getInstance().closeDatabase();
		}
		
		/*=======================================================
		|
		|				SCHEDULE NAME
		|
		=======================================================*/		
		final EditTextPreference pref_sc_name = (EditTextPreference) findPreference("pref_sc_name");
        try
        {
        	pref_sc_name.setSummary(name);
        	pref_sc_name.setText(name);
            pref_sc_name.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e)
        {
        	Logger.e(Tag,"",e,false);
        }
		
		/*=======================================================
		|
		|				SCHEDULE DAYS OF WEEK
		|
		=======================================================*/
        final Preference_Days pref_sc_days = (Preference_Days) findPreference("pref_sc_days");

		// A null column and an empty string both become the all-off mask, so the seven charAt
		// reads in the dialog have characters to read.
		if(sc_days == null || sc_days.equals(""))
		{
			sc_days = "0000000";
		}

		// Show the selected days in the preference row
		pref_sc_days.setDaysView(sc_days);
		pref_sc_days.setOnPreferenceChangeListener(this);
		pref_sc_days.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				
				// Each click inflates a fresh layout and builds a new dialog; nothing is kept
				// between openings except the sc_days field.
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View reusedView = inflater.inflate(R.layout.days_chooser,null, false);
				
				// NEED for correct dialog window resize
				Rect displayRectangle = new Rect();
				Window window = getWindow();
				// The visible display frame gives the usable screen width, and both dialog sizes
				// below are scaled from it.
				window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
				
				final Dialog days_dlg = new Dialog(Activity_Schedule.this,android.R.style.Theme_Dialog);
				days_dlg.setContentView(reusedView);
				days_dlg.setCancelable(true);
				days_dlg.setCanceledOnTouchOutside(false);
				days_dlg.setTitle(getString(R.string.days_dlg_title));

				//get screen orientation 1 = PORTRAIT, 2 = LANSCAPE
		    	int ORIENTATION = getResources().getConfiguration().orientation;
		    	Logger.i(Tag, String.valueOf(ORIENTATION), false);
		    	// Configuration orientation 2 is landscape and 1 is portrait. With a frame width
		    	// of 2000, landscape gives 1400×1000; with a width of 1080, portrait gives
		    	// 972×972. Any other value keeps the dialog's default size.
		    	if (ORIENTATION == 2)
		    	{
		    		Logger.i(Tag, "landscape", false);
					days_dlg.getWindow().setLayout((int)(displayRectangle.width() * 0.7f),(int)(displayRectangle.width() * 0.5f));
		    	}else if(ORIENTATION == 1)
		    	{
					days_dlg.getWindow().setLayout((int)(displayRectangle.width() * 0.9f),(int)(displayRectangle.width() * 0.9f));
		    		Logger.i(Tag, "portrait", false);
		    	}
				
				/*
				 * Fill the Days of week list
				 */
				ArrayList<DayInfo> days = new ArrayList<>();
				
				// A mask shorter than seven characters throws at the first missing index, so the
				// list holds only the days added before that point.
				try
				{
					days.add(getDayInfo(getString(R.string.monday_long),sc_days.charAt(0)));
					days.add(getDayInfo(getString(R.string.tuesday_long),sc_days.charAt(1)));
					days.add(getDayInfo(getString(R.string.wednesday_long),sc_days.charAt(2)));
					days.add(getDayInfo(getString(R.string.thursday_long),sc_days.charAt(3)));
					days.add(getDayInfo(getString(R.string.friday_long),sc_days.charAt(4)));
					days.add(getDayInfo(getString(R.string.saturday_long),sc_days.charAt(5)));
					days.add(getDayInfo(getString(R.string.sunday_long),sc_days.charAt(6)));
				}catch (StringIndexOutOfBoundsException e) {}

				final Adapter_Days_MultiSelect adapter = new Adapter_Days_MultiSelect(reusedView.getContext(), R.layout.days_list_row, days);
				
				final ListView listdays = (ListView) days_dlg.findViewById(R.id.list_days);
				listdays.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listdays.setAdapter(adapter);
				// A tap flips the DayInfo's own checked flag; the apply button reads these flags
				// from the adapter, not the ListView's choice state.
				listdays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
					{	
						Logger.i(Tag, "Item.click", false);
						DayInfo Item = (DayInfo) parent.getItemAtPosition(position);
						if(Item.getChecked())
						{
							Item.setChecked(false);
						}else
						{
							Item.setChecked(true);
						}
						adapter.notifyDataSetChanged();
					}
				});
				final Button apply_days = (Button) days_dlg.findViewById(R.id.apply_days);
				apply_days.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// This local shadows the field, which is why the field is reached as
						// Activity_Schedule.this.sc_days below.
						StringBuffer sc_days= new StringBuffer();
						
						for (int i=0;i<listdays.getAdapter().getCount();i++)
						{
							try
							{
								DayInfo Item = (DayInfo) adapter.getItem(i);
								if(Item.getChecked()){sc_days.append("1");}else{sc_days.append("0");}
							}catch (IndexOutOfBoundsException e) {}
						}		
						
						// Pads the mask to seven characters; for example, five items giving
						// "11010" become "1101000".
						if(sc_days.length() < 7)
						{
							int num = 7 - sc_days.length();
							for(int i=0;i<num;i++)
							{
								sc_days.append("0");
							}
						}
						
						// The row is saved first and then the field is updated, so the next dialog
						// opening starts from the saved mask.
						executeUpdate("UPDATE shedulers SET sc_days = ?,sc_empty='1' WHERE _id=?", new Object[]{sc_days.toString(), String.valueOf(_id)});
						Activity_Schedule.this.sc_days = sc_days.toString();
						
						// The click handler already runs on the UI thread, where runOnUiThread
						// executes the action at once.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pref_sc_days.setDaysView(Activity_Schedule.this.sc_days);
							}
						});
						
						// The state is read back from the database. Only state 0 passes each time
						// row that has tm_state '0' to SetAlarmUpdate, together with this
						// schedule's id; other states leave alarms untouched here.
						int sc_state = Commons.getStateCode("shedulers", _id, "sc_state");
						
						SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
						Cursor cursor=null;
						cursor = db.rawQuery("SELECT _id FROM times WHERE tm_sc_id= ? AND tm_state = '0'", new String[]{String.valueOf(_id)});
						while(cursor.moveToNext())
						{
							int tm_id= cursor.getInt(0);
							if(sc_state == 0)
							{
								Commons.SetAlarmUpdate(Activity_Schedule.this, String.valueOf(tm_id),String.valueOf(_id));
							}
						}	
						cursor.close();
						SQL_DataBaseManager.getInstance().closeDatabase();

						days_dlg.dismiss();
					}

				});
				days_dlg.show();
				
				return true;
			}
		});
		
		/*=======================================================
		|
		|				SCHEDULE TIMES
		|
		=======================================================*/	
		final Preference pref_sc_time = findPreference("pref_sc_time");
		pref_sc_time.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					// The time list receives this schedule's key as schedule_id and is started
					// with request code 11.
					Intent i = new Intent(Activity_Schedule.this,Activity_Schedule_Time.class);
					i.putExtra("schedule_id", _id);
					startActivityForResult(i, 11);
					return true;
				}
			});	
		
		/*=======================================================
		|
		|				SCHEDULE STATE
		|
		=======================================================*/	
		final ListPreference pref_sc_state = (ListPreference) findPreference("pref_sc_state");
        try
        {
        	// The summary comes from last_code, while the list's selected entry is set to index 1
        	// whatever last_code is.
        	pref_sc_state.setSummary(Commons.getTextState(this,last_code));
            pref_sc_state.setValueIndex(1);
            pref_sc_state.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e)
        {
        	Logger.e(Tag,"",e,false);
        }
	}
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object val) {

		/*=======================================================
		|
		|					SCHEDULE STATE
		|
		 =======================================================*/
		if(pref.getKey().equals("pref_sc_state"))
		{
			// The state row is updated before the loop. Then each time row with tm_state '0' is
			// re-armed for state 0 or removed by its time id for state 1; any other state value
			// changes only the row.
			int new_state = Integer.valueOf(val.toString());
			pref.setSummary(Commons.getTextState(this,new_state));
			executeUpdate("UPDATE shedulers SET sc_state = ?,sc_empty='1' WHERE _id=?", new Object[]{val.toString(), String.valueOf(_id)});

			SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
			Cursor cursor=null;
			cursor = db.rawQuery("SELECT _id FROM times WHERE tm_sc_id= ? AND tm_state = '0'", new String[]{String.valueOf(_id)});
			while(cursor.moveToNext())
			{
				int tm_id= cursor.getInt(0);
				if(new_state == 0)
				{
					Commons.SetAlarmUpdate(this, String.valueOf(tm_id),String.valueOf(_id));
				}else if(new_state == 1)
				{
					Commons.RemoveAlarm(this, tm_id);
				}
			}	
			cursor.close();
			SQL_DataBaseManager.getInstance().closeDatabase();
		}

		/*=======================================================
		|
		|					SCHEDULE NAME
		|
		=======================================================*/
		if(pref.getKey().equals("pref_sc_name"))
		{
			// The name is bound as a parameter, so quotes in it need no escaping, and the summary
			// then shows the stored text.
			String value = val.toString();

			// Store the new name as a bound parameter
			executeUpdate("UPDATE shedulers SET sc_name = ?,sc_empty='1' WHERE _id=?", new Object[]{value, String.valueOf(_id)});
			pref.setSummary(value);
		}
		
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Logger.i(Tag, "onConfigurationChanged", false);
		// A configuration change is handled here without recreating the activity, and the flag is
		// cleared just as onPause clears it.
		is_oncreate = false;

	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		is_oncreate = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		if(is_oncreate)
		{
			
			is_oncreate = false;
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        super.onSaveInstanceState(outState);
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		/*
		 * This method is called after onStart() and only when the Activity is being re-initialized from a previously saved state. 
		 * Most implementations will simply use onCreate(Bundle) to restore their state, but it is sometimes convenient to do it here 
		 * after all of the initialization has been done or to allow subclasses to decide whether to use your default implementation. 
		 */	
		
		// Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.v(Tag, "onKeyDown",false);
		 // The back key sets result 1002 with an empty intent before super handles the key and
		 // finishes the activity.
		 if (keyCode == KeyEvent.KEYCODE_BACK)
		 {
		    Intent resultIntent = new Intent();
		    setResult(1002, resultIntent);
		 } 
		 Logger.v(Tag, "return super.onKeyDown(keyCode, event)",false);
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * <b>private DayInfo getDayInfo(String D,char Char);</b><br>
	 * <p>Создание элемента дня недели с его состоянием.</p>
	 * <p>
	 * 		<b>D</b> - день недели<br> 
	 * 		<b>Char</b> - Состояние дня(выбранное пользователем)<br>
	 * 	</p>
	 */	
	private void executeUpdate(String sql, Object[] args)
	{
		// Every update opens the shared database and closes it in finally, so the manager's open
		// and close calls stay paired even if execSQL throws.
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		try
		{
			db.execSQL(sql, args);
		}finally
		{
			SQL_DataBaseManager.getInstance().closeDatabase();
		}
	}

	private DayInfo getDayInfo(String D,char Char)
	{
		// '1' checks the day and '0' unchecks it; any other character leaves DayInfo's initial
		// checked state unchanged.
		DayInfo day_info = new DayInfo();
		day_info.setDay(D);
		if(Char == '0')
		{
			day_info.setChecked(false);
		}else if(Char == '1')
		{
			day_info.setChecked(true);
		}
		return day_info;
	}
}
