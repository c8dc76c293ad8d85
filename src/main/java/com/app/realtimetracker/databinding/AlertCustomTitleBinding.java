/*
 * Binds the alert_custom_title layout. inflate builds the tree, and bind locates its one caption
 * TextView by ID and keeps it together with the root, which must be a PanelDlgsLn.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.lib.panels.PanelDlgsLn;

public final class AlertCustomTitleBinding implements ViewBinding {
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final TextView textviewCaption;

  private AlertCustomTitleBinding(@NonNull PanelDlgsLn rootView,
      @NonNull TextView textviewCaption) {
    this.rootView = rootView;
    this.textviewCaption = textviewCaption;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertCustomTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertCustomTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left out of the inflater call so that the returned view is the layout root, not
    // parent. parent must be non-null when attachToParent is true, because addView is called on
    // it.
    View root = inflater.inflate(R.layout.alert_custom_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertCustomTitleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If the caption lookup fails, id still holds its ID, and the break jumps to the error path.
    // That path throws a message naming the resource, for example <package>:id/textview_caption.
    missingId: {
      id = R.id.textview_caption;
      TextView textviewCaption = ViewBindings.findChildViewById(rootView, id);
      if (textviewCaption == null) {
        break missingId;
      }

      return new AlertCustomTitleBinding((PanelDlgsLn) rootView, textviewCaption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
