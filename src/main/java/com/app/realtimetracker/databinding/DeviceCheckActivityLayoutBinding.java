/*
 * View binding for device_check_activity_layout. It holds the root RelativeLayout and sixteen
 * child views as final fields. inflate() inflates the layout and delegates to bind(). bind() looks
 * up each view by id in a fixed order and builds the binding only when all of them are found. The
 * first id that is missing stops the lookup with a NullPointerException naming that resource.
 * Callers reach the views through the public fields and pass getRoot() to setContentView or a
 * parent.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import eightbitlab.com.blurview.BlurView;

public final class DeviceCheckActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This view is declared as a RelativeLayout, not a Button, so only generic View calls such as
   * click listeners apply.
   */
  @NonNull
  public final RelativeLayout aboutImeiButton;

  @NonNull
  public final Button agreeButton;

  @NonNull
  public final Button autoButton;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final TextView checkText;

  @NonNull
  public final ImageView closeEditImeiButton;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final CardView editCard;

  @NonNull
  public final Button handButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextInputEditText imeiEdit;

  @NonNull
  public final TextInputLayout imeiLayout;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final CheckBox offlineCheck;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button testButton;

  /**
   * Private: instances come only from bind(), which passes the views only after every lookup has
   * succeeded, so no field is null.
   */
  private DeviceCheckActivityLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout aboutImeiButton, @NonNull Button agreeButton,
      @NonNull Button autoButton, @NonNull BlurView blurView, @NonNull TextView checkText,
      @NonNull ImageView closeEditImeiButton, @NonNull ImageView editButton,
      @NonNull CardView editCard, @NonNull Button handButton, @NonNull ImageView icon,
      @NonNull TextInputEditText imeiEdit, @NonNull TextInputLayout imeiLayout,
      @NonNull Button loginButton, @NonNull CheckBox offlineCheck, @NonNull ProgressBar progress,
      @NonNull Button testButton) {
    this.rootView = rootView;
    this.aboutImeiButton = aboutImeiButton;
    this.agreeButton = agreeButton;
    this.autoButton = autoButton;
    this.blurView = blurView;
    this.checkText = checkText;
    this.closeEditImeiButton = closeEditImeiButton;
    this.editButton = editButton;
    this.editCard = editCard;
    this.handButton = handButton;
    this.icon = icon;
    this.imeiEdit = imeiEdit;
    this.imeiLayout = imeiLayout;
    this.loginButton = loginButton;
    this.offlineCheck = offlineCheck;
    this.progress = progress;
    this.testButton = testButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceCheckActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so root layout params from the XML are not applied to any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceCheckActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params, and attaching is done separately below.
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.device_check_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceCheckActivityLayoutBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so after a break it names the view that was not found.
    int id;
    // Labeled block: any failed lookup breaks out to the throw below, skipping the constructor.
    missingId: {
      id = R.id.about_imei_button;
      // findChildViewById searches the views under rootView for the id and returns null when none
      // matches.
      RelativeLayout aboutImeiButton = ViewBindings.findChildViewById(rootView, id);
      if (aboutImeiButton == null) {
        break missingId;
      }

      id = R.id.agree_button;
      Button agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = R.id.auto_button;
      Button autoButton = ViewBindings.findChildViewById(rootView, id);
      if (autoButton == null) {
        break missingId;
      }

      id = R.id.blurView;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.check_text;
      TextView checkText = ViewBindings.findChildViewById(rootView, id);
      if (checkText == null) {
        break missingId;
      }

      id = R.id.close_edit_imei_button;
      ImageView closeEditImeiButton = ViewBindings.findChildViewById(rootView, id);
      if (closeEditImeiButton == null) {
        break missingId;
      }

      id = R.id.edit_button;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.edit_card;
      CardView editCard = ViewBindings.findChildViewById(rootView, id);
      if (editCard == null) {
        break missingId;
      }

      id = R.id.hand_button;
      Button handButton = ViewBindings.findChildViewById(rootView, id);
      if (handButton == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.imei_edit;
      TextInputEditText imeiEdit = ViewBindings.findChildViewById(rootView, id);
      if (imeiEdit == null) {
        break missingId;
      }

      id = R.id.imei_layout;
      TextInputLayout imeiLayout = ViewBindings.findChildViewById(rootView, id);
      if (imeiLayout == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.offline_check;
      CheckBox offlineCheck = ViewBindings.findChildViewById(rootView, id);
      if (offlineCheck == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.test_button;
      Button testButton = ViewBindings.findChildViewById(rootView, id);
      if (testButton == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout. Binding any other view throws
      // ClassCastException.
      return new DeviceCheckActivityLayoutBinding((RelativeLayout) rootView, aboutImeiButton,
          agreeButton, autoButton, blurView, checkText, closeEditImeiButton, editButton, editCard,
          handButton, icon, imeiEdit, imeiLayout, loginButton, offlineCheck, progress, testButton);
    }
    // getResourceName gives the full name, for example "com.app.realtimetracker:id/agree_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
