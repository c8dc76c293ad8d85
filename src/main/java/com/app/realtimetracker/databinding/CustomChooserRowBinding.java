/*
 * Binds the custom_chooser_row layout, a RelativeLayout holding an image and a name text, to typed
 * final fields. The inflate overloads inflate the row and pass it to bind. bind looks up
 * app_image, then app_name, and builds the object only if both are present. Otherwise it throws an
 * exception naming the first missing ID.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class CustomChooserRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appImage;

  @NonNull
  public final TextView appName;

  /**
   * Private, so only bind creates instances, and only after both views passed their null checks.
   */
  private CustomChooserRowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appImage,
      @NonNull TextView appName) {
    this.rootView = rootView;
    this.appImage = appImage;
    this.appName = appName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomChooserRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomChooserRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater; when attachToParent is true the row is added to parent below,
    // which must then be non-null.
    View root = inflater.inflate(R.layout.custom_chooser_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomChooserRowBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // If app_image and app_name are both absent, the checks stop here and the message names
      // app_image alone.
      id = R.id.app_image;
      ImageView appImage = ViewBindings.findChildViewById(rootView, id);
      if (appImage == null) {
        break missingId;
      }

      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      // The RelativeLayout cast runs last, so a root of another type with both children present
      // fails here with ClassCastException.
      return new CustomChooserRowBinding((RelativeLayout) rootView, appImage, appName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it passes straight out of both inflate overloads to their callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
