/*
 * Gives typed, non-null access to the views of the server settings layout: buttons, text inputs
 * with their layouts, spinners, cards, a check box and a radio group. The one-argument inflate
 * delegates to the three-argument one, which inflates the layout and hands the root to bind. bind
 * looks up each required child in a fixed order and throws on the first one missing. Only when
 * every lookup succeeds does it call the private constructor, so no instance ever holds a null
 * view. The class keeps no state beyond these final references.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ServerSettingsLayoutBinding implements ViewBinding {
  /**
   * Root of the hierarchy, narrowed to RelativeLayout. The cast happens only after all child
   * lookups succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public view field is final and assigned once in the constructor. They are non-null
   * because bind throws before construction if any view is absent.
   */
  @NonNull
  public final Button applyImeiButton;

  @NonNull
  public final TextInputEditText imei2Edit;

  @NonNull
  public final TextInputLayout imei2Layout;

  @NonNull
  public final TextInputEditText imeiEdit;

  @NonNull
  public final TextInputLayout imeiLayout;

  @NonNull
  public final TextInputEditText passwordEdit;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputEditText port2Edit;

  @NonNull
  public final TextInputLayout port2Layout;

  @NonNull
  public final TextInputEditText portEdit;

  @NonNull
  public final TextInputLayout portLayout;

  @NonNull
  public final ProgressBar progress;

  /**
   * Both protocol spinners and server1Spinner are AppCompatSpinner. A layout that declares a plain
   * Spinner for these ids would fail at the generic assignment inside bind.
   */
  @NonNull
  public final AppCompatSpinner protocol1Spinner;

  @NonNull
  public final AppCompatSpinner protocol2Spinner;

  @NonNull
  public final Button resetImeiButton;

  @NonNull
  public final CardView server1Card;

  @NonNull
  public final AppCompatSpinner server1Spinner;

  @NonNull
  public final CardView server2Card;

  @NonNull
  public final TextInputEditText server2Edit;

  @NonNull
  public final CheckBox server2EnableCheck;

  @NonNull
  public final TextInputLayout server2Layout;

  @NonNull
  public final Button setImei2Button;

  @NonNull
  public final Button setImeiButton;

  @NonNull
  public final Button testButton;

  /**
   * v1Button, v2Button and wialonGroup are each looked up from the root, not from one another.
   * bind therefore checks only that all three exist somewhere under the root, not that the buttons
   * sit inside the group.
   */
  @NonNull
  public final RadioButton v1Button;

  @NonNull
  public final RadioButton v2Button;

  @NonNull
  public final CardView wialonCard;

  @NonNull
  public final RadioGroup wialonGroup;

  /**
   * Takes 29 arguments in bind's lookup order, the root first. Several neighbouring parameters
   * share a type, such as the text inputs and their layouts. Swapping two of them would still
   * compile but would bind the wrong views.
   */
  private ServerSettingsLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button applyImeiButton, @NonNull TextInputEditText imei2Edit,
      @NonNull TextInputLayout imei2Layout, @NonNull TextInputEditText imeiEdit,
      @NonNull TextInputLayout imeiLayout, @NonNull TextInputEditText passwordEdit,
      @NonNull TextInputLayout passwordLayout, @NonNull TextInputEditText port2Edit,
      @NonNull TextInputLayout port2Layout, @NonNull TextInputEditText portEdit,
      @NonNull TextInputLayout portLayout, @NonNull ProgressBar progress,
      @NonNull AppCompatSpinner protocol1Spinner, @NonNull AppCompatSpinner protocol2Spinner,
      @NonNull Button resetImeiButton, @NonNull CardView server1Card,
      @NonNull AppCompatSpinner server1Spinner, @NonNull CardView server2Card,
      @NonNull TextInputEditText server2Edit, @NonNull CheckBox server2EnableCheck,
      @NonNull TextInputLayout server2Layout, @NonNull Button setImei2Button,
      @NonNull Button setImeiButton, @NonNull Button testButton, @NonNull RadioButton v1Button,
      @NonNull RadioButton v2Button, @NonNull CardView wialonCard,
      @NonNull RadioGroup wialonGroup) {
    this.rootView = rootView;
    this.applyImeiButton = applyImeiButton;
    this.imei2Edit = imei2Edit;
    this.imei2Layout = imei2Layout;
    this.imeiEdit = imeiEdit;
    this.imeiLayout = imeiLayout;
    this.passwordEdit = passwordEdit;
    this.passwordLayout = passwordLayout;
    this.port2Edit = port2Edit;
    this.port2Layout = port2Layout;
    this.portEdit = portEdit;
    this.portLayout = portLayout;
    this.progress = progress;
    this.protocol1Spinner = protocol1Spinner;
    this.protocol2Spinner = protocol2Spinner;
    this.resetImeiButton = resetImeiButton;
    this.server1Card = server1Card;
    this.server1Spinner = server1Spinner;
    this.server2Card = server2Card;
    this.server2Edit = server2Edit;
    this.server2EnableCheck = server2EnableCheck;
    this.server2Layout = server2Layout;
    this.setImei2Button = setImei2Button;
    this.setImeiButton = setImeiButton;
    this.testButton = testButton;
    this.v1Button = v1Button;
    this.v2Button = v2Button;
    this.wialonCard = wialonCard;
    this.wialonGroup = wialonGroup;
  }

  /**
   * Returns RelativeLayout, a narrower type than the View that ViewBinding declares, so callers
   * can use layout methods without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout params and stays detached until
   * a caller adds it.
   */
  @NonNull
  public static ServerSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView separately lets a non-null parent supply layout
    // params without the inflater attaching the view. attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.server_settings_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of this layout or a view holding the same ids. Any view other than a
   * RelativeLayout ends in ClassCastException, but only after every lookup succeeds.
   */
  @NonNull
  public static ServerSettingsLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The label lets each failed lookup jump straight to the error path with id still naming that
    // view.
    missingId: {
      // Lookups run in the order of the id names. If both imei_edit and test_button are missing,
      // imei_edit comes first, so the message names it and test_button is never checked.
      id = R.id.apply_imei_button;
      Button applyImeiButton = ViewBindings.findChildViewById(rootView, id);
      if (applyImeiButton == null) {
        break missingId;
      }

      id = R.id.imei2_edit;
      TextInputEditText imei2Edit = ViewBindings.findChildViewById(rootView, id);
      if (imei2Edit == null) {
        break missingId;
      }

      id = R.id.imei2_layout;
      TextInputLayout imei2Layout = ViewBindings.findChildViewById(rootView, id);
      if (imei2Layout == null) {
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

      id = R.id.password_edit;
      TextInputEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.password_layout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.port2_edit;
      TextInputEditText port2Edit = ViewBindings.findChildViewById(rootView, id);
      if (port2Edit == null) {
        break missingId;
      }

      id = R.id.port2_layout;
      TextInputLayout port2Layout = ViewBindings.findChildViewById(rootView, id);
      if (port2Layout == null) {
        break missingId;
      }

      id = R.id.port_edit;
      TextInputEditText portEdit = ViewBindings.findChildViewById(rootView, id);
      if (portEdit == null) {
        break missingId;
      }

      id = R.id.port_layout;
      TextInputLayout portLayout = ViewBindings.findChildViewById(rootView, id);
      if (portLayout == null) {
        break missingId;
      }

      // The lookup finds the view with this id under this root only, even if another layout uses
      // the same id name.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.protocol1_spinner;
      AppCompatSpinner protocol1Spinner = ViewBindings.findChildViewById(rootView, id);
      if (protocol1Spinner == null) {
        break missingId;
      }

      id = R.id.protocol2_spinner;
      AppCompatSpinner protocol2Spinner = ViewBindings.findChildViewById(rootView, id);
      if (protocol2Spinner == null) {
        break missingId;
      }

      id = R.id.reset_imei_button;
      Button resetImeiButton = ViewBindings.findChildViewById(rootView, id);
      if (resetImeiButton == null) {
        break missingId;
      }

      id = R.id.server1_card;
      CardView server1Card = ViewBindings.findChildViewById(rootView, id);
      if (server1Card == null) {
        break missingId;
      }

      id = R.id.server1_spinner;
      AppCompatSpinner server1Spinner = ViewBindings.findChildViewById(rootView, id);
      if (server1Spinner == null) {
        break missingId;
      }

      id = R.id.server2_card;
      CardView server2Card = ViewBindings.findChildViewById(rootView, id);
      if (server2Card == null) {
        break missingId;
      }

      id = R.id.server2_edit;
      TextInputEditText server2Edit = ViewBindings.findChildViewById(rootView, id);
      if (server2Edit == null) {
        break missingId;
      }

      id = R.id.server2_enable_check;
      CheckBox server2EnableCheck = ViewBindings.findChildViewById(rootView, id);
      if (server2EnableCheck == null) {
        break missingId;
      }

      id = R.id.server2_layout;
      TextInputLayout server2Layout = ViewBindings.findChildViewById(rootView, id);
      if (server2Layout == null) {
        break missingId;
      }

      id = R.id.set_imei2_button;
      Button setImei2Button = ViewBindings.findChildViewById(rootView, id);
      if (setImei2Button == null) {
        break missingId;
      }

      id = R.id.set_imei_button;
      Button setImeiButton = ViewBindings.findChildViewById(rootView, id);
      if (setImeiButton == null) {
        break missingId;
      }

      id = R.id.test_button;
      Button testButton = ViewBindings.findChildViewById(rootView, id);
      if (testButton == null) {
        break missingId;
      }

      id = R.id.v1_button;
      RadioButton v1Button = ViewBindings.findChildViewById(rootView, id);
      if (v1Button == null) {
        break missingId;
      }

      id = R.id.v2_button;
      RadioButton v2Button = ViewBindings.findChildViewById(rootView, id);
      if (v2Button == null) {
        break missingId;
      }

      id = R.id.wialon_card;
      CardView wialonCard = ViewBindings.findChildViewById(rootView, id);
      if (wialonCard == null) {
        break missingId;
      }

      id = R.id.wialon_group;
      RadioGroup wialonGroup = ViewBindings.findChildViewById(rootView, id);
      if (wialonGroup == null) {
        break missingId;
      }

      // Reached only when all 28 lookups returned non-null views. The order of the arguments must
      // match the constructor's parameter list.
      return new ServerSettingsLayoutBinding((RelativeLayout) rootView, applyImeiButton, 
          imei2Edit, imei2Layout, imeiEdit, imeiLayout, passwordEdit, passwordLayout, port2Edit,
          port2Layout, portEdit, portLayout, progress, protocol1Spinner, protocol2Spinner,
          resetImeiButton, server1Card, server1Spinner, server2Card, server2Edit, server2EnableCheck,
          server2Layout, setImei2Button, setImeiButton, testButton, v1Button, v2Button, wialonCard,
          wialonGroup);
    }
    // getResourceName turns the numeric id into the package:type/entry form, e.g. a package name
    // followed by id/test_button. That makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException reports a required view that is absent, so a layout change that drops
    // or renames an id fails here, at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
