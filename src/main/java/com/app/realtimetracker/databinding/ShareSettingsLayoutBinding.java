/*
 * Binds the share settings layout: two TextViews, a ProgressBar, a RecyclerView and a Button,
 * under a RelativeLayout root. The inflate overloads inflate the layout and pass its root to bind.
 * bind looks up the five children in order and builds one immutable instance, or throws naming the
 * first missing id.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class ShareSettingsLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView noFriendText;

  @NonNull
  public final ProgressBar progress;

  /**
   * The RecyclerView is only bound here. Its adapter and layout manager are left to the caller.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button saveButton;

  /**
   * Private, so every instance comes from bind with all five views found.
   */
  private ShareSettingsLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView label,
      @NonNull TextView noFriendText, @NonNull ProgressBar progress,
      @NonNull RecyclerView recyclerView, @NonNull Button saveButton) {
    this.rootView = rootView;
    this.label = label;
    this.noFriendText = noFriendText;
    this.progress = progress;
    this.recyclerView = recyclerView;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root has no container layout params and stays detached.
   */
  @NonNull
  public static ShareSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is non-null it only guides layout params. With attachToParent true, parent must
    // be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.share_settings_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareSettingsLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id set to the failing lookup. If recycler_view is missing, label,
    // no_friend_text and progress were found first, save_button is never checked, and the message
    // names recycler_view.
    missingId: {
      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.no_friend_text;
      TextView noFriendText = ViewBindings.findChildViewById(rootView, id);
      if (noFriendText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after every lookup succeeds.
      return new ShareSettingsLayoutBinding((RelativeLayout) rootView, label, noFriendText,
          progress, recyclerView, saveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
