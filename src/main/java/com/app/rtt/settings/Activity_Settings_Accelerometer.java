/*
 * Hosts AccelFragment in the settings layout, with a toolbar whose back arrow and the system back
 * key unwind the fragment back stack before closing the activity. The locale and SplitCompat are
 * applied in attachBaseContext before any view is created.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

public class Activity_Settings_Accelerometer extends AppCompatActivity {

    private static final String Tag = "RTT_Activity_Settings_Accelerometer";

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);

        setContentView(R.layout.settings_activity);
        // The toolbar id and back icon come from the com.lorvito.updater resources, which the
        // settings_activity layout must include.
        toolbar = (Toolbar) findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);
        //устанавливаем честную стрелку для кнопки вернуться назад
        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is added to the back stack, so the first pop removes it and leaves
                // a count of 0, which finishes the activity instead of showing an empty container.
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

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }

    public void startLoadActivity() {
        AccelFragment prefsFragment = new AccelFragment();
        Bundle bundle = new Bundle();
        // An empty arguments bundle is attached; the fragment reads no arguments here.
        prefsFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, prefsFragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        if(!getSupportFragmentManager().popBackStackImmediate() || getSupportFragmentManager().getBackStackEntryCount()==0) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume.
        toolbar.setTitle(R.string.pref_accelerometer_text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.v(Tag, "onKeyDown", false);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Result 10011 is set on the back key before the default handling runs, so the caller
            // receives it when the activity closes.
            setResult(10011, new Intent());
        }
        Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
        return super.onKeyDown(keyCode, event);
    }
}
