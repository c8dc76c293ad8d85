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

/**
 * A view binding of the {@code update_layout.xml} layout file, whose views are inflated
 * directly into a given parent.
 */
public final class UpdateLayoutBinding implements ViewBinding {
  /**
   * The root view of this layout.
   */
  @NonNull
  private final View rootView;

  /**
   * The view binding of {@code R.id.no_params_text}.
   */
  @NonNull
  public final TextView noParamsText;

  /**
   * The view binding of {@code R.id.refresh_button}.
   */
  @NonNull
  public final Button refreshButton;

  private UpdateLayoutBinding(@NonNull View rootView, @NonNull TextView noParamsText,
      @NonNull Button refreshButton) {
    this.rootView = rootView;
    this.noParamsText = noParamsText;
    this.refreshButton = refreshButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout into {@code parent}, attaching it, and binds the views found there.
   *
   * @param inflater The LayoutInflater used to inflate the view
   * @param parent The ViewGroup that receives the inflated views; must not be null
   * @return A new instance of {@code UpdateLayoutBinding} rooted at {@code parent}
   */
  @NonNull
  public static UpdateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // The views go straight into parent, and parent becomes the binding's root. A null parent is
    // therefore rejected despite the @Nullable annotation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a parent and no attachToRoot argument, the views are attached to parent and parent is
    // returned, so the return value is not needed.
    inflater.inflate(R.layout.update_layout, parent);

    // The lookups cover everything under parent. If parent already holds a view with one of these
    // ids, that view may be the one bound.
    return bind(parent);
  }

  /**
   * Binds the views found under {@code rootView} to a new instance of
   * {@code UpdateLayoutBinding}.
   *
   * @param rootView The view holding the inflated layout
   * @return A new instance of {@code UpdateLayoutBinding} binding to the found views
   */
  @NonNull
  public static UpdateLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.no_params_text;
      TextView noParamsText = ViewBindings.findChildViewById(rootView, id);
      if (noParamsText == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      Button refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      // No cast is made: the root stays the plain View passed in, which is parent when built
      // through inflate.
      return new UpdateLayoutBinding(rootView, noParamsText, refreshButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
