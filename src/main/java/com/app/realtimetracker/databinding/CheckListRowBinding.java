/*
 * Turns the check_list_row layout, a LinearLayout row with a check box and a caption, into typed
 * view references so callers never look views up by ID themselves. Both inflate overloads end in
 * bind, which finds each required child once and either builds the object or throws naming the
 * first ID it could not find. The views found are kept in final fields, and the root is handed out
 * through getRoot.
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

public final class CheckListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout baseLayout;

  @NonNull
  public final CheckBox radioSelected;

  @NonNull
  public final TextView textviewCaption;

  private CheckListRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout baseLayout,
      @NonNull CheckBox radioSelected, @NonNull TextView textviewCaption) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.radioSelected = radioSelected;
    this.textviewCaption = textviewCaption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view afterwards still lets parent supply layout parameters;
    // when attachToParent is true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.check_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckListRowBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // A root that is not a LinearLayout fails here with ClassCastException, before any child
      // lookup runs.
      LinearLayout baseLayout = (LinearLayout) rootView;

      id = R.id.radio_selected;
      CheckBox radioSelected = ViewBindings.findChildViewById(rootView, id);
      if (radioSelected == null) {
        break missingId;
      }

      id = R.id.textview_caption;
      TextView textviewCaption = ViewBindings.findChildViewById(rootView, id);
      if (textviewCaption == null) {
        break missingId;
      }

      return new CheckListRowBinding((LinearLayout) rootView, baseLayout, radioSelected,
          textviewCaption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown from both inflate overloads as well, and unchecked, so callers are not forced to
    // catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
