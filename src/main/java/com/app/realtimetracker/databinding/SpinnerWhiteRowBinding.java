/*
 * Binds the spinner_white_row layout, whose root is a CheckedTextView with id text1. The binding
 * keeps that single view as both root and text1 and makes no child lookups.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.app.realtimetracker.R;

/**
 * A view binding of the {@code spinner_white_row.xml} layout file.
 */
public final class SpinnerWhiteRowBinding implements ViewBinding {
  /**
   * The root view of this layout.
   */
  @NonNull
  private final CheckedTextView rootView;

  /**
   * The view binding of {@code R.id.text1}.
   */
  @NonNull
  public final CheckedTextView text1;

  private SpinnerWhiteRowBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerWhiteRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerWhiteRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the CheckedTextView itself; when attachToParent is
    // true, the parent must be non-null.
    View root = inflater.inflate(R.layout.spinner_white_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerWhiteRowBinding bind(@NonNull View rootView) {
    // A null root is rejected with an exception naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the view passed in is not a CheckedTextView, for
    // example a row inflated from a different layout.
    CheckedTextView text1 = (CheckedTextView) rootView;

    // One view serves as both root and text1.
    return new SpinnerWhiteRowBinding(text1, text1);
  }
}
