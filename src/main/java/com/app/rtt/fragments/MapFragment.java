/*
 * Shows the device's latest position as a marker and the current track as a polyline on an
 * osmdroid map, with either online tile layers or offline mapsforge files as the source.
 * onCreateView sets up osmdroid, the map, its overlays and the buttons. onViewCreated then
 * subscribes showLocation and showTrack to the activity-scoped LocationViewModel. The chosen layer
 * and zoom level are kept in the default SharedPreferences. setLayer writes "map_layer" on every
 * switch, and onPause saves "map_zoom" so the next onCreateView can restore it.
 */
package com.app.rtt.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.app.realtimetracker.Wear;
import com.app.realtimetracker.databinding.FragmentMapLayoutBinding;
import com.app.realtimetracker.databinding.MapLayersDlgLayoutBinding;
import com.app.rtt.dao.LocationDao;
import com.app.rtt.dao.LocationHistory;
import com.app.rtt.settings.SettingsActivity;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import org.osmdroid.config.Configuration;
import org.osmdroid.mapsforge.MapsForgeTileProvider;
import org.osmdroid.mapsforge.MapsForgeTileSource;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Map page: the current position and the current track on an osmdroid map (online layers or offline mapsforge maps)
public class MapFragment extends Fragment {
    private static final String Tag = "RTT_MapFragment";
    /**
     * The order must match the RadioButton array in layersDialog, because index i of one selects
     * entry i of the other; LAYERS[0] is the fallback layer.
     */
    private static final String[] LAYERS = {"osm", "otm", "cycl", "hot", "de", "fr", "carto", "hydda", "stamen", "bing", "mapsforge"};
    private FragmentMapLayoutBinding binding;
    private SharedPreferences preferences;
    private MapView map;
    private Marker marker;
    private Polyline track;
    private GeoPoint position;
    /**
     * Static so that MapsForgeTileSource.createInstance runs only once per process, however many
     * times the fragment is recreated.
     */
    private static boolean mapsforgeInit = false;
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is started. After settings return OK, the layer is reapplied from preferences,
     * but only while the view still exists.
     */
    private final ActivityResultLauncher<Intent> mapSettings = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && binding != null) setLayer(preferences.getString("map_layer", LAYERS[0]));
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // osmdroid's configuration has to be loaded before the MapView is built, so that the user
        // agent and the tile cache folder apply to its tile requests.
        Configuration.getInstance().load(context, context.getSharedPreferences("osmdroid", Context.MODE_PRIVATE));
        Configuration.getInstance().setUserAgentValue(context.getPackageName());
        String cache = preferences.getString("pref_map_folder", "");
        // An empty "pref_map_folder" keeps osmdroid's default cache location.
        if (cache.length() != 0) Configuration.getInstance().setOsmdroidTileCache(new File(cache));

        binding = FragmentMapLayoutBinding.bind(inflater.inflate(Wear.getMapFragmentLayout(), container, false));
        position = null;
        map = new MapView(context);
        map.setMultiTouchControls(true);
        map.setTilesScaledToDpi(true);
        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        binding.mapView.addView(map, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        track = new Polyline(map);
        track.getOutlinePaint().setColor(Color.rgb(0, 120, 255));
        track.getOutlinePaint().setStrokeWidth(6f);
        marker = new Marker(map);
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        // Stays hidden until showLocation receives the first fix.
        marker.setEnabled(false);
        // Overlays are drawn in list order, so adding the track first keeps the marker on top of
        // the line.
        map.getOverlays().add(track);
        map.getOverlays().add(marker);
        map.getController().setZoom(preferences.getFloat("map_zoom", 15));
        setLayer(preferences.getString("map_layer", LAYERS[0]));

        binding.zoomcontrols.setOnZoomInClickListener(v -> map.getController().zoomIn());
        binding.zoomcontrols.setOnZoomOutClickListener(v -> map.getController().zoomOut());
        binding.centerFab.setOnClickListener(v -> {
            if (position != null) map.getController().animateTo(position);
        });
        binding.pointFab.setOnClickListener(v -> {
            // A bounding box needs at least two points; the 1.2 scale leaves a margin so the
            // track's ends are not at the screen edge.
            if (track.getActualPoints().size() > 1)
                map.zoomToBoundingBox(BoundingBox.fromGeoPoints(track.getActualPoints()).increaseByScale(1.2f), true);
        });
        binding.layerButton.setOnClickListener(v -> layersDialog());
        binding.getRoot().findViewById(R.id.map_settings_button).setOnClickListener(v -> {
            Intent settings = new Intent(context, SettingsActivity.class).putExtra("mode", SettingsActivity.MODE_MAP);
            // With no password set, the settings screen opens at once; otherwise it opens only
            // after the password dialog reports a correct entry, and a wrong entry shows a toast.
            if (preferences.getString("pref_passwd", "").equals("")) mapSettings.launch(settings);
            else SettingsActivity.enterPropertiesPasswordDlg(requireActivity(), new SettingsActivity.OnSettingsPasswordInputListener() {
                @Override
                public void onPasswordInput(boolean enter) {
                    if (enter) mapSettings.launch(settings);
                    else CustomTools.ShowToast(context, getString(R.string.pref_passwd_not_correct));
                }

                @Override
                public void onPasswordCancel() {
                }
            });
        });
        binding.nodataText.setText(R.string.map_no_location);
        // The spinner stays visible until showLocation gets its first LiveData value, whether or
        // not that value is null.
        binding.progress.setVisibility(View.VISIBLE);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ViewModel is scoped to the activity, so this fragment shares the location and
        // history data with the activity's other users of LocationViewModel. The observers follow
        // the view lifecycle and stop when the view is destroyed.
        LocationViewModel viewModel = new ViewModelProvider(requireActivity()).get(LocationViewModel.class);
        viewModel.getLocation().observe(getViewLifecycleOwner(), this::showLocation);
        viewModel.getHistory().observe(getViewLifecycleOwner(), this::showTrack);
    }

    @Override
    public void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
        // commit() writes synchronously, so the zoom is stored before the fragment can be torn
        // down; onCreateView reads it back, using 15 as the default.
        preferences.edit().putFloat("map_zoom", (float) map.getZoomLevelDouble()).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing binding makes showLocation, showTrack and the settings result callback return
        // early if they fire after the view is gone.
        map.onDetach();
        binding = null;
    }

    private void showLocation(LocationHistory location) {
        if (binding == null) return;
        binding.progress.setVisibility(View.GONE);
        // A null location shows the "no location" text and leaves the marker where it was.
        binding.nodataText.setVisibility(location == null ? View.VISIBLE : View.GONE);
        if (location == null) return;
        boolean first = position == null;
        position = new GeoPoint(location.latitude, location.longitude);
        marker.setPosition(position);
        marker.setEnabled(true);
        // The first fix jumps straight to the position; later fixes pan smoothly, so the map
        // follows movement without a long animation from the default center.
        if (first) map.getController().setCenter(position);
        else map.getController().animateTo(position);
        map.invalidate();
    }

    // the current track: points from its last start point
    private void showTrack(List<LocationDao.LocationFull> list) {
        if (binding == null || list == null) return;
        List<GeoPoint> points = new ArrayList<>();
        for (LocationDao.LocationFull p : list) {
            // Each start point drops everything collected so far, so only the last segment
            // remains; for example [A(start), B, C(start), D] gives [C, D].
            if (p.isStart) points.clear();
            // Points are skipped only when latitude and longitude are both zero; a point with just
            // one zero coordinate is kept.
            if (p.latitude != 0 || p.longitude != 0) points.add(new GeoPoint(p.latitude, p.longitude));
        }
        track.setPoints(points);
        map.invalidate();
    }

    private void setLayer(String layer) {
        Context context = requireContext();
        if (layer.equals("mapsforge")) {
            File[] files = new File(preferences.getString("pref_mapsforge_folder", "")).listFiles((dir, name) -> name.toLowerCase().endsWith(".map"));
            // When the folder cannot be listed or contains no .map files, the code shows a toast
            // and falls through to the online branch with LAYERS[0], and that fallback is what
            // gets saved.
            if (files == null || files.length == 0) {
                CustomTools.ShowToast(context, getString(R.string.map_no_offline_maps));
                layer = LAYERS[0];
            } else {
                if (!mapsforgeInit) {
                    MapsForgeTileSource.createInstance(requireActivity().getApplication());
                    mapsforgeInit = true;
                }
                MapsForgeTileSource source = MapsForgeTileSource.createFromFiles(files);
                // The offline branch returns here so that the online tile provider below does not
                // replace the mapsforge one.
                map.setTileProvider(new MapsForgeTileProvider(new SimpleRegisterReceiver(context), source, null));
                preferences.edit().putString("map_layer", layer).commit();
                Logger.v(Tag, "Offline maps: " + files.length, false);
                return;
            }
        }
        map.setTileProvider(new MapTileProviderBasic(context, tileSource(layer)));
        preferences.edit().putString("map_layer", layer).commit();
        Logger.v(Tag, "Map layer: " + layer, false);
    }

    private static ITileSource tileSource(String layer) {
        // Any name without a case, "osm" included, gets the default MAPNIK source.
        switch (layer) {
            case "otm": return TileSourceFactory.OpenTopo;
            case "cycl": return xy(layer, 18, ".png", "https://a.tile-cyclosm.openstreetmap.fr/cyclosm/", "https://b.tile-cyclosm.openstreetmap.fr/cyclosm/");
            case "hot": return xy(layer, 19, ".png", "https://a.tile.openstreetmap.fr/hot/", "https://b.tile.openstreetmap.fr/hot/");
            case "de": return xy(layer, 18, ".png", "https://tile.openstreetmap.de/");
            case "fr": return xy(layer, 19, ".png", "https://a.tile.openstreetmap.fr/osmfr/", "https://b.tile.openstreetmap.fr/osmfr/");
            case "carto": return xy(layer, 19, ".png", "https://a.basemaps.cartocdn.com/rastertiles/voyager/", "https://b.basemaps.cartocdn.com/rastertiles/voyager/");
            case "hydda": return xy(layer, 18, ".png", "https://a.tile.openstreetmap.se/hydda/full/", "https://b.tile.openstreetmap.se/hydda/full/");
            case "stamen": return xy(layer, 18, ".png", "https://tiles.stadiamaps.com/tiles/stamen_terrain/");
            case "bing": return new BingTileSource();
            default: return TileSourceFactory.MAPNIK;
        }
    }

    private static ITileSource xy(String name, int maxZoom, String ending, String... urls) {
        // Tiles are 256 px and zoom starts at 0. osmdroid chooses among the given base URLs for
        // each request, and each request URL is built as base/zoom/x/y plus the ending.
        return new XYTileSource(name, 0, maxZoom, 256, ending, urls, "© OpenStreetMap contributors");
    }

    // Bing aerial tiles are addressed by quadkey
    private static class BingTileSource extends OnlineTileSourceBase {
        BingTileSource() {
            super("bing", 1, 19, 256, ".jpeg", new String[]{"https://ecn.t0.tiles.virtualearth.net/tiles/a", "https://ecn.t1.tiles.virtualearth.net/tiles/a"});
        }

        @Override
        public String getTileURLString(long index) {
            // Builds the quadkey by taking one digit per zoom level, from the highest bit down;
            // each digit is the x bit plus twice the y bit. For example, zoom 3 with x=5 (101) and
            // y=3 (011) gives the digits 1, 2, 3, so the key is "123".
            int x = MapTileIndex.getX(index), y = MapTileIndex.getY(index);
            StringBuilder key = new StringBuilder();
            for (int i = MapTileIndex.getZoom(index); i > 0; i--) {
                int mask = 1 << (i - 1);
                key.append(((x & mask) != 0 ? 1 : 0) + ((y & mask) != 0 ? 2 : 0));
            }
            return getBaseUrl() + key + ".jpeg?g=1";
        }
    }

    private void layersDialog() {
        MapLayersDlgLayoutBinding dlgBinding = MapLayersDlgLayoutBinding.inflate(getLayoutInflater());
        // Indexed in parallel with LAYERS, so both arrays must list the layers in the same order.
        RadioButton[] buttons = {dlgBinding.osmButton, dlgBinding.otmButton, dlgBinding.cyclButton, dlgBinding.hotButton,
                dlgBinding.deButton, dlgBinding.frButton, dlgBinding.cartoButton, dlgBinding.hyddaButton,
                dlgBinding.stamenButton, dlgBinding.bingButton, dlgBinding.mapsforgeButton};
        String current = preferences.getString("map_layer", LAYERS[0]);
        for (int i = 0; i < LAYERS.length; i++) buttons[i].setChecked(LAYERS[i].equals(current));
        final Dialog dlg = new Dialog(requireContext(), android.R.style.Theme_Panel);
        // A transparent window background lets the dialog layout draw its own shape on the
        // Theme_Panel window.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dlg.setContentView(dlgBinding.getRoot());
        // Closing the dialog by touching outside it changes nothing; only the apply button calls
        // setLayer.
        dlg.setCanceledOnTouchOutside(true);
        dlgBinding.applyBtnDlg.setOnClickListener(v -> {
            for (int i = 0; i < LAYERS.length; i++) {
                if (buttons[i].isChecked()) setLayer(LAYERS[i]);
            }
            dlg.dismiss();
        });
        dlg.show();
    }
}
