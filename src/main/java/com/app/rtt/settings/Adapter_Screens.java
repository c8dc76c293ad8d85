/*
 * Binds each row of a `screens_table` cursor to a list row with a screen name and two checkboxes:
 * "available" and "first". Click handlers do not trust the checkbox state. They read the current
 * value back from the database with `getStateCode` and `getFirstElementId`, then write the new
 * value with direct `UPDATE` statements. `statCheck` and `mapCheck` carry the checked state of the
 * rows with `_id` 1 and 3 between `getView` calls and click handlers. They decide when a
 * confirmation dialog appears, and that dialog also writes the `stat_enabled` preference.
 */
package com.app.rtt.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class Adapter_Screens extends SimpleCursorAdapter {

	private static final String Tag = "RTT_Adapter_Screens";
	
	private Context context;
	/**
	 * The same cursor given to the superclass. `getView` repositions it for every row, and the
	 * "first" handler requeries it.
	 */
	private Cursor c;
	
	/**
	 * Last known checked state of the rows with `_id` 1 and 3. Each row's handler tests the other
	 * row's flag, so both are set while binding, not only on click.
	 */
	private boolean statCheck,mapCheck;
	
	public Adapter_Screens(Context context, int layout, Cursor c, String[] from,int[] to,int flags) {
		super(context, layout, c, from, to, flags);
		this.c = c;
		this.context = context;
	}

	@Override 
	public View getView(final int pos, View inView, ViewGroup parent) {
		Logger.i(Tag, "getView "+pos, false );
		View v = inView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.screens_list_row, null);
		}
		// Needed because the cursor is shared between rows. Every column read below depends on
		// this position.
		this.c.moveToPosition(pos);// Выбираем нужную строку;
		final int _id = this.c.getInt(this.c.getColumnIndex("_id"));// Получаем id текущего экрана
		final String name = this.c.getString(this.c.getColumnIndex("screen_name"));
		
		TextView screen_name = (TextView) v
				.findViewById(R.id.textview_screen_name);
		screen_name.setText(name); 
		
		final CheckBox available = (CheckBox) v.findViewById(R.id.checkbox_screen_available);
		int available_val = this.c.getInt(this.c.getColumnIndex("screen_available"));
		// A value other than 0 or 1 leaves the checkbox as the recycled view had it.
		if (available_val == 0) {
			available.setChecked(false);
		} else if (available_val == 1) {
			available.setChecked(true);
		}
		// Recording the state at bind time lets row 3's handler see row 1's state even if row 1
		// was never clicked, and the other way round.
		if(_id == 1){
			statCheck = available.isChecked();
		}
		if(_id == 3){
			mapCheck = available.isChecked();
		}
		available.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) { 
				// If the row is missing, `getStateCode` returns -1; neither branch below changes
				// it, and it is written back as -1.
				int state_code = getStateCode("screens_table", String.valueOf(_id), "screen_available");
				final int firstElementId = getFirstElementId();
				// Toggles 1 to 0 and 0 to 1. The screen marked first cannot be switched off: its
				// checkbox is re-checked, a toast is shown, and the value stays 1.
				if(state_code == 1){
					if(_id != firstElementId){
						state_code =0;
					}else{
						available.setChecked(true);
						CustomTools.ShowToast(context, context.getString(R.string.screen_isfirst_nooffactivation));
						state_code = 1;
					}
				}else if(state_code == 0){
					state_code =1;
				}
				// For row 1 both tests reduce to "map is unchecked", and for row 3 to "stat is
				// unchecked". Example: clicking row 1 on while row 3 is off sets `statCheck` true
				// with `mapCheck` false, so the dialog is shown.
				if(_id == 1 || _id ==3){
					if(_id != firstElementId){
						boolean showDialog =false;
						if(_id == 1){
							statCheck = available.isChecked();
							if(statCheck && !mapCheck){ 
								showDialog = true;
							}
							if(!statCheck && !mapCheck){
								showDialog = true; 
							}
						}
						if(_id == 3){
							mapCheck = available.isChecked();
							if(mapCheck && !statCheck){ showDialog = true; }
							if(!mapCheck && !statCheck){ showDialog = true; }
						}
						if(showDialog){
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(context.getString(R.string.warning_title));
							builder.setMessage(!available.isChecked() ? context.getString(R.string.event_disable_message) : context.getString(R.string.event_enable_message));

							builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Both branches store the current checkbox state under
									// `stat_enabled`, so "yes" keeps the click and records it.
									if (available.isChecked()) {
										PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("stat_enabled", available.isChecked()).commit();
										Logger.v(Tag, "Stat collection state is "  + available.isChecked(), false);
									} else { 
										PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("stat_enabled", available.isChecked()).commit();
										Logger.v(Tag, "Stat collection state is " + available.isChecked(), false);
									}
									
								}
							});

							// `state_code` is reassigned above, so the listener cannot capture it.
							// The one-element array copies its current value into something the
							// listener can change.
							final int[] finalState_code = {state_code};
							// "No" undoes the click: it flips the checkbox back, stores that in
							// `stat_enabled`, writes the reverted value to the table, and
							// refreshes `statCheck` or `mapCheck`.
							builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface di, int i) {
									if (available.isChecked()) {
										available.setChecked(false);
										finalState_code[0] = 0;
									} else {
										available.setChecked(true);
										finalState_code[0] = 1;
									}
									
									PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("stat_enabled", available.isChecked()).commit();
									SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_available = '" + finalState_code[0] + "' WHERE _id='" + _id + "'");
									if(_id == 1){
										statCheck = available.isChecked();
									}
									if(_id == 3){
										mapCheck = available.isChecked();
									}
								}
							});

							// The dialog does not block, so the `UPDATE` below runs before the
							// user answers. "No" later overwrites that value.
							builder.show(); 
						}	
						
					}
				}
				// Runs on every click, including the first-screen case, where it rewrites 1.
				SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_available = '" + state_code + "' WHERE _id='"+ _id + "'");
			}
		}); 
		
		final CheckBox firstscreen = (CheckBox) v.findViewById(R.id.checkbox_screen_first);
		int firstscreen_val = this.c.getInt(this.c.getColumnIndex("screen_first"));
		Logger.i("getView", "pos = " + pos + ", firstscreen_val = " + firstscreen_val, false);
		if (firstscreen_val == 0) {
			firstscreen.setChecked(false);
		} else if (firstscreen_val == 1) {
			firstscreen.setChecked(true);
		}
		firstscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an available screen may become first. Otherwise the checkbox is cleared and
				// a toast explains why.
				int stateAvailable_code = getStateCode("screens_table", String.valueOf(_id), "screen_available");
				if (stateAvailable_code == 1) {
					int stateFirst_code = getStateCode("screens_table", String.valueOf(_id), "screen_first");
					// Read before the updates below, so it names the previous first screen rather
					// than this one.
					final int firstElementId = getFirstElementId();
					if (stateFirst_code != 1) {
						// Sets this row first, then clears the old first row, so only one row
						// keeps `screen_first` = 1.
						SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_first = '1' WHERE _id='" + _id+ "'");
						SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_first = '0' WHERE _id='" + firstElementId + "'");
						firstscreen.setChecked(true);
						// Reloads the cursor so that `notifyDataSetChanged` rebinds the other rows
						// and unchecks the old first screen.
						c.requery();
						Adapter_Screens.this.notifyDataSetChanged();
					} else {
						// Clicking the box has already unticked it; it is re-checked because this
						// screen is already first.
						firstscreen.setChecked(true);
						CustomTools.ShowToast(context, context.getString(R.string.screen_isfirst));
					}
				} else {
					firstscreen.setChecked(false);
					CustomTools.ShowToast(context, context.getString(R.string.screen_notactive));
				}
			}
		});
		return v;
	}
	
	/**
	 * Selects one column of the row with the given `_id` and returns its int value. It returns -1
	 * if the query throws or finds no row.
	 */
	public int getStateCode(String table,String _id,String state_field){
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		Cursor mCursor = null;
		try{
			mCursor = db.rawQuery("SELECT "+state_field+" FROM "+table+" WHERE _id = '"+_id+"'", null);
		}catch(SQLiteException e){
			Logger.e("getStateCode", "", e, false);
		}
		int setting = -1;
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				setting = mCursor.getInt(mCursor.getColumnIndexOrThrow(state_field));//Получаем значение поля
			}
			mCursor.close();
			mCursor = null;
		}
		// Paired with `openDatabase` on every path, including when the query failed.
		SQL_DataBaseManager.getInstance().closeDatabase();
		return setting;
	}
	
	/**
	 * Returns the `_id` of the first row with `screen_first` = 1, or -1 if no row matches or the
	 * query fails.
	 */
	public int getFirstElementId(){
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		Cursor mCursor = null;
		try{
			mCursor = db.rawQuery("SELECT _id FROM screens_table WHERE screen_first = '1'", null);
		}catch(SQLiteException e){
			Logger.e("getStateCode", "", e, false);
		}
		int setting = -1;
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				setting = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));//Получаем id первого экрана
			}
			mCursor.close();
			mCursor=null;
		}
		SQL_DataBaseManager.getInstance().closeDatabase();
		return setting;
	} 
}
