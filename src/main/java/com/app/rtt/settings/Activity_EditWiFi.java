/*
 * Reads the JSON list of Wi-Fi actions from preferences, edits a copy of one entry (or a new one)
 * through choice dialogs, and writes the whole list back on save. Every dialog changes the working
 * event and then calls showEvent, so the screen mirrors that event. Nothing reaches preferences
 * until save, which commits the list, sets RESULT_OK and closes the screen; Cancel just finishes
 * and drops the edits.
 */
package com.app.rtt.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.databinding.EditWifiLayoutBinding;
import com.app.rtt.settings.Activity_WiFi.NetworkEvent;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Creates (no extra) or edits (extra "position") one Wi-Fi action of the list in prefs "wifi_actions"
public class Activity_EditWiFi extends AppCompatActivity {

    private static final String Tag = "RTT_Activity_EditWiFi";

    private EditWifiLayoutBinding binding;
    private SharedPreferences preferences;
    private WifiManager wifiManager;
    private ArrayList<NetworkEvent> actionList;
    private NetworkEvent event;
    /**
     * Index of the edited entry in actionList, or -1 for a new entry that save appends.
     */
    private int position = -1;
    private String[] stateDesc;
    private String[] actionDesc;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        binding = EditWifiLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.wifi_edit_title);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        stateDesc = getResources().getStringArray(R.array.network_state);
        actionDesc = getResources().getStringArray(R.array.network_action);

        // An empty stored string skips parsing; a parse that yields null also ends with an empty
        // list.
        String json = preferences.getString("wifi_actions", "");
        if (json.length() != 0)
            actionList = new Gson().fromJson(json, new TypeToken<ArrayList<NetworkEvent>>() {}.getType());
        if (actionList == null) actionList = new ArrayList<>();

        position = getIntent().getIntExtra("position", -1);
        // Out-of-range positions fall back to a new entry, e.g. position 5 with two stored actions
        // resets to -1, so save appends instead of overwriting.
        if (position >= 0 && position < actionList.size()) {
            // Edits go to a clone, so the list entry stays as stored until save puts the copy back
            // at the same index.
            event = actionList.get(position).clone();
        } else {
            position = -1;
            event = new NetworkEvent("", "", Activity_WiFi.WIFI_STATE_ON, Activity_WiFi.ACTION_START_FULL);
        }

        binding.progress.setVisibility(View.GONE);
        binding.nameLayout.setOnClickListener(v -> showNetworks());
        // The chosen row index is stored as the state or action value, and showEvent uses those
        // values to index the same string arrays, so the array order has to match the values.
        binding.stateLayout.setOnClickListener(v -> selectDialog(Arrays.asList(stateDesc), (p, view, i, l) -> event.setState(i)));
        binding.actionLayout.setOnClickListener(v -> selectDialog(Arrays.asList(actionDesc), (p, view, i, l) -> event.setAction(i)));
        binding.blockLayout.setOnClickListener(v -> blockDialog());
        binding.saveButton.setOnClickListener(v -> save());
        binding.cancelButton.setOnClickListener(v -> finish());
        showEvent();
    }

    private void showEvent() {
        binding.nameText.setText(event.getName().length() != 0 ? event.getName() : getString(R.string.field_not_init));
        // getState and getAction must be valid indexes into network_state and network_action, or
        // this line throws.
        binding.stateText.setText(stateDesc[event.getState()]);
        binding.actionText.setText(actionDesc[event.getAction()]);
        String block = event.isAccelerometerBlocked() ? getString(R.string.block_acc) : "";
        // A ", " goes only between labels, e.g. accelerometer and schedule blocks give their two
        // labels with one comma; with no block set, the "no" string is shown.
        block += event.isChargeBlocked() ? ((block.length() == 0 ? "" : ", ") + getString(R.string.block_charge)) : "";
        block += event.isScheduleBlocked() ? ((block.length() == 0 ? "" : ", ") + getString(R.string.block_schedule)) : "";
        binding.blockText.setText(block.length() != 0 ? block : getString(R.string.no));
    }

    // the connected network and those of the last system scan
    private void showNetworks() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> bssids = new ArrayList<>();
        // names and bssids are filled in step, so the index of a chosen row picks the matching
        // BSSID.
        if (wifiManager != null) try {
            WifiInfo info = wifiManager.getConnectionInfo();
            // Network id -1 means no connected network; the connected SSID comes in quotes, so
            // they are removed before listing.
            if (info != null && info.getNetworkId() != -1) {
                names.add(info.getSSID().replace("\"", ""));
                bssids.add(info.getBSSID() == null ? "" : info.getBSSID());
            }
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null)
                for (ScanResult result : results) {
                    // Empty SSIDs and names already listed are skipped, so the connected network
                    // is not listed a second time from the scan.
                    if (result.SSID == null || result.SSID.length() == 0 || names.contains(result.SSID)) continue;
                    names.add(result.SSID);
                    bssids.add(result.BSSID == null ? "" : result.BSSID);
                }
        } catch (SecurityException e) {
            Logger.e(Tag, "Wi-Fi networks not available", e, false);
        }
        if (names.size() == 0) {
            CustomTools.ShowToast(this, getString(R.string.wifi_no_networks));
            return;
        }
        selectDialog(names, (p, view, i, l) -> {
            event.setName(names.get(i));
            event.setBssid(bssids.get(i));
        });
    }

    private void selectDialog(List<String> items, AdapterView.OnItemClickListener listener) {
        final Dialog dlg = Commons.init_alert(this, this, R.layout.dlg_list_with_apply);
        ListView listView = dlg.findViewById(R.id.list_dlg);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The adapter gets its own copy of the items.
        listView.setAdapter(new CustomListAdapter(this, R.layout.list_row, new ArrayList<>(items)));
        // A row click applies the choice, refreshes the screen and closes the dialog; the apply
        // button is relabelled Cancel and only closes it.
        listView.setOnItemClickListener((parent, view, i, l) -> {
            listener.onItemClick(parent, view, i, l);
            showEvent();
            dlg.dismiss();
        });
        Button button = dlg.findViewById(R.id.apply_btn_dlg);
        button.setText(R.string.cancel);
        button.setOnClickListener(v -> dlg.dismiss());
        dlg.show();
    }

    private void blockDialog() {
        // flags, items and checked share one order, so "which" selects the matching flag; each
        // tick changes the event at once, and OK only closes the dialog.
        final byte[] flags = {NetworkEvent.BLOCK_ACCELEROMETER, NetworkEvent.BLOCK_CHARGE, NetworkEvent.BLOCK_SCHEDULE};
        String[] items = {getString(R.string.block_acc), getString(R.string.block_charge), getString(R.string.block_schedule)};
        boolean[] checked = {event.isAccelerometerBlocked(), event.isChargeBlocked(), event.isScheduleBlocked()};
        new AlertDialog.Builder(this)
                .setTitle(R.string.block_subtitle)
                .setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> {
                    if (isChecked) event.addBlockFlag(flags[which]);
                    else event.removeBlockFlag(flags[which]);
                    showEvent();
                })
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void save() {
        if (event.getName().length() == 0) {
            CustomTools.ShowToast(this, getString(R.string.field_required));
            return;
        }
        // An existing entry is replaced in place, and a new one goes to the end.
        if (position >= 0) actionList.set(position, event);
        else actionList.add(event);
        // commit writes synchronously, so the list is stored before the result is set and the
        // screen closes.
        preferences.edit().putString("wifi_actions", new Gson().toJson(actionList)).commit();
        Logger.v(Tag, "Wi-Fi action saved: " + event.getName() + ", state " + event.getState() + ", action " + event.getAction(), false);
        setResult(RESULT_OK);
        finish();
    }

    // Rows of text for the choice dialogs (list_row holds a TextView textview_caption)
    public static class CustomListAdapter extends ArrayAdapter<String> {

        public CustomListAdapter(Context context, int layoutId, ArrayList<String> items) {
            super(context, layoutId, R.id.textview_caption, items);
        }
    }
}
