/*
 * Shows a power settings screen built from the power_mode preference resource, with two list
 * preferences keyed "power_connected" and "power_disconnected". On create, a key with an empty or
 * missing value is saved as "0". Each list's summary is then set to the label whose position in a
 * string array matches the stored value. The activity listens to both lists, and each change
 * refreshes that summary and posts a Wi-Fi service start through Commons 300 ms later. The screen
 * is a plain PreferenceActivity, so an AppCompatDelegate lets it show an AppCompat Toolbar, and
 * the list is padded so its rows start below that toolbar.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

public class Activity_Settings_Power extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
	private static final String Tag = "RTT_Settings_Power";
	private SharedPreferences settings;
	/**
	 * Created lazily by getDelegate; this gives the PreferenceActivity, which is not an
	 * AppCompatActivity, a way to install a Toolbar as its action bar.
	 */
	private AppCompatDelegate mDelegate;

	private void setSupportActionBar(Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}

	/**
	 * Hands back the same delegate on every call and creates it on first use with no callback.
	 */
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}
	
	/**
	 * The base context is wrapped with the locale from Commons before the activity uses it, and
	 * SplitCompat is installed for this activity so resources from split modules can be loaded.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Commons.initLocale(this);
		// The preferences must be loaded here, before the findPreference calls below look up the
		// two lists.
		addPreferencesFromResource(R.xml.power_mode);
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The app bar is added as a child of the content frame, so it overlaps the preference
		// list; the padding below keeps the first row visible.
		getLayoutInflater().inflate(com.lorvito.updater.R.layout.app_bar, (ViewGroup) findViewById(android.R.id.content));
		final Toolbar toolbar = (Toolbar)findViewById(com.lorvito.updater.R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(getString(R.string.power_titile));
		toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});		
		// Left, right and bottom padding are each 2 dp in pixels; for example, at a density of 3.0
		// that gives 6 px.
		int leftPaddingPixelsListVIew 	= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		int rightPaddingPixelsListVIew 	= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());		
		int bottomPaddingPixelsListVIew = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());				
		int topPaddingPixelsListVIew 	= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)getResources().getDimension(R.dimen.app_toolbar_dimen), getResources().getDisplayMetrics());
		TypedValue tv = new TypedValue();
		// When the theme resolves actionBarSize, that height in pixels replaces the
		// app_toolbar_dimen fallback as the top padding.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			topPaddingPixelsListVIew = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}		
		this.getListView().setPadding(leftPaddingPixelsListVIew, topPaddingPixelsListVIew, rightPaddingPixelsListVIew, bottomPaddingPixelsListVIew);
		
		ListPreference list;
		//select Power Connected
		SharedPreferences prefs = 	PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
		SharedPreferences.Editor editor = prefs.edit();
		list = (ListPreference) this.findPreference("power_connected");
		ListPreference list1 = (ListPreference) this.findPreference("power_disconnected");
		// A value that is missing or empty is saved as "0" and also set on the list, so the parse
		// below has a number to read.
		if ((prefs.getString("power_connected", "") == null) || (prefs.getString("power_connected", "").equals("")) )
		{
			editor.putString("power_connected", "0");
			editor.commit();
			list.setValue("0");
		}

		if (prefs.getString("power_disconnected", "") == null || prefs.getString("power_disconnected", "").equals("") )
		{
			editor.putString("power_disconnected", "0");
			editor.commit();
			list1.setValue("0");
		}

		//select Power Connected
		
		try
		{
			// The stored string is parsed as an index; for example, "1" picks the second entry of
			// power_connected_actions. A null list, a non-numeric value or an array too short for
			// the index is logged, and the summary is left unset.
			list.setSummary(this.translateConnected(Integer.valueOf(list.getValue()).intValue()));
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, false);
		}
		catch (NumberFormatException e)
		{
			Logger.e(Tag, "", e, false);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			Logger.e(Tag, "", e, false);
		}		
		
		try
		{
			// This registration routes this list's changes to onPreferenceChange.
			list.setOnPreferenceChangeListener(this);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, false);
		}
		
		//select Power Consumption On Disconnect
		try
		{
			list1.setSummary(this.translateDisconnected(Integer.valueOf(list1.getValue()).intValue()));
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, false);
		}
		catch (NumberFormatException e)
		{
			Logger.e(Tag, "", e, false);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			Logger.e(Tag, "", e, false);
		}		
		
		try
		{
			list1.setOnPreferenceChangeListener(this);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, false);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		if (preference.getKey().equals("power_connected"))
		{
			try
			{
				preference.setSummary(this.translateConnected(Integer.valueOf(newValue.toString()).intValue()));
			}
			catch (NumberFormatException e)
			{
				Logger.e(Tag, "", e, false);
			}
		}
		
		if (preference.getKey().equals("power_disconnected"))
		{
			try
			{
				preference.setSummary(this.translateDisconnected(Integer.valueOf(newValue.toString()).intValue()));
			}
			catch (NumberFormatException e)
			{
				Logger.e(Tag, "", e, false);
			}
		}
		
		// The Handler is bound to the thread handling the change. Each change posts its own
		// delayed start, so two quick changes start the service twice.
		final Handler h = new Handler();
		h.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Commons.startWifiService(getApplicationContext());
			}
		} , 300);
		return true;
	}

	/**
	 * Ids 0, 1 and 2 map to the matching entry of power_connected_actions; any other id, such as 3
	 * or -1, yields an empty summary.
	 */
	private String translateConnected(int id)
	{
		String[] powerActions = this.getResources().getStringArray(R.array.power_connected_actions);
		if (id == 0)
		{
			return powerActions[0];
		}
		if (id == 1)
		{
			return powerActions[1];
		}
		if (id == 2)
		{
			return powerActions[2];
		}
		return "";
	}
	
	/**
	 * Ids 0, 1 and 2 map to the matching entry of power_disconnected_actions; any other id yields
	 * an empty summary.
	 */
	private String translateDisconnected(int id)
	{
		String[] powerActions = this.getResources().getStringArray(R.array.power_disconnected_actions);
		if (id == 0)
		{
			return powerActions[0];
		}
		if (id == 1)
		{
			return powerActions[1];
		}
		if (id == 2)
		{
			return powerActions[2];
		}
		return "";
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// On every resume, Commons.showBlockNotification is called with this screen's list view
		// and the code 2.
		Commons.showBlockNotification(Activity_Settings_Power.this, getListView(), (byte) 2);
	}
}
