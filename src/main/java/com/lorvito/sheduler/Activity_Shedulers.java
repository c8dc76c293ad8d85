/*
 * Lists rows of the shedulers table whose sc_empty is '1', optionally narrowed to the _id values
 * returned by an SQL query passed in the launching intent, and lets the user edit one row, delete
 * one row, or mark several rows and delete them together. onCreate saves incoming extras to the
 * default shared preferences, builds the list query, wires the buttons and list listeners, and
 * then calls SetAdapter to bind a cursor to Adapter_Shedulers. Later changes go through
 * UpdateAdapter, which runs the query again and gives the adapter the new cursor. The selected
 * array, keyed by list position, is shared with the adapter and drives both mass-selection mode
 * and bulk delete. Before a schedule's rows are removed, the alarms of its times rows with
 * tm_state '0' are cancelled through Commons.RemoveAlarm.
 */
package com.lorvito.sheduler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

public class Activity_Shedulers extends AppCompatActivity {

	private final static String Tag = "Shedulers_main";

	private SQLiteDatabase db;
	private String query;
	private Cursor cursor;
	private String[] displayFields = new String[] { "_id", "sc_name", "sc_days", "sc_state", "sc_empty" };
	private int[] displayViews = new int[] { R.id.textview_name, R.id.textview_monday, R.id.textview_tuesday, R.id.textview_wednesday, 
											 R.id.textview_thursday, R.id.textview_friday, R.id.textview_saturday, R.id.textview_sunday, R.id.checkbox_status };
	private ListView lv;
	private Adapter_Shedulers adapter;
	
	private SharedPreferences.Editor settings_editor;
	private SharedPreferences settings;
	/**
	 * True only between onCreate and the first onResume, so that the first onResume does not query
	 * again right after SetAdapter has bound the list.
	 */
	private boolean is_oncreate = false;
	private TextView noDataText;
	
	/**
	 * Maps list position to checked state. The same instance is handed to the adapter, so toggles
	 * made here show up when the adapter redraws.
	 */
	private SparseBooleanArray selected  = new SparseBooleanArray();
	/**
	 * While true, a plain tap toggles a row's selection instead of opening the edit/delete menu. A
	 * long press sets it, and it is cleared when no row is left checked or after a bulk delete.
	 */
	private boolean mass_select = false;
	private String getidssquery;
	private String sel_numbers_for_delete;
	
	@Override
	protected void attachBaseContext(Context newContext) {
		// The locale-adjusted context from ContextUtils is applied before the activity uses any
		// resources, and SplitCompat.installActivity then makes split-installed module content
		// available to this activity.
		super.attachBaseContext(ContextUtils.setLocale(newContext));
		SplitCompat.installActivity(this);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shedulers_form);
		Logger.i(Tag, "onCreate",false);

        is_oncreate = true;
		
        settings = PreferenceManager.getDefaultSharedPreferences (this);

		settings_editor = PreferenceManager.getDefaultSharedPreferences (this).edit();  
		db = SQL_DataBaseManager.getInstance().openDatabase();
		
		Bundle extras = null;
		// getExtras returns null when the intent has no extras; each block below then throws
		// NullPointerException on extras, which is caught and logged, so missing extras leave the
		// stored preferences untouched.
		try { extras = Activity_Shedulers.this.getIntent().getExtras();						
		} 
		catch (NullPointerException e){
			Logger.e(Tag,"",e,false);
		}		
		
		try {
			String str = extras.getString("actions");			
			// An empty "actions" value is not stored, so an earlier saved value survives.
			if (!str.equals("")){
				settings_editor.putString("actions", str);
				settings_editor.commit();
			}							
		} catch (NullPointerException e) {Logger.e(Tag,"",e,false);}
		
		try {
			// When the key is absent, getString returns null, and putString with null removes the
			// app_package entry.
			String app_package = extras.getString("package");
			settings_editor.putString("app_package", app_package);
		    settings_editor.commit();
		} catch (NullPointerException e) {Logger.e(Tag,"",e,false);}

		getidssquery = "";
		try { getidssquery = extras.getString("getidssquery"); } 
		catch (NullPointerException e) {Logger.e(Tag,"",e,false);}

		// getidssquery holds a full SQL query; getIDsForList runs it and joins its _id values, so
		// rows 3 and 7 give "... and _id in (3,7)".
		if ((getidssquery != null) && (!getidssquery.equals(""))) query = "SELECT * FROM shedulers WHERE sc_empty= '1' and _id in (" + getIDsForList(getidssquery) + ")";
		else query = "SELECT * FROM shedulers WHERE sc_empty= '1'";

    	
    	//Set up click listener for Create button

    	ImageButton createing = (ImageButton) findViewById(R.id.header_create);
    	createing.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View v) {
    			create_or_edit(true,"");
    		}
    	});
    	
    	ImageButton delete_all = (ImageButton) findViewById(R.id.header_delete_all);
    	delete_all.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View v) {
    			
    			deleteSelected(); 
    		}
    	});
		lv = (ListView)findViewById(android.R.id.list);
		noDataText = (TextView)findViewById(android.R.id.empty);
		SetAdapter();
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int pos, long id) {
				mass_select=true;
				select_item(pos);
				return true;
			}});
		
		lv.setOnItemClickListener((parent, view, position, id) -> {
            if (mass_select) {
                select_item(position);
            } else {
                // The list item is the adapter's cursor placed at the tapped row, so _id is read
                // from it and kept as a string for the dialog callbacks.
                final SQLiteCursor cursor = (SQLiteCursor) lv.getItemAtPosition(position);
                final String _id = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

                final CharSequence items[] = {getString(R.string.menu_edit), getString(R.string.menu_delete), getString(R.string.cancel)};

                final AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Shedulers.this);
                builder.setTitle(getString(R.string.menu_title));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The choice is matched by its label text, so the cancel entry matches
                        // neither branch and the dialog just closes.
                        if (items[item].equals(getString(R.string.menu_edit))) {
                            create_or_edit(false, _id);
                        } else if (items[item].equals(getString(R.string.menu_delete))) {
                            new android.app.AlertDialog.Builder(Activity_Shedulers.this)
                                    .setMessage(getString(R.string.delete_sc_message))
                                    .setTitle(getString(R.string.delete_title))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Alarms are cancelled first, because once the times
                                            // rows are deleted their ids can no longer be looked
                                            // up.
                                            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
                                            Cursor tm_cursor = db.rawQuery("SELECT _id FROM times WHERE tm_sc_id = '" + _id + "' AND tm_state='0'", null);
                                            while (tm_cursor.moveToNext()) {
                                                int tm_id = tm_cursor.getInt(0);
                                                Commons.RemoveAlarm(Activity_Shedulers.this, tm_id);
                                            }
                                            tm_cursor.close();
                                            SQL_DataBaseManager.getInstance().closeDatabase();

                                            // Every times row of the schedule is deleted whatever
                                            // its tm_state, then the schedule row itself, and the
                                            // list is then requeried.
                                            db.execSQL("DELETE FROM times WHERE tm_sc_id like '" + _id + "'");
                                            db.execSQL("DELETE FROM shedulers WHERE _id like '" + _id + "'");
                                            UpdateAdapter();
                                            Commons.ShowToast(getApplicationContext(), getString(R.string.all_deleted));

                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
                builder.show();
            }
        });
	}
	
	@SuppressWarnings("deprecation")
	private void SetAdapter() {

		try { 			 
			// The cursor is stored in a field because UpdateAdapter later replaces it with a fresh
			// query result.
			cursor = db.rawQuery(query, null);
			// Pre-fills one false entry for each row position, so that selected.size() equals the
			// row count and select_item can tell when every row is unchecked.
			for (int i=0; i<cursor.getCount();i++) {
				selected.append(i, false);
			}
			adapter = new Adapter_Shedulers(this,R.layout.shedulers_row,cursor,displayFields,displayViews,0,selected);
		
			lv.setAdapter(adapter);

			// The empty-state text is shown only when the query returned no rows.
			if (adapter.getCount()!=0){
				noDataText.setVisibility(View.GONE);
			}
			else {noDataText.setVisibility(View.VISIBLE);}

		} 
		catch (SQLiteException e){
			Logger.e(Tag,"",e,false);
		}
	}
	
	private void UpdateAdapter() {
		
		// The id filter is rebuilt on each refresh, so rows that newly match the intent's query
		// appear. Without a filter, the query built in onCreate is reused as it stands.
		if ((getidssquery != null) && (!getidssquery.equals(""))) query = "SELECT * FROM shedulers WHERE sc_empty= '1' and _id in (" + getIDsForList(getidssquery) + ")";
		
		//согласно запросу, получаем новый курсор
		cursor = db.rawQuery(query, null);
	    
		// The adapter receives the new cursor and is told to redraw, which also repaints the
		// checkboxes after a selection change.
		if (( cursor != null )&&(adapter != null)){
	    	adapter.changeCursor(cursor);
	    	adapter.notifyDataSetChanged();
	    }
		
		if (adapter.getCount()!=0){
			noDataText.setVisibility(View.GONE);
		}
		else {noDataText.setVisibility(View.VISIBLE);}
	}

	/**
	 * parametr true opens Activity_Schedule to create a schedule with an empty id. False opens it
	 * to edit the row with the given id.
	 */
	private void create_or_edit(boolean parametr, final String id){
        final Intent intent = new Intent(this, Activity_Schedule.class);
        intent.putExtra("create", parametr);
        intent.putExtra("_id", id);
        startActivityForResult(intent, 1002);
    }

    /**
     * Builds a quoted, comma-separated id list from the checked positions. For example, positions
     * 0 and 2 holding ids 5 and 9 give "'5','9'", which is used for the IN clauses below.
     */
    private void deleteSelected() {
        sel_numbers_for_delete = "";
        for (int i=0;i<selected.size();i++) {
            if (selected.valueAt(i)) {
                // keyAt returns a list position, so the row's _id is read from the cursor at that
                // position.
                SQLiteCursor current_cursor = (SQLiteCursor) lv.getItemAtPosition(selected.keyAt(i));
                String current_id = String.valueOf(current_cursor.getInt(current_cursor.getColumnIndexOrThrow("_id")));
                if (sel_numbers_for_delete.equals("")) {
                    sel_numbers_for_delete="'"+current_id+"'";
                }
                else {
                    sel_numbers_for_delete=sel_numbers_for_delete+",'"+current_id+"'";
                }
            }
        }

        Logger.i(Tag, "numbers_for_delete = " + sel_numbers_for_delete, false);

        // With nothing checked, no dialog appears and only a toast is shown.
        if (!sel_numbers_for_delete.equals("")) {
            new android.app.AlertDialog.Builder(this)
                    .setMessage(getString(R.string.delete_sc_all_message))
                    .setTitle(getString(R.string.delete_title))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
                            // The checked positions are walked again after confirmation to cancel
                            // each schedule's pending alarms before the bulk DELETE removes their
                            // times rows.
                            for (int i=0;i<selected.size();i++) {
                                if (selected.valueAt(i)) {
                                    SQLiteCursor current_cursor = (SQLiteCursor) lv.getItemAtPosition(selected.keyAt(i));
                                    String current_id = String.valueOf(current_cursor.getInt(current_cursor.getColumnIndexOrThrow("_id")));
                                    Cursor tm_cursor = db.rawQuery("SELECT _id FROM times WHERE tm_sc_id = '" + current_id + "' AND tm_state='0'", null);
                                    while (tm_cursor.moveToNext()) {
                                        int tm_id = tm_cursor.getInt(0);
                                        Commons.RemoveAlarm(Activity_Shedulers.this, tm_id);
                                    }
                                    tm_cursor.close();
                                }
                            }
                            db.execSQL("DELETE FROM times WHERE tm_sc_id in (" + sel_numbers_for_delete + ")");
                            db.execSQL("DELETE FROM shedulers WHERE _id in (" + sel_numbers_for_delete + ")");
                            UpdateAdapter();
                            Commons.ShowToast(getApplicationContext(), getString(R.string.all_deleted));

                            SQL_DataBaseManager.getInstance().closeDatabase();
                            // The selection is cleared and mass-select mode is left, so the next
                            // tap opens the item menu again.
                            selected.clear();
                            mass_select=false;
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        else {
            Commons.ShowToast(getApplicationContext(), getString(R.string.nothing_for_delete));
        }
    }

    /**
     * Toggles one position and then counts unchecked entries. For example, with 4 entries and only
     * position 1 checked, tapping 1 makes the count 4, which equals the size, so mass_select turns
     * off.
     */
    private void select_item(int position) {
        boolean checked = selected.get(position);
        selected.put(position,!checked);
        int count=0;
        for (int i=0;i<selected.size();i++) {
            if (!selected.valueAt(i)) count++;
        }
        if (count==selected.size()) mass_select=false;
        UpdateAdapter();
    }

    /**
     * Runs the given query, which must return an _id column, and joins the values with commas.
     * Rows 3, 7 and 12 give "3,7,12"; no rows give an empty string.
     */
    private String getIDsForList(String list_query){
        String ids="";
        Cursor cursor = db.rawQuery(list_query, null);
        while (cursor.moveToNext()) {
            if (ids.equals("")){
                ids = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
            }
            else {
                ids = ids + ","+ String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
            }
        }
        cursor.close();
        return ids;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent  data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i(Tag, "onActivityResult",false);
		// The result code, not the request code, is tested. When it is 1002, rows with sc_empty
		// '0' are removed; the list never shows these rows because it only selects sc_empty '1'.
		if (resultCode == 1002) {
			db.execSQL("DELETE FROM shedulers WHERE sc_empty='0'");
		}
	}
    
    @Override
	public void onPause() {
	    super.onPause();	
		Logger.i(Tag, "onPause",false);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
		Logger.i(Tag, "onResume",false);
	 
		// Every resume after the first one requeries, so edits made in Activity_Schedule appear
		// when the user comes back.
		if (!is_oncreate) UpdateAdapter();
		else is_oncreate = false;
		
		// Commons.showBlockNotification is called with the list view on every resume, including
		// the first one.
		Commons.showBlockNotification(getApplicationContext(),lv, (byte) 4);
	}
			
	@Override  
	protected void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState);  
	} 
	
	@Override  
	protected void onRestoreInstanceState(Bundle savedInstanceState) { 
		super.onRestoreInstanceState(savedInstanceState);  
	} 
}
