/*
 * Holds typed references to the views of the acctest layout so callers need no lookups of their
 * own. Either inflate overload builds the view tree and hands it to bind. bind finds eight child
 * views by ID and wraps them, with the root, in a new instance whose fields are all final. If any
 * child is absent, bind throws an exception naming the first one missing.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class AcctestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView accCloseTest;

  @NonNull
  public final TextView forceX;

  @NonNull
  public final TextView forceY;

  @NonNull
  public final TextView forceZ;

  @NonNull
  public final SeekBar senseSeekbar;

  @NonNull
  public final TextView senseValue;

  @NonNull
  public final TextView textviewForceSumm;

  @NonNull
  public final RelativeLayout xyzLayout;

  private AcctestBinding(@NonNull RelativeLayout rootView, @NonNull TextView accCloseTest,
      @NonNull TextView forceX, @NonNull TextView forceY, @NonNull TextView forceZ,
      @NonNull SeekBar senseSeekbar, @NonNull TextView senseValue,
      @NonNull TextView textviewForceSumm, @NonNull RelativeLayout xyzLayout) {
    this.rootView = rootView;
    this.accCloseTest = accCloseTest;
    this.forceX = forceX;
    this.forceY = forceY;
    this.forceZ = forceZ;
    this.senseSeekbar = senseSeekbar;
    this.senseValue = senseValue;
    this.textviewForceSumm = textviewForceSumm;
    this.xyzLayout = xyzLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcctestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcctestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root rather than parent, while
    // still using parent to build layout params. Attaching is then done by hand, which needs
    // parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.acctest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcctestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it holding the first ID not found. Lookups
    // run in the listed order; for example, with force_y and xyz_layout both absent, only force_y
    // is reported.
    missingId: {
      id = R.id.acc_close_test;
      TextView accCloseTest = ViewBindings.findChildViewById(rootView, id);
      if (accCloseTest == null) {
        break missingId;
      }

      id = R.id.force_x;
      TextView forceX = ViewBindings.findChildViewById(rootView, id);
      if (forceX == null) {
        break missingId;
      }

      id = R.id.force_y;
      TextView forceY = ViewBindings.findChildViewById(rootView, id);
      if (forceY == null) {
        break missingId;
      }

      id = R.id.force_z;
      TextView forceZ = ViewBindings.findChildViewById(rootView, id);
      if (forceZ == null) {
        break missingId;
      }

      id = R.id.sense_seekbar;
      SeekBar senseSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (senseSeekbar == null) {
        break missingId;
      }

      id = R.id.sense_value;
      TextView senseValue = ViewBindings.findChildViewById(rootView, id);
      if (senseValue == null) {
        break missingId;
      }

      id = R.id.textview_force_summ;
      TextView textviewForceSumm = ViewBindings.findChildViewById(rootView, id);
      if (textviewForceSumm == null) {
        break missingId;
      }

      id = R.id.xyz_layout;
      RelativeLayout xyzLayout = ViewBindings.findChildViewById(rootView, id);
      if (xyzLayout == null) {
        break missingId;
      }

      // The root is cast only after all eight children are found, and a root that is not a
      // RelativeLayout then fails with ClassCastException.
      return new AcctestBinding((RelativeLayout) rootView, accCloseTest, forceX, forceY, forceZ,
          senseSeekbar, senseValue, textviewForceSumm, xyzLayout);
    }
    // getResourceName gives the package:type/entry form, so the message reads like "Missing
    // required view with ID: <package>:id/force_y".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
