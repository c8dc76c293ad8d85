/*
 * Shows the file settings screen: the locale is applied in attachBaseContext, the toolbar's
 * navigation icon closes the activity, and FileSettingsFragment is placed in the settings
 * container.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;

public class Activity_Settings_File extends AppCompatActivity {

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
        // The toolbar id and the back icon come from the com.lorvito.updater library resources.
        toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // replacing it again would throw away that restored state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings, new FileSettingsFragment()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setTitle(R.string.settings_file_title);
    }
}
