/*
 * Binds the checked_list_row layout, a LinearLayout row with a check box and a caption, to typed
 * final fields. The inflate overloads create the row and pass it to bind. bind checks the two
 * children in order, then builds the object or throws naming the missing ID. The root doubles as
 * baseLayout, so the object exposes that one LinearLayout twice.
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

public final class CheckedListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout baseLayout;

  @NonNull
  public final CheckBox chekboxSelected;

  @NonNull
  public final TextView textviewCaption;

  private CheckedListRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout baseLayout,
      @NonNull CheckBox chekboxSelected, @NonNull TextView textviewCaption) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.chekboxSelected = chekboxSelected;
    this.textviewCaption = textviewCaption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckedListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckedListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes layout parameters here; the row is attached below only on
    // request, and parent must then be non-null.
    View root = inflater.inflate(R.layout.checked_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckedListRowBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Fails with ClassCastException before either child is searched for if the root is not a
      // LinearLayout.
      LinearLayout baseLayout = (LinearLayout) rootView;

      // Checked before textview_caption, so if both are absent the error names chekbox_selected.
      id = R.id.chekbox_selected;
      CheckBox chekboxSelected = ViewBindings.findChildViewById(rootView, id);
      if (chekboxSelected == null) {
        break missingId;
      }

      id = R.id.textview_caption;
      TextView textviewCaption = ViewBindings.findChildViewById(rootView, id);
      if (textviewCaption == null) {
        break missingId;
      }

      return new CheckedListRowBinding((LinearLayout) rootView, baseLayout, chekboxSelected,
          textviewCaption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it propagates unchanged through both inflate overloads to their callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
