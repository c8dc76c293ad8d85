/*
 * Binds the update_help_layout: a RelativeLayout root with three RelativeLayout frames, three
 * arrow images, two text views and a next button, all found under it by id. Each inflate path ends
 * in bind. bind looks up the nine views in a fixed order and constructs the binding only after
 * every one is found. The first missing id stops the sequence and its resource name goes into the
 * thrown exception, so a renamed or deleted view in the layout surfaces at bind time instead of as
 * a null field later.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

/**
 * A view binding of the {@code update_help_layout.xml} layout file.
 */
public final class UpdateHelpLayoutBinding implements ViewBinding {
  /**
   * The root view of this layout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The view binding of {@code R.id.bottom_arrow}.
   */
  @NonNull
  public final ImageView bottomArrow;

  /**
   * The view binding of {@code R.id.frame1}.
   */
  @NonNull
  public final RelativeLayout frame1;

  /**
   * The view binding of {@code R.id.frame1_text}.
   */
  @NonNull
  public final TextView frame1Text;

  /**
   * The view binding of {@code R.id.frame2}.
   */
  @NonNull
  public final RelativeLayout frame2;

  /**
   * The view binding of {@code R.id.frame3}.
   */
  @NonNull
  public final RelativeLayout frame3;

  /**
   * The view binding of {@code R.id.left_arrow}.
   */
  @NonNull
  public final ImageView leftArrow;

  /**
   * The view binding of {@code R.id.left_text}.
   */
  @NonNull
  public final TextView leftText;

  /**
   * The view binding of {@code R.id.next_button}.
   */
  @NonNull
  public final Button nextButton;

  /**
   * The view binding of {@code R.id.right_arrow}.
   */
  @NonNull
  public final ImageView rightArrow;

  /**
   * Only bind calls this, after all nine views have been found, so each public final field is
   * non-null for the binding's lifetime.
   */
  private UpdateHelpLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView bottomArrow,
      @NonNull RelativeLayout frame1, @NonNull TextView frame1Text, @NonNull RelativeLayout frame2,
      @NonNull RelativeLayout frame3, @NonNull ImageView leftArrow, @NonNull TextView leftText,
      @NonNull Button nextButton, @NonNull ImageView rightArrow) {
    this.rootView = rootView;
    this.bottomArrow = bottomArrow;
    this.frame1 = frame1;
    this.frame1Text = frame1Text;
    this.frame2 = frame2;
    this.frame3 = frame3;
    this.leftArrow = leftArrow;
    this.leftText = leftText;
    this.nextButton = nextButton;
    this.rightArrow = rightArrow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateHelpLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean the root comes back detached, and bind sees it directly.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateHelpLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout root; adding it to the
    // parent is a separate step below.
    View root = inflater.inflate(R.layout.update_help_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateHelpLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in a fixed order. For example, if frame2 is absent, bottom_arrow, frame1 and
    // frame1_text have already been found, id holds frame2 when the block is left, and the
    // exception names frame2.
    missingId: {
      id = R.id.bottom_arrow;
      ImageView bottomArrow = ViewBindings.findChildViewById(rootView, id);
      if (bottomArrow == null) {
        break missingId;
      }

      id = R.id.frame1;
      RelativeLayout frame1 = ViewBindings.findChildViewById(rootView, id);
      if (frame1 == null) {
        break missingId;
      }

      id = R.id.frame1_text;
      TextView frame1Text = ViewBindings.findChildViewById(rootView, id);
      if (frame1Text == null) {
        break missingId;
      }

      id = R.id.frame2;
      RelativeLayout frame2 = ViewBindings.findChildViewById(rootView, id);
      if (frame2 == null) {
        break missingId;
      }

      id = R.id.frame3;
      RelativeLayout frame3 = ViewBindings.findChildViewById(rootView, id);
      if (frame3 == null) {
        break missingId;
      }

      id = R.id.left_arrow;
      ImageView leftArrow = ViewBindings.findChildViewById(rootView, id);
      if (leftArrow == null) {
        break missingId;
      }

      id = R.id.left_text;
      TextView leftText = ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; the root must be a RelativeLayout or the cast
      // throws ClassCastException.
      return new UpdateHelpLayoutBinding((RelativeLayout) rootView, bottomArrow, frame1, frame1Text,
          frame2, frame3, leftArrow, leftText, nextButton, rightArrow);
    }
    // The name is resolved only on failure, so a successful bind never looks up resource names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
