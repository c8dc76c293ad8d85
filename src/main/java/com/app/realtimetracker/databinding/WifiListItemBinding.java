/*
 * Binds the views of the WiFi list item layout, a LinearLayout root holding four TextViews, so
 * callers reach them as fields. Both inflate overloads end in bind, which looks up each child by
 * ID and fails fast if any one is absent.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class WifiListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actoinText;

  @NonNull
  public final TextView blockText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView stateText;

  private WifiListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView actoinText,
      @NonNull TextView blockText, @NonNull TextView nameText, @NonNull TextView stateText) {
    this.rootView = rootView;
    this.actoinText = actoinText;
    this.blockText = blockText;
    this.nameText = nameText;
    this.stateText = stateText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so bind gets the layout's own root. The view is only
    // added by hand when asked, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.wifi_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID before the lookup, so on a break the error below names the first
    // missing view, checked in the order actoin, block, name, state.
    missingId: {
      id = R.id.actoin_text;
      TextView actoinText = ViewBindings.findChildViewById(rootView, id);
      if (actoinText == null) {
        break missingId;
      }

      id = R.id.block_text;
      TextView blockText = ViewBindings.findChildViewById(rootView, id);
      if (blockText == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.state_text;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      // The cast expects the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new WifiListItemBinding((LinearLayout) rootView, actoinText, blockText, nameText,
          stateText);
    }
    // Turns the numeric ID into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
