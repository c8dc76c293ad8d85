/*
 * Binds the wifi_activity_layout, whose RelativeLayout root holds a TextView and a ListView under
 * the platform ids android.R.id.empty and android.R.id.list rather than under app ids. Both
 * inflate methods end in bind. bind finds the two views in that order and throws, naming the first
 * absent one, if either is missing.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

/**
 * A view binding of the {@code wifi_activity_layout.xml} layout file.
 */
public final class WifiActivityLayoutBinding implements ViewBinding {
  /**
   * The root view of this layout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The view binding of {@code android.R.id.empty}.
   */
  @NonNull
  public final TextView empty;

  /**
   * The view binding of {@code android.R.id.list}.
   */
  @NonNull
  public final ListView list;

  private WifiActivityLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView empty,
      @NonNull ListView list) {
    this.rootView = rootView;
    this.empty = empty;
    this.list = list;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the RelativeLayout root; when attachToParent is
    // true, the parent must be non-null.
    View root = inflater.inflate(R.layout.wifi_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiActivityLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Platform ids are searched the same way as app ids, and getResourceName below reports them
      // with the android package prefix, for example android:id/empty.
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // Checked only after the empty view has been found, so when both are missing the exception
      // names empty.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // Reached only when both views exist; the root must be a RelativeLayout or the cast throws
      // ClassCastException.
      return new WifiActivityLayoutBinding((RelativeLayout) rootView, empty, list);
    }
    // Runs only when a lookup failed, with id holding the platform id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
