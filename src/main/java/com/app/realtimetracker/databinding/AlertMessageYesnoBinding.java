/*
 * Binds the alert_message_yesno layout, whose root must be a PanelDlgsLn, to two TextViews named
 * as buttons, a message TextView and two plain Views. inflate builds the tree and passes it to
 * bind. bind resolves the five children by ID in order and builds the instance only when all five
 * are present; otherwise it throws, naming the first one missing.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.lib.panels.PanelDlgsLn;

public final class AlertMessageYesnoBinding implements ViewBinding {
  @NonNull
  private final PanelDlgsLn rootView;

  /**
   * Declared as a TextView rather than a Button, so the layout may use any TextView subclass here;
   * the same holds for btnCancel.
   */
  @NonNull
  public final TextView btnApply;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView textviewMessage;

  /**
   * viewDevider1 and viewDevider3 are typed as plain View, so the lookup accepts any view class
   * for them.
   */
  @NonNull
  public final View viewDevider1;

  @NonNull
  public final View viewDevider3;

  private AlertMessageYesnoBinding(@NonNull PanelDlgsLn rootView, @NonNull TextView btnApply,
      @NonNull TextView btnCancel, @NonNull TextView textviewMessage, @NonNull View viewDevider1,
      @NonNull View viewDevider3) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnCancel = btnCancel;
    this.textviewMessage = textviewMessage;
    this.viewDevider1 = viewDevider1;
    this.viewDevider3 = viewDevider3;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertMessageYesnoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertMessageYesnoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach, so it hands back the layout root instead of parent. The
    // explicit addView needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.alert_message_yesno, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertMessageYesnoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookup order is btn_apply, btn_cancel, textview_message, view_devider1, view_devider3.
    // With view_devider3 absent, four lookups succeed, then the break leaves id at view_devider3
    // and the exception names it.
    missingId: {
      id = R.id.btn_apply;
      TextView btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.textview_message;
      TextView textviewMessage = ViewBindings.findChildViewById(rootView, id);
      if (textviewMessage == null) {
        break missingId;
      }

      id = R.id.view_devider1;
      View viewDevider1 = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider1 == null) {
        break missingId;
      }

      id = R.id.view_devider3;
      View viewDevider3 = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider3 == null) {
        break missingId;
      }

      return new AlertMessageYesnoBinding((PanelDlgsLn) rootView, btnApply, btnCancel,
          textviewMessage, viewDevider1, viewDevider3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
