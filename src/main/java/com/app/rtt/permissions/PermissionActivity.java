/*
 * Walks the user through a pager with one screen per permission that is still missing, and pages
 * move only through the next button. The static launchers filter the requested array, pass the
 * full array as JSON to Commons.sendWearMesasage, and start this activity with the filtered list
 * as the "permissions" extra. The next button either advances or asks for the current permission.
 * Results from the system dialog, the app settings screen and FirstRunActivity all return through
 * setNextPage or nextPage, and nextPage finishes the activity after the last page. When storage
 * write is granted, setPaths creates the app's folders and stores their paths in the default
 * shared preferences.
 */
package com.app.rtt.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Wear;
import com.app.rtt.wear.WearViewModel;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.logger.ExceptionHandler;
import com.lib.logger.Logger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {

    private final String Tag = "PermissionActivity";
    /**
     * Request code used by start(); it is public so callers can match it in their own
     * onActivityResult.
     */
    public static final int REQUEST_PERMISSION_ACTIVITY = 9001;
    /**
     * Used for every permission request except background location, so onRequestPermissionsResult
     * sends all of these results to setNextPage.
     */
    private static final int WRITE_REQUEST = 3001;
    private static final int BACKGROUND_REQUEST = 3002;
    private static final int SETTINGS_REQUEST = 0;
    /**
     * Request code for FirstRunActivity; when that activity returns, onActivityResult moves to the
     * next page.
     */
    private static final int REQUEST_FIRST_RUN = 10000;
    /**
     * Request code for the app details settings screen; when the user comes back, setNextPage runs
     * again for the current page.
     */
    private static final int DIALOG_PERMISSION_REQUEST = 3003;
    private ViewPager viewPager;
    private Button nextButton;
    private TabLayout tabLayout;
    /**
     * The filtered list from the intent extras; page i of the pager shows permissions[i].
     */
    private String permissions[];
    private ScreenPagerAdapter adapter;
    /**
     * Set true once the separate background location request has been sent; it is saved and
     * restored across recreation.
     */
    private boolean isPermissionSystemOpened = false;
    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context before super so resources load in the chosen
        // language; SplitCompat then makes installed split modules available to this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));

        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(Wear.getPermissionLayout());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        nextButton = findViewById(com.lorvito.updater.R.id.next_button);
        // The "permissions" key is written by the static launchers below.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            permissions = bundle.getStringArray("permissions");
        }
        // With this behavior only the visible page reaches the resumed state.
        adapter = new ScreenPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, permissions);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // A single page needs no tab indicator, so the tab row is hidden.
        if (permissions.length <= 1)
            tabLayout.setVisibility(View.GONE);
        // Disabling the tab views stops taps on a tab from jumping past a permission.
        for (View tab : tabLayout.getTouchables()) {
            tab.setEnabled(false);
        }
        // Paging is driven only by the next button
        viewPager.setOnTouchListener((v, event) -> true);
        nextButton.setOnClickListener(view -> {

            // The READ_SMS page stands for the whole SMS group. It advances only when RECEIVE,
            // SEND and READ are all granted; otherwise it asks for all four SMS permissions,
            // BROADCAST_SMS included, in one request.
            if (permissions[viewPager.getCurrentItem()].equals(Manifest.permission.READ_SMS)) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                    setNextPage();
                } else {
                    // The request is sent when the system offers a rationale or when the "first_"
                    // flag still holds its default of true. Example: on the first tap the
                    // rationale is false and the flag is true, so the request goes out and the
                    // flag is cleared. If the user then denies and blocks further prompts, the
                    // next tap sees a false rationale and a false flag and opens showNoAskDialog.
                    if (shouldShowRequestPermissionRationale(permissions[viewPager.getCurrentItem()]) || preferences.getBoolean("first_" + permissions[viewPager.getCurrentItem()], true)) {
                        // commit writes synchronously, so the flag is stored before the system
                        // dialog appears.
                        preferences.edit().putBoolean("first_" + permissions[viewPager.getCurrentItem()], false).commit();
                        ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.BROADCAST_SMS}, WRITE_REQUEST);
                    } else
                        showNoAskDialog();
                }
            } else {

                if (CustomTools.check_permission(PermissionActivity.this, permissions[viewPager.getCurrentItem()])) {

                    setNextPage();
                } else {

                    if (shouldShowRequestPermissionRationale(permissions[viewPager.getCurrentItem()]) || preferences.getBoolean("first_" + permissions[viewPager.getCurrentItem()], true)) {
                        preferences.edit().putBoolean("first_" + permissions[viewPager.getCurrentItem()], false).commit();

                        // Storage write is paired with READ_EXTERNAL_STORAGE. On exactly Android
                        // Q, fine location is asked together with background location under
                        // BACKGROUND_REQUEST, so its result goes to the background branch of
                        // onRequestPermissionsResult.
                        if (permissions[viewPager.getCurrentItem()].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(this, new String[]{permissions[viewPager.getCurrentItem()], Manifest.permission.READ_EXTERNAL_STORAGE}, WRITE_REQUEST);
                        } else if (permissions[viewPager.getCurrentItem()].equals(Manifest.permission.ACCESS_FINE_LOCATION) && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                            ActivityCompat.requestPermissions(this, new String[]{permissions[viewPager.getCurrentItem()], Manifest.permission.ACCESS_BACKGROUND_LOCATION}, BACKGROUND_REQUEST);
                        else {
                            ActivityCompat.requestPermissions(this, new String[]{permissions[viewPager.getCurrentItem()]}, WRITE_REQUEST);
                        }
                    } else {
                        showNoAskDialog();

                    }
                }
            }
        });

        // The saved position is applied only if it is below the adapter's count, so an index past
        // the list is ignored.
        if (savedInstanceState != null) {
            int curpos = savedInstanceState.getInt("position");
            if (curpos < adapter.getCount())
                viewPager.setCurrentItem(curpos);
            isPermissionSystemOpened = savedInstanceState.getBoolean("permission");
        }
    }

    /**
     * The dialog is non-cancelable, so the user must choose. The positive button opens this
     * package's app details settings, without a history entry and hidden from recents.
     * onActivityResult then calls setNextPage whatever the user changed there. The negative button
     * skips the page.
     */
    private void showNoAskDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning_title));
        builder.setMessage(getString(R.string.permission_noask_text));
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.update_settings_button), (dialog, which) -> {

            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, DIALOG_PERMISSION_REQUEST);
        });

        builder.setNegativeButton(getString(R.string.no_thanks_button), (dialog, which) -> nextPage());
        builder.show();

    }

    /**
     * Moves one page forward, or finishes the activity on the last page. Example: with 3
     * permissions, index 1 moves to 2, and index 2 finishes.
     */
    private void nextPage() {
        if (viewPager.getCurrentItem() < permissions.length - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            finish();
        }
    }


    /**
     * The common step after a request, after returning from settings, and after a grant found by
     * the next button. A storage write page that passes the check first sets up folders. Every
     * other case ends either in nextPage or in a further location step.
     */
    private void setNextPage() {

        if (permissions[viewPager.getCurrentItem()].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && CustomTools.check_permission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            setPaths();
        }
        // Above Android Q, the fine location page always shows an explanation dialog. Its positive
        // button asks for background location on its own under BACKGROUND_REQUEST.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (permissions[viewPager.getCurrentItem()].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.warning_title));
                builder.setMessage(getString(R.string.location_full_permission_text));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.update_settings_button), (dialog, which) -> {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, BACKGROUND_REQUEST);
                    isPermissionSystemOpened = true;

                });
                builder.setNegativeButton(getString(R.string.no_thanks_button), (dialog, which) -> nextPage());
                builder.show();
            } else {
                nextPage();
            }
        } else if (permissions[viewPager.getCurrentItem()].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            boolean requred = false;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) &&
                        CustomTools.check_permission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                    requred = true;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION))
                    requred = true;
            }
            if (requred) {
                // When FirstRunActivity returns under REQUEST_FIRST_RUN, onActivityResult advances
                // the pager.
                FirstRunActivity.startForResult(PermissionActivity.this, 2, REQUEST_FIRST_RUN);
            } else
                nextPage();
        } else
            nextPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two checks are independent because the request codes differ, so at most one of them
        // fires.
        if (requestCode == REQUEST_FIRST_RUN)
            nextPage();
        if (requestCode == DIALOG_PERMISSION_REQUEST) {
            setNextPage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A background location result opens FirstRunActivity only if the background permission
        // now passes, and otherwise skips the page. Every other result re-runs setNextPage without
        // reading grantResults, so a plain permission page moves on whether or not the permission
        // was granted.
        if (requestCode == BACKGROUND_REQUEST) {
            Logger.v(Tag, "Location back settings", false);
            if (CustomTools.check_permission(PermissionActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                FirstRunActivity.startForResult(PermissionActivity.this, 2, REQUEST_FIRST_RUN);
            } else
                nextPage();
        } else {
            setNextPage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Keeps only permissions that fail CustomTools.check_permission. RECEIVE_SMS, SEND_SMS and
     * BROADCAST_SMS are always dropped because the READ_SMS page asks for them. READ_PHONE_STATE
     * is kept only below Android Q. Example: on Q, with nothing granted, {FINE_LOCATION, READ_SMS,
     * SEND_SMS, READ_PHONE_STATE} becomes {FINE_LOCATION, READ_SMS}. Returns true if the activity
     * was launched with REQUEST_PERMISSION_ACTIVITY, and false if nothing is missing.
     */
    public static boolean start(Activity context, String[] permission) {

        List<String> perms = new LinkedList<String>();
        for (String val : permission) {
            if (!CustomTools.check_permission(context, val) && !(val.equals(Manifest.permission.RECEIVE_SMS) || val.equals(Manifest.permission.SEND_SMS) || val.equals(Manifest.permission.BROADCAST_SMS)))
                if (val.equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        perms.add(val);
                    }
                } else
                    perms.add(val);
        }

        // The message carries the full unfiltered array and is sent even when nothing needs
        // asking.
        WearViewModel.WearMesssage messsage = new WearViewModel.WearMesssage("request_permission", new Gson().toJson(permission));
        Commons.sendWearMesasage(context, messsage, "PermissionActivity");
        if (perms.size() != 0) {
            Intent intent = new Intent(context, PermissionActivity.class);
            String[] permp = new String[perms.size()];
            perms.toArray(permp);
            intent.putExtra("permissions", permp);

            context.startActivityForResult(intent, REQUEST_PERMISSION_ACTIVITY);

            return true;
        }
        return false;

    }

    /**
     * Same filtering and message as start, but launches with the caller's request code so several
     * call sites can tell their results apart.
     */
    public static boolean startForResult(Activity context, String[] permission, int requsetCode) {

        List<String> perms = new LinkedList<String>();
        for (String val : permission) {
            if (!CustomTools.check_permission(context, val) && !(val.equals(Manifest.permission.RECEIVE_SMS) || val.equals(Manifest.permission.SEND_SMS) || val.equals(Manifest.permission.BROADCAST_SMS)))
                if (val.equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        perms.add(val);
                    }
                } else
                    perms.add(val);
        }
        WearViewModel.WearMesssage messsage = new WearViewModel.WearMesssage("request_permission", new Gson().toJson(permission));
        Commons.sendWearMesasage(context, messsage, "PermissionActivity");

        if (perms.size() != 0) {
            Intent intent = new Intent(context, PermissionActivity.class);
            String[] permp = new String[perms.size()];
            perms.toArray(permp);
            intent.putExtra("permissions", permp);

            context.startActivityForResult(intent, requsetCode);

            return true;
        }
        return false;

    }
    /**
     * Same filtering and message, but returns the launch intent without starting it. The result is
     * null when nothing is missing, so callers must check before launching.
     */
    public static Intent getIntent(Activity context, String[] permission, int requsetCode) {

        List<String> perms = new LinkedList<String>();
        for (String val : permission) {
            if (!CustomTools.check_permission(context, val) && !(val.equals(Manifest.permission.RECEIVE_SMS) || val.equals(Manifest.permission.SEND_SMS) || val.equals(Manifest.permission.BROADCAST_SMS)))
                if (val.equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        perms.add(val);
                    }
                } else
                    perms.add(val);
        }
        WearViewModel.WearMesssage messsage = new WearViewModel.WearMesssage("request_permission", new Gson().toJson(permission));
        Commons.sendWearMesasage(context, messsage, "PermissionActivity");

        if (perms.size() != 0) {
            Intent intent = new Intent(context, PermissionActivity.class);
            String[] permp = new String[perms.size()];
            perms.toArray(permp);
            intent.putExtra("permissions", permp);

            return intent;
        }
        return null;

    }
    /**
     * Fragment variant; it checks permissions through the fragment's context and launches through
     * Fragment.startActivityForResult, so the result reaches the fragment's onActivityResult.
     */
    public static boolean startForResult(Fragment context, String[] permission, int requsetCode) {

        List<String> perms = new LinkedList<String>();
        for (String val : permission) {
            if (!CustomTools.check_permission(context.getContext(), val) && !(val.equals(Manifest.permission.RECEIVE_SMS) || val.equals(Manifest.permission.SEND_SMS) || val.equals(Manifest.permission.BROADCAST_SMS)))
                if (val.equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        perms.add(val);
                    }
                } else
                    perms.add(val);
        }
        WearViewModel.WearMesssage messsage = new WearViewModel.WearMesssage("request_permission", new Gson().toJson(permission));
        Commons.sendWearMesasage(context.getContext(), messsage, "PermissionActivity");
        if (perms.size() != 0) {
            Intent intent = new Intent(context.getContext(), PermissionActivity.class);
            String[] permp = new String[perms.size()];
            perms.toArray(permp);
            intent.putExtra("permissions", permp);

            context.startActivityForResult(intent, requsetCode);

            return true;
        }
        return false;

    }


    /**
     * Inner, non-static class so it can use the activity's getString and Tag. It builds one
     * PermissionFragment per entry of the array it was given.
     */
    public class ScreenPagerAdapter extends FragmentStatePagerAdapter {
        private String permissions[];

        public ScreenPagerAdapter(FragmentManager manager, int resumeonlycurrentfragment, String[] permissions) {
            super(manager, resumeonlycurrentfragment);
            this.permissions = permissions;
        }

        @Override
        public int getCount() {
            return permissions.length;
        }

        @Override
        public Fragment getItem(int i) {
            Logger.i(Tag, "getItem", false);
            String descripton = "", header = "";
            int icon = 0, bivIcon = 0;
            // Both location permissions share the GPS texts and icons. A permission matched by
            // none of these branches gets empty strings and zero icons.
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                descripton = getString(R.string.permission_GPS_description);
                header = getString(R.string.permission_GPS_title);
                icon = R.drawable.ic_location;
                bivIcon=R.drawable.perm_map;
            }
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                descripton = getString(R.string.permission_Storage_description);
                header = getString(R.string.permission_Storage_title);
                icon = R.drawable.ic_folder_open;
                bivIcon=R.drawable.storage_icon;
            }
            if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                descripton = getString(R.string.permission_Phone_summary);
                header = getString(R.string.permission_Phone_title);
                icon = R.drawable.ic_phone;
                bivIcon=R.drawable.contact;
            }
            // All four SMS permissions map to the same page content, matching the grouped request
            // made by the next button.
            if (permissions[i].equals(Manifest.permission.RECEIVE_SMS) || permissions[i].equals(Manifest.permission.SEND_SMS) || permissions[i].equals(Manifest.permission.READ_SMS) || permissions[i].equals(Manifest.permission.BROADCAST_SMS)) {
                descripton = getString(R.string.permission_SMS_description);
                header = getString(R.string.permission_SMS_title);
                icon = R.drawable.ic_sms;
                bivIcon=R.drawable.sms;
            }
            return PermissionFragment.newInstance(permissions[i],icon, bivIcon,header, descripton);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            Logger.i(Tag, "getItemPosition", false);
            // POSITION_NONE makes the pager rebuild its pages whenever the data set changes,
            // instead of reusing the old fragments.
            return POSITION_NONE;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs act only as position indicators, so they carry no text.
            return "";
        }
    }


    /**
     * A static class with all its data in the argument bundle, so the framework can recreate it
     * from its arguments after a configuration change.
     */
    public static class PermissionFragment extends Fragment {

        private View mView;
        private int smallIcon,bigIcon;
        private TextView hText, dText;
        private ImageView sIcon,bIcon;
        private String permission;
        private String descripton, header;

        public static PermissionFragment newInstance(String permission, int icon, int bivIcon,String header, String descripton) {
            Bundle bundle = new Bundle();
            bundle.putString("permission", permission);
            bundle.putInt("small", icon);
            bundle.putString("desc", descripton);
            bundle.putString("head", header);
            bundle.putInt("big", bivIcon);
            PermissionFragment fragment = new PermissionFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Reads back the values written by newInstance. The header icon view is null-checked
            // because the layout comes from Wear.getPermissionFragmentLayout. A zero icon means
            // getItem chose none, so the layout's own image stays.
            mView = inflater.inflate(Wear.getPermissionFragmentLayout(), container, false);
            Bundle bundle = getArguments();
            permission = bundle.getString("permission");
            smallIcon = bundle.getInt("small");
            descripton = bundle.getString("desc");
            header = bundle.getString("head");
            bigIcon=bundle.getInt("big");
            sIcon = mView.findViewById(R.id.header_icon);
            bIcon = mView.findViewById(R.id.big_icon);
            hText = mView.findViewById(com.lorvito.updater.R.id.header);
            dText = mView.findViewById(R.id.description);
            if (sIcon != null) {
                if (smallIcon != 0)
                    sIcon.setImageResource(smallIcon);
            }
            if(bigIcon!=0)
                bIcon.setImageResource(bigIcon);
            hText.setText(header);
            dText.setText(descripton);

            return mView;
        }
    }

    /**
     * Saves the page index and the background request flag under the keys that onCreate reads
     * back.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", viewPager.getCurrentItem());
        outState.putBoolean("permission", isPermissionSystemOpened);
    }

    /**
     * Resolves the app folder. A stored "app_folder" value is used; if it is empty, the default is
     * the external storage root below Android R and the public Documents folder from R on, plus
     * app_root_folder. The default is saved and the folder created. The logger then writes into
     * its "/Log" subfolder.
     */
    private void setPaths() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String pref_log_path = preferences.getString("app_folder", "");
        if (pref_log_path == null || pref_log_path.equals("")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                pref_log_path = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_root_folder);
            else
                pref_log_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + getString(R.string.app_root_folder);
            preferences.edit().putString("app_folder", pref_log_path).commit();
        }
        File appf = new File(pref_log_path);
        if (!appf.exists())
            appf.mkdirs();
        pref_log_path = pref_log_path + "/Log";


        Logger.setFilePath(pref_log_path);

        // When the pref_log_mode preference is on, ExceptionHandler becomes the default handler
        // for uncaught exceptions on every thread.
        if (preferences.getBoolean("pref_log_mode", false)) {
            Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler                                  //default exception handler
                    .inContext(this));
        }

        // The map tile folder follows the same rule with an "/osmdroid" default. A new default is
        // created with mkdirs and stored.
        String pref_map_path = preferences.getString("pref_map_folder", "");
        if (pref_map_path == null || pref_map_path.equals("")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                pref_map_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/osmdroid";
            else
                pref_map_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/osmdroid";
            File file = new File(pref_map_path);
            if (!file.exists()) {
                file.mkdirs();
            }
            preferences.edit().putString("pref_map_folder", pref_map_path).commit();
        }
        // A stored path is created only with mkdir, which makes just the last directory and needs
        // its parent to exist already.
        File file = new File(pref_map_path);
        if (!file.exists()) {
            file.mkdir();
        }

        // The mapsforge folder defaults to the same path as the app root folder and is stored the
        // first time it is resolved.
        pref_map_path = preferences.getString("pref_mapsforge_folder", "");
        if (pref_map_path.equals("")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                pref_map_path = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_root_folder);
            else
                pref_map_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + getString(R.string.app_root_folder);
            File newdir = new File(pref_map_path);
            if (!newdir.exists()) {
                newdir.mkdirs();
            }
            preferences.edit().putString("pref_mapsforge_folder", pref_map_path).commit();
        }
        File newdir = new File(pref_map_path);
        if (!newdir.exists()) {
            newdir.mkdir();
        }

    }
}
