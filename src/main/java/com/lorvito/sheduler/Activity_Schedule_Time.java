/*
 * Lists the times rows of one schedule, passed in as the schedule_id extra, ordered by tm_time,
 * and lets the user create, edit or delete them. onCreate opens one database connection into db;
 * SetAdapter's cursor backs Adapter_Times and is requeried by UpdateAdapter after deletions and on
 * later resumes. A long press starts a multi-select mode recorded in selected, a position-keyed
 * map also handed to the adapter; while that mode is on, taps toggle positions and deleteSelected
 * removes the alarms and rows of every selected position. Outside that mode a tap opens an
 * edit/delete menu for a single row. Creating and editing both go to Activity_Time_Edit.
 */
package com.lorvito.sheduler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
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

public class Activity_Schedule_Time extends AppCompatActivity{
	
	private static final String Tag = "Shedulers_time";
	
	/**
	 * Lets the first onResume skip UpdateAdapter, since SetAdapter has just run in onCreate.
	 */
	private boolean is_oncreate = false;

	
	private ListView lv;
	private TextView noDataText;
	private Cursor cursor;
	private Adapter_Times adapter;
	private SQLiteDatabase db;
	
	/**
	 * Keys are list positions, not row ids, so entries only stay meaningful while the cursor's row
	 * order is unchanged.
	 */
	private SparseBooleanArray selected = new SparseBooleanArray();
	private boolean mass_select =false; 
	
    /**
     * Both arrays are passed unchanged to Adapter_Times along with the cursor.
     */
    private String[] displayFields = new String[] {"_id","tm_sc_id","tm_time","tm_action","tm_state","tm_empty"};
    private int[] displayViews = new int[] { R.id.textview_time,R.id.textview_action,R.id.checkbox_status};
    
    
    private String schedule_id = "";
    private String sel_numbers_for_delete;
    /**
     * Taken from the "_id" extra and forwarded as the id when the header button starts creation.
     */
    String _id = "";
    
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shedulers_form);
		
		Logger.i(Tag, "onCreate", false);
		
		is_oncreate = true;
		
		// With no extras the NullPointerException is swallowed, and schedule_id and _id keep their
		// "" defaults.
		try
		{
			Bundle extras = getIntent().getExtras();
			schedule_id = extras.getString("schedule_id");			

			_id = extras.getString("_id");
			
		}catch(NullPointerException e){}
		
        ImageButton header_create = (ImageButton) findViewById(R.id.header_create);
        header_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	create_or_edit(true,_id);
            }
        });
        
        ImageButton header_delete = (ImageButton) findViewById(R.id.header_delete_all);
        header_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	deleteSelected();
            }
        });
        
        lv = (ListView) findViewById(android.R.id.list);
        
        noDataText = (TextView) findViewById(android.R.id.empty);
        
        // The connection must be open before SetAdapter queries it; it is then reused by the
        // deletes, the requeries and onActivityResult.
        db = SQL_DataBaseManager.getInstance().openDatabase();
      
        SetAdapter();
        
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				
				mass_select = true;
				select_item(position);
				return true;
			}
        });
        
        // In multi-select mode a tap toggles the position; otherwise it opens a menu for that row.
        lv.setOnItemClickListener((parent, view, position, id) -> {

            if(mass_select)
            {
            	select_item(position);
            }else
            {
            	// The item at the position is cast to a cursor, and its _id column gives the
            	// tapped row's key.
            	final SQLiteCursor popup = (SQLiteCursor) lv.getItemAtPosition(position);						
				final String _id = String.valueOf(popup.getInt(popup.getColumnIndexOrThrow("_id")));
				
				final CharSequence[] items = {getString(R.string.menu_edit),getString(R.string.menu_delete),getString(R.string.cancel)};
            	
            	AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Schedule_Time.this);
    			builder.setTitle(getString(R.string.menu_title));
    			
    			builder.setItems(items, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which)
    				{
    					if(items[which].equals(getString(R.string.menu_edit)))
    					{
    						create_or_edit(false,_id);
    					}else if (items[which].equals(getString(R.string.menu_delete)))
    					{
    						new AlertDialog.Builder(Activity_Schedule_Time.this)
    						.setMessage(getString(R.string.delete_sc_message)).setTitle(getString(R.string.delete_title))
    						.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog, int which)
    							{

    								// The alarm is removed by the numeric time id before the row
    								// is deleted and the list is requeried.
    								Commons.RemoveAlarm(getApplicationContext(),Integer.valueOf(_id));
    								
    								String sql;
    		    					// With no wildcard in the pattern, like matches only the exact
    		    					// id.
    		    					sql = "DELETE FROM times WHERE _id like '" + _id + "'";
    		    					db.execSQL(sql);
    		    					UpdateAdapter();
    		    					Commons.ShowToast(getApplicationContext(),getString(R.string.all_deleted));
    							}
    						}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog, int which)
    							{
    								dialog.dismiss();
    							}
    						}).show();
    					} else if (items[which].equals(getString(R.string.menu_test)))
    					{
    						Commons.RestartAllAlarms(getApplicationContext());
    					} 					
    				}
    			}).show();	
            }

        });
	}
	
	//Metgod for view adapter into ListView
	private void SetAdapter()
	{
		try
		{
			// Every row position starts unselected; three rows give keys 0, 1 and 2, all false.
			cursor = db.rawQuery("SELECT * FROM times WHERE tm_sc_id=? ORDER BY tm_time", new String[]{String.valueOf(schedule_id)});
			
			for(int i = 0; i < cursor.getCount(); i++)
			{
				selected.append(i, false);
			}
			
			adapter = new Adapter_Times(Activity_Schedule_Time.this,R.layout.schedule_time_row,cursor,displayFields,displayViews,0,selected);
			lv.setAdapter(adapter);
			
			// The empty-state text is shown only when the query returned no rows.
			if(adapter.getCount() != 0)
			{
				noDataText.setVisibility(View.GONE);
			}else
			{
				noDataText.setVisibility(View.VISIBLE);
			}
		}catch(SQLiteException e)
		{
			Logger.e(Tag,"",e,false);
		}
	}
	
	private void UpdateAdapter()
	{
		// The cursor is requeried in place; if requery returns false or nothing was set up, the
		// list and empty text are left as they were.
		if(cursor != null && adapter != null && cursor.requery())
		{
			adapter.notifyDataSetChanged();    
			
			if(adapter.getCount() != 0)
			{
				noDataText.setVisibility(View.GONE);
			}else
			{
				noDataText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void create_or_edit(boolean create,String id)
	{
		// Both create and edit pass the schedule key as _id_schedule and start the edit screen
		// with request code 1001.
		Intent i = new Intent(Activity_Schedule_Time.this,Activity_Time_Edit.class);
		i.putExtra("is_create", create);
		i.putExtra("_id", id);
		i.putExtra("_id_schedule", schedule_id);
		startActivityForResult(i, 1001);
	}
	
	private void deleteSelected()
	{
		SQLiteCursor popup;
		
		sel_numbers_for_delete = "";
		
		// Builds a quoted, comma-separated list of row ids; for example, selected positions 0 and
		// 2 holding ids 7 and 9 give "'7','9'". An empty list leads to the nothing-to-delete toast
		// instead.
		for(int i = 0; i < selected.size(); i++)
		{
			if(selected.valueAt(i))
			{
				popup = (SQLiteCursor) lv.getItemAtPosition(selected.keyAt(i));						
				final String _id = String.valueOf(popup.getInt(popup.getColumnIndexOrThrow("_id")));
				
				if(sel_numbers_for_delete.equals(""))
				{
					sel_numbers_for_delete = "'"+_id+"'";
				}else
				{
					sel_numbers_for_delete = sel_numbers_for_delete + ",'"+_id+"'";
				}
			}
		}
		Logger.i(Tag, "numbers_for_delete = "+sel_numbers_for_delete, false);
		if(!sel_numbers_for_delete.equals(""))
		{
			new AlertDialog.Builder(Activity_Schedule_Time.this)
			.setMessage(getString(R.string.delete_sc_all_message)).setTitle(getString(R.string.delete_title))
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					SQLiteCursor popup;
					
					// Alarms are removed while the cursor still has its old rows, because
					// positions are resolved through it before the delete and requery change the
					// list.
					for(int i = 0; i < selected.size(); i++)
					{
						if(selected.valueAt(i))
						{
							popup = (SQLiteCursor) lv.getItemAtPosition(selected.keyAt(i));						
							final String _id = String.valueOf(popup.getInt(popup.getColumnIndexOrThrow("_id")));
							Commons.RemoveAlarm(getApplicationContext(),Integer.valueOf(_id));
						}
					}
					String sql;

					sql = "DELETE FROM times WHERE _id in (" + sel_numbers_for_delete + ")";
					db.execSQL(sql);
					UpdateAdapter();
					Commons.ShowToast(getApplicationContext(),getString(R.string.all_deleted));
					// The selection map is cleared and multi-select ends, since the old positions
					// no longer match the requeried rows.
					selected.clear();
					mass_select = false;
				}
			}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();
		}else
		{
			Commons.ShowToast(getApplicationContext(), getString(R.string.nothing_for_delete));
		}
	}
	
	private void select_item(int position)
	{
		// A position absent from the map reads as false, so the first toggle selects it.
		boolean cur = selected.get(position);
		
		selected.put(position,!cur);

		int n = 0;
		
		// Counts unselected entries; when all are false, multi-select ends. For example, three
		// entries with one true that is toggled off give n = 3, which equals the size.
		for(int i = 0; i < selected.size(); i++)
		{
			if(!selected.valueAt(i))
			{
				n ++;
			}
		}

		// Leave multi-select mode when nothing is selected
		if(n == selected.size())
		{
			mass_select = false;
		}
		
		UpdateAdapter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		Logger.i(Tag, "onActivityResult", false);

		// Result code 1001 deletes every times row with tm_empty '0', in any schedule; the
		// onResume that follows requeries the list.
		if(resultCode == 1001)
		{

			db.execSQL("DELETE FROM times WHERE tm_empty='0'");			
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Later resumes refresh the list; the first one only clears the flag.
		if(!is_oncreate)
		{
        	UpdateAdapter();
        }else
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
}
