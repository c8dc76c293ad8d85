/*
 * Runs the tracker's main screen: start and stop buttons, a GPS status indicator, an eco-mode
 * popup, a ViewPager of screens listed in a database table, a navigation drawer with account data
 * and settings entries, and an event panel. onCreate binds the views and registers bcreceiver, and
 * the tracking services then report state through broadcasts that recolour the indicator and
 * toggle the buttons. onPause unregisters the receiver and onResume registers it again and
 * restores the indicator from the view tag and preferences. Nearly every method reads and writes
 * the shared default SharedPreferences, and reloadAccount fills accountInfo, which the drawer, the
 * pay dialog and the IMEI checks read. Many drawer actions pass an optional settings-password
 * prompt before they launch another activity, and the results come back through onActivityResult
 * keyed by request code.
 */
package com.app.realtimetracker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.lgtlogin.CheckLoginTaskComplete;
import com.app.lgtlogin.DeviceViewModel;
import com.app.rtt.dao.LocationDatabase;
import com.app.rtt.events.EventHandler;
import com.app.rtt.events.EventMessage;
import com.app.rtt.events.Events;
import com.app.rtt.fragments.FragmentOdometr;
import com.app.rtt.fragments.LocationViewModel;
import com.app.rtt.fragments.MapFragment;
import com.app.rtt.fragments.ParamsFragment;
import com.app.rtt.helps.UpdateHelpActivity;
import com.app.rtt.jobs.JobCustomSend;
import com.app.rtt.jobs.JobSwitchChecker;
import com.app.rtt.permissions.Activity_Permissions_List;
import com.app.rtt.permissions.DeviceCheckActivity;
import com.app.rtt.permissions.FirstRunActivity;
import com.app.rtt.permissions.PermissionActivity;
import com.app.rtt.settings.Activity_Settings_Events;
import com.app.rtt.settings.Activity_Settings_File;
import com.app.rtt.settings.Activity_Settings_UpdatePO;
import com.app.rtt.settings.ServerSettingsActivity;
import com.app.rtt.settings.SettingsActivity;
import com.app.rtt.settings.Settings_Export;
import com.app.rtt.settings.extrimchannels.ChannelViewModel;
import com.app.rtt.widgets.Widget_Buttons;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.lorvito.updater.ChangesDlg;
import com.lorvito.updater.Updater;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.instructions.ManualAppCompatActivity;
import com.lib.logger.Logger;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_RealTimeTracker extends AppCompatActivity
{
    /**
     * Log tag, also passed to the Commons and CustomTools helpers as the caller's name in their
     * own logging.
     */
    private static final String Tag = "RTT_Main_Screen";
    /**
     * Request codes passed to startActivityForResult; onActivityResult matches each one in its own
     * if block.
     */
    private static final int REQUEST_MANUAL = 5000;
    private static final int AUTH_REQUEST = 5001;
    private static final int PERMISSION_REQUEST = 5002;
    private static final int SRV_REQUEST = 5003;
    private static final int SETTINGS_REQUEST = 5004;
    private static final int FIRST_RUN_ACTIVITY_REQUEST = 5005;
    private static final int DIALOG_WRITEFILE_REQUEST = 5006;
    private static final int START_SERVICE_REQUEST = 5007;

    /**
     * Request codes passed to Commons.checkPolicy when it refuses an action; on return,
     * onActivityResult repeats that action once Commons.isPolicy reports true.
     */
    private static final int POLICY_LOGIN_REQUEST = 6000;
    private static final int POLICY_START_REQUEST = 6001;
    private static final int POLICY_REMOTE_REQUEST = 6002;
    private static final int POLICY_SHARE_REQUEST = 6003;
    private static final int POLICY_SOS_REQUEST = 6004;
    private static final int POLICY_EXT_REQUEST = 6005;
    /**
     * Request codes for the add-tracker, country and device-check screens; the country and device
     * results are handled in onActivityResult.
     */
    private final static int ADD_TRACKER_REQUEST = 6006;
    private final static int COUNTRY_REQUEST = 6007;
    private final static int DEVICE_REQUEST = 6008;

    /**
     * Set true at the end of onCreate's setup so that the onResume which follows straight away
     * skips re-registering bcreceiver (onCreate already did) and only clears the flag; every later
     * onResume then does the full refresh.
     */
    private boolean is_oncreate = false;
    /**
     * Kept so that onResume can register bcreceiver again with the same actions after onPause has
     * unregistered it.
     */
    private IntentFilter intent_filter;
    /**
     * Language value read in onResume; onActivityResult compares it with the current pref_language
     * and recreates the activity when they differ.
     */
    private int lang_pref;
    private SharedPreferences settings;
    /**
     * One editor shared by many methods; each write is followed by commit so the value is on disk
     * before other components read it.
     */
    private SharedPreferences.Editor settings_editor;
    // ---- Окна ----
    private ImageButton btn_start;
    private ImageButton btn_stop;
    private ImageView gps_state;
    private ImageView ecoButton;
    private ImageView eventIcon;
    private TextView dayNumber;
    private TextView dayText;
    /**
     * Search animation for the GPS indicator; whether it is running counts as part of the
     * displayed GPS state, next to the gps_state tag, wherever that state is restored or
     * described.
     */
    private AnimationDrawable wait_gps_drawable;
    private AnimationDrawable share_drawable;
    private ViewPager vpPager;  // указатель на место вывода фрагментов (карта, показания и т.п.)
    private Adapter_Pager adapterViewPager;
    private TabLayout tabLayout;
    private DrawerLayout drawer;
    private Toolbar toolbar;
    private NavigationView navigationView; // название меню сбоку
    private TextSwitcher eventText;
    private RecyclerView eventRecycler;

    private Menu navigationMenu;
    private MenuItem accountNameItem;
    private MenuItem accountBalanceItem;
    private MenuItem accountTariffItem;
    private MenuItem accountStatusItem;
    private MenuItem accountHelpItem;
    /**
     * Account data parsed with Gson in reloadAccount; null while no account is loaded, in which
     * case the drawer account items are hidden and the IMEI checks fall back to status 1104.
     */
    private com.lib.constants.Connection.Account accountInfo;
    /**
     * Last known imei_valid value, kept so that a change from invalid to valid can be detected and
     * pref_file_offline reset exactly at that change.
     */
    private boolean oldImeiValidStatus;
    /**
     * Activity-scoped model that reloadsapp location data from db when the location, mode or map
     * broadcasts arrive.
     */
    private LocationViewModel locationViewModel;
    private LocationDatabase db;

    private FloatingActionButton langNavButton;
    private RelativeLayout langLayout;

    private String full_link;
    private RelativeLayout eventLayout;
    private BlurView blurView;
    private android.app.AlertDialog imeiErrorDialog;

    private CardView eventCard;
    private CardView testCard;
    private TextView laterButton;
    private Button goButton;
    private ImageView testIcon;
    private ImageView testTrackerIcon;
    private ProgressBar progressBar;

    private DeviceViewModel viewModel;

    private int size = 0;

    /**
     * Watchdog timer created by setActivityInterfaceStatus for all-time mode; it is cancelled when
     * a GPS state broadcast arrives, when mCheckResults runs, and in onPause.
     */
    private Timer check_timer = null;
    /**
     * Guards the restart of all-time mode in setActivityInterfaceStatus so it is issued only once;
     * set by startButton and by that restart, cleared when the service reports "start".
     */
    private boolean isNowRunning = false;
    /**
     * Runs on the UI thread when check_timer fires before any GPS state broadcast has cancelled
     * it, and then restarts the tracker.
     */
    final Runnable mCheckResults = new Runnable()
    {
        public void run()
        {
            // The restart happens only when exact alarms are allowed; without that the timer is
            // simply cancelled below.
            if (CustomTools.isAlarmEnabled(getApplicationContext()))
            {
                StartSettings start_settings = new StartSettings(Activity_RealTimeTracker.this, Tag);
                // Event parameter for the restart: "6" when fine location is granted, "17" when it
                // is not but the all-time GPS service is still running, otherwise "6" again.
                if (CustomTools.check_permission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION))
                    start_settings.setEventParam("6");
                else if (Service_Manager.isServiceRunning(getApplicationContext(), getPackageName(), "com.app.realtimetracker.Service_AllTimeGps"))
                    start_settings.setEventParam("17");
                else
                    start_settings.setEventParam("6");
                // Restart order: reschedule all alarms, stop the tracker, then request a delayed
                // start with mode 2.
                com.lorvito.sheduler.Commons.RestartAllAlarms(Activity_RealTimeTracker.this);
                Commons.StopTracker(Activity_RealTimeTracker.this, true, Tag, "0");
                Commons.startPostDelayd(getApplicationContext(), Tag, 2, null);
            }

            // Cancelling here stops the 10-second repeats, so the watchdog acts at most once per
            // schedule.
            if (check_timer != null)
            {
                check_timer.cancel();
                check_timer = null;
            }
        }
    };

    /**
     * Receives the actions listed in onCreate's IntentFilter; the SOS error check is a separate
     * if, and the GPS, UI-update and location branches form one else-if chain.
     */
    BroadcastReceiver bcreceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context arg0, Intent arg1)
        {
            Logger.i(Tag, "bcreceiver", false);
            if (arg1.getAction().equals("send_sos_message_error"))
            {
                String message = arg1.getStringExtra("message");
                // sendresult defaults to true; false selects the queue-error text and adds a
                // Delete button that clears the queue through ChannelViewModel.clearQueue.
                boolean sendresult = arg1.getBooleanExtra("sendresult", true);
                AlertDialog.Builder warning_error = new AlertDialog.Builder(Activity_RealTimeTracker.this).setTitle(R.string.error);

                if (!sendresult)
                {
                    warning_error.setMessage(getString(R.string.sos_send_queue_error) + message);
                    warning_error.setPositiveButton(R.string.ok, null);
                    warning_error.setNegativeButton(R.string.menu_delete, (dialog, which) -> {
                        ChannelViewModel.clearQueue(getApplicationContext());
                    });
                }
                else
                {
                    warning_error.setMessage(getString(R.string.sos_send_error) + message);
                    warning_error.setPositiveButton(R.string.ok, null);
                }
                warning_error.show();
            }
            if (arg1.getAction().equals("update_gps_state_intent"))
            {
                try
                {
                    // A GPS state report means the service answered, so the pending watchdog
                    // restart in mCheckResults is no longer needed.
                    if (check_timer != null)
                    {
                        check_timer.cancel();
                        check_timer = null;
                    }
                }
                catch(NullPointerException e)
                {
                    Logger.e(Tag, "", e, false);
                }

                // The default of -1 matches no case below, so the indicator stays as it was; the
                // odometer page still receives the raw value.
                int gps_state_num = arg1.getIntExtra("gps_state", -1);
                // The state is forwarded only when the odometer page is current; updateGPSStatus
                // also sends nothing while Service_start_type is 0.
                if (isFragmentOnScreen(FragmentOdometr.class)) updateGPSStatus(gps_state_num);

                // States 0, 2, 3, 4 and 5 stop the search animation and set a coloured icon plus a
                // matching tag string; state 1 starts the animation. The tag is what onResume,
                // onConfigurationChanged, setGPSForFragment and the indicator's click toast read
                // back later.
                switch (gps_state_num)
                {
                    case 0:
                        try
                        {
                            if (wait_gps_drawable.isRunning())
                            {
                                wait_gps_drawable.stop();
                            }
                        }
                        catch (NullPointerException e)
                        {
                        }
                        gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_green));
                        gps_state.setTag("gps_state_green");
                        break;
                    case 1:
                        // State 1 leaves the tag unchanged, so the restore code relies on the
                        // animation running rather than on a tag.
                        WaitGPSAnimation();
                        break;
                    case 2:
                        try
                        {
                            if (wait_gps_drawable.isRunning())
                            {
                                wait_gps_drawable.stop();
                            }
                        }
                        catch (NullPointerException e)
                        {
                        }
                        gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_red));
                        gps_state.setTag("gps_state_red");
                        break;
                    case 3:
                        try
                        {
                            if (wait_gps_drawable.isRunning())
                            {
                                wait_gps_drawable.stop();
                            }
                        }
                        catch (NullPointerException e)
                        {
                        }
                        gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_grey));
                        gps_state.setTag("gps_state_grey");
                        if (isFragmentOnScreen(FragmentOdometr.class)) updateGPSStatus(3);
                        break;
                    case 4:
                        try
                        {
                            if (wait_gps_drawable.isRunning())
                            {
                                wait_gps_drawable.stop();
                            }
                        }
                        catch (NullPointerException e)
                        {
                        }
                        gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_yellow));
                        gps_state.setTag("gps_state_yellow");
                        break;
                    case 5:
                        try
                        {
                            if (wait_gps_drawable.isRunning())
                            {
                                wait_gps_drawable.stop();
                            }
                        }
                        catch (NullPointerException e)
                        {
                        }
                        gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_blue));
                        gps_state.setTag("gps_state_blue");
                        break;

                }
            }
            else if (arg1.getAction().equals("rtt_update_activity_intent"))
            {
                Logger.i(Tag, "UPDATE_ACTIVITY_INTENT", false);

                String message = arg1.getStringExtra("sms_command");
                // Tracker started: start is disabled, stop enabled, and the eco button that
                // startButton disabled is re-enabled with the icon matching econom_mode.
                if (message.equals("start"))
                {
                    btn_start.setEnabled(false);
                    btn_stop.setEnabled(true);
                    ecoButton.setEnabled(true);
                    if (settings.getBoolean("econom_mode", false))
                        ecoButton.setImageResource(R.drawable.ic_eco_full);
                    else
                        ecoButton.setImageResource(R.drawable.ic_eco_empty);
                    // Cleared so that setActivityInterfaceStatus may restart all-time mode again
                    // later if the service stops.
                    isNowRunning = false;

                    // With the odometer page on screen, update_ui is set, the screen is kept on,
                    // and the fragment is told by local broadcasts to refresh and to show the
                    // current data-connection state.
                    if (isFragmentOnScreen(FragmentOdometr.class))
                    {
                        settings_editor.putBoolean("update_ui", true);
                        settings_editor.commit();
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        Intent intent = new Intent("odm_update_static");
                        LocalBroadcastManager.getInstance(Activity_RealTimeTracker.this).sendBroadcast(intent);
                        updateGPRSStatus();
                    }
                }
                else if (message.equals("stop"))
                {
                    // Tracker stopped: buttons reset, red indicator, search animation stopped, and
                    // the keep-screen-on flag removed.
                    btn_start.setEnabled(true);
                    btn_stop.setEnabled(false);
                    gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_red));
                    gps_state.setTag("gps_state_red");
                    try
                    {
                        if (wait_gps_drawable.isRunning())
                            wait_gps_drawable.stop();
                    }
                    catch (NullPointerException e)
                    {
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else if (message.equals("econom"))
                {
                    // The toast shows the econom_mode value already stored, and only for service
                    // types 2, 3 and 4; other types change nothing but the odometer refresh.
                    boolean econom_mode = settings.getBoolean("econom_mode", false);
                    int service_type = settings.getInt("Service_start_type", -1);
                    if (service_type == 4 || service_type == 2 || service_type == 3)
                    {
                        if (!econom_mode)
                        {
                            CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.mainscreen_eco_off));
                        }
                        else
                        {
                            CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.mainscreen_eco_on));
                        }
                    }
                    if (isFragmentOnScreen(FragmentOdometr.class))
                    {
                        LocalBroadcastManager.getInstance(Activity_RealTimeTracker.this).sendBroadcast(new Intent("odm_update_static"));
                    }
                }
                else if (message.equals("sos"))
                {

                }
                else if (message.equals("block_start"))
                {
                    // A blocked start disables start and the eco button; a blocked stop (below)
                    // disables only stop.
                    btn_start.setEnabled(false);
                    ecoButton.setImageResource(R.drawable.ic_eco_disabled);
                    ecoButton.setEnabled(false);
                }
                else if (message.equals("block_stop"))
                {
                    btn_stop.setEnabled(false);
                }
                else if (message.equals("gps_permission"))
                {
                    CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.mainscreen_gps_permission_error));
                }
                else if (message.equals("imei_empty"))
                {
                    CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.mainscreen_imei_empty_error));
                }
            }
            else if (arg1.getAction().equals("com.com.app.realtimetracker.changelocation") || arg1.getAction().equals("com.app.rtt.changemode") || arg1.getAction().equals("com.com.app.realtimetracker.changemap"))
            {
                if (locationViewModel != null)
                {
                    if(arg1.getAction().equals("com.app.rtt.changemode"))
                    {
                        locationViewModel.loadData(db, null);
                    }
                    else
                        locationViewModel.loadData(db, arg1);
                }
            }
        }
    };

    // Слушатель нажатия кнопки ок в диалоге
    private class ListenerStartOK implements DialogInterface.OnClickListener
    {
        public void onClick(DialogInterface dialog, int id)
        {
            // Without a network connection only a toast is shown and no request is made.
            if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag))
            {
                if (testCard != null && testCard.getVisibility() == View.VISIBLE)
                {
                    testCard.clearAnimation();
                    testCard.setVisibility(View.INVISIBLE);
                    testCardVisible = false;
                }

                // The observer is attached before setPaymentTracker starts the request so the
                // answer cannot be missed; it hides the progress bar on every outcome, including
                // an empty answer.
                viewModel.getPayData().observe(Activity_RealTimeTracker.this, respond -> {
                    if (respond == null || respond.length() == 0) CustomTools.ShowToast(getApplicationContext(), getString(R.string.device_load_timeout_error));
                    else
                    {
                        try
                        {
                            // The answer is a JSON array: element 0 carries "result", and element
                            // 1 is an array whose first object may hold "pay" and "currency". For
                            // example [{"result":1000},[{"pay":"150","currency":"USD"}]] gives the
                            // text "150 USD".
                            JSONArray req = new JSONArray(respond);
                            int result = req.getJSONObject(0).getInt("result");
                            // Result 1000 reloads the account and shows the completion dialog; any
                            // other code is turned into a message by Commons.getTparamError.
                            if(result == 1000)
                            {
                                reloadAccount(true);
                                android.app.AlertDialog.Builder warning_error = new android.app.AlertDialog.Builder(Activity_RealTimeTracker.this);
                                warning_error.setTitle(getString(R.string.warning_title));
                                String paying = "";
                                try
                                {
                                    // A missing or malformed element 1 only leaves paying empty;
                                    // the completion dialog is still shown.
                                    JSONObject data = new JSONArray(respond).getJSONArray(1).getJSONObject(0);
                                    if(!data.isNull("pay") && !data.isNull("currency"))
                                    {
                                        paying = data.getString("pay") + " " + data.getString("currency");
                                    }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                warning_error.setMessage(getString(R.string.pay_tracker_complete, paying));
                                warning_error.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1)
                                    {

                                    }
                                });
                                warning_error.show();
                            }
                            else
                            {
                                CustomTools.ShowToast(getApplicationContext(), Commons.getTparamError(getApplicationContext(), result));
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if(progressBar != null) progressBar.setVisibility(View.GONE);
                });
                if(progressBar != null) progressBar.setVisibility(View.VISIBLE);
                viewModel.setPaymentTracker(getApplicationContext());
            }
            else
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet));
        }
    }

    // Слушатель нажатия кнопки отмена в диалоге
    private class ListenerCancel implements DialogInterface.OnClickListener
    {
        public void onClick(DialogInterface dialog, int id)
        {

        }
    }

    /**
     * Each drawer id is checked with its own if, so exactly the branch for the tapped id runs;
     * returning true tells NavigationView to show the item as selected.
     */
    private NavigationView.OnNavigationItemSelectedListener navigationListener = new NavigationView.OnNavigationItemSelectedListener()
    {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item)
        {
            if (item.getItemId() == R.id.nav_name)
            {
                // The test-tracker card is hidden before the login form opens over it.
                if (testCard != null && testCard.getVisibility() == View.VISIBLE)
                {
                    testCard.clearAnimation();
                    testCard.setVisibility(View.INVISIBLE);
                    testCardVisible = false;
                }
                startLogin();
            }

            if (item.getItemId() == R.id.nav_help)
            {
                android.app.AlertDialog.Builder warning_error = new android.app.AlertDialog.Builder(Activity_RealTimeTracker.this);
                warning_error.setTitle(getString(R.string.warning_title));
                warning_error.setMessage(getString(R.string.nav_help_dialog_message));
                warning_error.setPositiveButton(getString(R.string.agree_button), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {

                    }
                });
                warning_error.show();
            }

            // The labelled block a1 lets the password path break out before the direct call: with
            // a non-empty pref_passwd, addNewDeviceDialog runs only from the password callback
            // after a valid entry; without one it runs at once. The same pattern is used for the
            // server, update and settings entries below.
            if (item.getItemId() == R.id.nav_status)
            {
                a1:
                {
                    if (settings.getString("pref_passwd", "").equals("") == false)
                    {
                        SettingsActivity.enterPropertiesPasswordDlg(Activity_RealTimeTracker.this, new SettingsActivity.OnSettingsPasswordInputListener()
                        {
                            @Override
                            public void onPasswordInput(boolean validpwd)
                            {
                                if (validpwd)
                                {
                                    addNewDeviceDialog();
                                } else //  Неправильно набранный пароль
                                {
                                    CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.pref_passwd_not_correct));
                                }
                            }

                            @Override
                            public void onPasswordCancel()
                            {
                                // Отказались вводить пароль
                            }
                        });
                        break a1;
                    }
                    addNewDeviceDialog();
                }
            }

            if (item.getItemId() == R.id.nav_server)
            {
                a1:
                {
                    if (settings.getString("pref_passwd", "").equals("") == false)
                    {
                        SettingsActivity.enterPropertiesPasswordDlg(Activity_RealTimeTracker.this, new SettingsActivity.OnSettingsPasswordInputListener()
                        {
                            @Override
                            public void onPasswordInput(boolean validpwd)
                            {
                                if (validpwd)
                                {
                                    Intent intent = new Intent(Activity_RealTimeTracker.this, ServerSettingsActivity.class);

                                    // The current IMEI is captured before the server settings
                                    // screen can change it.
                                    oldImei = settings.getString("pref_imei", "");

                                    if (testCard != null && testCard.getVisibility() == View.VISIBLE)
                                    {
                                        testCard.clearAnimation();
                                        testCard.setVisibility(View.INVISIBLE);
                                        testCardVisible = false;
                                    }

                                    // SRV_REQUEST makes onActivityResult reload the account on
                                    // return.
                                    startActivityForResult(intent, SRV_REQUEST);
                                } else //  Неправильно набранный пароль
                                {
                                    CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.pref_passwd_not_correct));
                                }
                            }

                            @Override
                            public void onPasswordCancel()
                            {
                                // Отказались вводить пароль
                            }
                        });
                        break a1;
                    }
                    Intent intent = new Intent(Activity_RealTimeTracker.this, ServerSettingsActivity.class);

                    oldImei = settings.getString("pref_imei", "");

                    if (testCard != null && testCard.getVisibility() == View.VISIBLE)
                    {
                        testCard.clearAnimation();
                        testCard.setVisibility(View.INVISIBLE);
                        testCardVisible = false;
                    }

                    startActivityForResult(intent, SRV_REQUEST);
                }
            }

            // The mode extra chooses the settings screen: nav_main 0, nav_sos 1, nav_app 2,
            // nav_stable 3, nav_share 4, nav_remote 7, nav_view 8.
            if (item.getItemId() == R.id.nav_main)
            {
                openSettingsActivity(0);
            }

            if (item.getItemId() == R.id.nav_ext)
            {
                // When checkPolicy returns false, the POLICY_* code brings control back through
                // onActivityResult, which repeats the action if the policy was then accepted.
                if(Commons.checkPolicy(Activity_RealTimeTracker.this, POLICY_EXT_REQUEST)) extModeStart();
            }

            if (item.getItemId() == R.id.nav_sos)
            {
                if(Commons.checkPolicy(Activity_RealTimeTracker.this, POLICY_SOS_REQUEST)) openSettingsActivity(1);
            }

            if (item.getItemId() == R.id.nav_app)
            {
                openSettingsActivity(2);
            }

            if (item.getItemId() == R.id.nav_stable)
            {
                openSettingsActivity(3);
            }

            if (item.getItemId() == R.id.nav_share)
            {
                if(Commons.checkPolicy(Activity_RealTimeTracker.this, POLICY_SHARE_REQUEST)) openSettingsActivity(4);
            }

            if (item.getItemId() == R.id.nav_remote)
            {
                if(Commons.checkPolicy(Activity_RealTimeTracker.this, POLICY_REMOTE_REQUEST))
                    openSettingsActivity(7);
            }

            if (item.getItemId() == R.id.nav_view)
            {
                openSettingsActivity(8);
            }

            if (item.getItemId() == R.id.nav_about)
            {
                Intent intent = new Intent(Activity_RealTimeTracker.this, Activity_About.class);
                // 10004 is the request code here; onActivityResult reacts to result code 10004,
                // not to this request code.
                startActivityForResult(intent, 10004);
            }

            if (item.getItemId() == R.id.nav_policy)
            {
                // Mode 3 of FirstRunActivity with request code 0, which onActivityResult does not
                // handle.
                FirstRunActivity.startForResult(Activity_RealTimeTracker.this, 3, 0);
            }

            if (item.getItemId() == R.id.nav_update)
            {
                a1:
                {
                    if (settings.getString("pref_passwd", "").equals("") == false)
                    {
                        SettingsActivity.enterPropertiesPasswordDlg(Activity_RealTimeTracker.this, new SettingsActivity.OnSettingsPasswordInputListener()
                        {
                            @Override
                            public void onPasswordInput(boolean validpwd)
                            {
                                if (validpwd)
                                {
                                    Intent intent = new Intent(Activity_RealTimeTracker.this, Activity_Settings_UpdatePO.class);
                                    startActivity(intent);
                                } else //  Неправильно набранный пароль
                                {
                                    CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.pref_passwd_not_correct));
                                }
                            }

                            @Override
                            public void onPasswordCancel()
                            {
                                // Отказались вводить пароль
                            }
                        });
                        break a1;
                    }
                    Intent intent = new Intent(Activity_RealTimeTracker.this, Activity_Settings_UpdatePO.class);
                    startActivity(intent);
                }
            }

            if (item.getItemId() == R.id.nav_manual)
            {
                boolean lgt_server = false;
                String url = "";
                // A non-empty monitoring platform that is not the main domain counts as a separate
                // platform; its URL is then passed to the manual and lgt_server is set.
                if (!WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "")))
                {
                    url = WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "");
                    lgt_server = true;
                }
                
                // The manual needs a network connection; without one only a toast is shown.
                if (!CustomTools.haveNetworkConnection(getApplicationContext(), Tag))
                {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_inent_connection));
                } else
                {
                    ManualAppCompatActivity.start(Activity_RealTimeTracker.this, 0, lgt_server, url);
                }
            }

            return true;
        }
    };

    /**
     * True once the test card's slide-up animation has finished and false after it is hidden;
     * onConfigurationChanged rebuilds the card through checkTracker when it is set.
     */
    private boolean testCardVisible = false;

    /**
     * Opens the events settings screen, behind the settings password when one is set.
     */
    private void extModeStart()
    {
        a1: {
            if (settings.getString("pref_passwd", "").equals("") == false) {
                SettingsActivity.enterPropertiesPasswordDlg(Activity_RealTimeTracker.this, new SettingsActivity.OnSettingsPasswordInputListener() {
                    @Override
                    public void onPasswordInput(boolean validpwd) {
                        if (validpwd) {
                            Intent intent = new Intent(Activity_RealTimeTracker.this, Activity_Settings_Events.class);
                            startActivity(intent);
                        }
                        else //  Неправильно набранный пароль
                        {
                            CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.pref_passwd_not_correct));
                        }
                    }

                    @Override
                    public void onPasswordCancel() {
                        // Отказались вводить пароль
                    }
                });
                break a1;
            }
            Intent intent = new Intent(Activity_RealTimeTracker.this, Activity_Settings_Events.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the login form, behind the settings password when one is set.
     */
    private void startLogin()
    {
        a1: {
            if (settings.getString("pref_passwd", "").equals("") == false) {
                SettingsActivity.enterPropertiesPasswordDlg(Activity_RealTimeTracker.this, new SettingsActivity.OnSettingsPasswordInputListener() {
                    @Override
                    public void onPasswordInput(boolean validpwd) {
                        if (validpwd) {
                            openLoginForm();
                        }
                        else //  Неправильно набранный пароль
                        {
                            CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.pref_passwd_not_correct));
                        }
                    }

                    @Override
                    public void onPasswordCancel() {
                        // Отказались вводить пароль
                    }
                });
                break a1;
            }
            openLoginForm();
        }
    }

    private void openLoginForm()
    {
        // reg_state 2 marks a registration still awaiting confirmation and is passed as
        // reg_not_confirm.
        int reg_state = settings.getInt("reg_state", -1);
        Intent intent = Commons.get_login_form_params(Activity_RealTimeTracker.this);
        if (reg_state == 2)
        {
            intent.putExtra("reg_not_confirm", true);
        }
        else
        {
            intent.putExtra("reg_not_confirm", false);
        }
        intent.putExtra("start_from_settings", true);
        String caption = getString(R.string.login_form_caption_lgt, WebApi.getMonitoringPlatformName(getApplicationContext()));
        boolean reg_host = false;
        // Hosting users get the plain caption and reg_hosting true; others get a caption
        // containing the platform name.
        if (Commons.isHostingUser(getApplicationContext()))
        {
            caption = getString(R.string.login_form_caption);
            reg_host = true;
        }
        intent.putExtra("reg_hosting", reg_host);
        intent.putExtra("login_caption", caption);
        // AUTH_REQUEST makes onActivityResult update the account state on return.
        startActivityForResult(intent, AUTH_REQUEST);
    }

    /**
     * mode is final so the anonymous password listener can capture it; both paths start
     * SettingsActivity with SETTINGS_REQUEST.
     */
    private void openSettingsActivity(final int mode)
    {
        a1:
        {
            if (settings.getString("pref_passwd", "").equals("") == false)
            {
                SettingsActivity.enterPropertiesPasswordDlg(Activity_RealTimeTracker.this, new SettingsActivity.OnSettingsPasswordInputListener()
                {
                    @Override
                    public void onPasswordInput(boolean validpwd)
                    {
                        if (validpwd)
                        {
                            Intent intent = new Intent(Activity_RealTimeTracker.this, SettingsActivity.class);
                            intent.putExtra("mode", mode);
                            startActivityForResult(intent, SETTINGS_REQUEST);
                        } else //  Неправильно набранный пароль
                        {
                            CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.pref_passwd_not_correct));
                        }
                    }

                    @Override
                    public void onPasswordCancel()
                    {

                    }
                });
                break a1;
            }
            Intent intent = new Intent(Activity_RealTimeTracker.this, SettingsActivity.class);
            intent.putExtra("mode", mode);
            startActivityForResult(intent, SETTINGS_REQUEST);
        }
    }

    // Drawer account items: shown with the account data, hidden without an account
    private void setAccountItemsData(com.lib.constants.Connection.Account account)
    {
        // Returns early when the drawer menu has not been bound yet, as on the blocked path of
        // onCreate.
        if (accountNameItem == null) return;
        boolean visible = account != null;
        accountNameItem.setVisible(visible);
        accountTariffItem.setVisible(visible);
        accountBalanceItem.setVisible(visible);
        accountStatusItem.setVisible(visible);
        if (!visible) return;

        String name = account.getName();
        // An empty or missing account name falls back to the stored login.
        accountNameItem.setTitle(name != null && !name.equals("") ? name : settings.getString("pref_lgt_login", ""));
        accountTariffItem.setTitle(getString(R.string.nav_account_tariff, account.getTarname() == null ? "" : account.getTarname()));
        // The stored balance is divided by 100 and shown with two decimals followed by the
        // currency, or nothing when the currency is null.
        accountBalanceItem.setTitle(getString(R.string.nav_account_balance, String.format("%.2f", account.getBalance() / 100) + " " + (account.getVlt() == null ? "" : account.getVlt())));
        // Check code 1102 shows the active status text; every other code shows not active.
        accountStatusItem.setTitle(getString(R.string.nav_account_status) + " "
                + getString(account.getCheckimei() == 1102 ? R.string.nav_status_active : R.string.nav_status_not_active));
    }

    /**
     * Needs a network connection and a loaded account, and opens the add-device screen only when
     * the account's check code is 1104; in every other case nothing happens.
     */
    private void addNewDeviceDialog()
    {
        if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag))
        {
            if (accountInfo != null)
            {
                if (accountInfo.getCheckimei() == 1104)
                {
                    // Launched through addDeviceLaunchActivity, so the result arrives in the
                    // callback registered by initActivityResults.
                    Commons.addDeviceActivity(Activity_RealTimeTracker.this, "", false, addDeviceLaunchActivity);
                }
            }
        }
        else
            CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet));
    }

    /**
     * Enables or disables the settings-related drawer entries together; navigationMenu must
     * already be bound.
     */
    private void setSettingsEnable(boolean enable)
    {
        navigationMenu.findItem(R.id.nav_server).setEnabled(enable);
        navigationMenu.findItem(R.id.nav_main).setEnabled(enable);
        navigationMenu.findItem(R.id.nav_ext).setEnabled(enable);
        navigationMenu.findItem(R.id.nav_sos).setEnabled(enable);
        navigationMenu.findItem(R.id.nav_app).setEnabled(enable);
        navigationMenu.findItem(R.id.nav_stable).setEnabled(enable);
        navigationMenu.findItem(R.id.nav_view).setEnabled(enable);
        navigationMenu.findItem(R.id.nav_remote).setEnabled(enable);
        navigationMenu.findItem(R.id.nav_share).setEnabled(enable);
        navigationMenu.findItem(R.id.nav_main).setEnabled(enable);
        // The policy entry is hidden on a separate monitoring platform and shown otherwise,
        // independent of enable.
        if (!WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "")))
        {
            navigationMenu.findItem(R.id.nav_policy).setVisible(false);
        }
        else
        {
            navigationMenu.findItem(R.id.nav_policy).setVisible(true);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Any add_device_running flag left from an earlier run is cleared on each creation.
        settings_editor.remove("add_device_running").commit();
        // Snapshot used to detect the change from invalid to valid in reloadAccount.
        oldImeiValidStatus = settings.getBoolean("imei_valid", false);
        locationViewModel = new ViewModelProvider(this).get(LocationViewModel.class);
        db = App_Application.getInstance().getDatabase();

        // The locale is applied before any layout is inflated so the views use the chosen
        // language.
        Commons.initLocale(Activity_RealTimeTracker.this);

        // A blocked main screen shows a toast and finishes; the statements after this if/else
        // still run on both paths.
        if (settings.getBoolean("is_main_blocked", false) == false)
        {
            // Both orientations inflate the same layout.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                setContentView(R.layout.main_port);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                setContentView(R.layout.main_port);

            Logger.i(Tag, "onCreate", false);

            is_oncreate = true;
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle links the toolbar's menu icon to the drawer; syncState sets the icon to
            // match the drawer's current state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            drawer.addDrawerListener(new DrawerLayout.DrawerListener()
            {
                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset)
                {
                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView)
                {
                }

                // Closing the drawer also closes the language panel and shows its button again, so
                // the panel is not left open behind the closed drawer.
                @Override
                public void onDrawerClosed(@NonNull View drawerView)
                {
                    if (langLayout != null && langLayout.getVisibility() == View.VISIBLE)
                    {
                        langLayout.setVisibility(View.INVISIBLE);
                    }
                    if (langNavButton != null)
                    {
                        langNavButton.show();
                    }
                }

                @Override
                public void onDrawerStateChanged(int newState)
                {
                }
            });

            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(navigationListener);
            navigationMenu = navigationView.getMenu();
            // The account items are bound here so that setAccountItemsData and setTestTracker can
            // change them later.
            accountNameItem = navigationMenu.findItem(R.id.nav_name);
            accountTariffItem = navigationMenu.findItem(R.id.nav_tarif);
            accountBalanceItem = navigationMenu.findItem(R.id.nav_balance);
            accountStatusItem = navigationMenu.findItem(R.id.nav_status);
            accountHelpItem = navigationMenu.findItem(R.id.nav_help);

            // The test-tracker card views are bound before checkTracker or setTestTracker can fill
            // them.
            testTrackerIcon = findViewById(R.id.icon);
            dayNumber = findViewById(R.id.last_time);
            testIcon = findViewById(R.id.icon);
            dayText = findViewById(R.id.last_time_day);
            laterButton = findViewById(R.id.later_button);
            testCard = findViewById(R.id.test_card);
            goButton = findViewById(R.id.go_button);

            progressBar = findViewById(R.id.progress);

            // Both methods find views by id, so they must run after setContentView.
            initEcoButton();
            initEventHandler();

            boolean is_settings_blocked = settings.getBoolean("is_settings_blocked", false);
            setSettingsEnable(!is_settings_blocked);
            FirebaseApp.initializeApp(this);

            // The ActivityResult API requires launchers to be registered before the activity
            // reaches STARTED, which is why this runs inside onCreate.
            initActivityResults();

            // The language button sits in the drawer header; its flag shows the current language:
            // pref_language 1 gives the English flag, anything else the Russian one.
            langNavButton = (FloatingActionButton) navigationView.getHeaderView(0).findViewById(R.id.floatingActionButton);
            langNavButton.setOnClickListener(view -> {
                if (langLayout.getVisibility() != View.VISIBLE)
                    enterReveal();
            });
            if (Integer.valueOf(settings.getString("pref_language", getResources().getStringArray(R.array.language_int_values)[0])) == 1)
            {
                langNavButton.setImageResource(R.drawable.ic_en_flag);
            }
            else
            {
                langNavButton.setImageResource(R.drawable.ic_ru_flag);
            }
            langLayout = findViewById(R.id.lang_layout);

            showManualItemVisibility();

            Resources res = getResources();
            wait_gps_drawable = (AnimationDrawable) res.getDrawable(R.drawable.wait_gps);
            share_drawable = (AnimationDrawable) res.getDrawable(R.drawable.shareanim);

            // The same filter is stored in intent_filter for re-registration in onResume;
            // RECEIVER_NOT_EXPORTED accepts broadcasts only from this app.
            IntentFilter intent = new IntentFilter("update_gps_state_intent");
            intent_filter = intent;
            intent.addAction("rtt_update_activity_intent");
            intent.addAction("send_sos_message_error");
            intent.addAction("com.com.app.realtimetracker.changelocation");
            intent.addAction("com.app.rtt.changemode");
            intent.addAction("com.com.app.realtimetracker.changemap");
            try
            {
                Logger.v(Tag, "register receiver", false);
                // A RuntimeException from the registration is logged and setup continues.
                ContextCompat.registerReceiver(this, bcreceiver, intent, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            catch (RuntimeException e)
            {
                Logger.v(Tag, "register receiver exception", false);
            }

            // The server host and port preferences are overwritten with fixed values on every
            // creation.
            settings_editor.putString("server_ip", "srv1.position-relay.example");
            settings_editor.putInt("server_port", 3349);
            settings_editor.commit();


            String lgt_login = settings.getString("pref_lgt_login", "");
            String lgt_passwd = settings.getString("pref_lgt_passwd", "");
            if (!lgt_login.equals("") && !lgt_passwd.equals(""))
            {

            }
            int lgt_reg_req_status = settings.getInt("reg_state", -1);

            // On a separate platform with no stored credentials the login form opens with
            // login_required; a result code of 10004 with "exit" then finishes this screen.
            if (!WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "")))
            {
                if (lgt_login.equals("") && lgt_passwd.equals(""))
                {
                    Intent intent_login = Commons.get_login_form_params(Activity_RealTimeTracker.this);
                    intent_login.putExtra("login_required", true);
                    startActivityForResult(intent_login, 10004);
                }
            }

            // A registration awaiting confirmation reopens the login form flagged as not
            // confirmed, with the caption chosen by platform.
            if (lgt_reg_req_status == 2)
            {
                Intent intent_login = Commons.get_login_form_params(Activity_RealTimeTracker.this);
                String caption = getString(R.string.login_form_caption_lgt, WebApi.getMonitoringPlatformName(getApplicationContext()));
                boolean reg_host = false;
                if (!WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "")))
                {
                    caption = getString(R.string.login_form_caption);
                    reg_host = true;
                }
                intent_login.putExtra("reg_hosting", reg_host);
                intent_login.putExtra("login_caption", caption);
                intent_login.putExtra("reg_not_confirm", true);
                startActivityForResult(intent_login, 10004);
            }

            // pref_auto_check_updates defaults to true, so the update check is triggered on each
            // creation unless the user turned it off.
            if (settings.getBoolean("pref_auto_check_updates", true))
                sendBroadcast(new Intent(this, Alarm_CheckUpdate.class));
            boolean update_available = settings.getBoolean("update_available", false);
            if (update_available)
            {
                if (settings.getBoolean("pref_auto_check_updates", true))
                {
                    Logger.i(Tag, "update available", true);
                    Long time = settings.getLong("update_timestamp", 0L);
                    // A stored update_timestamp in the future postpones the update prompt until
                    // that time.
                    if (time != 0 && time > System.currentTimeMillis())
                        Logger.i(Tag, "Hide update message since  " + new SimpleDateFormat("dd.MM.yyyy").format(time), true);
                    else
                    {
                        Logger.i(Tag, "Show update message", true);
                        String params = settings.getString("update_params", "");
                        if (params == null || params.equals(""))
                        {
                            Logger.i(Tag, "update params are empty", true);
                        }
                        else
                        {
                            try
                            {
                                // update_params holds at least three parts split by "|": part 0 is
                                // the version shown in the title, part 1 is passed on as a string
                                // and part 2 as a long. For "2.1|x|1024" the title ends with
                                // "2.1"; fewer than three parts are caught and logged.
                                String[] mas = params.split("\\|");
                                Updater.create_ask_dlg(this, 3, getString(R.string.new_version) + " " + mas[0], getPackageName(), settings.getString("app_folder", ""), mas[1], Long.valueOf(mas[2]), true, 0);
                            }
                            catch (ArrayIndexOutOfBoundsException e)
                            {
                                Logger.e(Tag, "", e, true);
                            }
                        }
                    }
                }
            }

            // Pending update notes are shown after a short delay by openHelperActivity.
            if (settings.getBoolean("show_update_changes", false)) openHelperActivity();

            // Посмотреть рабочие фрагменты
            initViewPager(false);
            // Запуск
            SetButtonStart();
            // Стоп
            SetButtonStop();

            // setActivityInterfaceStatus reads btn_start, btn_stop and gps_state, so the pager,
            // both buttons and the indicator are bound first.
            SetGPSState();

            setActivityInterfaceStatus();
        }
        else
        {
            CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.mainblocked));
            finish();
        }
        // On a fresh start accountInfo is still null here, so the account items stay hidden until
        // reloadAccount fills them.
        setAccountItemsData(accountInfo);
        // No account request is made while the first-run dialog is still pending.
        if (!settings.getBoolean("first_dlg_run", true))
        {
            reloadAccount(true);
        }

        viewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        // Test-tracker state from the server: result 1 with isTest shows the countdown card,
        // result 1 without it and result 3 drop the stored test date, and any other result falls
        // back to the stored date through checkTracker.
        viewModel.getTestTrackerState().observe(this, state -> {
            if (state != null)
            {
                Logger.v(Tag, "Request status = " + state.result + ". Device is test mode = " + state.isTest, false);
                if (state.result == 1)
                {
                    if (state.isTest) checkTracker();
                    else settings_editor.remove("test_tracker_created").commit();
                }
                else if (state.result == 3)
                {
                    settings_editor.remove("test_tracker_created").commit();
                }
                else checkTracker();
            }
        });
        // The map data is loaded once at creation as if a map-change broadcast had arrived.
        locationViewModel.loadData(db, new Intent("com.com.app.realtimetracker.changemap"));
    }

    private void initActivityResults()
    {
        // On RESULT_OK from the add-device screen the settings lock is re-applied and the account
        // reloaded; other results are ignored.
        addDeviceLaunchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
        {
            if (result.getResultCode() == Activity.RESULT_OK)
            {
                Logger.v(Tag, "Add device activity result", false);
                result.getData();

                boolean is_settings_blocked = settings.getBoolean("is_settings_blocked", false);
                setSettingsEnable(!is_settings_blocked);
                reloadAccount(true);
            }
        });
    }

    /**
     * Works out the remaining test days from the stored creation time and shows the card while any
     * remain.
     */
    private void checkTracker()
    {
        Logger.v(Tag, "Calculate and show days of test tracker", false);
        if (settings.contains("test_tracker_created"))
        {
            Logger.v(Tag, "Test date present", false);
            long created = settings.getLong("test_tracker_created", 0L);
            if (created != 0)
            {
                long hours = 24;
                // Elapsed time is divided in float days and cast to int, which truncates: created
                // 2.5 days ago gives 7 - 2 = 5 days left; after 7 full days the result is 0 or
                // less.
                int days = 7 - (int) ((System.currentTimeMillis() - created) / (1000f * 60 * 60 * hours));
                if (days > 0)
                {
                    Logger.v(Tag, "Show warning dialog. Days count = " + days, false);
                    setTestTracker(days);
                }
                else
                {
                    Logger.v(Tag, "Test date remove", false);
                    // An expired test date is removed, so the card is not offered again.
                    settings_editor.remove("test_tracker_created").commit();
                }
            }
        }
        else
        {
            Logger.v(Tag, "Test date epsent", false);
        }
    }

    /**
     * Fills the test-tracker card, wires its buttons and slides it in.
     */
    private void setTestTracker(int days)
    {
        dayNumber.setText(String.valueOf(days));

        // Label choice: more than 4 days uses day_2, 2 to 4 uses day_1, exactly 1 uses day_0.
        if (days > 4)
            dayText.setText(R.string.day_2);
        if (days > 1 && days <= 4)
            dayText.setText(R.string.day_1);
        if (days == 1)
            dayText.setText(R.string.day_0);

        // Colour choice: more than 4 days green, 3 or 4 yellow, 1 or 2 red; the go button's tint
        // follows the same colour.
        if (days > 4)
        {
            dayNumber.setTextColor(getResources().getColor(R.color.colorGreen));
            dayText.setTextColor(getResources().getColor(R.color.colorGreen));
            testIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_timelimit_green));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                goButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
            else goButton.setBackgroundColor(getResources().getColor(R.color.colorGreen));
        }
        else if (days > 2)
        {
            dayNumber.setTextColor(getResources().getColor(R.color.colorYellow));
            dayText.setTextColor(getResources().getColor(R.color.colorYellow));
            testIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_timelimit_yellow));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                goButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorYellow)));
            else goButton.setBackgroundColor(getResources().getColor(R.color.colorYellow));
        }
        else
        {
            dayNumber.setTextColor(getResources().getColor(R.color.colorRed));
            dayText.setTextColor(getResources().getColor(R.color.colorRed));
            testIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_timelimit));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                goButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorRed)));
            else goButton.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
        // "Later" only slides the card away; the stored test date stays, so the card can come
        // back.
        laterButton.setOnClickListener(view -> {
            Commons.animationSlideDown(testCard);
            testCardVisible = false;
        });

        accountStatusItem.setTitle(getString(R.string.nav_account_status) + " " + getString(R.string.test_tracker_nav));

        // The go button needs a network connection and reads accountInfo for the price, so it
        // relies on the account having been loaded before the card was shown.
        goButton.setOnClickListener(view -> {
            if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag))
            {
                android.app.AlertDialog.Builder warning_error = new android.app.AlertDialog.Builder(this);
                warning_error.setTitle(getString(R.string.warning_title));

                double tarpay = 0;
                // The main platform uses the tariff cost and a separate platform the tariff pay
                // value, both divided by 100: 4990 becomes 49.90 in the message.
                if (WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "").equals("") || WebApi.equalMainDomain(WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "")))
                    tarpay = accountInfo.getTarcost();
                else tarpay = accountInfo.getTarpay();
                tarpay = tarpay / 100;
                accountInfo.getBalance();
                String vlt = accountInfo.getVlt();

                warning_error.setMessage(getString(R.string.pay_tracker_info, String.format("%.2f", tarpay) + " " + vlt));
                warning_error.setPositiveButton(R.string.ok, new ListenerStartOK());
                warning_error.setNegativeButton(R.string.cancel, new ListenerCancel());

                CheckBox checkBox = new CheckBox(Activity_RealTimeTracker.this);
                // A separate platform gets the plain dialog; the main platform adds a consent
                // checkbox and a link text, and OK stays disabled until the box is ticked.
                if (!WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "")))
                {
                    warning_error.show();
                }
                else
                {
                    RelativeLayout relativeLayout = new RelativeLayout(this);
                    relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(50, 30, 4, 4);
                    checkBox.setLayoutParams(layoutParams);
                    checkBox.setId(R.id.check_item);
                    relativeLayout.addView(checkBox);

                    TextView textView = new TextView(this);
                    textView.setText(getString(R.string.add_tracker_law_apply));
                    textView.setTextColor(getResources().getColor(R.color.colorAccent));
                    textView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // On the main platform the link opens a forum page in a browser; on a
                            // separate platform a message dialog is shown instead.
                            if (WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "").equals("") || WebApi.equalMainDomain(WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "")))
                            {
                                String link = WebApi.getHttpsDomainPath(getApplicationContext()) + "/forum/viewtopic.php" + "?f=30&t=601";
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(link));
                                startActivity(intent);
                            }
                            else
                            {
                                android.app.AlertDialog.Builder warning_error = new android.app.AlertDialog.Builder(Activity_RealTimeTracker.this);
                                warning_error.setTitle(getString(R.string.warning_title));
                                warning_error.setMessage(getString(R.string.add_tracker_law_message));
                                warning_error.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) { }
                                });
                                warning_error.show();
                            }
                        }
                    });
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.check_item);
                    params.setMargins(0, 30, 0, 0);
                    textView.setLayoutParams(params);
                    relativeLayout.addView(textView);
                    warning_error.setView(relativeLayout);

                    // AlertDialog.getButton returns null until the dialog is shown, so the dialog
                    // is created and shown before OK is disabled.
                    android.app.AlertDialog payDialog = warning_error.create();
                    payDialog.show();
                    payDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
                        {
                            if(checked) payDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            else payDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        }
                    });
                }
            } else CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet));
        });

        // After the slide-up the icon wobbles through 0, 20, 0, -20 and 0 degrees in 130 ms,
        // repeated 8 times, so about 9 × 130 = 1170 ms, and the card is then marked visible.
        Commons.animationSlideUp(testCard, new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                final ObjectAnimator oa = ObjectAnimator.ofFloat(testTrackerIcon, "rotation", 0, 20, 0, -20, 0);
                oa.setRepeatCount(8);
                oa.setDuration(130);
                oa.start();
                testCardVisible = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    /**
     * Binds the eco button; its popup switches between full and economy modes.
     */
    private void initEcoButton()
    {
        ecoButton = findViewById(R.id.mode);
        if (settings.getBoolean("econom_mode", false)) ecoButton.setImageResource(R.drawable.ic_eco_full);
        else ecoButton.setImageResource(R.drawable.ic_eco_empty);

        ecoButton.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(this, ecoButton);
            popup.inflate(R.menu.eco_menu);
            // The checked popup item mirrors econom_mode: item 1 when economy is on, item 0
            // otherwise.
            if (settings.getBoolean("econom_mode", false)) popup.getMenu().getItem(1).setChecked(true);
            else popup.getMenu().getItem(0).setChecked(true);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    if (item.getItemId() == R.id.id_full_mode)
                    {
                        // Choosing the mode already active returns at once, with no switch and no
                        // broadcast.
                        if (!settings.getBoolean("econom_mode", false)) return true;
                        ecoButton.setImageResource(R.drawable.ic_eco_empty);
                        Commons.UpdateWidgetButton(getApplicationContext(), R.id.widget_btn_eco, R.drawable.wd_battery_grey);
                        // With the tracker stopped (type 0) only the preference is written here;
                        // with it running the switch below runs instead.
                        if (settings.getInt("Service_start_type", -1) == 0)
                        {
                            settings_editor.putBoolean("econom_mode", false);
                            settings_editor.commit();
                        }
                    }
                    if (item.getItemId() == R.id.id_eco_mode)
                    {
                        if (settings.getBoolean("econom_mode", false)) return true;
                        ecoButton.setImageResource(R.drawable.ic_eco_full);
                        Commons.UpdateWidgetButton(getApplicationContext(), R.id.widget_btn_eco, R.drawable.wd_battery_green);
                        if (settings.getInt("Service_start_type", -1) == 0)
                        {
                            settings_editor.putBoolean("econom_mode", true);
                            settings_editor.commit();
                        }
                    }
                    if (settings.getInt("Service_start_type", -1) != 0)
                    {
                        Logger.i(Tag, "Switch mode", true);
                        // switch_mode stays true while a switch is in progress, so a second tap
                        // only logs; the eco button is disabled until then.
                        if (settings.getBoolean("switch_mode", false) == false)
                        {
                            ecoButton.setEnabled(false);
                            ecoButton.setImageResource(R.drawable.ic_eco_disabled);

                            settings_editor.putBoolean("switch_mode", true);
                            settings_editor.commit();
                            Commons.SwitchEcoMode(Activity_RealTimeTracker.this, Tag, "1");

                            // A checker is scheduled 2 seconds later, as an alarm with id 13 or as
                            // a job depending on pref_job.
                            if (!settings.getBoolean("pref_job", false))
                            {
                                CustomTools.start_alarm(Activity_RealTimeTracker.this, new Intent(Activity_RealTimeTracker.this, Alarm_Switch_Checker.class), Tag, 13, 2);
                            }
                            else
                            {
                                CustomTools.start_job(getApplicationContext(), JobSwitchChecker.class, null, TimeUnit.SECONDS.toMillis(2), Tag);
                            }
                        }
                        else
                        {
                            Logger.i(Tag, "swith mode is already in progress", true);
                        }
                    }
                    // The eco-mode broadcast is sent after every real mode change, whether or not
                    // the tracker was running.
                    Intent broadcast_intent = new Intent();
                    broadcast_intent.setAction("com.app.rtt.ecomode");
                    sendBroadcast(broadcast_intent);
                    return true;
                }
            });
            popup.show();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.popup_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The share action opens the same settings screen as nav_share (mode 4), directly.
        if (id == R.id.share)
        {
            Intent intent = new Intent(Activity_RealTimeTracker.this, SettingsActivity.class);
            intent.putExtra("mode", 4);
            startActivityForResult(intent, SETTINGS_REQUEST);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * IMEI captured just before a server settings screen opens.
     */
    private Object oldImei;

    /**
     * Registered only while the update-help screen runs; each frame action moves this screen to
     * the part that screen is describing.
     */
    BroadcastReceiver updateHelperReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.app.rtt.frame0"))
            {
                // frame0 nudges the pager when it has at least 2 pages: from a later page it steps
                // forward at once and back after 300 ms, from page 0 forward after 300 ms and back
                // after 900 ms.
                if (vpPager.getAdapter().getCount() >= 2)
                {
                    if (vpPager.getCurrentItem() != 0)
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                vpPager.setCurrentItem(vpPager.getCurrentItem() - 1);
                            }
                        }, 300);
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                vpPager.setCurrentItem(vpPager.getCurrentItem() + 1);
                            }
                        }, 0);
                    }
                    else
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                vpPager.setCurrentItem(vpPager.getCurrentItem() + 1);
                            }
                        }, 300);
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                vpPager.setCurrentItem(vpPager.getCurrentItem() - 1);
                            }
                        }, 900);
                    }
                }
            }
            if (intent.getAction().equals("com.app.rtt.frame1"))
            {
                // frame1, frame2 and frame3 select the page of the matching fragment type; with
                // several matches the last one wins.
                for (int i = 0; i < adapterViewPager.getCount(); i++)
                {
                    if (adapterViewPager.getItem(i) instanceof MapFragment)
                    {
                        vpPager.setCurrentItem(i);
                    }
                }
            }
            if (intent.getAction().equals("com.app.rtt.frame2"))
            {
                for (int i = 0; i < adapterViewPager.getCount(); i++)
                {
                    if (adapterViewPager.getItem(i) instanceof FragmentOdometr)
                    {
                        vpPager.setCurrentItem(i);
                    }
                }
            }
            if (intent.getAction().equals("com.app.rtt.frame3"))
            {
                for (int i = 0; i < adapterViewPager.getCount(); i++)
                {
                    if (adapterViewPager.getItem(i) instanceof ParamsFragment)
                    {
                        vpPager.setCurrentItem(i);
                    }
                }
            }
            if (intent.getAction().equals("com.app.rtt.frame4"))
            {
                drawer.openDrawer(Gravity.LEFT);
            }
            if (intent.getAction().equals("com.app.rtt.frame5"))
            {
                // The drawer's first child is treated as its RecyclerView so frame5 can scroll the
                // menu to position 14 and frame6 back to the top.
                RecyclerView p = (RecyclerView) navigationView.getChildAt(0);
                LinearLayoutManager llm = (LinearLayoutManager) p.getLayoutManager();
                llm.scrollToPositionWithOffset(14, 0);
            }
            if (intent.getAction().equals("com.app.rtt.frame6"))
            {
                drawer.closeDrawer(Gravity.START);
                RecyclerView p = (RecyclerView) navigationView.getChildAt(0);
                LinearLayoutManager llm = (LinearLayoutManager) p.getLayoutManager();
                llm.scrollToPositionWithOffset(0, 0);
            }
        }
    };

    /**
     * Registered in initActivityResults during onCreate.
     */
    private ActivityResultLauncher<Intent> addDeviceLaunchActivity;
    private int HELPER_ACTIVITY_REQUEST = 3000;
    /**
     * Registered at field initialisation, which is before onCreate, as the ActivityResult API
     * requires. On return from the alarm permission screen, a still-disabled permission offers
     * settings mode 14; otherwise the alarms are started.
     */
    private ActivityResultLauncher<Intent> alarmActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
    {
        if (CustomTools.isAlarmEnabled(this) == false) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warning_title)
                    .setMessage(R.string.alarm_to_job_message)
                    .setIcon(R.drawable.ic_warning_red)
                    .setPositiveButton(R.string.close, null)
                    .setNegativeButton(R.string.go_btn_text, (dialog, which) -> {
                        openSettingsActivity(14);
                    })
                    .show();
        }
        else Commons.startAlarmsOnEnablePermission(this, Tag);
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result first re-applies the settings lock, then each request or result code is
        // checked in its own if.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(Tag, "onActivityResult", false);
        boolean is_settings_blocked = settings.getBoolean("is_settings_blocked", false);
        setSettingsEnable(!is_settings_blocked);
        if (requestCode == COUNTRY_REQUEST)
        {
            // firstRunDialog cleared select_country_dialog before launching, so the screen
            // finishes when the flag is true again on return.
            if (settings.getBoolean("select_country_dialog", true))
            {
                finish();
            }
            // pref_language defaults to "1" here; a value different from the one read in onResume
            // recreates the activity.
            if(lang_pref != Integer.valueOf(settings.getString("pref_language", "1")))
            {
                CustomTools.recreateActivityCompat(this);
            }
        }
        if (requestCode == FIRST_RUN_ACTIVITY_REQUEST)
        {
            // After the first-run screen the policy is checked with -1 as code, then the device
            // check screen follows, whose return reloads the account without the IMEI error
            // dialog.
            Commons.checkPolicy(this, -1);
            if(lang_pref != Integer.valueOf(settings.getString("pref_language", "1")))
            {
                CustomTools.recreateActivityCompat(this);
            }
            Intent intent = new Intent(this, DeviceCheckActivity.class);
            startActivityForResult(intent, DEVICE_REQUEST);
        }
        if (requestCode == DEVICE_REQUEST)
        {
            reloadAccount(false);
        }
        if (requestCode == POLICY_LOGIN_REQUEST && Commons.isPolicy(this))
        {
            startLogin();
        }

        if (requestCode == POLICY_REMOTE_REQUEST && Commons.isPolicy(this))
        {
            openSettingsActivity(7);
        }

        if (requestCode == POLICY_SHARE_REQUEST && Commons.isPolicy(this))
        {
            openSettingsActivity(4);
        }

        if (requestCode == POLICY_START_REQUEST && Commons.isPolicy(this))
        {
            startBtnPress();
        }

        if (requestCode == POLICY_SOS_REQUEST && Commons.isPolicy(this))
        {
            openSettingsActivity(1);
        }

        if (requestCode == POLICY_EXT_REQUEST && Commons.isPolicy(this))
        {
            extModeStart();
        }

        if (requestCode == START_SERVICE_REQUEST)
        {
            // After the permission screen: when storage permission is still missing but file
            // writing is on, the user may turn file writing off and carry on; "No" stops the
            // start.
            if (CustomTools.check_permission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == false && settings.getBoolean("pref_file_activate_write", false) == true)
            {
                android.app.AlertDialog.Builder warning_error = new android.app.AlertDialog.Builder(this);
                warning_error.setTitle(getString(R.string.warning_title));
                warning_error.setMessage(R.string.start_write_file_error);
                warning_error.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        settings.edit().putBoolean("pref_file_activate_write", false).commit();
                        checkStartPermissions();
                    }
                });
                warning_error.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {

                    }
                });
                warning_error.show();
            }
            else
                checkStartPermissions();
        }
        if (requestCode == DIALOG_WRITEFILE_REQUEST)
        {
            // With storage permission granted, file writing and offline mode are both switched on
            // and the file settings screen opens.
            if (CustomTools.check_permission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                settings.edit().putBoolean("pref_file_activate_write", true).commit();
                settings.edit().putBoolean("pref_file_offline", true).commit();
                Intent intent = new Intent(this, Activity_Settings_File.class);
                startActivity(intent);
            }
            else
                CustomTools.ShowToast(this, getString(R.string.request_permission_write_map_error));
        }

        if (requestCode == HELPER_ACTIVITY_REQUEST)
        {
            // The change notes are shown once, the flag cleared, and the helper receiver
            // unregistered.
            if (settings.getBoolean("show_update_changes", false))
            {
                String version_name = CustomTools.get_version_name(this);
                ChangesDlg.create_changes_dlg(this, this, R.layout.changes_dlg, 0, version_name, CustomTools.get_string(this, "ver_" + version_name.replace(".", "_")));
                settings_editor.putBoolean("show_update_changes", false);
                settings_editor.commit();
                try
                {
                    Logger.v(Tag, "unregister receiver", false);
                    unregisterReceiver(updateHelperReceiver);
                }
                catch (RuntimeException e)
                {
                    Logger.v(Tag, "register receiver exception", false);
                }
            }
        }

        if (requestCode == REQUEST_MANUAL)
        {
            set_permissions(size);
        }

        if (requestCode == PERMISSION_REQUEST)
        {
            reloadAccount(true);
        }

        if (requestCode == SRV_REQUEST)
        {
            reloadAccount(true);
        }

        if (requestCode == AUTH_REQUEST)
        {
            // Missing credentials drop the account and hide its drawer items; otherwise the remote
            // server control alarm starts with 5 if that option is on.
            if (settings.getString("pref_lgt_login", "").equals("") || settings.getString("pref_lgt_passwd", "").equals(""))
            {
                accountInfo = null;
                setAccountItemsData(null);
            }
            else
            {
                if (settings.getBoolean("pref_server_control", true))
                {
                    Commons.startRemoteServerControlAlarm(getApplicationContext(), 5, Tag);
                }
            }
            // The test date is dropped on every return from login so it is read again for the
            // account now logged in.
            settings_editor.remove("test_tracker_created").commit();
            reloadAccount(true);
        }

        // Runs on return from settings or for result code 10001 from any screen.
        if (requestCode == SETTINGS_REQUEST || resultCode == 10001)
        {
            reloadAccount(true);
            int custom_send_state = 4;

            Logger.i(Tag, "back from settings", true);
            JSONObject settings_json = new Settings_Export(getApplicationContext()).export(false, false, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                    true, true, true, true, true, true, true, true, true, true, true, true, true, true);
            Logger.i(Tag, settings_json.toString(), true);

            // The pager is rebuilt because the settings may have changed which screens are
            // available.
            initViewPager(false);
            adapterViewPager.notifyDataSetChanged();

            // An econom send interval below 120 is reset to "300", e.g. "60" becomes "300"; an
            // unparsable value keeps 310, which needs no reset.
            int current_eco = 310;
            try
            {
                current_eco = Integer.valueOf(settings.getString("send_interval_econom", String.valueOf(300)));
            }
            catch (NumberFormatException e)
            {
            }
            if (current_eco < 120)
            {
                settings_editor.putString("send_interval_econom", String.valueOf(300));
                settings_editor.commit();
            }

            // A custom send interval outside 1 to 119 is reset to "1", e.g. "150" becomes "1"; an
            // unparsable value keeps 10, which is in range.
            int current_custom = 10;
            try
            {
                current_custom = Integer.valueOf(settings.getString("send_interval_custom", String.valueOf(1)));
            }
            catch (NumberFormatException e)
            {
            }
            if (current_custom < 1 || current_custom > 119)
            {
                settings_editor.putString("send_interval_custom", String.valueOf(1));
                settings_editor.commit();
            }

            boolean custom_time_changed = false;
            boolean economt_changed = false;
            boolean custom_send_interval_changed = false;
            boolean custom_send_state_changed = false;
            boolean custom_sbor_type_changed = false;
            boolean economom_sbor_type_changed = false;

            // Each change flag comes from the settings result extras and stays false when absent.
            if (data != null && data.getExtras() != null)
            {
                if (data.getExtras().containsKey("customtimechanged"))
                    custom_time_changed = data.getBooleanExtra("customtimechanged", false);
                if (data.getExtras().containsKey("economtimechanged"))
                    economt_changed = data.getBooleanExtra("economtimechanged", false);
                if (data.getExtras().containsKey("customsendtimechanged"))
                    custom_send_interval_changed = data.getBooleanExtra("customsendtimechanged", false);
                if (data.getExtras().containsKey("customsendstatechanged"))
                    custom_send_state_changed = data.getBooleanExtra("customsendstatechanged", false);
                if (data.getExtras().containsKey("custom_sbor_type_changed"))
                    custom_sbor_type_changed = data.getBooleanExtra("custom_sbor_type_changed", false);
                if (data.getExtras().containsKey("econom_sbor_type_changed"))
                    economom_sbor_type_changed = data.getBooleanExtra("econom_sbor_type_changed", false);
            }
            int current_service_type = settings.getInt("Service_start_type", -1);

            // 4 is the service type for the custom mode; a changed custom time in type 4 or a
            // changed econom time in type 2 restarts the tracker and asks this package to refresh
            // the queue size.
            if ((custom_time_changed && current_service_type == custom_send_state) || (economt_changed && (current_service_type == 2)))
            {
                Logger.i(Tag, "time change", true);
                try
                {
                    wait_gps_drawable.stop();
                }
                catch (NullPointerException e)
                {
                }
                Commons.StopTracker(Activity_RealTimeTracker.this, false, Tag, "0");
                Commons.startPostDelayd(getApplicationContext(), Tag, 0, "0");
                Intent broadcast_intent = new Intent();
                broadcast_intent.setAction("update_queue_size_intent");
                broadcast_intent.setPackage(getPackageName());
                sendBroadcast(broadcast_intent);
            }

            if (custom_send_interval_changed)
            {
                Logger.i(Tag, "delayed send time change", true);
                // The minimum send time is stored only when GetMinSendTime returns a positive
                // value.
                int current_send_interval = Commons.GetMinSendTime(settings.getString("custom_send_time_all", "10"), 4, settings);
                if (current_send_interval > 0)
                {
                    settings_editor.putString("custom_send_time_all", String.valueOf(current_send_interval));
                    settings_editor.commit();
                }
                if (current_service_type == custom_send_state)
                {
                    // The send alarm or job is re-armed only when no restart follows for the same
                    // return, because a restart sets it up again.
                    if (!custom_time_changed && !custom_send_state_changed)
                    {
                        if (settings.getBoolean("pref_job", false) == false)
                        {
                            CustomTools.stop_alarm(this, new Intent(this, Alarm_CustomSend.class), Tag);
                        } else
                        {
                            CustomTools.stop_job(this, JobCustomSend.class, Tag);
                        }
                        Commons.SetSendAlarm(this, Tag, current_service_type, settings);
                    }
                }
            }

            if (custom_send_state_changed && current_service_type == custom_send_state)
            {
                Logger.i(Tag, "Delayes send was activated", true);
                Commons.StopTracker(Activity_RealTimeTracker.this, false, Tag, "0");
                Commons.startPostDelayd(getApplicationContext(), Tag, 0, "0");
            }

            if (custom_sbor_type_changed && current_service_type == custom_send_state)
            {
                Logger.i(Tag, "Fulltime sbor type changed", true);
                Commons.StopTracker(Activity_RealTimeTracker.this, false, Tag, "0");
                Commons.startPostDelayd(getApplicationContext(), Tag, 0, "0");
            }

            if (economom_sbor_type_changed && current_service_type == 2)
            {
                Logger.i(Tag, "Onetime sbor type changed", true);
                Commons.StopTracker(Activity_RealTimeTracker.this, false, Tag, "0");
                Commons.startPostDelayd(getApplicationContext(), Tag, 0, "0");
            }

            Settings_Export settings_export = new Settings_Export(Activity_RealTimeTracker.this);
            JSONObject json = settings_export.export(true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                    true, true, true, true, true, true, true, true, true, true, true, true, true, true);
            // hash1 is the MD5 stored under settings_state_before, or the current export's MD5
            // when none is stored, in which case the two hashes match and no event is made.
            String hash1 = settings.getString("settings_state_before", CustomTools.getMD5String(json.toString()));
            JSONObject json2 = settings_export.export(true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                    true, true, true, true, true, true, true, true, true, true, true, true, true, true);
            String hash2 = CustomTools.getMD5String(json2.toString());
            // Event 107 is raised when the stored settings hash differs from the current one.
            if (!hash1.equals(hash2))
            {
                Events.makeEvent(Activity_RealTimeTracker.this, current_service_type, 107, "11");
            }

            if (lang_pref != Integer.valueOf(settings.getString("pref_language", "1")))
            {
                CustomTools.recreateActivityCompat(this);
            }
        }

        if (resultCode == 10004)
        {
            // An "exit" extra with result code 10004 shows the authorization message and closes
            // this screen; the account reload below is still started.
            if (data.getBooleanExtra("exit", false))
            {
                CustomTools.ShowToast(this, getText(R.string.login_form_autorization_required).toString());
                finish();
            }
            reloadAccount(true);
        }
    }

    private void openHelperActivity()
    {
        // Waits 600 ms before acting.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                int version_code = -1;
                try
                {
                    // If the package lookup fails, version_code stays -1 and the change notes are
                    // shown directly.
                    version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                }

                // For version code 44 the update-help screen runs with updateHelperReceiver
                // registered, and the flag is cleared in onActivityResult; any other version shows
                // the notes at once and clears the flag here.
                if (version_code == 44)
                {
                    IntentFilter switchintent = new IntentFilter();
                    switchintent.addAction("com.app.rtt.frame0");
                    switchintent.addAction("com.app.rtt.frame1");
                    switchintent.addAction("com.app.rtt.frame2");
                    switchintent.addAction("com.app.rtt.frame3");
                    switchintent.addAction("com.app.rtt.frame4");
                    switchintent.addAction("com.app.rtt.frame5");
                    switchintent.addAction("com.app.rtt.frame6");
                    ContextCompat.registerReceiver(Activity_RealTimeTracker.this, updateHelperReceiver, switchintent, ContextCompat.RECEIVER_NOT_EXPORTED);
                    Intent intent = new Intent(Activity_RealTimeTracker.this, UpdateHelpActivity.class);
                    startActivityForResult(intent, HELPER_ACTIVITY_REQUEST);
                }
                else
                {
                    // Show changes
                    String version_name = CustomTools.get_version_name(Activity_RealTimeTracker.this);
                    // The notes string resource is named from the version with dots replaced:
                    // "3.2.1" looks up "ver_3_2_1".
                    ChangesDlg.create_changes_dlg(Activity_RealTimeTracker.this, Activity_RealTimeTracker.this, R.layout.changes_dlg, 0, version_name, CustomTools.get_string(Activity_RealTimeTracker.this, "ver_" + version_name.replace(".", "_")));
                    settings_editor.putBoolean("show_update_changes", false);
                    settings_editor.commit();
                }
            }
        }, 600);
    }

    public void setMapFragment()
    {
        // Page 0 is where initViewPager places the map fragment when one is listed.
        if(vpPager != null)
            vpPager.setCurrentItem(0);
    }

    private void reloadAccount(boolean showCheckedImeiErrorMessage)
    {
        Logger.v(Tag, "Reload account start.", false);
        
        // No account requests are made until the first-run dialog has finished.
        if (settings.getBoolean("first_dlg_run", true)) return;
        
        showManualItemVisibility();
        
        // The manual entry's visibility is updated before the network check, so it also changes
        // when offline.
        if (!CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) return;

        String login = settings.getString("pref_lgt_login", "");
        String passwd = settings.getString("pref_lgt_passwd", "");
        int reg_req_status = settings.getInt("reg_state", -1);

        // With login, password and a reg_state of 0 or less, the account info request runs;
        // otherwise only the IMEI check below runs.
        if (!login.equals("") && !passwd.equals("") && (reg_req_status <= 0))
        {
            com.lib.constants.Connection.TaskAccountInfo mChkLoginTask = new com.lib.constants.Connection.TaskAccountInfo(getApplicationContext());
            mChkLoginTask.delegate = new CheckLoginTaskComplete()
            {
                @Override
                public void checkLoginProcessFinish(String output)
                {
                    boolean is_settings_blocked = settings.getBoolean("is_settings_blocked", false);
                    setSettingsEnable(!is_settings_blocked);
                    String acc_info = output;
                    if (output == null || output.equals(""))
                    {
                        // An empty answer falls back to the last answer cached for this login;
                        // with no cache the callback returns without changes.
                        acc_info = settings.getString("last_req_" + login, "");
                    }
                    if (acc_info == null || acc_info.equals(""))
                    {
                        return;
                    }
                    try
                    {
                        JSONObject dj = new JSONObject(acc_info);
                        accountInfo = new Gson().fromJson(acc_info, com.lib.constants.Connection.Account.class);

                        // Account answers are applied only when result is "1000"; the cache is
                        // written for any parsable answer.
                        if (dj.getString("result").equals("1000"))
                        {
                            try
                            {
                                // tarfree 4 sets tarif_type 2 and checks server control; 3 sets
                                // tarif_type 1 and, when the type was different before, switches
                                // server control on and starts its alarm; any other number sets 0,
                                // and a non-number also gives 0 through the catch.
                                if (Integer.valueOf(dj.getString("tarfree")) == 4)
                                {
                                    settings.edit().putInt("tarif_type", 2).commit();
                                    Commons.check_servercontrol(Activity_RealTimeTracker.this, settings, Tag);
                                }
                                else if (Integer.valueOf(dj.getString("tarfree")) == 3)
                                {
                                    int old_type = settings.getInt("tarif_type", 0);

                                    settings.edit().putInt("tarif_type", 1).commit();

                                    if (old_type != 1)
                                    {
                                        settings.edit().putBoolean("pref_server_control", true).commit();

                                        Commons.startRemoteServerControlAlarm(getApplicationContext(), 2, Tag);
                                    }
                                }
                                else
                                {
                                    settings.edit().putInt("tarif_type", 0).commit();
                                }

                                if (!dj.isNull("checkimei"))
                                {
                                    int checkimei = dj.getInt("checkimei");
                                    Logger.v(Tag, "IMEI check result: " + checkimei, false);
                                    // Check code 1102 marks the IMEI valid, resets offline file
                                    // mode on a change from invalid, and removes event 2003; 1103,
                                    // 1104 and 1105 mark it invalid and may show the error dialog;
                                    // any other code leaves imei_valid unchanged.
                                    if (checkimei == 1102)
                                    {
                                        settings_editor.putBoolean("imei_valid", true).commit();
                                        if (oldImeiValidStatus == false)
                                            settings_editor.putBoolean("pref_file_offline", false).commit();
                                        oldImeiValidStatus = true;
                                        App_Application.getInstance().getEventHandler().removeBycode(2003);
                                    }
                                    else
                                    {
                                        if (checkimei == 1103 || checkimei == 1104 || checkimei == 1105)
                                        {
                                            if (!settings.getBoolean("first_dlg_run", true))
                                                if (showCheckedImeiErrorMessage) {
                                                    showImeiErrorDialog(Activity_RealTimeTracker.this, checkimei);
                                                }

                                            settings_editor.putBoolean("imei_valid", false).commit();
                                            oldImeiValidStatus = false;
                                        }
                                    }
                                }

                                if (!dj.isNull("tarid"))
                                {
                                    settings_editor.putInt("tarid", dj.getInt("tarid")).commit();
                                }

                                if (!dj.isNull("apppass"))
                                {
                                    String pass = dj.getString("apppass");
                                    // The app password is left-padded with zeros to 9 characters:
                                    // "1234" becomes "000001234"; one of 9 or more characters is
                                    // kept unchanged because the loop does not run.
                                    int countLen = 9 - pass.length();
                                    String password = "";
                                    for (int i = 0; i < countLen; i++)
                                    {
                                        password += "0";
                                    }
                                    password += pass;
                                    settings_editor.putString("apppass", password).commit();
                                }
                                else
                                {
                                    settings_editor.putString("apppass", "0").commit();
                                }

                                Commons.PincodeParams pparams = new Commons.PincodeParams(getApplicationContext());
                                // When the pincode parameters deny control, server control is
                                // switched on and its alarm started, unless it is already on.
                                if (pparams.isControlDeny())
                                {
                                    if (settings.getBoolean("pref_server_control", false) == false)
                                    {
                                        settings.edit().putBoolean("pref_server_control", true).commit();
                                        Commons.startRemoteServerControlAlarm(getApplicationContext(), 2, Tag);
                                    }
                                }
                            }
                            catch (NumberFormatException e)
                            {
                                Logger.e(Tag, "unavailable format tarfree", true);
                                settings.edit().putInt("tarif_type", 0).commit();
                            }
                            setAccountItemsData(accountInfo);
                        }

                        settings.edit().putString("last_req_" + login, acc_info).commit();
                        // A tariff id above 4 leads to the test-tracker check: offline it uses the
                        // stored date, online it asks the server and the observer in onCreate
                        // handles the answer.
                        if (accountInfo != null && accountInfo.getTarid() > 4)
                        {
                            if (!CustomTools.haveNetworkConnection(getApplicationContext(), Tag))
                            {
                                checkTracker();
                            }
                            else viewModel.getTrackerState();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            String imei = settings.getString("pref_imei", "");
            Logger.v(Tag, "Imei = " + imei, false);
            // An empty stored IMEI is read from the device first; if that is still empty, the
            // request is replaced by the empty-IMEI dialog.
            if (imei.equals("")) imei = setImei();
            if (imei.equals("") == false)
            {
                mChkLoginTask.execute(new String[]{login, passwd, Commons.getCurrentLocale(getApplicationContext()), imei});
            }
            else showImeiEmpty();
        }
        else
        {
            com.lib.constants.Connection.TaskAddDevice mChkImeiTask = new com.lib.constants.Connection.TaskAddDevice(Activity_RealTimeTracker.this, Activity_RealTimeTracker.this);
            mChkImeiTask.delegate = new com.app.lgtregistration.AsyncTaskComplete()
            {
                @Override
                public void processFinish(String output)
                {
                    // Answers "1101" and "1102" mark the IMEI valid; any other answer marks it
                    // invalid and, after the first run, is stored as the account's check code. A
                    // non-numeric answer such as "abc" stores 1104.
                    if(output == null || output.length() == 0) return;
                    if (output.equals("1101") || output.equals("1102"))
                    {
                        settings_editor.putBoolean("imei_valid", true).commit();
                        if (oldImeiValidStatus == false)
                            settings_editor.putBoolean("pref_file_offline", false).commit();
                        oldImeiValidStatus = true;
                        App_Application.getInstance().getEventHandler().removeBycode(2003);
                    }
                    else
                    {
                        settings_editor.putBoolean("imei_valid", false).commit();
                        oldImeiValidStatus = false;
                        if (!settings.getBoolean("first_dlg_run", true))
                        {
                            int result = 1104;
                            try
                            {
                                result = Integer.valueOf(output);
                            }
                            catch (NumberFormatException ex)
                            {
                                ex.printStackTrace();
                            }
                            // An empty Account is created when none is loaded so later start
                            // attempts read this check code instead of the default.
                            if (accountInfo == null) accountInfo = new com.lib.constants.Connection.Account();
                            accountInfo.setCheckimei(result);
                            if (showCheckedImeiErrorMessage) showImeiErrorDialog(Activity_RealTimeTracker.this, result);
                        }
                    }
                }
            };

            String imei = settings.getString("pref_imei", "");
            Logger.v(Tag, "Imei = " + imei, false);
            if (imei.equals("")) imei = setImei();
            if (!imei.equals("")) mChkImeiTask.execute(new String[]{"", "", imei, "1", "check"});
            else showImeiEmpty();
        }
        // Until the platform is confirmed and while an IMEI is stored, each reload starts the
        // platform check, as a job when pref_job is on and as a service otherwise.
        if (!settings.getBoolean(Constants.PLATFORM_CONFIRM, false) && !settings.getString("pref_imei", "").equals(""))
        {
            if (settings.getBoolean("pref_job", false)) CustomTools.start_service(this, "Service_CheckPlatform", null, StartJobService.class, 1);
            else CustomTools.start_service(this, new Intent(this, Service_CheckPlatform.class), 1);
        }
    }

    private void disableManualOnEnglish()
    {
        try
        {
            // Language value 1 hides the manual entry and any other value shows it; a non-numeric
            // value leaves it as it was.
            int lang_item = Integer.valueOf(settings.getString("pref_language", getResources().getStringArray(R.array.language_int_values)[0]));

            boolean not_russian = (lang_item == 1);

            MenuItem item = navigationMenu.findItem(R.id.nav_manual);

            if (not_russian)
            {
                if (item != null)
                    item.setVisible(false);
            }
            else
            {
                if (item != null)
                    item.setVisible(true);
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    private void showManualItemVisibility()
    {
        if (navigationMenu != null)
        {
            MenuItem item = navigationMenu.findItem(R.id.nav_manual);

            Integer.valueOf(settings.getString("pref_language", getResources().getStringArray(R.array.language_int_values)[0]));

            // A separate platform hides the manual entry; otherwise it is shown and the language
            // check may hide it again.
            if (!WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "").equals("") &&
                    !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(Activity_RealTimeTracker.this, "")))
            {
                if (item != null)
                    item.setVisible(false);
            }
            else
            {
                if (item != null)
                    item.setVisible(true);
            }

            if(item.isVisible()) disableManualOnEnglish();
        }
    }

    private void showImeiEmpty()
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Activity_RealTimeTracker.this);
        builder.setTitle(getString(R.string.adddevice_alert_title));
        builder.setMessage(getString(R.string.no_imei_text));
        // "Go" opens server settings, behind the settings password when one is set, with
        // SRV_REQUEST so the account reloads on return.
        builder.setPositiveButton(getString(R.string.go_btn_text), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                a1:
                {
                    if (settings.getString("pref_passwd", "").equals("") == false)
                    {
                        SettingsActivity.enterPropertiesPasswordDlg(Activity_RealTimeTracker.this, new SettingsActivity.OnSettingsPasswordInputListener()
                        {
                            @Override
                            public void onPasswordInput(boolean validpwd)
                            {
                                if (validpwd)
                                {
                                    Intent intent = new Intent(Activity_RealTimeTracker.this, ServerSettingsActivity.class);

                                    oldImei = settings.getString("pref_imei", "");

                                    startActivityForResult(intent, SRV_REQUEST);
                                }
                                else //  Неправильно набранный пароль
                                {
                                    CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.pref_passwd_not_correct));
                                }
                            }

                            @Override
                            public void onPasswordCancel()
                            {

                            }
                        });
                        break a1;
                    }
                    Intent intent = new Intent(Activity_RealTimeTracker.this, ServerSettingsActivity.class);

                    oldImei = settings.getString("pref_imei", "");
                    startActivityForResult(intent, SRV_REQUEST);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void set_permissions(final int size)
    {
        // Runs only on API 23 and later and only once: permissions_first is cleared right after
        // the list screen is launched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (settings.getBoolean("permissions_first", true))
            {
                Intent myIntent = new Intent(getApplicationContext(), Activity_Permissions_List.class);
                myIntent.putExtra("size", size);
                startActivityForResult(myIntent, PERMISSION_REQUEST);

                settings_editor.putBoolean("permissions_first", false);
                settings_editor.commit();
            }
        }
    }

    /**
     * Reads a device identifier and stores it as pref_imei when it is non-empty.
     */
    private String setImei()
    {
        String imei;
        // Below API 23 the IMEI is read directly; from 23 to 28 it needs READ_PHONE_STATE and
        // falls back to ANDROID_ID without it; from 29 on ANDROID_ID is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            imei = Commons.getImei(this);
            if (imei != null && !imei.equals(""))
            {
                settings_editor.putString("pref_imei", imei);
                settings_editor.commit();
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
        {
            if (CustomTools.check_permission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE))
            {
                imei = Commons.getImei(this);
            }
            else
            {
                imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (imei != null && !imei.equals(""))
            {
                settings_editor.putString("pref_imei", imei);
                settings_editor.commit();
            }
        }
        else
        {
            imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (imei != null && !imei.equals(""))
            {
                settings_editor.putString("pref_imei", imei);
                settings_editor.commit();
            }
        }
        return imei;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Logger.i(Tag, "onSaveInstanceState", false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.i(Tag, "onRestoreInstanceState", false);
    }

    private void updateGPSStatus(int status)
    {
        // Nothing is sent while Service_start_type is 0, so the odometer page gets GPS values only
        // while tracking.
        if (settings.getInt("Service_start_type", 0) != 0)
        {
            Intent intent = new Intent("odm_update_gps");
            intent.putExtra("odm_gps_value", status);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void updateGPRSStatus()
    {
        if (settings.getInt("Service_start_type", 0) != 0)
        {
            // The connection value is 1 or 0 from is_internet while tracking and -1 while stopped.
            int gprs = (settings.getBoolean("is_internet", false)) ? 1 : 0;
            Intent intent = new Intent("odm_update_gprs");
            intent.putExtra("odm_gprs_value", gprs);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else
        {
            Intent intent = new Intent("odm_update_gprs");
            intent.putExtra("odm_gprs_value", -1);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private boolean isFragmentOnScreen(Class frg)
    {
        // Compares the fragment at the pager's current index with the given class, so the pager
        // and its adapter must already be set up.
        Fragment selfrag = adapterViewPager.getItem(vpPager.getCurrentItem());
        if (frg.isInstance(selfrag))
        {
            return true;
        }
        else
            return false;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Marks the app as in the foreground for other components; onPause clears it.
        App_Application.getInstance().setAppStart(true);
        btn_start = (ImageButton) findViewById(R.id.btn_start);
        btn_stop = (ImageButton) findViewById(R.id.btn_stop);
        lang_pref = Integer.valueOf(settings.getString("pref_language", getResources().getStringArray(R.array.language_int_values)[0]));
        // The first value of language_int_values selects the English button images and the second
        // the Russian ones; any other value keeps the images already set.
        if (lang_pref == Integer.valueOf(getResources().getStringArray(R.array.language_int_values)[0]))
        {
            btn_start.setImageDrawable(getResources().getDrawable(R.drawable.en_txt_start));
            btn_stop.setImageDrawable(getResources().getDrawable(R.drawable.en_txt_stop));
        }
        else if(lang_pref == Integer.valueOf(getResources().getStringArray(R.array.language_int_values)[1]))
        {
            btn_start.setImageDrawable(getResources().getDrawable(R.drawable.txt_start));
            btn_stop.setImageDrawable(getResources().getDrawable(R.drawable.txt_stop));
        }
        // Only a resume that does not directly follow onCreate re-registers the receiver and
        // refreshes the state.
        if (!is_oncreate)
        {
            Logger.i(Tag, "onResume", false);
            try
            {
                Logger.v(Tag, "register receiver", false);
                ContextCompat.registerReceiver(this, bcreceiver, intent_filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            catch (RuntimeException e)
            {
                Logger.v(Tag, "register receiver exception", false);
            }
            // A fresh drawable instance is loaded before the interface status is applied.
            wait_gps_drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.wait_gps);
            setActivityInterfaceStatus();

            if (settings.getBoolean("econom_mode", false)) ecoButton.setImageResource(R.drawable.ic_eco_full);
            else ecoButton.setImageResource(R.drawable.ic_eco_empty);

            if(isFragmentOnScreen(FragmentOdometr.class))
            {
                int gprs = (settings.getBoolean("is_internet", false)) ? 1 : 0;
                Intent intent = new Intent("odm_update_gprs");
                intent.putExtra("odm_gprs_value", gprs);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            // The indicator is restored from its tag: red sends 2, green 0 and yellow 1 to the
            // odometer page, and grey only sets the icon.
            String old_gps_state_tag = (String) gps_state.getTag();
            boolean is_wait_animation_run = wait_gps_drawable.isRunning();
            gps_state.setTag(old_gps_state_tag);
            if (is_wait_animation_run)
            {
                WaitGPSAnimation();
                updateGPSStatus(1);
            }
            else if (old_gps_state_tag != null)
            {
                if (old_gps_state_tag.equals("gps_state_red"))
                {
                    gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_red));
                    updateGPSStatus(2);
                }
                else if (old_gps_state_tag.equals("gps_state_green"))
                {
                    gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_green));
                    updateGPSStatus(0);
                }
                else if (old_gps_state_tag.equals("gps_state_yellow"))
                {
                    gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_yellow));
                    updateGPSStatus(1);
                }
                else if (old_gps_state_tag.equals("gps_state_grey"))
                {
                    gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_grey));
                }
            }
            locationViewModel.loadData(db, new Intent("com.com.app.realtimetracker.changemap"));
        }
        else
        {
            is_oncreate = false;
        }
        // check_auth is a one-shot request for an account reload without the IMEI error dialog.
        if (settings.getBoolean("check_auth", false) == true)
        {
            settings_editor.remove("check_auth").commit();
            reloadAccount(false);
        }
        // Both run on every resume: the first-run flow advances one stage per resume, and the
        // permission events are recomputed.
        firstRunDialog();
        checkPermissions();
    }

    /**
     * Lets a fragment ask for the current GPS state: a running search sends 1, red 2, green 0,
     * yellow 1, and grey or an absent tag sends nothing.
     */
    public void setGPSForFragment()
    {
        String old_gps_state_tag = (String) gps_state.getTag();
        boolean is_wait_animation_run = wait_gps_drawable.isRunning();
        if (is_wait_animation_run) updateGPSStatus(1);
        else if (old_gps_state_tag != null)
        {
            if (old_gps_state_tag.equals("gps_state_red")) updateGPSStatus(2);
            else if (old_gps_state_tag.equals("gps_state_green")) updateGPSStatus(0);
            else if (old_gps_state_tag.equals("gps_state_yellow")) updateGPSStatus(1);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            if (wait_gps_drawable.isRunning())
            {
                wait_gps_drawable.stop();
            }
        }
        catch (NullPointerException e)
        {
        }

        App_Application.getInstance().setAppStart(false);
        try
        {
            Logger.v(Tag, "unregister receiver", false);
            // A RuntimeException from unregistering is logged and ignored.
            unregisterReceiver(bcreceiver);
        }
        catch (RuntimeException e)
        {
            Logger.v(Tag, "register receiver exception", false);
        }

        if (check_timer != null)
        {
            check_timer.cancel();
            check_timer = null;
        }
        try
        {
            final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
            // pwd_enabled is cleared when this app's first listed task holds a single activity,
            // and also when the task query throws.
            boolean pauseOnBackPressed = false;
            // Only the first task of this app is checked
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos)
            {
                if (runningTaskInfo.topActivity.getPackageName().startsWith(getPackageName()))
                {
                    if (runningTaskInfo.numActivities == 1)
                    {
                        pauseOnBackPressed = true;
                    }
                    break;
                }
            }
            if (pauseOnBackPressed) settings.edit().putBoolean("pwd_enabled", false).commit();
        }
        catch (Exception e)
        {
            settings.edit().putBoolean("pwd_enabled", false).commit();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        Logger.v(Tag, "OnAttach", false);
        // The base context is wrapped with the chosen locale before the activity uses it, and
        // SplitCompat makes split resources available to this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
        App_Application.getInstance().newEventInstace(newBase);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Commons.initLocale(Activity_RealTimeTracker.this);
        super.onConfigurationChanged(newConfig);
        // The button states, GPS tag, animation state and current page are saved before the layout
        // is replaced, and restored afterwards.
        boolean start_enabled = btn_start.isEnabled();
        boolean stop_enabled = btn_stop.isEnabled();
        String old_gps_state_tag = (String) gps_state.getTag();
        boolean is_wait_animation_run = wait_gps_drawable.isRunning();
        int current_item = vpPager.getCurrentItem();

        // The old fragments are removed before the new layout is inflated, so the rebuilt pager
        // creates its pages again.
        removeAllFragments();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            setContentView(R.layout.main_port);
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            setContentView(R.layout.main_port);
        btn_start = (ImageButton) findViewById(R.id.btn_start);
        btn_stop = (ImageButton) findViewById(R.id.btn_stop);
        if (lang_pref == Integer.valueOf(getResources().getStringArray(R.array.language_int_values)[0]))
        {
            btn_start.setImageDrawable(getResources().getDrawable(R.drawable.en_txt_start));
            btn_stop.setImageDrawable(getResources().getDrawable(R.drawable.en_txt_stop));
        }
        else if(lang_pref == Integer.valueOf(getResources().getStringArray(R.array.language_int_values)[1]))
        {
            btn_start.setImageDrawable(getResources().getDrawable(R.drawable.txt_start));
            btn_stop.setImageDrawable(getResources().getDrawable(R.drawable.txt_stop));
        }
        Resources res = getResources();
        wait_gps_drawable = (AnimationDrawable) res.getDrawable(R.drawable.wait_gps);
        share_drawable = (AnimationDrawable) res.getDrawable(R.drawable.shareanim);

        // The pager is rebuilt and returned to the page shown before the change.
        initViewPager(false);
        adapterViewPager.notifyDataSetChanged();
        vpPager.setCurrentItem(current_item);
        SetButtonStart();
        SetButtonStop();

        SetGPSState();
        // The saved enabled states override whatever SetButtonStart and SetButtonStop left.
        btn_start.setEnabled(start_enabled);
        btn_stop.setEnabled(stop_enabled);

        updateGPRSStatus();
        gps_state.setTag(old_gps_state_tag);
        if (is_wait_animation_run)
        {
            WaitGPSAnimation();
            updateGPSStatus(1);
        }
        else
        {
            if (old_gps_state_tag != null)
            {
                if (old_gps_state_tag.equals("gps_state_red"))
                {
                    gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_red));
                    updateGPSStatus(2);
                }
                else if (old_gps_state_tag.equals("gps_state_green"))
                {
                    gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_green));
                    updateGPSStatus(0);
                }
                else if (old_gps_state_tag.equals("gps_state_yellow"))
                {
                    gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_yellow));
                    updateGPSStatus(1);
                }
                else if (old_gps_state_tag.equals("gps_state_grey"))
                {
                    gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_grey));
                }
            }
        }
        // The toolbar, drawer, menu items and card views are bound again because setContentView
        // replaced every view.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        drawer.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset)
            {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView)
            {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView)
            {
                if (langLayout != null && langLayout.getVisibility() == View.VISIBLE)
                {
                    langLayout.setVisibility(View.INVISIBLE);
                }
                if (langNavButton != null)
                {
                    langNavButton.show();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState)
            {
            }
        });
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(navigationListener);
        navigationMenu = navigationView.getMenu();
        accountNameItem = navigationMenu.findItem(R.id.nav_name);
        accountTariffItem = navigationMenu.findItem(R.id.nav_tarif);
        accountBalanceItem = navigationMenu.findItem(R.id.nav_balance);
        accountStatusItem = navigationMenu.findItem(R.id.nav_status);
        accountHelpItem = navigationMenu.findItem(R.id.nav_help);

        testTrackerIcon = findViewById(R.id.icon);
        dayNumber = findViewById(R.id.last_time);
        testIcon = findViewById(R.id.icon);
        dayText = findViewById(R.id.last_time_day);
        laterButton = findViewById(R.id.later_button);
        testCard = findViewById(R.id.test_card);
        goButton = findViewById(R.id.go_button);
        progressBar = findViewById(R.id.progress);

        // A card that was visible before the change is rebuilt from the stored test date.
        if (testCardVisible) checkTracker();

        initEcoButton();
        initEventHandler();

        boolean is_settings_blocked = settings.getBoolean("is_settings_blocked", false);
        setSettingsEnable(!is_settings_blocked);

        langNavButton = (FloatingActionButton) navigationView.getHeaderView(0).findViewById(R.id.floatingActionButton);
        if (Integer.valueOf(settings.getString("pref_language", getResources().getStringArray(R.array.language_int_values)[0])) == 1)
        {
            langNavButton.setImageResource(R.drawable.ic_en_flag);
        }
        else
        {
            langNavButton.setImageResource(R.drawable.ic_ru_flag);
        }
        langNavButton.setOnClickListener(view -> {
            if (langLayout.getVisibility() != View.VISIBLE)
            {
                enterReveal();
            }
        });
        langLayout = findViewById(R.id.lang_layout);

        // The drawer account items are refilled from the account already loaded, with no new
        // request.
        setAccountItemsData(accountInfo);
        if (dlg1 != null && dlg1.isShowing())
        {
            dlg1.dismiss();
            firstRunDialog();
        }
    }

    private Dialog dlg1;

    private void removeAllFragments()
    {
        // Removes every attached fragment in one transaction; commitAllowingStateLoss avoids the
        // exception a plain commit throws after the state has been saved.
        List<Fragment> frmnts = getSupportFragmentManager().getFragments();

        if(frmnts != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            for(Fragment fragment : frmnts) {
                if(fragment instanceof Fragment) ft.remove(fragment);
            }

            ft.commitAllowingStateLoss();
        }
    }

    private void setActivityInterfaceStatus()
    {
        // A missing or negative service type is stored as 0.
        int gps_state_type = settings.getInt("Service_start_type", -1);
        if (gps_state_type < 0)
        {
            settings_editor.putInt("Service_start_type", 0);
            settings_editor.commit();
            gps_state_type = 0;
        }

        // With jobs or exact alarms allowed the buttons follow the service type; otherwise all
        // tracking services are stopped below.
        if (settings.getBoolean("pref_job", false) || CustomTools.isAlarmEnabled(getApplicationContext()))
        {
            if (CustomTools.isAlarmEnabled(getApplicationContext()))
                Logger.v(Tag, "Alarm permission was enabled. Set interface status.", true);
            // Type 0: start enabled, stop disabled and a red tag.
            if (gps_state_type == 0) // gps_state_type = 0 => приложение запущено, но сейчас выключено
            {
                ForceStopAnalyzer.check_empty_state(this);
                btn_start.setEnabled(true);
                btn_stop.setEnabled(false);
                gps_state.setTag("gps_state_red");
            }

            else if (gps_state_type == 2) // Econom mode
            {
                // Eco mode by saved state: 3 shows grey and running buttons, 2 restarts the
                // tracker, 1 asks the services for their states, 4 reschedules the alarms and
                // restarts.
                int state = ForceStopAnalyzer.get_eco_state(this);
                if (state == 3)
                {
                    gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_grey));
                    gps_state.setTag("gps_state_grey");
                    btn_start.setEnabled(false);
                    btn_stop.setEnabled(true);
                }
                else if (state == 2)
                {
                    Commons.StopTracker(this, true, Tag, "0");
                    Commons.startPostDelayd(getApplicationContext(), Tag, 2, "6");
                }
                else if (state == 1)
                {
                    sendBroadcast(new Intent("get_states_intent"));
                    btn_start.setEnabled(false);
                    btn_stop.setEnabled(true);
                }
                else if (state == 4)
                {
                    com.lorvito.sheduler.Commons.RestartAllAlarms(this);
                    Commons.StopTracker(this, true, Tag, "0");
                    Commons.startPostDelayd(getApplicationContext(), Tag, 2, "6");
                }
            }
            else if (gps_state_type == 4)
            {
                int state = ForceStopAnalyzer.get_alltime_state(this);
                if (state == 0)
                {
                    // All-time state 0 restarts the tracker only when isNowRunning was false, so a
                    // second pass does not restart it again.
                    if (isNowRunning == false)
                    {
                        isNowRunning = true;
                        com.lorvito.sheduler.Commons.RestartAllAlarms(this);
                        Commons.StopTracker(this, true, Tag, "0");
                        Commons.startPostDelayd(getApplicationContext(), Tag, 2, "0");
                    }
                }
                else if (state == 1)
                {
                    sendBroadcast(new Intent("get_states_intent"));
                    if (isFragmentOnScreen(FragmentOdometr.class)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // The watchdog first fires after 3 s and then every 10 s, calling
                    // mCheckResults unless a GPS state broadcast has cancelled it first.
                    check_timer = new Timer();
                    check_timer.schedule(new TimerTask()
                    {
                        public void run()
                        {
                            Logger.i(Tag, "wait service answer", true);
                            runOnUiThread(mCheckResults);
                        }
                    }, 3000, 10000);
                    btn_start.setEnabled(false);
                    btn_stop.setEnabled(true);
                }
            }
            else if (gps_state_type == 1)
            {
                // Type 1 only asks the services for their states and shows the running buttons.
                sendBroadcast(new Intent("get_states_intent"));
                btn_start.setEnabled(false);
                btn_stop.setEnabled(true);
            }
        }
        else
        {
            // Without jobs and alarms the tracker is forced to stopped: type 0 is stored, the send
            // service stopped, and for types 4, 2 and 1 the GPS service stopped and an alarm-off
            // event sent.
            Logger.v(Tag, "Alarm permission was disabled. Stop all tracker's services and send kill event to server.", true);
            ForceStopAnalyzer.check_empty_state(this);
            {
                btn_start.setEnabled(true);
                btn_stop.setEnabled(false);
                gps_state.setTag("gps_state_red");
                settings_editor.putInt("Service_start_type", 0);
                settings_editor.commit();
                if (Service_Manager.isServiceRunning(this, getPackageName(), "com.app.realtimetracker.Service_Send"))
                {
                    stopService(new Intent(this, Service_Send.class));
                }
                if (gps_state_type == 4)
                {
                    if (Service_Manager.isServiceRunning(this, getPackageName(), "com.app.realtimetracker.Service_AllTimeGps"))
                    {
                        stopService(new Intent(this, Service_AllTimeGps.class));
                    }
                    makeEventAlarmOff();
                }
                else if (gps_state_type == 2 || gps_state_type == 1)
                {
                    if (Service_Manager.isServiceRunning(this, getPackageName(), "com.app.realtimetracker.Service_OneTimeGps"))
                    {
                        stopService(new Intent(this, Service_OneTimeGps.class));
                    }
                    makeEventAlarmOff();
                }
            }
        }
    }

    private void makeEventAlarmOff()
    {
        // The alarm-off event is sent 500 ms later.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Commons.sendEventAlarmOff(getApplicationContext());
            }
        }, 500);
    }

    private void checkStartPermissions()
    {
        // Without location permission: offline file mode shows an information dialog only, an
        // invalid IMEI outside offline mode shows the IMEI error, and otherwise a warning is shown
        // whose OK still starts the tracker.
        if (CustomTools.check_permission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == false)
        {
            if (CustomTools.check_permission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && settings.getBoolean("pref_file_activate_write", false) && settings.getBoolean("pref_file_offline", false))
            {
                android.app.AlertDialog.Builder warning_error = new android.app.AlertDialog.Builder(this);
                warning_error.setTitle(getString(R.string.warning_title));
                warning_error.setMessage(R.string.start_write_offline_error);
                warning_error.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                    }
                });
                warning_error.show();
            }
            else
            {
                if (!settings.getBoolean("imei_valid", false) && !(settings.getBoolean("pref_file_activate_write", false) && settings.getBoolean("pref_file_offline", false)))
                {
                    int imei_status = 1104;
                    if (accountInfo != null) imei_status = accountInfo.getCheckimei();
                    showImeiErrorDialog(this, imei_status);
                }
                else
                {
                    android.app.AlertDialog.Builder warning_error = new android.app.AlertDialog.Builder(this);
                    warning_error.setTitle(getString(R.string.warning_title));
                    warning_error.setMessage(R.string.start_location_error);
                    warning_error.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            startButton();
                        }
                    });
                    warning_error.show();
                }
            }
        }
        else
        {
            startButton();
        }
    }

    // Задать кнопку для СТАРТА
    private void SetButtonStart()
    {
        btn_start = (ImageButton) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                Logger.i(Tag, "Button Start pressed.", true);
                // Start needs jobs or exact alarms; otherwise the alarm permission screen opens
                // and its result is handled by alarmActivityLauncher.
                if (settings.getBoolean("pref_job", false) || CustomTools.isAlarmEnabled(getApplicationContext()))
                {
                    if(Commons.checkPolicy(Activity_RealTimeTracker.this, POLICY_START_REQUEST)) startBtnPress();
                }
                else
                {
                    Commons.startAlarmActivity(Activity_RealTimeTracker.this, Tag, alarmActivityLauncher);
                }
            }
        });
    }

    private void startBtnPress()
    {
        // Storage permission is requested only when file writing is on and not yet granted;
        // location permission is part of every request.
        boolean request_writing = (CustomTools.check_permission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == false && settings.getBoolean("pref_file_activate_write", false));

        if (CustomTools.check_permission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) && !request_writing)
        {
            startButton();
        }
        else
        {
            if (request_writing)
            {
                // START_SERVICE_REQUEST brings control back to onActivityResult, which ends in
                // checkStartPermissions.
                PermissionActivity.startForResult(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, START_SERVICE_REQUEST);
            }
            else
            {
                PermissionActivity.startForResult(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, START_SERVICE_REQUEST);
            }
        }
    }

    private void startButton()
    {
        String imei = settings.getString("pref_imei", "");
        Logger.v(Tag, "Imei = " + imei, false);
        // Checks in order: empty IMEI, then an invalid IMEI outside offline file mode (status 1104
        // when no account is loaded), then blocked buttons, and only then the start.
        if (imei.equals(""))
        {
            showImeiEmpty();
        }
        else if (!settings.getBoolean("imei_valid", false) && (!settings.getBoolean("pref_file_activate_write", false) || !settings.getBoolean("pref_file_offline", false)))
        {
            int imei_status = 1104;
            if (accountInfo != null) imei_status = accountInfo.getCheckimei();
            showImeiErrorDialog(Activity_RealTimeTracker.this, imei_status);
        }
        else if (settings.getBoolean("is_buttons_blocked", false) == false)
        {
            StartSettings start_settings = new StartSettings(Activity_RealTimeTracker.this, Tag);
            start_settings.setEventParam("1");
            // The eco button and start button are disabled here; the "start" broadcast later
            // enables stop and the eco button again.
            ecoButton.setEnabled(false);
            ecoButton.setImageResource(R.drawable.ic_eco_disabled);
            btn_start.setEnabled(false);
            Commons.StartTracker(start_settings);
            isNowRunning = true;
            // The start time is recorded and the stop time reset to 0.
            settings_editor.putLong("start_time", System.currentTimeMillis()).commit();
            settings_editor.putLong("stop_time", 0l).commit();
        }
        else
        {
            CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.buttonsblocked));
            Logger.i(Tag, "Not permitions for start/stop", true);
        }
    }

    // Задать кнопку для СТОП
    private void SetButtonStop()
    {
        btn_stop = (ImageButton) findViewById(R.id.btn_stop);
        btn_stop.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                Logger.i(Tag, "Button Stop pressed.", true);
                // Stop sends event "1"; the button and indicator reset comes from the "stop"
                // broadcast, not from here.
                if (settings.getBoolean("is_buttons_blocked", false) == false)
                    Commons.StopTracker(Activity_RealTimeTracker.this, false, Tag, "1");
                else
                {
                    CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.buttonsblocked));
                    Logger.i(Tag, "Not permitions for start/stop", true);
                }
            }
        });
    }

    // Задать для кнопки GPS_STATE
    private void SetGPSState()
    {
        gps_state = (ImageView) findViewById(R.id.view_gps_state);
        gps_state.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                // The toast text comes from the running search animation or, failing that, the
                // tag; a null tag is caught as a NullPointerException and no toast is shown.
                String gps_state_str = (String) gps_state.getTag();
                try
                {
                    boolean isAnimation = false;
                    String text = "";
                    if (wait_gps_drawable.isRunning())
                    {
                        isAnimation = true;
                        text = getString(R.string.mainscreen_gps_status_search_signal);
                    }

                    if (isAnimation == false)
                    {
                        if (gps_state_str.equals("gps_state_green"))
                        {
                            text = getString(R.string.mainscreen_gps_status_green);
                        }
                        else if (gps_state_str.equals("gps_state_red"))
                        {
                            text = getString(R.string.mainscreen_gps_status_red);
                        }
                        else if (gps_state_str.equals("gps_state_grey"))
                        {
                            text = getString(R.string.mainscreen_gps_status_grey);
                        }
                        else if (gps_state_str.equals("gps_state_yellow"))
                        {
                            text = getString(R.string.mainscreen_gps_status_yellow);
                        }
                        else if (gps_state_str.equals("gps_state_blue"))
                        {
                            text = getString(R.string.mainscreen_gps_status_blue);
                        }
                    }
                    CustomTools.ShowToast(Activity_RealTimeTracker.this, text);
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private void WaitGPSAnimation()
    {
        gps_state.setImageDrawable(wait_gps_drawable);
        try
        {
            // A running animation is stopped and started again so it replays from its first frame.
            if (wait_gps_drawable.isRunning() == false)
                wait_gps_drawable.start();
            else
            {
                wait_gps_drawable.stop();
                wait_gps_drawable.start();
            }
        }
        catch (NullPointerException e)
        {
            // If the drawable is missing, a static yellow indicator and tag stand in for the
            // animation.
            Logger.i(Tag, "NullPointerException WaitGPSAnimation", true);
            gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_indicator_yellow));
            gps_state.setTag("gps_state_yellow");
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes overlays in order: language panel, drawer, test card, event card; only when
        // none is open does it clear pwd_enabled and leave.
        if (langLayout.getVisibility() == View.VISIBLE)
        {
            exitReveal(false);
        }
        else if (drawer.isDrawerOpen(Gravity.START))
        {
            drawer.closeDrawer(Gravity.START);
        }
        else if(testCard.getVisibility() == View.VISIBLE)
        {
            laterButton.callOnClick();
        }
        else if(eventCard.getVisibility() == View.VISIBLE)
        {
            eventLayout.callOnClick();
        }
        else
        {
            settings_editor.putBoolean("pwd_enabled", false).commit();
            super.onBackPressed();
        }
    }

    public void initViewPager(final boolean setmap)
    {
        ArrayList<String> fraglist = new ArrayList<>();
        //Fragments change order
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        // The local db below is the screen database and hides the location database field of the
        // same name.
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT screen_class FROM screens_table WHERE screen_available=1 order by screen_first desc", null);
        // When no screen is available, screens with _id below 4 are made available and _id 1
        // marked as first, then the query is repeated.
        if (cursor.getCount() == 0)
        {
            db.execSQL("UPDATE screens_table SET screen_available = 1 WHERE _id < 4");
            db.execSQL("UPDATE screens_table SET screen_first = 0");
            db.execSQL("UPDATE screens_table SET screen_first = 1 WHERE _id = 1");
            cursor = db.rawQuery("SELECT screen_class FROM screens_table WHERE screen_available=1 order by screen_first desc", null);
        }
        int pos = 0;
        if (cursor.moveToFirst())
        {
            do
            {
                if (cursor.getString(0).equalsIgnoreCase("mapfragment"))
                {
                    // The map fragment is put at index 0 whichever order it came in; pos becomes 1
                    // when other screens came before it. For rows odometer then map, the list
                    // becomes [map, odometer] and page 1, the odometer, is shown first.
                    fraglist.add(0, cursor.getString(0));
                    if (fraglist.size() > 1)
                        pos = 1;
                }
                else
                {
                    fraglist.add(cursor.getString(0));
                }
            }
            while (cursor.moveToNext());
        }
        // Получение ViewPager фрагментов
        adapterViewPager = new Adapter_Pager(getSupportFragmentManager(), fraglist);
        vpPager.setAdapter(adapterViewPager);
        // Up to 5 pages on each side of the current one are kept alive, so the fragments keep
        // their state while swiping.
        vpPager.setOffscreenPageLimit(5);
        if (pos != 0 && adapterViewPager.getCount() > 1)
        {
            vpPager.setCurrentItem(pos);
        }

        tabLayout.setupWithViewPager(vpPager);
        // The tab strip is hidden when there is only one page.
        if (adapterViewPager.getCount() == 1)
            tabLayout.setVisibility(View.INVISIBLE);
        else tabLayout.setVisibility(View.VISIBLE);
        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

        });
        if (setmap)
        {
            setMapFragment();
        }
    }

    private void checkPermissions()
    {
        boolean permission_gps = CustomTools.check_permission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        boolean permission_storage = CustomTools.check_permission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // File logging counts as enabled when offline file writing is fully on or log mode is on.
        boolean has_file_log = (settings.getBoolean("pref_file_activate_write", false) && settings.getBoolean("pref_file_offline", false)) || settings.getBoolean("pref_log_mode", false);
        boolean tracker_running = settings.getInt("Service_start_type", 0) != 0;

        // Event 2000 reports a missing location permission while tracking; it is removed first so
        // it is never added twice.
        if (permission_gps == false)
        {
            if (tracker_running)
            {
                App_Application.getInstance().getEventHandler().removeBycode(2000);
                App_Application.getInstance().getEventHandler().add(new EventMessage(getApplicationContext(), EventMessage.Event.PERMISSION_LOCATION_ERROR));
            }
            else App_Application.getInstance().getEventHandler().removeBycode(2000);
        }
        else
        {
            App_Application.getInstance().getEventHandler().removeBycode(2000);
        }

        if (permission_storage == false)
        {
            // Event 2001 reports a missing storage permission while file logging is on, and file
            // writing and log mode are then switched off.
            if (has_file_log)
            {
                App_Application.getInstance().getEventHandler().removeBycode(2001);
                App_Application.getInstance().getEventHandler().add(new EventMessage(getApplicationContext(), EventMessage.Event.PERMISSION_STORAGE_ERROR));

                settings_editor.putBoolean("pref_file_activate_write", false);
                settings_editor.putBoolean("pref_log_mode", false);
                settings_editor.commit();
            }
            else App_Application.getInstance().getEventHandler().removeBycode(2001);
        }
        else
        {
            App_Application.getInstance().getEventHandler().removeBycode(2001);
        }
    }

    public void firstRunDialog()
    {
        // The first run has two stages across resumes: the country screen first, then, on the next
        // call, the first-run screen for the main platform only, after which first_dlg_run is
        // cleared on both platforms.
        if (settings.getBoolean("first_dlg_run", true) == true)
        {
            if (settings.getBoolean("select_country_dialog", true))
            {
                settings.edit().putBoolean("select_country_dialog", false).commit();
                FirstRunActivity.startForResult(this, 0,COUNTRY_REQUEST);
            }
            else
            {
                boolean is_lgt = WebApi.getMonitoringPlatform(this, "").equals("") || WebApi.equalMainDomain(WebApi.getMonitoringPlatform(this, ""));
                if (is_lgt) FirstRunActivity.startForResult(this, 1, FIRST_RUN_ACTIVITY_REQUEST);
                settings.edit().putBoolean("first_dlg_run", false).commit();
            }
        }
    }

    /**
     * Shows the event handler's messages, newest data copied in through setList.
     */
    private class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventListViewHolder>
    {
        private ArrayList<EventMessage> list;
        private SimpleDateFormat sdf;

        public EventListAdapter(ArrayList<EventMessage> list)
        {
            super();
            this.list = list;
            sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
        }

        /**
         * Replaces the contents of the adapter's own list and redraws every row.
         */
        public void setList(ArrayList<EventMessage> list)
        {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public EventListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
        {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.event_recycler_item_layout, viewGroup, false);
            EventListViewHolder holder = new EventListViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull EventListViewHolder eventListViewHolder, int i)
        {
            // Codes of 2000 and above get the red warning icon, lower codes the info icon.
            if (list.get(i).getErrorCode() >= 2000)
                eventListViewHolder.icon.setImageResource(R.drawable.ic_warning_red);
            else
                eventListViewHolder.icon.setImageResource(R.drawable.ic_about);
            // The message is translated first so its text follows the current language.
            list.get(i).translateMessage(getBaseContext());
            eventListViewHolder.title.setText(list.get(i).getMessage() + EventMessage.getEventMessage(getApplicationContext(), list.get(i).getStartEvent()));
            eventListViewHolder.desc.setText(list.get(i).getDescription());
            eventListViewHolder.time.setText(sdf.format(list.get(i).getTime()));
        }

        @Override
        public int getItemCount()
        {
            return list.size();
        }

        private class EventListViewHolder extends RecyclerView.ViewHolder
        {

            private ImageView icon;
            private TextView title;
            private TextView desc;
            private TextView time;
            private RelativeLayout groupLayout;
            private CardView itemCard;

            public EventListViewHolder(@NonNull View itemView)
            {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.title);
                desc = (TextView) itemView.findViewById(R.id.description);
                time = (TextView) itemView.findViewById(R.id.time);
            }
        }
    }

    private void enterReveal()
    {
        int[] locations = new int[2];
        langNavButton.getLocationOnScreen(locations);
        // The reveal starts at the button's horizontal centre and top edge and grows to the larger
        // side of the panel.
        int x = locations[0] + langNavButton.getWidth() / 2;
        int y = locations[1];

        String[] languages = getResources().getStringArray(R.array.language_values);

        RelativeLayout en = (RelativeLayout) findViewById(R.id.en);
        RelativeLayout ru = (RelativeLayout) findViewById(R.id.ru);
        CheckBox enCheck = (CheckBox) findViewById(R.id.en_check);
        CheckBox ruCheck = (CheckBox) findViewById(R.id.ru_check);
        TextView enTxt = (TextView) findViewById(R.id.en_text);
        TextView ruTxt = (TextView) findViewById(R.id.ru_text);
        enTxt.setText(languages[0]);
        ruTxt.setText(languages[1]);

        if (Integer.valueOf(settings.getString("pref_language", getResources().getStringArray(R.array.language_int_values)[0])) == 1)
        {
            enCheck.setChecked(true);
            ruCheck.setChecked(false);
        }
        else
        {
            enCheck.setChecked(false);
            ruCheck.setChecked(true);
        }

        en.setOnClickListener(view -> {
            enCheck.setChecked(true);
            ruCheck.setChecked(false);
            // el is true only when the language actually changes; then the screens are reloaded,
            // the home-screen widgets told to update and the flag swapped, and exitReveal
            // recreates the activity.
            boolean el = Integer.valueOf(settings.getString("pref_language", getResources().getStringArray(R.array.language_int_values)[0])) == 2;
            settings.edit().putString("pref_language", "1").commit();
            if (el)
            {
                Commons.loadScreens(getApplicationContext());
                Intent intent = new Intent(this, Widget_Buttons.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] apwids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), Widget_Buttons.class));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, apwids);
                sendBroadcast(intent);
                langNavButton.setImageResource(R.drawable.ic_en_flag);
            }

            exitReveal(el);
        });

        ru.setOnClickListener(view -> {
            enCheck.setChecked(false);
            ruCheck.setChecked(true);
            // Same as the English branch, with "2" stored and a change from 1 detected.
            boolean el = Integer.valueOf(settings.getString("pref_language", getResources().getStringArray(R.array.language_int_values)[0])) == 1;
            settings.edit().putString("pref_language", "2").commit();
            if (el)
            {
                Commons.loadScreens(getApplicationContext());
                Intent intent = new Intent(this, Widget_Buttons.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] apwids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), Widget_Buttons.class));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, apwids);
                sendBroadcast(intent);
                langNavButton.setImageResource(R.drawable.ic_ru_flag);
            }

            exitReveal(el);
        });

        Logger.v(Tag, "FAB Location x = " + x + " y = " + y, false);

        langLayout.setVisibility(View.VISIBLE);
        langNavButton.hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            int radius = Math.max(langLayout.getWidth(), langLayout.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(langLayout, x, y, 0, radius);
            anim.start();
        }
        else
        {
            // Before Lollipop the panel simply appears without animation.
            langLayout.setVisibility(View.VISIBLE);
        }
    }

    private void exitReveal(boolean reload)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            int[] locations = new int[2];
            langNavButton.getLocationOnScreen(locations);
            // The panel shrinks to a point at the button's left edge, half a button height above
            // its top.
            int x = locations[0];
            int y = locations[1] - langNavButton.getHeight() / 2;

            int radius = langLayout.getWidth();
            Animator anim = ViewAnimationUtils.createCircularReveal(langLayout, x, y, radius, 0);
            anim.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);

                    langLayout.setVisibility(View.INVISIBLE);

                    // The event list is cleared whenever the panel closes, and the activity is
                    // recreated only after a language change.
                    App_Application.getInstance().getEventHandler().clear();

                    if (reload) recreate();
                }

            });
            langNavButton.show();
            anim.start();
        }
        else
        {
            langLayout.setVisibility(View.INVISIBLE);
            langNavButton.show();
            App_Application.getInstance().getEventHandler().clear();
            if (reload) recreate();
        }
    }

    private void initEventHandler()
    {

        eventText = (TextSwitcher) findViewById(R.id.event_text);
        eventLayout = (RelativeLayout) findViewById(R.id.event_layout);
        eventIcon = (ImageView) findViewById(R.id._event_icon);
        eventRecycler = (RecyclerView) findViewById(R.id.event_recycler);
        eventText.setInAnimation(getApplicationContext(), android.R.anim.slide_in_left);
        eventText.setOutAnimation(getApplicationContext(), android.R.anim.slide_out_right);
        // The last message is shown after 300 ms; with no message the icon is cleared and the "no
        // events" text shown.
        EventMessage lastMessage = App_Application.getInstance().getEventHandler().getLastMessage();

        if (lastMessage != null)
        {
            Logger.v(Tag, "Set event message.", false);
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    lastMessage.translateMessage(getBaseContext());
                    eventText.setText(lastMessage.getMessage() + EventMessage.getEventMessage(getApplicationContext(), lastMessage.getStartEvent()));

                    if (lastMessage.getErrorCode() >= 2000)
                        eventIcon.setImageResource(R.drawable.ic_warning_red);
                    else
                        eventIcon.setImageResource(R.drawable.ic_about);
                }
            }, 300);
        }
        else
        {
            eventIcon.setImageResource(0);
            eventText.setText(getString(R.string.no_events));
            Logger.v(Tag, "Event message is null.", false);
        }
        eventRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        EventListAdapter recyclerAdapter = new EventListAdapter(App_Application.getInstance().getEventHandler().getAllMessages());
        eventRecycler.setAdapter(recyclerAdapter);

        View decorView = getWindow().getDecorView();
        ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();
        blurView = (BlurView) findViewById(R.id.blurView);
        eventCard = (CardView) findViewById(R.id.event_card);
        // Tapping the blurred backdrop acts like tapping the event bar, which closes the card.
        blurView.setOnClickListener(view -> {
            eventLayout.callOnClick();
        });

        // On KITKAT and later the blur uses RenderScript with radius 4 over the window background;
        // older versions use the library defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            blurView.setupWith(rootView)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(new RenderScriptBlur(this))
                    .setBlurRadius(4f)
                    .setHasFixedTransformationMatrix(true);
        }
        else
        {
            blurView.setupWith(rootView);
        }

        eventLayout.setOnClickListener(view -> {
            // With no events the bar does nothing.
            if (App_Application.getInstance().getEventHandler().getCount() == 0) return;

            // The bar toggles the blur and card together: a 200 ms fade with slide-up to show, a
            // 200 ms fade with slide-down to hide.
            if (blurView.getVisibility() != View.VISIBLE)
            {
                blurView.setVisibility(View.VISIBLE);
                eventCard.setVisibility(View.VISIBLE);
                Animation a = new AlphaAnimation(0.f, 1.f);
                a.setInterpolator(new DecelerateInterpolator());
                a.setDuration(200);
                AnimationSet as = new AnimationSet(false);
                as.addAnimation(a);
                blurView.setAnimation(as);
                as.start();

                Animation a1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                eventCard.startAnimation(a1);
            }
            else
            {
                blurView.setVisibility(View.INVISIBLE);
                eventCard.setVisibility(View.INVISIBLE);
                Animation a = new AlphaAnimation(1.f, 0.f);
                a.setInterpolator(new AccelerateInterpolator());
                a.setDuration(200);
                AnimationSet as = new AnimationSet(false);
                as.addAnimation(a);
                blurView.setAnimation(as);
                as.start();

                Animation a1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                eventCard.startAnimation(a1);
            }
        });
        if(App_Application.getInstance().getEventHandler() != null)
        App_Application.getInstance().getEventHandler().addOnPostErrorListener(new EventHandler.OnPostErrorListener()
        {
            @Override
            public void onPostError(EventMessage message)
            {
                // New events arrive on the handler's thread; the view update is posted to the UI
                // thread and skipped when the activity is finishing.
                if (!Activity_RealTimeTracker.this.isFinishing() && eventText != null)
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (message != null)
                            {
                                message.translateMessage(getBaseContext());
                                eventText.setText(message.getMessage() + EventMessage.getEventMessage(getApplicationContext(), message.getStartEvent()));
                                if (message.getErrorCode() >= 2000)
                                    eventIcon.setImageResource(R.drawable.ic_warning_red);
                                else
                                    eventIcon.setImageResource(R.drawable.ic_about);
                                // The list is refilled from the handler and scrolled to its end so
                                // the newest event is visible.
                                recyclerAdapter.setList(App_Application.getInstance().getEventHandler().getAllMessages());
                                eventRecycler.scrollToPosition(recyclerAdapter.getItemCount());
                            }
                            else
                            {
                                eventIcon.setImageResource(0);
                                eventText.setText(getString(R.string.no_events));
                            }
                        }
                    });
            }
        });


    }

    private void showImeiErrorDialog(Activity activity, int checkStatus) {
        Logger.v(Tag, "Show imei error dialog", false);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        String login = settings.getString("pref_lgt_login", "");
        String passwd = settings.getString("pref_lgt_passwd", "");

        int reg_req_status = settings.getInt("reg_state", -1);
        // In offline file mode no IMEI error is shown; otherwise the device check screen opens
        // with the given status.
        if (settings.getBoolean("pref_file_activate_write", false) &&
                settings.getBoolean("pref_file_offline", false))
            return;
        DeviceCheckActivity.start(activity, checkStatus);
    }
}
