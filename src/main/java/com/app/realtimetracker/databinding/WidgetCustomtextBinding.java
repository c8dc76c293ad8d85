/*
 * Binds the widget_customtext layout: a FrameLayout root and the LinearLayout found under it by
 * the open_customtext_dlg id. Inflating with or without a parent ends in bind. bind either returns
 * a binding that holds both views or throws, naming the missing id.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

/**
 * A view binding of the {@code widget_customtext.xml} layout file.
 */
public final class WidgetCustomtextBinding implements ViewBinding {
  /**
   * The root view of this layout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The view binding of {@code R.id.open_customtext_dlg}.
   */
  @NonNull
  public final LinearLayout openCustomtextDlg;

  private WidgetCustomtextBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout openCustomtextDlg) {
    this.rootView = rootView;
    this.openCustomtextDlg = openCustomtextDlg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCustomtextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCustomtextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the FrameLayout root and not the parent,
    // which is what bind casts.
    View root = inflater.inflate(R.layout.widget_customtext, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null for this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCustomtextBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The single lookup that can fail leaves id set to open_customtext_dlg when the block is left.
    missingId: {
      id = R.id.open_customtext_dlg;
      LinearLayout openCustomtextDlg = ViewBindings.findChildViewById(rootView, id);
      if (openCustomtextDlg == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException.
      return new WidgetCustomtextBinding((FrameLayout) rootView, openCustomtextDlg);
    }
    // Turns the numeric id into its package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
