/*
 * Binds the passwddlg layout's top LinearLayout, a nested LinearLayout01, a password EditText and
 * two Buttons to final fields. Either inflate overload builds the tree and passes it to bind. bind
 * looks up the four children by id and builds the binding through the private constructor, or
 * throws a NullPointerException naming the first child it cannot find.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class PasswddlgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found among the descendants of rootView, so it is a different view from the root even though
   * both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final EditText editPassword;

  @NonNull
  public final Button passwdCancelButton;

  @NonNull
  public final Button passwdSettButton;

  private PasswddlgBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
      @NonNull EditText editPassword, @NonNull Button passwdCancelButton,
      @NonNull Button passwdSettButton) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.editPassword = editPassword;
    this.passwdCancelButton = passwdCancelButton;
    this.passwdSettButton = passwdSettButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswddlgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswddlgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout's own root comes back to bind. A true attachToParent
    // then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.passwddlg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswddlgBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.LinearLayout01;
      LinearLayout LinearLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout01 == null) {
        break missingId;
      }

      // Example: if LinearLayout01 is found but this lookup fails, the message names edit_password
      // and the two buttons are never searched.
      id = R.id.edit_password;
      EditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.passwd_cancel_button;
      Button passwdCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (passwdCancelButton == null) {
        break missingId;
      }

      id = R.id.passwd_sett_button;
      Button passwdSettButton = ViewBindings.findChildViewById(rootView, id);
      if (passwdSettButton == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new PasswddlgBinding((LinearLayout) rootView, LinearLayout01, editPassword,
          passwdCancelButton, passwdSettButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
