/*
 * Binds the map fragment layout, whose root is a RelativeLayout, to its map container, three
 * floating buttons, zoom controls, progress bar and no-data text. The inflate overloads inflate
 * R.layout.fragment_map_layout and pass the root to bind. bind resolves the seven children in
 * order and throws on the first one it cannot find. Callers use the fields only after bind has
 * succeeded, since no instance exists otherwise.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentMapLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton centerFab;

  @NonNull
  public final FloatingActionButton layerButton;

  /**
   * This is typed as a plain FrameLayout, so callers get a container to put content into rather
   * than a map widget.
   */
  @NonNull
  public final FrameLayout mapView;

  @NonNull
  public final TextView nodataText;

  @NonNull
  public final FloatingActionButton pointFab;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ZoomControls zoomcontrols;

  /**
   * The constructor is private and only stores references. bind is the only caller.
   */
  private FragmentMapLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton centerFab, @NonNull FloatingActionButton layerButton,
      @NonNull FrameLayout mapView, @NonNull TextView nodataText,
      @NonNull FloatingActionButton pointFab, @NonNull ProgressBar progress,
      @NonNull ZoomControls zoomcontrols) {
    this.rootView = rootView;
    this.centerFab = centerFab;
    this.layerButton = layerButton;
    this.mapView = mapView;
    this.nodataText = nodataText;
    this.pointFab = pointFab;
    this.progress = progress;
    this.zoomcontrols = zoomcontrols;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value for bind. The parent is used only for
    // LayoutParams, and addView below requires it to be non-null when attaching.
    View root = inflater.inflate(R.layout.fragment_map_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups run in field order. If both center_fab and map_view are missing, only center_fab
      // is reported, because the block exits at the first failure.
      id = R.id.center_fab;
      FloatingActionButton centerFab = ViewBindings.findChildViewById(rootView, id);
      if (centerFab == null) {
        break missingId;
      }

      id = R.id.layer_button;
      FloatingActionButton layerButton = ViewBindings.findChildViewById(rootView, id);
      if (layerButton == null) {
        break missingId;
      }

      id = R.id.map_view;
      FrameLayout mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.nodata_text;
      TextView nodataText = ViewBindings.findChildViewById(rootView, id);
      if (nodataText == null) {
        break missingId;
      }

      id = R.id.point_fab;
      FloatingActionButton pointFab = ViewBindings.findChildViewById(rootView, id);
      if (pointFab == null) {
        break missingId;
      }

      // findChildViewById returns the first match among the root's children in child order, so the
      // id must be unique within this tree for this reference to be the intended bar.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.zoomcontrols;
      ZoomControls zoomcontrols = ViewBindings.findChildViewById(rootView, id);
      if (zoomcontrols == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after all seven children are found. A different
      // root type fails here with ClassCastException.
      return new FragmentMapLayoutBinding((RelativeLayout) rootView, centerFab, layerButton, mapView,
          nodataText, pointFab, progress, zoomcontrols);
    }
    // The id that broke out of the block is resolved to its full resource name for the message
    // below.
    String missingId = rootView.getResources().getResourceName(id);
    // Surfaces as an unchecked NullPointerException whose text is the prefix plus that name, for
    // example a name ending in id/zoomcontrols.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
