/*
 * Hosts a FileManager fragment in a full-screen frame and returns the user's choice to the caller
 * as an activity result. One of the static start methods opens it with the folder and select-mode
 * flag, and optionally a deny_root flag, as extras. onCreate reads these extras, configures the
 * fragment and wires its listeners. Applying a folder, or tapping a file in select mode, then sets
 * RESULT_OK with that path and finishes.
 */
package com.app.filemanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.lib.customtools.CustomTools;

public class FileActivity extends AppCompatActivity{

    private FileManager fileManager;
    private FrameLayout frameLayout;
    private SharedPreferences preferences;
    private String folder;
    private boolean selectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_activity_layout);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The extras are read directly; every start overload puts "folder" and "select_mode", and
        // getBoolean yields false when a flag is absent.
        folder = getIntent().getExtras().getString("folder");
        selectMode = getIntent().getExtras().getBoolean("select_mode");
        frameLayout = findViewById(R.id.frame);

        fileManager = FileManager.newInstance(folder);
        // setLogMode is called only when deny_root was passed, which only the five-argument start
        // overload does, so other launches keep the fragment's own default.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("deny_root")) {
                fileManager.setLogMode(getIntent().getExtras().getBoolean("deny_root"));
            }
        }
        // The fragment replaces whatever is in the frame and is registered under the tag
        // "filemanager".
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fileManager, "filemanager").commit();
        // Cancelled is the default result, so leaving by back or any path other than the listeners
        // below reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        fileManager.setOnApplyClickListener(new FileManager.OnApplyClickListener() {
            @Override
            public void OnClick(String folder) {
                // The applied folder path goes back under the "folder" extra.
                setResult(RESULT_OK, new Intent().putExtra("folder",folder));
                finish();
            }
        });
        // Only in select mode does tapping a file end the activity; that result carries the path
        // under "file" instead of "folder", so a caller can tell the two outcomes apart by the
        // extra key.
        if (selectMode)
            fileManager.setOnItemClickListener(new FileManager.OnItemClickListener() {
                @Override
                public void OnClick(String file) {
                    setResult(RESULT_OK, new Intent().putExtra("file",file));
                    finish();
                }
            });
    }

    @Override
    public void onBackPressed() {
        // If the fragment reports that it cleared a selection, the back press is consumed there
        // and the activity stays open; otherwise normal back handling finishes with the cancelled
        // result.
        if (fileManager != null && fileManager.clearSelected())
            return;

        super.onBackPressed();
    }


    /**
     * Without WRITE_EXTERNAL_STORAGE this only requests it with request code 0 and opens nothing,
     * so the caller has to invoke it again after the grant; with the permission it starts for
     * result using REQUEST as the request code.
     */
    public static void start(Activity activity, String folder, int REQUEST, boolean selectMode) {
        if (!CustomTools.check_permission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            activity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            Intent intent = new Intent(activity, FileActivity.class);
            intent.putExtra("folder", folder);
            intent.putExtra("select_mode", selectMode);
            activity.startActivityForResult(intent, REQUEST);
        }
    }

    /**
     * Same as the Activity overload, but both the permission request and the result go through the
     * fragment, so the fragment's own callbacks receive them.
     */
    public static void start(Fragment fragment, String folder, int REQUEST, boolean selectMode) {
        if (!CustomTools.check_permission(fragment.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            fragment.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            Intent intent = new Intent(fragment.getContext(), FileActivity.class);
            intent.putExtra("folder", folder);
            intent.putExtra("select_mode", selectMode);
            fragment.startActivityForResult(intent, REQUEST);
        }
    }

    /**
     * Adds the deny_root extra, which onCreate forwards to the fragment's setLogMode.
     */
    public static void start(Fragment fragment, String folder, int REQUEST, boolean selectMode, boolean denyRoot) {
        if (!CustomTools.check_permission(fragment.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            Intent intent = new Intent(fragment.getContext(), FileActivity.class);
            intent.putExtra("folder", folder);
            intent.putExtra("select_mode", selectMode);
            intent.putExtra("deny_root", denyRoot);
            fragment.startActivityForResult(intent, REQUEST);
        }
    }
}
