/*
 * Binds the edit_wifi_layout tree, which must hold sixteen views below its RelativeLayout root.
 * Name, state, action and block each have a label, a text and a LinearLayout, and there is also a
 * button layout with save and cancel buttons, plus a progress bar. Callers reach every view
 * through a final public field after inflate or bind. bind must find all sixteen before the
 * constructor runs, so a returned binding never carries a missing view, and its references never
 * change after construction.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class EditWifiLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView actionLabel;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final TextView blockLabel;

  @NonNull
  public final LinearLayout blockLayout;

  @NonNull
  public final TextView blockText;

  @NonNull
  public final LinearLayout btnLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final LinearLayout nameLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView stateLabel;

  @NonNull
  public final LinearLayout stateLayout;

  @NonNull
  public final TextView stateText;

  /**
   * Private, with every argument already checked by bind, so the non-null annotations on the
   * fields hold for any instance.
   */
  private EditWifiLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView actionLabel,
      @NonNull LinearLayout actionLayout, @NonNull TextView actionText,
      @NonNull TextView blockLabel, @NonNull LinearLayout blockLayout,
      @NonNull TextView blockText, @NonNull LinearLayout btnLayout, @NonNull Button cancelButton,
      @NonNull TextView nameLabel, @NonNull LinearLayout nameLayout, @NonNull TextView nameText,
      @NonNull ProgressBar progress, @NonNull Button saveButton, @NonNull TextView stateLabel,
      @NonNull LinearLayout stateLayout, @NonNull TextView stateText) {
    this.rootView = rootView;
    this.actionLabel = actionLabel;
    this.actionLayout = actionLayout;
    this.actionText = actionText;
    this.blockLabel = blockLabel;
    this.blockLayout = blockLayout;
    this.blockText = blockText;
    this.btnLayout = btnLayout;
    this.cancelButton = cancelButton;
    this.nameLabel = nameLabel;
    this.nameLayout = nameLayout;
    this.nameText = nameText;
    this.progress = progress;
    this.saveButton = saveButton;
    this.stateLabel = stateLabel;
    this.stateLayout = stateLayout;
    this.stateText = stateText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditWifiLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: without a parent, the root has no container layout params until it is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditWifiLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given, because true would make inflate return
    // the parent rather than the RelativeLayout root that bind expects.
    View root = inflater.inflate(R.layout.edit_wifi_layout, parent, false);
    // Needs a non-null parent; a null one with attachToParent true makes addView throw a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditWifiLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in alphabetical order of id name and stop at the first view not found. If
    // block_text and state_text were both absent, id would hold R.id.block_text at the break, so
    // only block_text is reported, and state_text surfaces on a later run once block_text exists.
    missingId: {
      id = R.id.action_label;
      // findChildViewById searches the root's descendants but not the root itself, and a view of
      // the wrong type under this id fails with a ClassCastException at this assignment.
      TextView actionLabel = ViewBindings.findChildViewById(rootView, id);
      if (actionLabel == null) {
        break missingId;
      }

      id = R.id.action_layout;
      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.action_text;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.block_label;
      TextView blockLabel = ViewBindings.findChildViewById(rootView, id);
      if (blockLabel == null) {
        break missingId;
      }

      id = R.id.block_layout;
      LinearLayout blockLayout = ViewBindings.findChildViewById(rootView, id);
      if (blockLayout == null) {
        break missingId;
      }

      id = R.id.block_text;
      TextView blockText = ViewBindings.findChildViewById(rootView, id);
      if (blockText == null) {
        break missingId;
      }

      id = R.id.btn_layout;
      LinearLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.name_label;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.name_layout;
      LinearLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.state_label;
      TextView stateLabel = ViewBindings.findChildViewById(rootView, id);
      if (stateLabel == null) {
        break missingId;
      }

      id = R.id.state_layout;
      LinearLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      id = R.id.state_text;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so binding a tree whose top view is another type
      // throws a ClassCastException.
      return new EditWifiLayoutBinding((RelativeLayout) rootView, actionLabel, actionLayout,
          actionText, blockLabel, blockLayout, blockText, btnLayout, cancelButton, nameLabel,
          nameLayout, nameText, progress, saveButton, stateLabel, stateLayout, stateText);
    }
    // Reached only through a break, when id names the missing view; getResourceName turns it into
    // a readable package:id/name string for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
