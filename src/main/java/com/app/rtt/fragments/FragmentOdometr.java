/*
 * Odometer screen with two inputs. The first is LocationViewModel LiveData (last location, full
 * history, tracker state), shared at activity scope and observed for the view's lifetime. The
 * second is local broadcasts with live speed, position, GPS and internet states and a reload
 * signal, received only while resumed. While resumed it also sets the update_ui preference to
 * true, which other code can read. showHistory splits the history at the last start point and
 * derives distances, durations, maxima and two line charts for the whole history and the current
 * track.
 */
package com.app.rtt.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Wear;
import com.app.realtimetracker.databinding.OdometrfragmentBinding;
import com.app.rtt.dao.LocationDao;
import com.app.rtt.dao.LocationHistory;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Odometer page: current speed, position, altitude, satellites, internet and the track statistics with speed/altitude charts
public class FragmentOdometr extends Fragment {
    private static final String Tag = "RTT_FragmentOdometr";
    /**
     * At most this many of the latest track points are charted.
     */
    private static final int CHART_POINTS = 100;
    private OdometrfragmentBinding binding;
    private SharedPreferences preferences;
    private LocationViewModel viewModel;
    private String[] gpsStates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id comes from Wear.getOdometrFragmentLayout, but OdometrfragmentBinding.bind
        // is used. Whichever layout is returned must contain every view that binding requires, or
        // bind throws.
        binding = OdometrfragmentBinding.bind(inflater.inflate(Wear.getOdometrFragmentLayout(), container, false));
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        gpsStates = getResources().getStringArray(R.array.odm_gps_states);
        initChart(binding.speedLineChart);
        initChart(binding.altLineChart);
        binding.mapIcon.setOnClickListener(v -> {
            if (getActivity() instanceof Activity_RealTimeTracker)
                ((Activity_RealTimeTracker) getActivity()).setMapFragment();
        });
        binding.posShareIcon.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, binding.posText.getText().toString());
            startActivity(Intent.createChooser(intent, null));
        });
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this fragment shares one ViewModel instance with the
        // activity's other users.
        viewModel = new ViewModelProvider(requireActivity()).get(LocationViewModel.class);
        // Tied to the view lifecycle, so updates stop at onDestroyView, when binding becomes null.
        viewModel.getLocation().observe(getViewLifecycleOwner(), this::showLocation);
        viewModel.getHistory().observe(getViewLifecycleOwner(), this::showHistory);
        viewModel.getState().observe(getViewLifecycleOwner(), this::showState);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("odm_update_data");
        filter.addAction("odm_update_gps");
        filter.addAction("odm_update_gprs");
        filter.addAction("odm_update_static");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter);
        // commit() writes synchronously, so the flag is already stored when onResume returns.
        preferences.edit().putBoolean("update_ui", true).commit();
        // -1 when the tracker is not running (Service_start_type 0), which shows the offline text.
        // Otherwise is_internet picks index 1 (true) or 0 (false).
        showInternet(preferences.getInt("Service_start_type", 0) != 0 ? (preferences.getBoolean("is_internet", false) ? 1 : 0) : -1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        preferences.edit().putBoolean("update_ui", false).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views. The receiver and the show methods check for null, so late events do
        // nothing.
        binding = null;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (binding == null || intent.getAction() == null) return;
            switch (intent.getAction()) {
                case "odm_update_data":
                    // Speed arrives in m/s and is shown in km/h: 10 m/s × 3.6 = 36.
                    binding.speedText.setText(String.valueOf(Math.round(intent.getFloatExtra("odm_speed_value", 0) * 3.6)));
                    binding.altText.setText(String.valueOf(Math.round(intent.getDoubleExtra("odm_altitude_value", 0))));
                    binding.azimuthText.setText(String.valueOf(Math.round(intent.getFloatExtra("odm_bearing_value", 0))));
                    // A negative satellite count is shown as 0.
                    binding.satText.setText(String.valueOf(Math.max(0, intent.getIntExtra("odm_satts_value", 0))));
                    binding.posText.setText(position(intent.getDoubleExtra("odm_lat_value", 0), intent.getDoubleExtra("odm_lon_value", 0)));
                    break;
                case "odm_update_gps":
                    int gps = intent.getIntExtra("odm_gps_value", -1);
                    // Values outside the odm_gps_states array are ignored and the old text stays.
                    if (gps >= 0 && gps < gpsStates.length) binding.locText.setText(gpsStates[gps]);
                    break;
                case "odm_update_gprs":
                    showInternet(intent.getIntExtra("odm_gprs_value", -1));
                    break;
                case "odm_update_static":
                    // Asks the ViewModel to reload from the app database, and the new list reaches
                    // showHistory through the history LiveData.
                    viewModel.loadData(App_Application.getInstance().getDatabase(), null);
                    break;
            }
        }
    };

    private void showInternet(int state) {
        // A negative state shows the offline text. Other values index odm_internet_states.
        if (state < 0) binding.internetText.setText(R.string.odm_offline_off);
        else binding.internetText.setText(getResources().getStringArray(R.array.odm_internet_states)[state]);
    }

    private void showState(Intent intent) {
        // Only state intents with a "sat" extra are used. A "gps" value other than gps, lbs or
        // none leaves locText unchanged.
        if (binding == null || intent == null || !intent.hasExtra("sat")) return;
        binding.satText.setText(String.valueOf(intent.getIntExtra("sat", 0)));
        String gps = intent.getStringExtra("gps");
        // Maps to fixed indexes of odm_gps_states: gps → 0, lbs → 4, none → 3.
        if ("gps".equals(gps)) binding.locText.setText(gpsStates[0]);
        else if ("lbs".equals(gps)) binding.locText.setText(gpsStates[4]);
        else if ("none".equals(gps)) binding.locText.setText(gpsStates[3]);
    }

    private void showLocation(LocationHistory location) {
        if (binding == null || location == null) return;
        binding.posText.setText(position(location.latitude, location.longitude));
        binding.speedText.setText(String.valueOf(Math.round(location.speed * 3.6)));
        binding.altText.setText(String.valueOf(Math.round(location.altitude)));
        binding.azimuthText.setText(String.valueOf(Math.round(location.azimtuh)));
    }

    private static String position(double lat, double lon) {
        // Six decimals with a dot separator whatever the device locale, for example "12.500000,
        // -3.250000". The share button sends this text.
        return String.format(Locale.US, "%.6f, %.6f", lat, lon);
    }

    // whole history and the current track (from its last start point)
    private void showHistory(List<LocationDao.LocationFull> list) {
        if (binding == null || list == null) return;
        // start ends as the index of the last isStart point. If none is flagged it stays 0, and
        // the track is the whole history.
        int start = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isStart) start = i;
        }
        // subList is a view of list, so track indexes start at 0 at the start point.
        List<LocationDao.LocationFull> track = list.subList(start, list.size());
        // distance returns meters. Dividing by 1000 gives km, for example 12345 m → "12.35".
        binding.distAllText.setText(String.format(Locale.US, "%.2f", distance(list) / 1000));
        binding.distText.setText(String.format(Locale.US, "%.2f", distance(track) / 1000));
        binding.timeAllText.setText(duration(list));
        binding.timeText.setText(duration(track));
        binding.maxSpeedText.setText(String.valueOf(Math.round(max(list, true) * 3.6)));
        binding.maxSpeedStartText.setText(String.valueOf(Math.round(max(track, true) * 3.6)));
        binding.maxAltText.setText(String.valueOf(Math.round(max(list, false))));
        binding.maxAltStartText.setText(String.valueOf(Math.round(max(track, false))));

        List<Entry> speed = new ArrayList<>();
        List<Entry> alt = new ArrayList<>();
        // Charts only the last CHART_POINTS track points, keeping their track indexes as x. For a
        // 250-point track, x runs from 150 to 249.
        for (int i = Math.max(0, track.size() - CHART_POINTS); i < track.size(); i++) {
            speed.add(new Entry(i, (float) (track.get(i).speed * 3.6)));
            alt.add(new Entry(i, (float) track.get(i).altitude));
        }
        setChartData(binding.speedLineChart, speed, binding.legend1Text.getText().toString(), Color.rgb(0, 150, 220));
        setChartData(binding.altLineChart, alt, binding.legend2Text.getText().toString(), Color.rgb(240, 140, 0));
        Logger.v(Tag, "History points: " + list.size() + ", track points: " + track.size(), false);
    }

    /**
     * Points at exactly (0, 0) are skipped without resetting prev. The next valid point is
     * therefore measured from the last valid one, and fewer than two valid points give 0.
     */
    private static double distance(List<LocationDao.LocationFull> list) {
        double meters = 0;
        float[] result = new float[1];
        LocationDao.LocationFull prev = null;
        for (LocationDao.LocationFull p : list) {
            if (p.latitude == 0 && p.longitude == 0) continue;
            if (prev != null) {
                Location.distanceBetween(prev.latitude, prev.longitude, p.latitude, p.longitude, result);
                meters += result[0];
            }
            prev = p;
        }
        return meters;
    }

    private static String duration(List<LocationDao.LocationFull> list) {
        // Uses the first and last dates in milliseconds. Fewer than two points or a negative span
        // give 0. For example 3 725 000 ms → 3725 s → "01:02:05"; spans over 99 hours widen the
        // hour field.
        long sec = list.size() < 2 ? 0 : Math.max(0, list.get(list.size() - 1).date - list.get(0).date) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }

    /**
     * Starts from 0, so an empty list or only negative values (such as altitudes below sea level)
     * give 0.
     */
    private static double max(List<LocationDao.LocationFull> list, boolean speed) {
        double max = 0;
        for (LocationDao.LocationFull p : list) max = Math.max(max, speed ? p.maxSpeed : p.maxAlt);
        return max;
    }

    /**
     * Hides description, legend, x labels and the right axis. An empty "no data" text keeps charts
     * blank until the history arrives.
     */
    private void initChart(LineChart chart) {
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getXAxis().setDrawLabels(false);
        chart.getAxisRight().setEnabled(false);
        chart.setNoDataText("");
    }

    private void setChartData(LineChart chart, List<Entry> entries, String label, int color) {
        LineDataSet set = new LineDataSet(entries, label);
        set.setColor(color);
        set.setLineWidth(2f);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        // Each call replaces the whole data set. invalidate() makes the chart redraw with it.
        chart.setData(new LineData(set));
        chart.invalidate();
    }
}
