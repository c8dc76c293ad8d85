/*
 * Binds the sos_widget layout: a FrameLayout root and the ImageButton found under it by the
 * widget_btn_sos id. Both inflate methods funnel into bind. bind succeeds only when that button is
 * present and otherwise throws with the id's resource name.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

/**
 * A view binding of the {@code sos_widget.xml} layout file.
 */
public final class SosWidgetBinding implements ViewBinding {
  /**
   * The root view of this layout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The view binding of {@code R.id.widget_btn_sos}.
   */
  @NonNull
  public final ImageButton widgetBtnSos;

  private SosWidgetBinding(@NonNull FrameLayout rootView, @NonNull ImageButton widgetBtnSos) {
    this.rootView = rootView;
    this.widgetBtnSos = widgetBtnSos;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SosWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SosWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root rather than the parent.
    View root = inflater.inflate(R.layout.sos_widget, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SosWidgetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this block leaves id set to widget_btn_sos, which is the only lookup here
    // that can fail.
    missingId: {
      id = R.id.widget_btn_sos;
      ImageButton widgetBtnSos = ViewBindings.findChildViewById(rootView, id);
      if (widgetBtnSos == null) {
        break missingId;
      }

      // Casts the root to FrameLayout; a root of any other type throws ClassCastException.
      return new SosWidgetBinding((FrameLayout) rootView, widgetBtnSos);
    }
    // The id is resolved to its resource name only on this failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
