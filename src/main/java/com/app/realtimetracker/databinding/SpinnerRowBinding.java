/*
 * Binds the spinner_row layout, whose root is itself the TextView with id text1. The binding
 * therefore holds one view under two names, and bind performs no child lookup.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.app.realtimetracker.R;

/**
 * A view binding of the {@code spinner_row.xml} layout file.
 */
public final class SpinnerRowBinding implements ViewBinding {
  /**
   * The root view of this layout.
   */
  @NonNull
  private final TextView rootView;

  /**
   * The view binding of {@code R.id.text1}.
   */
  @NonNull
  public final TextView text1;

  private SpinnerRowBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind gets the TextView itself; when attachToParent is true, the
    // parent must be non-null.
    View root = inflater.inflate(R.layout.spinner_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerRowBinding bind(@NonNull View rootView) {
    // A null root is rejected by name before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView text1 = (TextView) rootView;

    // The same TextView fills both rootView and text1, so getRoot() and text1 always refer to one
    // object.
    return new SpinnerRowBinding(text1, text1);
  }
}
