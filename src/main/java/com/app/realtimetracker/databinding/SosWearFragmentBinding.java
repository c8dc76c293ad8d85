/*
 * Wraps the ConstraintLayout root of the sos_wear_fragment layout; no child views are exposed by
 * id, so binding only checks and casts the root.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.app.realtimetracker.R;

/**
 * A view binding of the {@code sos_wear_fragment.xml} layout file.
 */
public final class SosWearFragmentBinding implements ViewBinding {
  /**
   * The root view of this layout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  private SosWearFragmentBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SosWearFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SosWearFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind receives the layout's root and not the
    // parent; attaching to the parent happens afterwards on request.
    View root = inflater.inflate(R.layout.sos_wear_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SosWearFragmentBinding bind(@NonNull View rootView) {
    // A null view is rejected explicitly, so a caller that ignores the NonNull contract gets an
    // exception naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a ConstraintLayout.
    return new SosWearFragmentBinding((ConstraintLayout) rootView);
  }
}
