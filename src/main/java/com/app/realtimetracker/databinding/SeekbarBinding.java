/*
 * Keeps typed references to the views of the seekbar layout so callers skip repeated id lookups.
 * Either inflate overload inflates the layout and hands the root to bind. bind finds each required
 * child by id, stops at the first one absent, and otherwise builds one immutable instance.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class SeekbarBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy. bind casts it to LinearLayout, so a root of any other type
   * ends in ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView brightnessTest;

  @NonNull
  public final TextView brightnessVal;

  @NonNull
  public final SeekBar seekbar;

  /**
   * Same object as rootView, not a separate child. bind assigns it from the root instead of
   * looking it up, because the child lookup does not match the root view itself.
   */
  @NonNull
  public final LinearLayout seekbarLayout;

  @NonNull
  public final TextView title;

  private SeekbarBinding(@NonNull LinearLayout rootView, @NonNull TextView brightnessTest,
      @NonNull TextView brightnessVal, @NonNull SeekBar seekbar,
      @NonNull LinearLayout seekbarLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.brightnessTest = brightnessTest;
    this.brightnessVal = brightnessVal;
    this.seekbar = seekbar;
    this.seekbarLayout = seekbarLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeekbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets false even when attaching, so a non-null parent is used only to build
    // matching layout params. When attachToParent is true, parent must be non-null, since addView
    // is called on it.
    View root = inflater.inflate(R.layout.seekbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeekbarBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup. After a break, id names the first view not found, and
    // lookups after it are skipped.
    missingId: {
      id = R.id.brightness_test;
      TextView brightnessTest = ViewBindings.findChildViewById(rootView, id);
      if (brightnessTest == null) {
        break missingId;
      }

      id = R.id.brightness_val;
      TextView brightnessVal = ViewBindings.findChildViewById(rootView, id);
      if (brightnessVal == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      LinearLayout seekbarLayout = (LinearLayout) rootView;

      // Reads the platform's own title id, not one from the app's resources.
      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new SeekbarBinding((LinearLayout) rootView, brightnessTest, brightnessVal, seekbar,
          seekbarLayout, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
