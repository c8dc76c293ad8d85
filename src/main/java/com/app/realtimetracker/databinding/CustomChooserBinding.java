/*
 * Binds the custom_chooser layout, a LinearLayout holding a single ListView, to a typed field. The
 * inflate overloads inflate it and call bind. bind finds list_apps or throws with its resource
 * name.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class CustomChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listApps;

  private CustomChooserBinding(@NonNull LinearLayout rootView, @NonNull ListView listApps) {
    this.rootView = rootView;
    this.listApps = listApps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the view is added to parent, which must then not be null; otherwise
   * parent only supplies layout parameters.
   */
  @NonNull
  public static CustomChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomChooserBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up so the code after the labeled block can name it in the error.
    int id;
    missingId: {
      id = R.id.list_apps;
      // The ListView must sit below the root; a view with this ID of another class fails with
      // ClassCastException at this assignment.
      ListView listApps = ViewBindings.findChildViewById(rootView, id);
      if (listApps == null) {
        break missingId;
      }

      // The LinearLayout cast is reached only after list_apps is found, so a wrong root type fails
      // here.
      return new CustomChooserBinding((LinearLayout) rootView, listApps);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
