/*
 * Binds the btns_widget layout, a FrameLayout root holding three ImageButtons. The inflate
 * overloads create the tree and defer to bind. bind finds the buttons by ID in a fixed order and
 * returns an instance only when all three exist; otherwise it throws, naming the first missing
 * one.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class BtnsWidgetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton widgetBtnEco;

  @NonNull
  public final ImageButton widgetBtnStart;

  @NonNull
  public final ImageButton widgetBtnStop;

  private BtnsWidgetBinding(@NonNull FrameLayout rootView, @NonNull ImageButton widgetBtnEco,
      @NonNull ImageButton widgetBtnStart, @NonNull ImageButton widgetBtnStop) {
    this.rootView = rootView;
    this.widgetBtnEco = widgetBtnEco;
    this.widgetBtnStart = widgetBtnStart;
    this.widgetBtnStop = widgetBtnStop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BtnsWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BtnsWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so it returns the layout root. The addView that follows
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.btns_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BtnsWidgetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // For example, with widget_btn_start missing, widget_btn_eco is found and the second check
    // breaks out with id at widget_btn_start. widget_btn_stop is then never looked up.
    missingId: {
      id = R.id.widget_btn_eco;
      ImageButton widgetBtnEco = ViewBindings.findChildViewById(rootView, id);
      if (widgetBtnEco == null) {
        break missingId;
      }

      id = R.id.widget_btn_start;
      ImageButton widgetBtnStart = ViewBindings.findChildViewById(rootView, id);
      if (widgetBtnStart == null) {
        break missingId;
      }

      id = R.id.widget_btn_stop;
      ImageButton widgetBtnStop = ViewBindings.findChildViewById(rootView, id);
      if (widgetBtnStop == null) {
        break missingId;
      }

      // The root cast happens only after every child is found. So a missing button throws
      // NullPointerException first, and only then would a root that is not a FrameLayout throw
      // ClassCastException.
      return new BtnsWidgetBinding((FrameLayout) rootView, widgetBtnEco, widgetBtnStart,
          widgetBtnStop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
