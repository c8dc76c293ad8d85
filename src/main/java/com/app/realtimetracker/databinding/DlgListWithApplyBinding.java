/*
 * Binds the dlg_list_with_apply layout and exposes its apply button, list and divider view as
 * typed fields, so callers skip repeated id lookups. Both inflate overloads inflate the layout and
 * then call bind, and bind can also wrap a view tree inflated elsewhere. bind resolves every child
 * before the constructor runs, so a built instance never holds a null reference.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class DlgListWithApplyBinding implements ViewBinding {
  @NonNull
  private final com.lib.panels.PanelDlgsLn rootView;

  @NonNull
  public final Button applyBtnDlg;

  @NonNull
  public final ListView listDlg;

  @NonNull
  public final View viewDevider;

  private DlgListWithApplyBinding(@NonNull com.lib.panels.PanelDlgsLn rootView,
      @NonNull Button applyBtnDlg, @NonNull ListView listDlg, @NonNull View viewDevider) {
    this.rootView = rootView;
    this.applyBtnDlg = applyBtnDlg;
    this.listDlg = listDlg;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public com.lib.panels.PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgListWithApplyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgListWithApplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params for the root;
    // attaching here would make inflate return the parent instead of the layout root that bind
    // needs.
    View root = inflater.inflate(R.layout.dlg_list_with_apply, parent, false);
    // A true flag needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgListWithApplyBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so a break leaves the id of the first missing
    // view for the error below.
    missingId: {
      id = R.id.apply_btn_dlg;
      Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (applyBtnDlg == null) {
        break missingId;
      }

      id = R.id.list_dlg;
      ListView listDlg = ViewBindings.findChildViewById(rootView, id);
      if (listDlg == null) {
        break missingId;
      }

      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // The root must itself be a PanelDlgsLn; any other view type fails this cast with a
      // ClassCastException.
      return new DlgListWithApplyBinding((com.lib.panels.PanelDlgsLn) rootView, applyBtnDlg,
          listDlg, viewDevider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
