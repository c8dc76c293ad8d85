/*
 * Hosts SiteEventsFragment in the settings container under an AppCompat toolbar that has a back
 * arrow, and titles the screen with pref_events_text. onCreate applies the locale, installs the
 * toolbar and then adds the fragment with a back-stack entry. The arrow and system back both pop
 * the fragment stack first and finish only when nothing was popped or the stack is left empty.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;

public class Activity_Settings_SiteEvents extends androidx.appcompat.app.AppCompatActivity
{
	private static final String Tag = "RTT_Activity_Settings_DevEvents";
	private Toolbar toolbar;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Commons.initLocale(this);		
		setContentView(R.layout.settings_activity);
		toolbar = (Toolbar)findViewById(com.lorvito.updater.R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// For example, with only SiteEventsFragment stacked, the pop succeeds and the
				// count reaches 0, so the activity finishes. If a fragment were stacked above it,
				// only that fragment would be removed.
				if(getSupportFragmentManager().popBackStackImmediate() && getSupportFragmentManager().getBackStackEntryCount()!=0)
				{
				}
				else
				{
					finish();
				}
			}
		});
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Called once the toolbar is ready, so the fragment fills the container beneath it.
		startLoadActivity();
	}

	public void startLoadActivity()
	{
		final Bundle args = new Bundle();
		final Fragment pref = new SiteEventsFragment();
		pref.setArguments(args);
		// The fragment is added with addToBackStack, so the back logic above pops it before the
		// activity closes.
		getSupportFragmentManager().beginTransaction().replace(R.id.settings, pref).addToBackStack(null).commit();
	}
	
	@Override
	public void onBackPressed()
	{
		if(getSupportFragmentManager().popBackStackImmediate() && getSupportFragmentManager().getBackStackEntryCount()!=0)
		{
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The title is applied on every resume, after onCreate has already assigned the toolbar.
		toolbar.setTitle(R.string.pref_events_text);
	}
}
