/*
 * Binds the checkstatefragment layout, a ScrollView whose descendants include five TextViews, to
 * typed final fields. The inflate overloads inflate that layout and hand it to bind. bind resolves
 * the five IDs one after another and throws as soon as one is absent. The object therefore either
 * holds all five views or is never created. getRoot returns the ScrollView itself, which is what a
 * caller attaches to or returns as its view.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class CheckstatefragmentBinding implements ViewBinding {
  /**
   * Typed as ScrollView so getRoot can return it without a cast; set from the cast in bind after
   * every text view is found.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView healthBeforeTime;

  @NonNull
  public final TextView healthIAmOk;

  @NonNull
  public final TextView healthSchedule;

  @NonNull
  public final TextView healthTimeBeforeStart;

  @NonNull
  public final TextView healthTimeStart;

  /**
   * Private and fed only by bind; all five extra parameters are TextViews, so their order must
   * match the call in bind exactly or views land in the wrong fields without a compile error.
   */
  private CheckstatefragmentBinding(@NonNull ScrollView rootView,
      @NonNull TextView healthBeforeTime, @NonNull TextView healthIAmOk,
      @NonNull TextView healthSchedule, @NonNull TextView healthTimeBeforeStart,
      @NonNull TextView healthTimeStart) {
    this.rootView = rootView;
    this.healthBeforeTime = healthBeforeTime;
    this.healthIAmOk = healthIAmOk;
    this.healthSchedule = healthSchedule;
    this.healthTimeBeforeStart = healthTimeBeforeStart;
    this.healthTimeStart = healthTimeStart;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckstatefragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the ScrollView gets no layout parameters from a container until
    // it is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckstatefragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; when attachToParent is true the view is
    // added to parent below, and parent must not be null then.
    View root = inflater.inflate(R.layout.checkstatefragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckstatefragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The ScrollView itself is not searched; only views below it can match, so each of these IDs
      // must sit inside the scrolled content.
      id = R.id.health_before_time;
      TextView healthBeforeTime = ViewBindings.findChildViewById(rootView, id);
      if (healthBeforeTime == null) {
        break missingId;
      }

      // Reached only if health_before_time was found; if both it and this view are absent, the
      // message names health_before_time.
      id = R.id.health_i_am_ok;
      TextView healthIAmOk = ViewBindings.findChildViewById(rootView, id);
      if (healthIAmOk == null) {
        break missingId;
      }

      id = R.id.health_schedule;
      TextView healthSchedule = ViewBindings.findChildViewById(rootView, id);
      if (healthSchedule == null) {
        break missingId;
      }

      id = R.id.health_time_before_start;
      TextView healthTimeBeforeStart = ViewBindings.findChildViewById(rootView, id);
      if (healthTimeBeforeStart == null) {
        break missingId;
      }

      id = R.id.health_time_start;
      TextView healthTimeStart = ViewBindings.findChildViewById(rootView, id);
      if (healthTimeStart == null) {
        break missingId;
      }

      // The ScrollView cast happens only after all five lookups succeed; a root of another type
      // throws ClassCastException here.
      return new CheckstatefragmentBinding((ScrollView) rootView, healthBeforeTime, healthIAmOk,
          healthSchedule, healthTimeBeforeStart, healthTimeStart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name from getResourceName, not the raw integer ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
