/*
 * Shows, adds, edits and removes per-network rules, each a NetworkEvent, stored as a Gson JSON
 * array under "wifi_actions" in the default shared preferences. onCreate loads that array into
 * actionList, binds it to NetworkActionAdapter and wires the create button, the row taps and the
 * global enable switch. Creating and editing happen in Activity_EditWiFi, started for a result;
 * onActivityResult then re-reads the JSON and records the current SSID and network id. The
 * activity and the adapter share one actionList instance, so every change mutates it in place and
 * then calls notifyDataSetChanged. Each change path ends in setWifiService, which calls
 * Commons.startWifiService.
 */
package com.app.rtt.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Receiver_NetworkChange;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Activity_WiFi extends AppCompatActivity {

    public static final int WIFI_ADD = 0;
    public static final int WIFI_EDIT = 1;
    /**
     * The state values index the network_state string array and the ACTION_* values index
     * network_action when a row is drawn, so their order must match those arrays.
     */
    public static final int WIFI_STATE_ON = 0;
    public static final int WIFI_STATE_OFF = 1;
    public static final int ACTION_START_FULL = 0;
    public static final int ACTION_START_ECO = 1;
    public static final int ACTION_STOP = 2;
    public static final int ACTION_START_SEND = 3;
    public static final int ACTION_START_ONE_SEND = 4;


    private SharedPreferences preferences;
    private Button createButton;
    private SwitchCompat enableSwitch;
    private ListView listView;
    private TextView noDataText;
    private NetworkActionAdapter actionAdapter;
    /**
     * Created once in onCreate and never reassigned afterwards, because the adapter keeps a
     * reference to this same list.
     */
    private ArrayList<NetworkEvent> actionList;
    private String[] stateDesc;
    private String[] actionDesc;
    /**
     * One request code serves both create and edit, and onActivityResult reloads the list without
     * checking it.
     */
    private int EDIT_WIFI_REQUEST = 1001;
    /**
     * Kept as a field so that turning the switch back on can dismiss the indefinite snackbar.
     */
    private Snackbar wifiSnackbar;

    @Override
    protected void attachBaseContext(Context base) {
        // The locale-wrapped context must be attached before SplitCompat installs the activity's
        // split resources.
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.wifi_activity_layout);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        stateDesc = getResources().getStringArray(R.array.network_state);
        actionDesc = getResources().getStringArray(R.array.network_action);

        createButton = findViewById(R.id.header_create);

        enableSwitch = findViewById(R.id.wifi_switch);

        noDataText = findViewById(android.R.id.empty);
        // An empty string is the marker for "no saved rules", so parsing is skipped and the list
        // falls back to a new empty one.
        String json = preferences.getString("wifi_actions", "");
        if (json.length() != 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<NetworkEvent>>() {
            }.getType();
            actionList = gson.fromJson(json, type);
        }

        // Gson returns null for the JSON text "null", so this guard covers that case as well as
        // the empty case.
        if (actionList == null) actionList = new ArrayList<>();

        listView = findViewById(android.R.id.list);
        actionAdapter = new NetworkActionAdapter(this, actionList);
        listView.setAdapter(actionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectDialog(i);
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes no "position" extra, unlike the edit path in selectDialog, which passes
                // the row index.
                startActivityForResult(new Intent(Activity_WiFi.this, Activity_EditWiFi.class), EDIT_WIFI_REQUEST);
            }
        });

        // Registered before the saved state is applied below, so the listener runs at startup only
        // if the saved value differs from the switch's current state.
        enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // commit writes synchronously, so the new flag is stored before setWifiService runs.
            preferences.edit().putBoolean("wifi_switch_enabled", isChecked).commit();
            //если глобально выключаем службу по wifi, то выключаем и блокировку по одному из активных режимов
            if (!isChecked) preferences.edit().remove("lock_ext_modes_item").commit();

            // Redraws the rows so they switch between the grey and white colours chosen in
            // getView.
            actionAdapter.notifyDataSetChanged();
            setWifiService();

            // The snackbar appears only when rules exist; its action checks the switch again,
            // which re-enters this listener and dismisses the snackbar.
            if (!isChecked && actionList.size() != 0) {
                wifiSnackbar = Snackbar.make(listView, getString(R.string.wifi_disable_text), Snackbar.LENGTH_INDEFINITE);
                wifiSnackbar.setAction(R.string.enable_btn, v -> {
                    enableSwitch.setChecked(true);
                });
                wifiSnackbar.show();
            }
            if (isChecked && wifiSnackbar != null) wifiSnackbar.dismiss();
        });

        // A missing preference counts as enabled.
        enableSwitch.setChecked(preferences.getBoolean("wifi_switch_enabled", true));
        // Repeats the listener's cleanup for the case where applying the saved state did not
        // change the switch, so the listener never ran.
        if (!enableSwitch.isChecked())
            preferences.edit().remove("lock_ext_modes_item").commit();

        if (actionList.size() != 0) {
            noDataText.setVisibility(View.GONE);
            enableSwitch.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            enableSwitch.setVisibility(View.GONE);
        }

        if (!enableSwitch.isChecked() && actionList.size() != 0) {
            wifiSnackbar = Snackbar.make(listView, getString(R.string.wifi_disable_text), Snackbar.LENGTH_INDEFINITE);
            wifiSnackbar.setAction(R.string.enable_btn, v -> {
                enableSwitch.setChecked(true);
            });
            wifiSnackbar.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Becomes true only when the list was empty and the switch was off. Forcing it on then
        // fires the listener, which already calls setWifiService, so the call at the end is
        // skipped. If the switch was already on, setChecked(true) changes nothing, the flag stays
        // false and the final call runs.
        boolean oldListIsEmpty = false;
        String json = preferences.getString("wifi_actions", "");
        if (json.length() != 0) {
            if (actionList.size() == 0) {
                oldListIsEmpty = !enableSwitch.isChecked();
                enableSwitch.setChecked(true);
            }
            // Cleared and refilled rather than reassigned, so the adapter keeps seeing the same
            // list.
            actionList.clear();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<NetworkEvent>>() {
            }.getType();
            actionList.addAll(gson.fromJson(json, type));

        }
        actionAdapter.notifyDataSetChanged();
        if (actionList.size() != 0) {
            noDataText.setVisibility(View.GONE);
            enableSwitch.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            enableSwitch.setVisibility(View.GONE);
        }

        // Stores the connected SSID and network id only when WifiManager reports
        // WIFI_STATE_ENABLED and the connectivity helper returns 1; otherwise it stores "" and -1.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int status = Receiver_NetworkChange.NetworkUtil.getConnectivityStatusString(getApplicationContext());
        if (wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && status == 1) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            preferences.edit().putString("wifi", wifiInfo.getSSID()).commit();
            preferences.edit().putInt("wifi_id", wifiInfo.getNetworkId()).commit();
        } else {
            preferences.edit().putString("wifi", "").commit();
            preferences.edit().putInt("wifi_id", -1).commit();
        }

        if (!oldListIsEmpty) setWifiService();
    }

    /**
     * position is the index of the tapped row in actionList, and it is captured for both menu
     * actions.
     */
    private void selectDialog(final int position) {
        ArrayList<String> list = new ArrayList<>();
        // Menu index 0 is treated as edit and any other index as remove, so the order of
        // network_menu decides the behaviour.
        String[] titles = getResources().getStringArray(R.array.network_menu);
        for (int i = 0; i < titles.length; i++) {
            list.add(titles[i]);
        }

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dlg_list_with_apply, null, false);

        // The size comes from the visible display frame: a 1080x1920 portrait frame gives 972x960,
        // and a 1920x1080 landscape frame gives 1344x864. Any other orientation keeps the default
        // layout.
        final Dialog dlg = new Dialog(this, android.R.style.Theme_Panel);
        final Rect scr = new Rect();
        dlg.getWindow().getDecorView().getWindowVisibleDisplayFrame(scr);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dlg.setContentView(view);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (scr.width() * 0.7f), (int) (scr.height() * 0.8f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (scr.width() * 0.9f), (int) (scr.height() * 0.5f));
        }


        final Activity_EditWiFi.CustomListAdapter customAdapter = new Activity_EditWiFi.CustomListAdapter(this, R.layout.list_row, list);
        ListView listView = dlg.findViewById(R.id.list_dlg);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(customAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) { ///edit
                    Intent intent = new Intent(Activity_WiFi.this, Activity_EditWiFi.class);
                    // The edit screen receives the list index through the "position" extra.
                    intent.putExtra("position", position);
                    startActivityForResult(intent, EDIT_WIFI_REQUEST);
                } else { ///remove

                    // Uses the NetworkEvent overload of equals, which compares all fields. If the
                    // removed rule matches the current block event, the stored lock is cleared.
                    NetworkEvent event = Commons.getBlockEvent(getApplicationContext());
                    if (event != null && event.equals(actionList.get(position))){
                        preferences.edit().remove("lock_ext_modes_item").commit();
                    }
                    // The argument is an int, so this removes by index, not by object.
                    actionList.remove(position);
                    // A non-empty list is re-serialised and the current network is refreshed. An
                    // empty list is stored as "", which loading treats as no data.
                    if (actionList.size() != 0) {
                        Gson gson = new Gson();
                        preferences.edit().putString("wifi_actions", gson.toJson(actionList)).commit();
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        int status = Receiver_NetworkChange.NetworkUtil.getConnectivityStatusString(getApplicationContext());
                        if (wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && status == 1) {
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            preferences.edit().putString("wifi", wifiInfo.getSSID()).commit();
                            preferences.edit().putInt("wifi_id", wifiInfo.getNetworkId()).commit();
                        } else {
                            preferences.edit().putString("wifi", "").commit();
                            preferences.edit().putInt("wifi_id", -1).commit();
                        }
                    } else {
                        preferences.edit().putString("wifi_actions", "").commit();
                    }

                    actionAdapter.notifyDataSetChanged();
                    if (actionList.size() != 0) {
                        noDataText.setVisibility(View.GONE);
                        enableSwitch.setVisibility(View.VISIBLE);
                    } else {
                        noDataText.setVisibility(View.VISIBLE);
                        enableSwitch.setVisibility(View.GONE);
                        // If the switch was on, unchecking it fires the listener, which stores
                        // false and starts the service again. No snackbar is shown there because
                        // the list is already empty.
                        enableSwitch.setChecked(false);
                        if (wifiSnackbar != null) wifiSnackbar.dismiss();
                    }
                    setWifiService();
                }
                dlg.dismiss();
            }
        });
        Button button = dlg.findViewById(R.id.apply_btn_dlg);
        button.setText(getString(com.lorvito.updater.R.string.cancel));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();

    }


    /**
     * The single place where the service start is requested, called after every change to the
     * rules or to the switch.
     */
    private void setWifiService() {
        Commons.startWifiService(getApplicationContext());
    }


    /**
     * An inner class, not static, because getView reads the activity's stateDesc, actionDesc,
     * actionList and enableSwitch.
     */
    public class NetworkActionAdapter extends BaseAdapter {

        Context ctx;
        LayoutInflater lInflater;
        ArrayList<NetworkEvent> objects;

        NetworkActionAdapter(Context context, ArrayList<NetworkEvent> products) {
            ctx = context;
            objects = products;
            lInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // кол-во элементов
        @Override
        public int getCount() {
            return objects.size();
        }

        // элемент по позиции
        @Override
        public Object getItem(int position) {
            return objects.get(position);
        }

        // id по позиции
        @Override
        public long getItemId(int position) {
            // The row index doubles as the id, so ids shift when a rule above is removed.
            return position;
        }

        // пункт списка
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // используем созданные, но не используемые view
            View view = convertView;
            if (view == null) {
                view = lInflater.inflate(R.layout.wifi_list_item, parent, false);
            }

            NetworkEvent p = getNetworkAction(position);

            TextView nameText = view.findViewById(R.id.name_text);
            TextView stateText = view.findViewById(R.id.state_text);
            TextView actionText = view.findViewById(R.id.actoin_text);
            TextView blockText = view.findViewById(R.id.block_text);

            nameText.setText(p.name);
            // state and action are used directly as array indices; a value outside the array
            // bounds throws ArrayIndexOutOfBoundsException.
            stateText.setText(stateDesc[p.state]);
            actionText.setText(actionDesc[p.action]);
            // Builds a comma-separated list in a fixed order: accelerometer, charge, schedule. For
            // a block of 0x06 the result is "<charge>, <schedule>"; for 0 the label is hidden.
            String block = actionList.get(position).isAccelerometerBlocked() ? getString(R.string.block_acc) : "";
            block += actionList.get(position).isChargeBlocked() ? ((block.length() == 0 ? "" : ", ") + getString(R.string.block_charge)) : "";
            block += actionList.get(position).isScheduleBlocked() ? ((block.length() == 0 ? "" : ", ") + getString(R.string.block_schedule)) : "";
            if (block.length() == 0) {
                blockText.setVisibility(View.GONE);
            }else {
                blockText.setVisibility(View.VISIBLE);
                blockText.setText(getString(R.string.block_subtitle) + " " + block);
            }
            // When the switch is off, all four texts turn grey. When it is on, they turn white and
            // the block line uses the red colour resource.
            if (!enableSwitch.isChecked()) {
                nameText.setTextColor(Color.parseColor("#868686"));
                stateText.setTextColor(Color.parseColor("#868686"));
                actionText.setTextColor(Color.parseColor("#868686"));
                blockText.setTextColor(Color.parseColor("#868686"));
            }else {
                nameText.setTextColor(Color.parseColor("#FFFFFF"));
                stateText.setTextColor(Color.parseColor("#FFFFFF"));
                actionText.setTextColor(Color.parseColor("#FFFFFF"));
                blockText.setTextColor(getResources().getColor(com.app.lgtregistration.R.color.colorRed));
            }
            return view;
        }

        // событие по позиции
        NetworkEvent getNetworkAction(int position) {
            return ((NetworkEvent) getItem(position));
        }


    }


    /**
     * Gson serialises these private fields by name, so renaming a field stops saved JSON from
     * mapping onto it. block holds a bitmask built from the BLOCK_* flags.
     */
    public static class NetworkEvent {

        /**
         * Each flag is a separate bit, so flags combine: accelerometer plus schedule is 0x01 |
         * 0x04 = 0x05.
         */
        public static final byte BLOCK_ACCELEROMETER = 0x01;
        public static final byte BLOCK_CHARGE = 0x02;
        public static final byte BLOCK_SCHEDULE = 0x04;

        private String name;
        private String bssid;
        private int state;
        private int action;
        private byte block;

        public NetworkEvent(String name, String bssid, int state, int action) {
            this.name = name;
            this.bssid = bssid;
            this.state = state;
            this.action = action;
            this.block = 0;
        }

        public NetworkEvent(String name, String bssid, int state, int action, byte block) {
            this.name = name;
            this.bssid = bssid;
            this.state = state;
            this.action = action;
            this.block = block;
        }

        /**
         * Builds a new instance from the same field values instead of calling super.clone.
         */
        @Override
        public NetworkEvent clone() {
            return new NetworkEvent(name, bssid, state, action, block);
        }

        public byte getBlock() {
            return block;
        }

        /**
         * Overloads equals(Object) rather than overriding it, so collection methods such as
         * contains and remove(Object) do not use it. A null name or bssid on this instance throws
         * NullPointerException.
         */
        public boolean equals(NetworkEvent event) {
            if (this.name.equals(event.name) && this.bssid.equals(event.bssid)
                    && this.state == event.state && this.action == event.action
                    && this.block == event.block) {
                return true;
            }
            return false;
        }

        /**
         * The compound assignment narrows the int result to byte; for example, adding BLOCK_CHARGE
         * to 0x01 gives 0x03.
         */
        public void addBlockFlag(int f) {
            block |= f;
        }

        public void removeBlockFlag(int f) {
            // Clears bits only when all bits of f are set: with a block of 0x03, f = 0x06 leaves
            // it unchanged, while f = 0x02 gives 0x01.
            if ((block & f) == f) block ^= f;
        }

        public boolean isAccelerometerBlocked() {
            return ((block & BLOCK_ACCELEROMETER) == BLOCK_ACCELEROMETER);
        }

        public boolean isChargeBlocked() {
            return ((block & BLOCK_CHARGE) == BLOCK_CHARGE);
        }

        public boolean isScheduleBlocked() {
            return ((block & BLOCK_SCHEDULE) == BLOCK_SCHEDULE);
        }

        public String getName() {
            // Returns "" in place of null, whereas the adapter reads the name field directly.
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBssid() {
            return bssid == null ? "" : bssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }
    }

}
