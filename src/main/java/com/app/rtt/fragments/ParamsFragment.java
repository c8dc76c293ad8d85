/*
 * Shows a summary of the tracker's settings: current mode, save and send intervals, queue sizes
 * for the primary and secondary server, and the on/off state of the schedule, power, Wi-Fi,
 * accelerometer and event features. Taps on these items open the matching settings screens.
 * onCreateView inflates the layout, binds the views and attaches every click handler. onResume
 * fills each summary from shared preferences, the SQL queue database and ProtocolCache, then
 * registers a receiver for mode, eco and queue broadcasts, which onPause unregisters. The queue
 * cards open a two-item dialog that either triggers sending through Service_Send or clears a queue
 * after confirmation, and the settings cards ask for a password first when pref_passwd is set.
 */
package com.app.rtt.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.Service_Send;
import com.app.realtimetracker.Wear;
import com.app.rtt.protocols.ConnectionParams;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.settings.Activity_Settings_Accelerometer;
import com.app.rtt.settings.Activity_Settings_Power;
import com.app.rtt.settings.Activity_Settings_SiteEvents;
import com.app.rtt.settings.Activity_WiFi;
import com.app.rtt.settings.SettingsActivity;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lorvito.sheduler.Activity_Shedulers;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment whose views are bound once in onCreateView and refreshed on every onResume and on
 * matching broadcasts while resumed.
 */
public class ParamsFragment extends Fragment {

    /**
     * Log tag used by the receiver and the schedule code; the queue handlers pass the same text as
     * a literal.
     */
    static final String Tag = "RTT_ParamsFragment";

    /**
     * Values carried in the "mode" extra of the com.app.rtt.changemode broadcast and mapped to
     * labels by the receiver. They are a different scale from the Service_start_type preference
     * read in setModeValues, where 0 is off, 2 is eco and 4 is always.
     */
    public static final int MODE_CONTINUE = 0;
    public static final int MODE_ECO = 1;
    public static final int MODE_ECO_WAIT = 2;
    public static final int MODE_OFF = 3;

    /**
     * Layout resource id returned by Wear.getParamsFragmentLayout; every id looked up in
     * onCreateView must exist in that layout, because the casts and setOnClickListener calls use
     * the results directly.
     */
    private int layout;
    /**
     * The *Button fields are TextViews that only display an on/off label; clicks are handled by
     * the enclosing RelativeLayout cards declared below.
     */
    private TextView modeText, saveTimeText, sendTimeText, srv1Text, srv2Text, scheduleText, sendVltText,
            scheduleButton, batteryButton, wifiButton, accelButton, eventButton;
    private CardView queue1Card, queue2Card;
    private RelativeLayout scheduleCard, batteryCard, wifiCard, accelCard, eventCard;
    /**
     * Default shared preferences, re-read on each refresh so that changes made in the settings
     * activities show up when this fragment resumes.
     */
    private SharedPreferences preferences;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = Wear.getParamsFragmentLayout();

        mView = inflater.inflate(layout, container, false);

        // Taken before the listeners are attached because every settings card reads pref_passwd
        // from it at click time.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        modeText = (TextView) mView.findViewById(R.id.mode_text);
        saveTimeText = (TextView) mView.findViewById(R.id.save_value_text);
        sendTimeText = (TextView) mView.findViewById(R.id.send_value_text);
        sendVltText = (TextView) mView.findViewById(R.id.send_vlt_text);
        srv1Text = (TextView) mView.findViewById(R.id.srv1_text);
        srv2Text = (TextView) mView.findViewById(R.id.srv2_text);
        queue1Card = (CardView)mView.findViewById(R.id.queue_type_recycle);
        queue2Card = (CardView)mView.findViewById(R.id.queue_type_recycle1);
        scheduleText = (TextView) mView.findViewById(R.id.schedule_hint);
        scheduleButton = (TextView) mView.findViewById(R.id.schedule_turn_text);
        scheduleCard = (RelativeLayout) mView.findViewById(R.id.schedule_layout);
        batteryCard = (RelativeLayout) mView.findViewById(R.id.battery_layout);
        batteryButton = (TextView) mView.findViewById(R.id.battery_turn_text);
        wifiCard = (RelativeLayout) mView.findViewById(R.id.wifi_layout);
        accelCard = (RelativeLayout) mView.findViewById(R.id.accel_layout);
        eventCard = (RelativeLayout) mView.findViewById(R.id.event_layout);
        wifiButton = (TextView) mView.findViewById(R.id.wifi_turn_text);
        accelButton = (TextView) mView.findViewById(R.id.accel_turn_text);
        eventButton = (TextView) mView.findViewById(R.id.event_turn_text);

        // Primary-server queue card: offers to send the coords_queue rows now or to empty that
        // table.
        queue1Card.setOnClickListener(view -> {
            // The item handler compares the tapped text with these same strings, so the order here
            // only decides how the items are displayed.
            String[] queue_items = {getString(R.string.menu_queue_send), getString(R.string.menu_queue_delete)};
            List<String> queueList = new ArrayList<String>();
            for (int i = 0; i < queue_items.length; i++) {
                queueList.add(queue_items[i]);
            }
            // Commons.init_alert builds the dialog from dlg_list_with_apply, which must contain
            // apply_btn_dlg and list_dlg for the lookups below.
            Dialog dlg = Commons.init_alert(getContext(), getActivity(), R.layout.dlg_list_with_apply);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(dlg.getContext(),
                    R.layout.simple_list_text_row, queueList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View itemView = super.getView(position, convertView, parent);

                    ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                    // Each row gets one third of the list's current height. For example, a 300 px
                    // list gives 100 px rows, so the two items fill two thirds of it.
                    lp.height = parent.getHeight() / 3;
                    itemView.setLayoutParams(lp);

                    return itemView;
                }
            };


            Button dialog_apply_btn = (Button) dlg.findViewById(R.id.apply_btn_dlg);
            // The apply button is relabelled with a close string from the updater library's
            // resources and does nothing but dismiss the dialog.
            dialog_apply_btn.setText(getString(com.lorvito.updater.R.string.close));
            dialog_apply_btn.setOnClickListener(v -> {
                dlg.dismiss();
            });

            ListView li_view = (ListView) dlg.findViewById(R.id.list_dlg);
            li_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            li_view.setAdapter(adapter);
            li_view.setOnItemClickListener((adapterView, view1, position, l) -> {
                String value = adapterView.getItemAtPosition(position).toString();
                if (value.equals(getString(R.string.menu_queue_send))) {
                    // Service_Send is looked up by its class name string. When it is not running
                    // it is started with the extras below; otherwise a broadcast is sent instead
                    // of starting it a second time.
                    if (!Service_Manager.isServiceRunning(getContext(), getActivity().getPackageName(), "com.app.realtimetracker.Service_Send")) {
                        Logger.i("RTT_ParamsFragment", "init Send", true);
                        ComponentName cn = new ComponentName(getActivity().getPackageName(), Service_Send.class.getName());
                        Intent send_service = new Intent();
                        // Both extras, stopself true and tracker_type 5, are passed to
                        // Service_Send unchanged.
                        send_service.putExtra("stopself", true);
                        send_service.putExtra("tracker_type", 5);
                        send_service.setComponent(cn);
                        // From API 26 a service may have to be started as a foreground service,
                        // and it must then call startForeground soon after it starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(requireContext(), send_service);
                        } else {
                            getActivity().startService(send_service);
                        }
                    } else {
                        Logger.i("RTT_ParamsFragment", "Send is already started. Send message.", true);
                        // The broadcast carries only the send_by_alarm_intent action; it is sent
                        // when Service_Send is already running.
                        Intent send_by_alarm_start_intent = new Intent();
                        send_by_alarm_start_intent.setAction("send_by_alarm_intent");
                        getActivity().sendBroadcast(send_by_alarm_start_intent);
                    }
                    dlg.dismiss();
                } else if (value.equals(getString(R.string.menu_queue_delete))) {
                    // The list dialog is closed before the confirmation opens, so only the yes/no
                    // prompt is on screen.
                    dlg.dismiss();
                    // Not cancelable, so the prompt can only be left through yes or no.
                    new AlertDialog.Builder(getActivity()).setCancelable(false)
                            .setTitle(getText(R.string.clear_queue_title_dlg))
                            .setMessage(getText(R.string.clear_queue_message_dlg))
                            .setPositiveButton(getText(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            // Clear the queue by recreating its table
                                            SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS coords_queue");
                                            // Recreated with the same schema (_id autoincrement
                                            // primary key, coord_string text not null) so that
                                            // later inserts and GetCount on coords_queue keep
                                            // working on an empty table.
                                            SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS coords_queue"
                                                    + "( " + "_id"
                                                    + " integer primary key autoincrement, "
                                                    + "coord_string"
                                                    + " text not null);");
                                            // Recounts the queues right away so srv1Text shows the
                                            // emptied queue without waiting for onResume.
                                            setQueueValues();
                                            dialog.cancel();
                                            dlg.dismiss();
                                        }
                                    })
                            .setNegativeButton(getText(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {

                                            dialog.cancel();
                                            dlg.dismiss();
                                        }
                                    }).show();
                }
            });
            dlg.show();
        });
        // Secondary-server queue card. The whole handler sits inside the enabled check, so a tap
        // does nothing when the secondary server is disabled.
        queue2Card.setOnClickListener(view -> {
            ConnectionParams connectionParams = new ConnectionParams(getContext());
            if(connectionParams.isSecondaryServerEnable()) {
                // The protocol code is read once when the card is tapped and captured. The
                // confirmation therefore clears the cache for the protocol that was set when the
                // dialog opened.
                final int protcol = connectionParams.getSecondaryProtocol();
                String[] queue_items = {getString(R.string.menu_queue_send), getString(R.string.menu_queue_delete)};
                List<String> queueList = new ArrayList<String>();
                for (int i = 0; i < queue_items.length; i++) {
                    queueList.add(queue_items[i]);
                }
                Dialog dlg = Commons.init_alert(getContext(), getActivity(), R.layout.dlg_list_with_apply);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(dlg.getContext(),
                        R.layout.simple_list_text_row, queueList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View itemView = super.getView(position, convertView, parent);

                        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                        lp.height = parent.getHeight() / 3;
                        itemView.setLayoutParams(lp);

                        return itemView;
                    }
                };


                Button dialog_apply_btn = (Button) dlg.findViewById(R.id.apply_btn_dlg);
                dialog_apply_btn.setText(getString(com.lorvito.updater.R.string.close));
                dialog_apply_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });

                ListView li_view = (ListView) dlg.findViewById(R.id.list_dlg);
                li_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                li_view.setAdapter(adapter);
                li_view.setOnItemClickListener((adapterView, view1, position, l) -> {
                    String value = adapterView.getItemAtPosition(position).toString();
                    if (value.equals(getString(R.string.menu_queue_send))) {
                        // Sending follows the same path as the primary card (start Service_Send or
                        // broadcast to it) and does not depend on the secondary protocol.
                        if (!Service_Manager.isServiceRunning(getContext(), getActivity().getPackageName(), "com.app.realtimetracker.Service_Send")) {
                            Logger.i("RTT_ParamsFragment", "init Send", true);
                            ComponentName cn = new ComponentName(getActivity().getPackageName(), Service_Send.class.getName());
                            Intent send_service = new Intent();
                            send_service.putExtra("stopself", true);
                            send_service.putExtra("tracker_type", 5);
                            send_service.setComponent(cn);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(requireContext(), send_service);
                            } else {
                                getActivity().startService(send_service);
                            }
                        } else {
                            Logger.i("RTT_ParamsFragment", "Send is already started. Send message.", true);
                            Intent send_by_alarm_start_intent = new Intent();
                            send_by_alarm_start_intent.setAction("send_by_alarm_intent");
                            getActivity().sendBroadcast(send_by_alarm_start_intent);
                        }
                        dlg.dismiss();
                    } else if (value.equals(getString(R.string.menu_queue_delete))) {
                        dlg.dismiss();
                        new AlertDialog.Builder(getActivity()).setCancelable(false)
                                .setTitle(getText(R.string.clear_queue_title_dlg))
                                .setMessage(getText(R.string.clear_queue_message_dlg))
                                .setPositiveButton(getText(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // Codes 0 to 3 map to the same cache names that
                                                // setQueueValues counts, so the count shown
                                                // afterwards drops to match. Any other code deletes
                                                // nothing. The first argument, 2, is passed
                                                // unchanged to every ProtocolCache call in this
                                                // class.
                                                if(protcol == 0) ProtocolCache.deleteAllCacheItems(2, "wialon");
                                                if(protcol == 1) ProtocolCache.deleteAllCacheItems(2, "mt_60");
                                                if(protcol == 2) ProtocolCache.deleteAllCacheItems(2, "tk_102");
                                                if(protcol == 3) ProtocolCache.deleteAllCacheItems(2, "gl_200");
                                                // Refreshes both counters after the cache deletion.
                                                setQueueValues();
                                            }
                                        })
                                .setNegativeButton(getText(R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {

                                                dialog.cancel();
                                                dlg.dismiss();
                                            }
                                        }).show();
                    }
                });
                dlg.show();
            }
        });
        // Schedule card. It uses the same password gate as the power, Wi-Fi, accelerometer and
        // event cards.
        scheduleCard.setOnClickListener(view -> {
            // An empty stored password, which is also the default, opens the screen directly. Any
            // other value prompts through SettingsActivity.enterPropertiesPasswordDlg, whose
            // listener reports the result in bOk.
            if (!preferences.getString("pref_passwd", "").equals("")) {
                SettingsActivity.enterPropertiesPasswordDlg(getActivity(),
                        new SettingsActivity.OnSettingsPasswordInputListener() {
                            @Override
                            public void onPasswordInput(boolean bOk) {
                                if (bOk) {
                                    Intent shedulers = new Intent(getContext(), Activity_Shedulers.class);
                                    shedulers.putExtra("dbname", "rtt_queue.db");
                                    // Passes the scheduler the queue database file name, the
                                    // action list built by Commons as a string, and this app's
                                    // package name.
                                    shedulers.putExtra("actions", Commons.getScheduleActionsArray(getContext()).toString());
                                    shedulers.putExtra("package", getActivity().getPackageName());
                                    startActivity(shedulers);
                                } else {
                                    // Wrong password: shows a toast and stays on this screen.
                                    CustomTools.ShowToast(
                                            getContext(),
                                            getString(R.string.pref_passwd_not_correct));
                                }
                            }

                            // Cancelling the prompt leaves the screen as it is, with no toast.
                            @Override
                            public void onPasswordCancel() {

                            }
                        });
            } else {
                Intent shedulers = new Intent(getContext(), Activity_Shedulers.class);
                shedulers.putExtra("dbname", "rtt_queue.db");
                shedulers.putExtra("actions", Commons.getScheduleActionsArray(getContext()).toString());
                shedulers.putExtra("package", getActivity().getPackageName());
                startActivity(shedulers);
            }
        });
        // Opens the power settings, behind the same password gate.
        batteryCard.setOnClickListener(view -> {
            if (!preferences.getString("pref_passwd", "").equals("")) {
                SettingsActivity.enterPropertiesPasswordDlg(getActivity(),
                        new SettingsActivity.OnSettingsPasswordInputListener() {
                            @Override
                            public void onPasswordInput(boolean bOk) {
                                if (bOk) {
                                    Intent power = new Intent(getContext(), Activity_Settings_Power.class);
                                    startActivity(power);
                                } else {
                                    CustomTools.ShowToast(
                                            getContext(),
                                            getString(R.string.pref_passwd_not_correct));
                                }
                            }

                            @Override
                            public void onPasswordCancel() {

                            }
                        });
            } else {
                Intent power = new Intent(getContext(), Activity_Settings_Power.class);
                startActivity(power);
            }
        });
        // Opens the Wi-Fi settings, behind the same password gate.
        wifiCard.setOnClickListener(view -> {
            if (!preferences.getString("pref_passwd", "").equals("")) {
                SettingsActivity.enterPropertiesPasswordDlg(getActivity(),
                        new SettingsActivity.OnSettingsPasswordInputListener() {
                            @Override
                            public void onPasswordInput(boolean bOk) {
                                if (bOk) {
                                    Intent wifi = new Intent(getContext(), Activity_WiFi.class);
                                    startActivity(wifi);
                                } else {
                                    CustomTools.ShowToast(
                                            getContext(),
                                            getString(R.string.pref_passwd_not_correct));
                                }
                            }

                            @Override
                            public void onPasswordCancel() {

                            }
                        });
            } else {
                Intent wifi = new Intent(getContext(), Activity_WiFi.class);
                startActivity(wifi);
            }
        });
        // Opens the accelerometer settings, behind the same password gate.
        accelCard.setOnClickListener(view -> {
            if (!preferences.getString("pref_passwd", "").equals("")) {
                SettingsActivity.enterPropertiesPasswordDlg(getActivity(),
                        new SettingsActivity.OnSettingsPasswordInputListener() {
                            @Override
                            public void onPasswordInput(boolean bOk) {
                                if (bOk) {
                                    Intent accel = new Intent(getContext(), Activity_Settings_Accelerometer.class);
                                    startActivity(accel);
                                } else {
                                    CustomTools.ShowToast(
                                            getContext(),
                                            getString(R.string.pref_passwd_not_correct));
                                }
                            }

                            @Override
                            public void onPasswordCancel() {

                            }
                        });
            } else {
                Intent accel = new Intent(getContext(), Activity_Settings_Accelerometer.class);
                startActivity(accel);
            }
        });
        // Opens the site event settings, behind the same password gate.
        eventCard.setOnClickListener(view -> {
            if (!preferences.getString("pref_passwd", "").equals("")) {
                SettingsActivity.enterPropertiesPasswordDlg(getActivity(),
                        new SettingsActivity.OnSettingsPasswordInputListener() {
                            @Override
                            public void onPasswordInput(boolean bOk) {
                                if (bOk) {
                                    Intent events = new Intent(getContext(), Activity_Settings_SiteEvents.class);
                                    startActivity(events);
                                } else {
                                    CustomTools.ShowToast(
                                            getContext(),
                                            getString(R.string.pref_passwd_not_correct));
                                }
                            }

                            @Override
                            public void onPasswordCancel() {

                            }
                        });
            } else {
                Intent events = new Intent(getContext(), Activity_Settings_SiteEvents.class);
                startActivity(events);
            }
        });
        // The texts are not filled here; onResume fills them, and it also runs on first display.
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each setter reads its own preferences or stores and writes only its own views, so the
        // order of these calls does not matter.
        setModeValues();
        setTimeValues();
        setQueueValues();
        setScheduleValues();
        setBatteryValues();
        setWifiValues();
        setAccelValues();
        setEventValues();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.app.rtt.changemode");
        mIntentFilter.addAction("com.app.rtt.ecomode");
        mIntentFilter.addAction("com.app.rtt.changequeue");
        // Registered on the activity as not exported, so other apps cannot deliver these actions.
        // The registration is paired with the unregister in onPause, so updates only arrive while
        // resumed.
        ContextCompat.registerReceiver(getActivity(), receiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Handles the three actions in separate ifs. Each branch checks isDetached before touching
     * views.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.app.rtt.changemode")) {
                if (!isDetached()) {
                    // MODE_OFF is used only when the intent has no extras at all. If extras exist
                    // without a "mode" key, Bundle.getInt returns 0, which is MODE_CONTINUE.
                    int id = MODE_OFF;
                    if (intent.getExtras() != null) {
                        id = intent.getExtras().getInt("mode");
                    }
                    String str = "";
                    // An id outside 0 to 3 leaves str empty, so the mode text is cleared.
                    switch (id) {
                        case MODE_CONTINUE:
                            str = getContext().getString(R.string.mainscreen_share_mode_always);
                            break;
                        case MODE_ECO:
                            str = getContext().getString(R.string.mainscreen_share_mode_eco);
                            break;
                        case MODE_ECO_WAIT:
                            // Eco mode plus the GPS sleep text, joined by a comma in the same
                            // format setModeValues uses.
                            str = getContext().getString(R.string.mainscreen_share_mode_eco) + ", " + getString(R.string.notification_gps_sleep);
                            break;
                        case MODE_OFF:
                            str = getContext().getString(R.string.odm_offline_off);
                            break;
                    }
                    Logger.v(Tag, "Set tracker mode. id = " + id + " value = " + str, false);
                    modeText.setText(str);
                }
            }
            if (intent.getAction().equals("com.app.rtt.ecomode")) {
                Logger.v(Tag, "Set time values", false);
                if (!isDetached()) {
                    // Switching eco mode changes which interval preferences apply, so both
                    // interval texts are recomputed.
                    setTimeValues();
                }
            }
            if (intent.getAction().equals("com.app.rtt.changequeue")) {
                Logger.v(Tag, "Set queue values", false);
                if (!isDetached()) {
                    setQueueValues();
                }
            }
        }
    };

    /**
     * Sets the mode label from the stored Service_start_type and from whether the matching GPS
     * service is running; any case not matched leaves the current text unchanged.
     */
    private void setModeValues() {
        int curr_mode = preferences.getInt("Service_start_type", -1);
        // For value 2 the label depends on Service_OneTimeGps: if it is running the label is plain
        // eco, and if not it is eco plus the GPS sleep suffix (the following block).
        if (curr_mode == 2) {
            if (Service_Manager.isServiceRunning(getContext(), getContext().getPackageName(), "com.app.realtimetracker.Service_OneTimeGps")) {
                modeText.setText(getString(R.string.mainscreen_share_mode_eco));
            }
        }
        if (curr_mode == 2) {
            if (!Service_Manager.isServiceRunning(getContext(), getContext().getPackageName(), "com.app.realtimetracker.Service_OneTimeGps")) {
                modeText.setText(getString(R.string.mainscreen_share_mode_eco) + ", " + getString(R.string.notification_gps_sleep));
            }
        }
        // For value 4 the always label is set only when Service_AllTimeGps is running. Otherwise,
        // as with the default -1 or any other value, the text stays as it was.
        if (curr_mode == 4) {
            if (Service_Manager.isServiceRunning(getContext(), getContext().getPackageName(), "com.app.realtimetracker.Service_AllTimeGps")) {
            modeText.setText(getString(R.string.mainscreen_share_mode_always));
            }
        }
        if (curr_mode == 0) {
            modeText.setText(getString(R.string.odm_offline_off));
        }
    }

    /**
     * The intervals are stored as strings and shown as they are. Eco mode overrides the custom
     * intervals, and file-only writing hides the send interval.
     */
    private void setTimeValues() {
        if (preferences.getBoolean("econom_mode", false)) {
            // In eco mode one interval, default "300", is shown for both save and send.
            saveTimeText.setText(preferences.getString("send_interval_econom", String.valueOf(300)));
            sendTimeText.setText(preferences.getString("send_interval_econom", String.valueOf(300)));
        }
        else {
            saveTimeText.setText(preferences.getString("send_interval_custom", String.valueOf(10)));
            // When file writing and offline file mode are both on, nothing is sent to a server.
            // The send value is hidden with INVISIBLE, which keeps its space, and its label is
            // switched to the file text.
            if (preferences.getBoolean("pref_file_activate_write", false) && preferences.getBoolean("pref_file_offline", false)) {
                sendTimeText.setVisibility(View.INVISIBLE);
                sendVltText.setText(getString(R.string.file_text));
            } else {
                sendTimeText.setVisibility(View.VISIBLE);
                sendVltText.setText(getString(R.string.vlt_text));
                // Without custom_send_all, the send interval equals the save interval. With it,
                // the separate custom_send_time_all value, default "10", is shown.
                if (!preferences.getBoolean("custom_send_all", false))
                    sendTimeText.setText(preferences.getString("send_interval_custom", String.valueOf(10)));
                else
                    sendTimeText.setText(preferences.getString("custom_send_time_all", String.valueOf(10)));
            }
        }
    }

    /**
     * The primary count is the number of rows in coords_queue. The secondary count comes from
     * ProtocolCache under the name of the configured secondary protocol, or "0" when the secondary
     * server is disabled.
     */
    private void setQueueValues() {
        long count = SQL_DataBaseWrapper.GetCount("coords_queue");
        srv1Text.setText(String.valueOf(count));
        ConnectionParams connectionParams = new ConnectionParams(getContext());
        if(connectionParams.isSecondaryServerEnable()) {
            int protocol = connectionParams.getSecondaryProtocol();
            // The protocol code mapping (0 wialon, 1 mt_60, 2 tk_102, 3 gl_200) must match the one
            // in the secondary card's delete handler. Any other code leaves srv2Text unchanged.
            if(protocol == 0) srv2Text.setText(String.valueOf(ProtocolCache.getCacheCount(2, "wialon")));
            if(protocol == 1) srv2Text.setText(String.valueOf(ProtocolCache.getCacheCount(2, "mt_60")));
            if(protocol == 2) srv2Text.setText(String.valueOf(ProtocolCache.getCacheCount(2, "tk_102")));
            if(protocol == 3) srv2Text.setText(String.valueOf(ProtocolCache.getCacheCount(2, "gl_200")));
        }
        else srv2Text.setText("0");
    }

    /**
     * Scans every schedule time, keeps the earliest upcoming start among the active ones, and
     * shows on/off plus that date.
     */
    private void setScheduleValues() {
        // The LEFT JOIN gives one row per schedule and time pair, plus one row with null time
        // columns for a schedule that has no times. Indexes used below: 2 sc_days, 3 sc_state, 6
        // tm_time, 7 tm_state.
        Cursor cursor = SQL_DataBaseManager.getInstance().openDatabase().rawQuery("SELECT t1._id as sc_id, t1.sc_name, t1.sc_days, sc_state, t2._id as tm_id, t2.tm_sc_id, t2.tm_time, t2.tm_state, t2.tm_action FROM shedulers AS t1 LEFT JOIN times AS t2 ON t1._id = t2.tm_sc_id", null);
        Calendar cal = Calendar.getInstance();
        DateFormat formatter = new DateFormat();
        // 0 means no active time has been found yet; otherwise it holds the earliest start in
        // epoch milliseconds.
        long nextStart = 0;
        int scState;
        if (cursor.moveToFirst()) {
            do {
                Logger.v(Tag, "Schedule state = " + cursor.getString(3) + " Time state = " + cursor.getString(7) + " days = " + cursor.getString(2) + " time = " + cursor.getString(6), false);
                char[] days = cursor.getString(2).toCharArray();
                // Only a seven-character mask, one character per weekday starting on Monday, is
                // processed; rows with any other length are skipped.
                if (days != null && days.length == 7) {
                    int timeState = cursor.getInt(7);
                    scState = cursor.getInt(3);
                    // Monday-based day index, 1..7
                    int CurDay = cal.get(Calendar.DAY_OF_WEEK);
                    // Calendar counts Sunday as 1 through Saturday as 7. For example, Tuesday 3
                    // becomes 2 and Sunday 1 becomes 7.
                    if (CurDay > 1) CurDay--;
                    else CurDay = 7;
                    // A time counts only when both its own state and its schedule's state are 0;
                    // rows from the join without a time are skipped by the null check.
                    if (timeState == 0 && scState == 0) {
                        if (cursor.getString(6) != null) {
                            // The first candidate is taken as it is and later ones are folded in
                            // with min. For example, candidates 1000 and then 800 leave 800.
                            if (nextStart == 0)
                                nextStart = getNextStart(days, CurDay, cursor.getString(6));
                            else
                                nextStart = Math.min(nextStart, getNextStart(days, CurDay, cursor.getString(6)));
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed and the database released through the manager before any view is
        // updated.
        cursor.close();
        SQL_DataBaseManager.getInstance().closeDatabase();
        Logger.v(Tag, "Next date = " + (nextStart != 0 ? formatter.format("dd-MM-yy HH:mm:ss", nextStart) : "off"), false);
        // On if any active time produced a start, off otherwise. The hint is hidden with GONE in
        // the off case.
        scheduleButton.setText(getString((nextStart == 0 ? R.string.off_text : R.string.on_text)));
        // The log uses a pattern with seconds and a two-digit year; the screen shows a four-digit
        // year and minutes.
        scheduleText.setText((nextStart != 0 ? getString(R.string.schedule_next) + " " + formatter.format("dd-MM-yyyy HH:mm", nextStart) : ""));
        if (nextStart == 0) scheduleText.setVisibility(View.GONE);
        else  scheduleText.setVisibility(View.VISIBLE);
    }

    private void setBatteryValues() {
        // Off only when both power_connected and power_disconnected hold "0", which is also their
        // default; any other value in either one turns the label on.
        if (preferences.getString("power_connected", "0").equals("0") && preferences.getString("power_disconnected", "0").equals("0")) batteryButton.setText(getString(R.string.off_text));
        else batteryButton.setText(getString(R.string.on_text));
    }

    private void setWifiValues() {
        // Off when no Wi-Fi actions string is stored; any non-empty value counts as on.
        if (preferences.getString("wifi_actions", "").equals("")) wifiButton.setText(getString(R.string.off_text));
        else wifiButton.setText(getString(R.string.on_text));
    }

    private void setAccelValues() {
        // Off when the accelerometer mode is "0". Otherwise it is off only if both the shake and
        // sleep settings are "0", and on if either one is set.
        if (preferences.getString("pref_acc_mode", "0").equals("0")) accelButton.setText(getString(R.string.off_text));
        else if (preferences.getString("pref_acc_shake", "0").equals("0") && preferences.getString("pref_acc_sleep", "0").equals("0")) accelButton.setText(getString(R.string.off_text));
        else accelButton.setText(getString(R.string.on_text));
    }

    private void setEventValues() {
        // On as soon as any of the fourteen event flags is true; off only when all of them are
        // false or missing.
        if (!preferences.getBoolean("pref_event_start", false) && !preferences.getBoolean("pref_event_stop", false) && !preferences.getBoolean("pref_event_change_mode", false) && !preferences.getBoolean("pref_event_poweron", false) && !preferences.getBoolean("pref_event_poweroff", false) &&
                !preferences.getBoolean("pref_event_settings_change", false) && !preferences.getBoolean("pref_event_screenon", false) && !preferences.getBoolean("pref_event_screenoff", false) && !preferences.getBoolean("pref_event_interneton", false) && !preferences.getBoolean("pref_event_internetoff", false) &&
                !preferences.getBoolean("pref_event_gpsoff", false) && !preferences.getBoolean("pref_event_gpson", false) && !preferences.getBoolean("pref_event_gpslost", false) && !preferences.getBoolean("pref_event_gpsfind", false))
            eventButton.setText(getString(R.string.off_text));
        else eventButton.setText(getString(R.string.on_text));
    }

    // Returns the next start time for a schedule given its 7-char day mask (Monday first) and "HH:mm" time
    private long getNextStart(char[] days, int CurDay, String time) {
        // Starts at the current time. It is used both to compare against the current hour and
        // minute and, later, to build the result.
        Calendar tm = Calendar.getInstance();
        long curTime;
        String[] time_list = time.split(":");
        int time_hours = 0;
        int time_minutes = 0;
        // A non-numeric part leaves its value at 0, so for example "xx:30" gives 00:30.
        try {
            time_hours = Integer.valueOf(time_list[0]);
            time_minutes = Integer.valueOf(time_list[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Number of days from today to the chosen day; -1 until a day is found.
        int addDay = -1;
        int i, j, k;
        if (days != null && days.length == 7) {
            // Scans forward from today's index i to Sunday, index 6; k is the distance j - i.
            for (i = CurDay - 1, k = 0, j = i; j < days.length; j++, k++) {
                if (days[j] == '1') {
                    // A later day in this week wins at once. For example, on Wednesday (CurDay 3,
                    // i 2) with mask 0000100, j 4 gives k 2, so the start is Friday.
                    if (j > i) {
                        addDay = 0 + k;
                        break;
                    } else {
                        // Today counts only if the schedule time is strictly later than now; a
                        // start in the current minute is treated as already passed.
                        if (time_hours > tm.get(Calendar.HOUR_OF_DAY) || (time_hours == tm.get(Calendar.HOUR_OF_DAY) && time_minutes > tm.get(Calendar.MINUTE))) {
                            addDay = 0;
                            break;
                        }
                    }
                }
            }
            if (addDay == -1) {
                // Wrap to next week, including today's weekday if its time has already passed
                addDay = 7 - CurDay;
                for (j = 0; j <= i; j++) {
                    if (days[j] == '1') {
                        addDay = addDay + 1 + j;
                        break;
                    }
                }
            }
        }
        // The whole-day offset is added to the current moment; then hour, minute and second are
        // overwritten. The date comes from the offset and the clock time from the schedule. The
        // caller passes only seven-day masks, so addDay has always been set by this point.
        curTime = System.currentTimeMillis() + (addDay * 86400000L);
        tm.setTimeInMillis(curTime);
        tm.set(Calendar.HOUR_OF_DAY, time_hours);
        tm.set(Calendar.MINUTE, time_minutes);
        tm.set(Calendar.SECOND, 0);
        Logger.v(Tag, "Add days = " + addDay + " System time = " + curTime + " Calendar time = " + tm.getTimeInMillis(), false);
        return tm.getTimeInMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pairs with the registration in onResume. Any exception, such as from a receiver that
            // is not registered, is printed and ignored so that pausing still finishes.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
