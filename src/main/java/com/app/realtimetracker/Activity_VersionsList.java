/*
 * Lists every string in Constants.versions. A click opens a ChangesDlg for that version, whose
 * text is looked up by the string-resource name "ver_" plus the version with dots turned into
 * underscores. The layout is built in code, and the activity uses the app locale.
 */
package com.app.realtimetracker;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lorvito.updater.ChangesDlg;

// List of the application versions; a click shows the changes of one
public class Activity_VersionsList extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        // Play Core SplitCompat gives this activity access to code and resources from installed
        // split modules.
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setTitle(R.string.versions_list_title);

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Constants.versions));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String version = Constants.versions[position];
            ChangesDlg.create_changes_dlg(this, this, R.layout.changes_dlg, 0, version,
                    CustomTools.get_string(this, "ver_" + version.replace(".", "_")));
        });
        setContentView(list);
    }
}
