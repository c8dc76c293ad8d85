/*
 * Maps the about layout's child views onto typed final fields. inflate inflates R.layout.about,
 * optionally adds it to a parent, and passes the root to bind. bind builds the object only when
 * every listed ID is found; otherwise it throws a NullPointerException naming the first missing
 * resource. The root must be a RelativeLayout, because bind casts it.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class AboutBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the inflated layout itself, not any parent it was added to.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView aboutCenter;

  @NonNull
  public final TextView aboutCopyright;

  @NonNull
  public final TextView aboutSocial;

  @NonNull
  public final RelativeLayout changeLayout;

  @NonNull
  public final ImageView facebook;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final ImageView instagram;

  @NonNull
  public final RelativeLayout ofertaLayout;

  @NonNull
  public final ImageView ok;

  @NonNull
  public final RelativeLayout policyLayout;

  @NonNull
  public final ImageView telegram;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView title2;

  @NonNull
  public final TextView title3;

  @NonNull
  public final ImageView twitter;

  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final ImageView vk;

  @NonNull
  public final ImageView youtube;

  /**
   * Private, and called only by bind after all lookups succeed, so every field is non-null for the
   * object's whole life.
   */
  private AboutBinding(@NonNull RelativeLayout rootView, @NonNull TextView aboutCenter,
      @NonNull TextView aboutCopyright, @NonNull TextView aboutSocial,
      @NonNull RelativeLayout changeLayout, @NonNull ImageView facebook, @NonNull ImageView icon,
      @NonNull ImageView icon1, @NonNull ImageView icon2, @NonNull ImageView icon3,
      @NonNull ImageView instagram, @NonNull RelativeLayout ofertaLayout, @NonNull ImageView ok,
      @NonNull RelativeLayout policyLayout, @NonNull ImageView telegram, @NonNull TextView title,
      @NonNull TextView title1, @NonNull TextView title2, @NonNull TextView title3,
      @NonNull ImageView twitter, @NonNull View view1, @NonNull View view2, @NonNull ImageView vk,
      @NonNull ImageView youtube) {
    this.rootView = rootView;
    this.aboutCenter = aboutCenter;
    this.aboutCopyright = aboutCopyright;
    this.aboutSocial = aboutSocial;
    this.changeLayout = changeLayout;
    this.facebook = facebook;
    this.icon = icon;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.instagram = instagram;
    this.ofertaLayout = ofertaLayout;
    this.ok = ok;
    this.policyLayout = policyLayout;
    this.telegram = telegram;
    this.title = title;
    this.title1 = title1;
    this.title2 = title2;
    this.title3 = title3;
    this.twitter = twitter;
    this.view1 = view1;
    this.view2 = view2;
    this.vk = vk;
    this.youtube = youtube;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout parameters that depend on a parent container are not applied to the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false and adding the view by hand lets bind receive the layout root
    // rather than the parent.
    View root = inflater.inflate(R.layout.about, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Any failed lookup breaks out of this block past the constructor call, and id still holds the
    // ID that failed.
    missingId: {
      id = R.id.about_center;
      // The lookup searches the root's descendants, and the view found must match the declared
      // type.
      TextView aboutCenter = ViewBindings.findChildViewById(rootView, id);
      if (aboutCenter == null) {
        break missingId;
      }

      id = R.id.about_copyright;
      TextView aboutCopyright = ViewBindings.findChildViewById(rootView, id);
      if (aboutCopyright == null) {
        break missingId;
      }

      id = R.id.about_social;
      TextView aboutSocial = ViewBindings.findChildViewById(rootView, id);
      if (aboutSocial == null) {
        break missingId;
      }

      id = R.id.change_layout;
      RelativeLayout changeLayout = ViewBindings.findChildViewById(rootView, id);
      if (changeLayout == null) {
        break missingId;
      }

      id = R.id.facebook;
      ImageView facebook = ViewBindings.findChildViewById(rootView, id);
      if (facebook == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon2;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon3;
      ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.instagram;
      ImageView instagram = ViewBindings.findChildViewById(rootView, id);
      if (instagram == null) {
        break missingId;
      }

      id = R.id.oferta_layout;
      RelativeLayout ofertaLayout = ViewBindings.findChildViewById(rootView, id);
      if (ofertaLayout == null) {
        break missingId;
      }

      id = R.id.ok;
      ImageView ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.policy_layout;
      RelativeLayout policyLayout = ViewBindings.findChildViewById(rootView, id);
      if (policyLayout == null) {
        break missingId;
      }

      id = R.id.telegram;
      ImageView telegram = ViewBindings.findChildViewById(rootView, id);
      if (telegram == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title1;
      TextView title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }

      id = R.id.title2;
      TextView title2 = ViewBindings.findChildViewById(rootView, id);
      if (title2 == null) {
        break missingId;
      }

      id = R.id.title3;
      TextView title3 = ViewBindings.findChildViewById(rootView, id);
      if (title3 == null) {
        break missingId;
      }

      id = R.id.twitter;
      ImageView twitter = ViewBindings.findChildViewById(rootView, id);
      if (twitter == null) {
        break missingId;
      }

      // view1 and view2 are typed as plain View, so any view class with these IDs satisfies the
      // binding.
      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.vk;
      ImageView vk = ViewBindings.findChildViewById(rootView, id);
      if (vk == null) {
        break missingId;
      }

      id = R.id.youtube;
      ImageView youtube = ViewBindings.findChildViewById(rootView, id);
      if (youtube == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      return new AboutBinding((RelativeLayout) rootView, aboutCenter, aboutCopyright, aboutSocial,
          changeLayout, facebook, icon, icon1, icon2, icon3, instagram, ofertaLayout, ok,
          policyLayout, telegram, title, title1, title2, title3, twitter, view1, view2, vk,
          youtube);
    }
    // getResourceName returns the full "package:id/name" form, so the message names the exact
    // missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
