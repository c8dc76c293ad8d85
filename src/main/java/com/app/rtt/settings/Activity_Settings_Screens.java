/*
 * Shows the rows of screens_table in a ListView through an Adapter_Screens, and each row is drawn
 * from the name, available and first columns. onCreate uses the platform list layout, overlays the
 * toolbar and pads the list below it. It then opens the database through SQL_DataBaseManager and
 * runs the query. The cursor stays open while the activity lives because the adapter reads from
 * it. onDestroy closes the cursor first and then releases the database through the same manager.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

public class Activity_Settings_Screens extends androidx.appcompat.app.AppCompatActivity
{
	private static final String Tag = "RTT_Settings_Screens";
	/**
	 * Obtained from SQL_DataBaseManager in onCreate and released through that manager in
	 * onDestroy, not closed directly.
	 */
	private SQLiteDatabase db;
	private ListView lv;
	private Adapter_Screens adapter;
	/**
	 * Kept as a field so onDestroy can close the cursor the adapter was reading.
	 */
	private Cursor cursor;
	
	private Toolbar toolbar; 
	
	/**
	 * Column names and view ids handed to Adapter_Screens together with the screens_list_row
	 * layout.
	 */
	private String[] displayFields	=
	{	"_id", "screen_name", "screen_available", "screen_first"};
	private int[] displayViews	=
	{	R.id.textview_screen_name, R.id.checkbox_screen_available, R.id.checkbox_screen_first};	

	/**
	 * The toolbar is assigned in onCreate, which runs before the first onResume, so the title can
	 * be set here on each resume.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		toolbar.setTitle(getString(R.string.pref_screens_title));
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}
	
	/**
	 * After a configuration change, the app locale is applied again so later string lookups use
	 * it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Commons.initLocale(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Commons.initLocale(this);
		// The platform list_content layout provides the ListView with id android.R.id.list that is
		// looked up next.
		setContentView(android.R.layout.list_content);
		lv = (ListView) findViewById(android.R.id.list);
		// The toolbar is inflated into the content frame on top of the list, which is why the list
		// is padded below.
		getLayoutInflater().inflate(com.lorvito.updater.R.layout.app_bar, (ViewGroup) findViewById(android.R.id.content));
		toolbar = (Toolbar)findViewById(com.lorvito.updater.R.id.toolbar);
		setSupportActionBar(toolbar);
		
		toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});		
		
		// The sides and bottom get 2 dp of padding. The top gets the theme's actionBarSize in
		// pixels when it resolves, or the app_toolbar_dimen fallback otherwise.
		int leftPaddingPixelsListVIew 	= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		int rightPaddingPixelsListVIew 	= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());		
		int bottomPaddingPixelsListVIew = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());				
		int topPaddingPixelsListVIew 	= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)getResources().getDimension(R.dimen.app_toolbar_dimen), getResources().getDisplayMetrics());
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			topPaddingPixelsListVIew = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}		
		lv.setPadding(leftPaddingPixelsListVIew, topPaddingPixelsListVIew, rightPaddingPixelsListVIew, bottomPaddingPixelsListVIew);
		
		// The database has to be open before SetAdapter runs its query.
		db = SQL_DataBaseManager.getInstance().openDatabase();
		SetAdapter();
		 
	}
	
	/**
	 * On an SQLiteException, the error is logged and no adapter is set, so the list stays empty.
	 */
	private void SetAdapter()
	{
		String sql = "";
		try
		{
			sql = "SELECT * FROM screens_table";
			cursor = db.rawQuery(sql, null);
			adapter = new Adapter_Screens(this, R.layout.screens_list_row,cursor, displayFields, displayViews, 0);
			lv.setAdapter(adapter);
		}
		catch (android.database.sqlite.SQLiteException e)
		{
			Logger.e(Tag, "", e, false);
			return;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			cursor.close();
		}
		catch (android.database.sqlite.SQLiteException e)
		{
			Logger.e(Tag, "", e, false);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, false);
		}
		try
		{
			SQL_DataBaseManager.getInstance().closeDatabase();
		}
		catch (android.database.sqlite.SQLiteException e)
		{
			Logger.e(Tag, "", e, false);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, false);
		}
	}
}
