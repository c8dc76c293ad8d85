/*
 * Binds the alert_message_ok layout, whose root must be a PanelDlgsLn, to typed fields for a close
 * Button, a message TextView and a plain View. The inflate overloads produce the tree and pass it
 * to bind. bind resolves the three children by ID in a fixed order and builds the instance only
 * when all three are found.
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
import com.lib.panels.PanelDlgsLn;

public final class AlertMessageOkBinding implements ViewBinding {
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final Button btnAlertClose;

  @NonNull
  public final TextView textviewMessage;

  /**
   * Typed only as View, so any widget class with this ID satisfies the lookup.
   */
  @NonNull
  public final View viewDevider1;

  private AlertMessageOkBinding(@NonNull PanelDlgsLn rootView, @NonNull Button btnAlertClose,
      @NonNull TextView textviewMessage, @NonNull View viewDevider1) {
    this.rootView = rootView;
    this.btnAlertClose = btnAlertClose;
    this.textviewMessage = textviewMessage;
    this.viewDevider1 = viewDevider1;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertMessageOkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertMessageOkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because the inflater does not attach, its return value stays the layout root. The manual
    // addView then needs parent to be non-null.
    View root = inflater.inflate(R.layout.alert_message_ok, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertMessageOkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A missing view at any step breaks out with id set to that view's ID. For example, if only
    // view_devider1 is absent, the first two lookups succeed and the message names view_devider1.
    missingId: {
      id = R.id.btn_alert_close;
      Button btnAlertClose = ViewBindings.findChildViewById(rootView, id);
      if (btnAlertClose == null) {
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

      return new AlertMessageOkBinding((PanelDlgsLn) rootView, btnAlertClose, textviewMessage,
          viewDevider1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
