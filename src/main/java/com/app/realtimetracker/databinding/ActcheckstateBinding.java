/*
 * Wraps the actcheckstate layout, whose root is a LinearLayout, in a binding. The inflate
 * overloads build the tree, and bind wraps it without looking up any children.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.app.realtimetracker.R;

public final class ActcheckstateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout1;

  private ActcheckstateBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout1) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActcheckstateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActcheckstateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root itself. Attaching is then
    // done here and needs a non-null parent.
    View root = inflater.inflate(R.layout.actcheckstate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActcheckstateBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root and LinearLayout1 are the same object, so both fields point to one view. A root
    // that is not a LinearLayout fails here with ClassCastException.
    LinearLayout LinearLayout1 = (LinearLayout) rootView;

    return new ActcheckstateBinding((LinearLayout) rootView, LinearLayout1);
  }
}
