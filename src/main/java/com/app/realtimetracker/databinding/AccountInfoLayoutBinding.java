/*
 * Maps the account info layout's views onto typed final fields. inflate uses
 * R.layout.account_info_layout, optionally adds the result to a parent, and hands the root to
 * bind. bind returns a binding only when every required ID is present under the root; otherwise it
 * throws a NullPointerException naming the first absent ID.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class AccountInfoLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView balanceLabel;

  @NonNull
  public final TextView balanceText;

  @NonNull
  public final ProgressBar linkProgress;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView tarifLabel;

  @NonNull
  public final TextView tarifText;

  @NonNull
  public final ImageButton updateInfo;

  @NonNull
  public final TextView userLabel;

  @NonNull
  public final TextView userText;

  @NonNull
  public final View viewDevider;

  /**
   * Reached only from bind after every lookup succeeds, so all eleven child fields are non-null.
   */
  private AccountInfoLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView balanceLabel, @NonNull TextView balanceText,
      @NonNull ProgressBar linkProgress, @NonNull TextView statusLabel,
      @NonNull TextView statusText, @NonNull TextView tarifLabel, @NonNull TextView tarifText,
      @NonNull ImageButton updateInfo, @NonNull TextView userLabel, @NonNull TextView userText,
      @NonNull View viewDevider) {
    this.rootView = rootView;
    this.balanceLabel = balanceLabel;
    this.balanceText = balanceText;
    this.linkProgress = linkProgress;
    this.statusLabel = statusLabel;
    this.statusText = statusText;
    this.tarifLabel = tarifLabel;
    this.tarifText = tarifText;
    this.updateInfo = updateInfo;
    this.userLabel = userLabel;
    this.userText = userText;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, so bind always gets the layout's own root view.
    View root = inflater.inflate(R.layout.account_info_layout, parent, false);
    if (attachToParent) {
      // When attachToParent is true, the caller must pass a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountInfoLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A missing view breaks straight to the error path below, and id records which lookup failed.
    missingId: {
      id = R.id.balance_label;
      TextView balanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (balanceLabel == null) {
        break missingId;
      }

      id = R.id.balance_text;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.link_progress;
      // The found view must be a ProgressBar, and update_info must be an ImageButton, to match
      // these typed fields.
      ProgressBar linkProgress = ViewBindings.findChildViewById(rootView, id);
      if (linkProgress == null) {
        break missingId;
      }

      id = R.id.status_label;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.tarif_label;
      TextView tarifLabel = ViewBindings.findChildViewById(rootView, id);
      if (tarifLabel == null) {
        break missingId;
      }

      id = R.id.tarif_text;
      TextView tarifText = ViewBindings.findChildViewById(rootView, id);
      if (tarifText == null) {
        break missingId;
      }

      id = R.id.update_info;
      ImageButton updateInfo = ViewBindings.findChildViewById(rootView, id);
      if (updateInfo == null) {
        break missingId;
      }

      id = R.id.user_label;
      TextView userLabel = ViewBindings.findChildViewById(rootView, id);
      if (userLabel == null) {
        break missingId;
      }

      id = R.id.user_text;
      TextView userText = ViewBindings.findChildViewById(rootView, id);
      if (userText == null) {
        break missingId;
      }

      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a RelativeLayout, otherwise
      // ClassCastException is thrown.
      return new AccountInfoLayoutBinding((RelativeLayout) rootView, balanceLabel, balanceText,
          linkProgress, statusLabel, statusText, tarifLabel, tarifText, updateInfo, userLabel,
          userText, viewDevider);
    }
    // The resource name in the exception message identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
