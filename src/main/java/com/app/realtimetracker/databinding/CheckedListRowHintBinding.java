/*
 * Binds the checked_list_row_hint layout, a LinearLayout with a check box, a title and a summary,
 * to typed final fields. The inflate overloads inflate the layout and pass it to bind. bind looks
 * up permission_checkbox, permission_summary and permission_title in that order. It either passes
 * all three to the private constructor or throws with the resource name of the first one that is
 * absent. Unlike the plain row bindings, the root is not also exposed as a named field.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class CheckedListRowHintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox permissionCheckbox;

  @NonNull
  public final TextView permissionSummary;

  @NonNull
  public final TextView permissionTitle;

  /**
   * Only bind calls this, after each view has passed its null check; summary comes before title in
   * this list, so swapping the two TextView arguments would still compile.
   */
  private CheckedListRowHintBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox permissionCheckbox, @NonNull TextView permissionSummary,
      @NonNull TextView permissionTitle) {
    this.rootView = rootView;
    this.permissionCheckbox = permissionCheckbox;
    this.permissionSummary = permissionSummary;
    this.permissionTitle = permissionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckedListRowHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckedListRowHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that attaching, when requested, happens below; with
    // attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.checked_list_row_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckedListRowHintBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // If this and permission_title are both absent, only permission_checkbox is reported, since
      // the checks stop at the first miss.
      id = R.id.permission_checkbox;
      CheckBox permissionCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (permissionCheckbox == null) {
        break missingId;
      }

      id = R.id.permission_summary;
      TextView permissionSummary = ViewBindings.findChildViewById(rootView, id);
      if (permissionSummary == null) {
        break missingId;
      }

      id = R.id.permission_title;
      TextView permissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionTitle == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all three lookups succeed, so a root of another type
      // fails here with ClassCastException.
      return new CheckedListRowHintBinding((LinearLayout) rootView, permissionCheckbox,
          permissionSummary, permissionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
