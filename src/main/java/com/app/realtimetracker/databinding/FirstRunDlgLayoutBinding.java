/*
 * Binds the first-run dialog layout, whose root is a PanelDlgsLn, to its caption, divider, button
 * row and two buttons. inflate inflates R.layout.first_run_dlg_layout and calls bind. bind finds
 * the five children in order and throws on the first one it cannot find.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.lib.panels.PanelDlgsLn;

public final class FirstRunDlgLayoutBinding implements ViewBinding {
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final Button applyBtnDlg;

  @NonNull
  public final LinearLayout btnLayout;

  @NonNull
  public final Button cancelBtnDlg;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final View viewDevider;

  private FirstRunDlgLayoutBinding(@NonNull PanelDlgsLn rootView, @NonNull Button applyBtnDlg,
      @NonNull LinearLayout btnLayout, @NonNull Button cancelBtnDlg, @NonNull TextView captionText,
      @NonNull View viewDevider) {
    this.rootView = rootView;
    this.applyBtnDlg = applyBtnDlg;
    this.btnLayout = btnLayout;
    this.cancelBtnDlg = cancelBtnDlg;
    this.captionText = captionText;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static FirstRunDlgLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirstRunDlgLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not the parent, reaches bind. Attaching is
    // done afterwards with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.first_run_dlg_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirstRunDlgLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      // findChildViewById searches only descendants of a ViewGroup. A root that is not a group
      // fails at this first id.
      id = R.id.apply_btn_dlg;
      Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (applyBtnDlg == null) {
        break missingId;
      }

      id = R.id.btn_layout;
      LinearLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = R.id.cancel_btn_dlg;
      Button cancelBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtnDlg == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // The cast happens last, so a root of another type that has all five children throws
      // ClassCastException here.
      return new FirstRunDlgLayoutBinding((PanelDlgsLn) rootView, applyBtnDlg, btnLayout,
          cancelBtnDlg, captionText, viewDevider);
    }
    // The failed id becomes a package:type/entry name, for example one ending in id/caption_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
