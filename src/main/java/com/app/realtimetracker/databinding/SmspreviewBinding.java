/*
 * Holds typed references to the views of the smspreview layout: a RelativeLayout root plus seven
 * views found under it by id, including the message text, two text pairs for count and length,
 * their LinearLayout and a divider view. Callers either inflate the layout through one of the two
 * inflate methods or pass an already inflated view to bind. Both paths end in bind, which looks up
 * every view and only then calls the private constructor. A binding therefore never exists with a
 * missing view, because the first absent id aborts bind with an exception naming that id.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

/**
 * A view binding of the {@code smspreview.xml} layout file.
 */
public final class SmspreviewBinding implements ViewBinding {
  /**
   * The root view of this layout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The view binding of {@code R.id.sms_count}.
   */
  @NonNull
  public final TextView smsCount;

  /**
   * The view binding of {@code R.id.sms_count_title}.
   */
  @NonNull
  public final TextView smsCountTitle;

  /**
   * The view binding of {@code R.id.sms_counters_layout}.
   */
  @NonNull
  public final LinearLayout smsCountersLayout;

  /**
   * The view binding of {@code R.id.sms_length}.
   */
  @NonNull
  public final TextView smsLength;

  /**
   * The view binding of {@code R.id.sms_length_title}.
   */
  @NonNull
  public final TextView smsLengthTitle;

  /**
   * The view binding of {@code R.id.sms_message}.
   */
  @NonNull
  public final TextView smsMessage;

  /**
   * The view binding of {@code R.id.view_devider}.
   */
  @NonNull
  public final View viewDevider;

  /**
   * Only bind calls this, after all seven lookups have succeeded, so every final field is non-null
   * for the binding's whole lifetime.
   */
  private SmspreviewBinding(@NonNull RelativeLayout rootView, @NonNull TextView smsCount,
      @NonNull TextView smsCountTitle, @NonNull LinearLayout smsCountersLayout,
      @NonNull TextView smsLength, @NonNull TextView smsLengthTitle, @NonNull TextView smsMessage,
      @NonNull View viewDevider) {
    this.rootView = rootView;
    this.smsCount = smsCount;
    this.smsCountTitle = smsCountTitle;
    this.smsCountersLayout = smsCountersLayout;
    this.smsLength = smsLength;
    this.smsLengthTitle = smsLengthTitle;
    this.smsMessage = smsMessage;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmspreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the root is inflated standalone and returned without being
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmspreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root rather than the
    // parent, which is the view bind expects; attaching is a separate step below.
    View root = inflater.inflate(R.layout.smspreview, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmspreviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out to the error path below with id still holding the id that was
    // not found. For example, if sms_length is absent, the three earlier lookups have already
    // succeeded, the block is left at the fourth, and the message names sms_length.
    missingId: {
      id = R.id.sms_count;
      TextView smsCount = ViewBindings.findChildViewById(rootView, id);
      if (smsCount == null) {
        break missingId;
      }

      id = R.id.sms_count_title;
      TextView smsCountTitle = ViewBindings.findChildViewById(rootView, id);
      if (smsCountTitle == null) {
        break missingId;
      }

      id = R.id.sms_counters_layout;
      LinearLayout smsCountersLayout = ViewBindings.findChildViewById(rootView, id);
      if (smsCountersLayout == null) {
        break missingId;
      }

      id = R.id.sms_length;
      TextView smsLength = ViewBindings.findChildViewById(rootView, id);
      if (smsLength == null) {
        break missingId;
      }

      id = R.id.sms_length_title;
      TextView smsLengthTitle = ViewBindings.findChildViewById(rootView, id);
      if (smsLengthTitle == null) {
        break missingId;
      }

      id = R.id.sms_message;
      TextView smsMessage = ViewBindings.findChildViewById(rootView, id);
      if (smsMessage == null) {
        break missingId;
      }

      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast assumes the root is a RelativeLayout
      // and throws ClassCastException otherwise.
      return new SmspreviewBinding((RelativeLayout) rootView, smsCount, smsCountTitle,
          smsCountersLayout, smsLength, smsLengthTitle, smsMessage, viewDevider);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message shows
    // which layout entry is absent rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
