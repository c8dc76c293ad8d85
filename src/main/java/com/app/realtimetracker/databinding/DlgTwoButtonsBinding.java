/*
 * Binds the dlg_two_buttons layout and gives callers its apply and cancel buttons, caption text
 * and divider view as typed fields. The inflate overloads create the view tree and pass it to
 * bind, which can also wrap a tree inflated elsewhere. The constructor is private, so every
 * instance comes from bind with all four children already found.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class DlgTwoButtonsBinding implements ViewBinding {
  @NonNull
  private final com.lib.panels.PanelDlgsLn rootView;

  @NonNull
  public final Button applyBtnDlg;

  @NonNull
  public final Button cancelBtnDlg;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final View viewDevider;

  private DlgTwoButtonsBinding(@NonNull com.lib.panels.PanelDlgsLn rootView,
      @NonNull Button applyBtnDlg, @NonNull Button cancelBtnDlg, @NonNull TextView captionText,
      @NonNull View viewDevider) {
    this.rootView = rootView;
    this.applyBtnDlg = applyBtnDlg;
    this.cancelBtnDlg = cancelBtnDlg;
    this.captionText = captionText;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public com.lib.panels.PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgTwoButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgTwoButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dlg_two_buttons, parent, false);
    // Adding the root by hand keeps the returned binding rooted at the layout, not at the parent;
    // parent must be non-null here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgTwoButtonsBinding bind(@NonNull View rootView) {
    int id;
    // For example, if apply_btn_dlg and cancel_btn_dlg are found but caption_text is not, the
    // break happens with id holding R.id.caption_text, and the divider lookup is skipped.
    missingId: {
      id = R.id.apply_btn_dlg;
      Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (applyBtnDlg == null) {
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

      return new DlgTwoButtonsBinding((com.lib.panels.PanelDlgsLn) rootView, applyBtnDlg,
          cancelBtnDlg, captionText, viewDevider);
    }
    // getResourceName gives the full package:type/entry name, so the message reads like "Missing
    // required view with ID: <package>:id/caption_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
