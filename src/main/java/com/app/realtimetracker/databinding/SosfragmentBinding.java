package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

/**
 * A view binding of the {@code sosfragment.xml} layout file.
 */
public final class SosfragmentBinding implements ViewBinding {
  /**
   * The root view of this layout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The view binding of {@code R.id.btn_sos}.
   */
  @NonNull
  public final ImageView btnSos;

  /**
   * The view binding of {@code R.id.layout}, the root view itself.
   */
  @NonNull
  public final FrameLayout layout;

  private SosfragmentBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnSos,
      @NonNull FrameLayout layout) {
    this.rootView = rootView;
    this.btnSos = btnSos;
    this.layout = layout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SosfragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SosfragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sosfragment, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SosfragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Only btn_sos can be reported missing; the root needs no lookup.
    missingId: {
      id = R.id.btn_sos;
      ImageView btnSos = ViewBindings.findChildViewById(rootView, id);
      if (btnSos == null) {
        break missingId;
      }

      // The lookup searches only below the root, so the root's own id, R.id.layout, is taken by
      // casting instead. A non-FrameLayout root throws ClassCastException here.
      FrameLayout layout = (FrameLayout) rootView;

      // The same FrameLayout object fills both rootView and layout.
      return new SosfragmentBinding(layout, btnSos, layout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
