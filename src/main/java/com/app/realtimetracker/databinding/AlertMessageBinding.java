/*
 * Binds the alert_message layout, a RelativeLayout root holding a TextView and an ImageView.
 * inflate creates the tree and delegates to bind, which looks up both children in turn and builds
 * an instance only when both exist.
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

public final class AlertMessageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView textAlert;

  @NonNull
  public final ImageView viewAlert;

  private AlertMessageBinding(@NonNull RelativeLayout rootView, @NonNull TextView textAlert,
      @NonNull ImageView viewAlert) {
    this.rootView = rootView;
    this.textAlert = textAlert;
    this.viewAlert = viewAlert;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The inflater returns the layout root, which is
    // added to parent afterwards when attachToParent asks for it.
    View root = inflater.inflate(R.layout.alert_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertMessageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run text_alert first, then view_alert, and id is updated before each one. So if both
    // views are absent, the exception names text_alert alone.
    missingId: {
      id = R.id.text_alert;
      TextView textAlert = ViewBindings.findChildViewById(rootView, id);
      if (textAlert == null) {
        break missingId;
      }

      id = R.id.view_alert;
      ImageView viewAlert = ViewBindings.findChildViewById(rootView, id);
      if (viewAlert == null) {
        break missingId;
      }

      return new AlertMessageBinding((RelativeLayout) rootView, textAlert, viewAlert);
    }
    // The local String may reuse the label's name because Java keeps labels and variables in
    // separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
