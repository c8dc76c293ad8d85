/*
 * Hosts EventsSettingFragment in the settings layout, with a toolbar back arrow and the system
 * back key that pop the fragment back stack and close the activity once nothing is left. The
 * locale and SplitCompat are applied in attachBaseContext before the views are built.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;

public class Activity_Settings_Events extends AppCompatActivity {

    private static final String Tag = "RTT_Activity_Settings_Events";

    private Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);

        setContentView(R.layout.settings_activity);
        toolbar = (Toolbar) findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);
        //устанавливаем честную стрелку для кнопки вернуться назад
        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is on the back stack, so the first pop removes it and leaves a
                // count of 0, which finishes the activity.
                if(!getSupportFragmentManager().popBackStackImmediate() || getSupportFragmentManager().getBackStackEntryCount()==0) {
                    finish();
                }
            }
        });

        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        startLoadActivity();
    }

    public void startLoadActivity() {
        EventsSettingFragment prefsFragment = new EventsSettingFragment();
        // An empty arguments bundle is attached; this activity passes no values to the fragment.
        Bundle bundle = new Bundle();
        prefsFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, prefsFragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same pop-then-finish rule as the toolbar arrow.
        if(!getSupportFragmentManager().popBackStackImmediate() || getSupportFragmentManager().getBackStackEntryCount()==0) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The events title is set on every resume.
        toolbar.setTitle(R.string.pref_item_events);
    }
}
