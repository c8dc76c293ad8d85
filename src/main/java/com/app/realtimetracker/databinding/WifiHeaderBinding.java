/*
 * Binds the wifi_header layout: a RelativeLayout root that also serves as the wifi_toolbar view,
 * plus a create button, a divider view and a SwitchCompat looked up beneath it. Inflation ends in
 * bind. bind checks the three child ids in order and then reuses the root for wifiToolbar, so only
 * the three child lookups can fail.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

/**
 * A view binding of the {@code wifi_header.xml} layout file.
 */
public final class WifiHeaderBinding implements ViewBinding {
  /**
   * The root view of this layout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The view binding of {@code R.id.header_create}.
   */
  @NonNull
  public final Button headerCreate;

  /**
   * The view binding of {@code R.id.view_devider}.
   */
  @NonNull
  public final View viewDevider;

  /**
   * The view binding of {@code R.id.wifi_switch}.
   */
  @NonNull
  public final SwitchCompat wifiSwitch;

  /**
   * The view binding of {@code R.id.wifi_toolbar}.
   */
  @NonNull
  public final RelativeLayout wifiToolbar;

  /**
   * bind passes the same object as rootView and wifiToolbar.
   */
  private WifiHeaderBinding(@NonNull RelativeLayout rootView, @NonNull Button headerCreate,
      @NonNull View viewDevider, @NonNull SwitchCompat wifiSwitch,
      @NonNull RelativeLayout wifiToolbar) {
    this.rootView = rootView;
    this.headerCreate = headerCreate;
    this.viewDevider = viewDevider;
    this.wifiSwitch = wifiSwitch;
    this.wifiToolbar = wifiToolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root that bind expects; when
    // attachToParent is true, the parent must be non-null.
    View root = inflater.inflate(R.layout.wifi_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // If header_create is missing, id still holds it when the block is left, the exception names
      // header_create, and no further lookups run.
      id = R.id.header_create;
      Button headerCreate = ViewBindings.findChildViewById(rootView, id);
      if (headerCreate == null) {
        break missingId;
      }

      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      id = R.id.wifi_switch;
      SwitchCompat wifiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (wifiSwitch == null) {
        break missingId;
      }

      // wifi_toolbar is the root itself, so it is cast rather than searched for, and it cannot be
      // missing once the three lookups have succeeded.
      RelativeLayout wifiToolbar = (RelativeLayout) rootView;

      // Both casts apply to the same object, so the binding's root and wifiToolbar are one view,
      // and a root that is not a RelativeLayout throws ClassCastException.
      return new WifiHeaderBinding((RelativeLayout) rootView, headerCreate, viewDevider, wifiSwitch,
          wifiToolbar);
    }
    // Resolves the id of whichever of the three child lookups failed into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
