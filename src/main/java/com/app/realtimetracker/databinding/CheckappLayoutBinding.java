/*
 * Resolves all twenty-one child views of the checkapp_layout screen, whose root is a
 * RelativeLayout, into typed final fields covering its status texts, three LinearLayout groups, a
 * start image and a begin button. Callers either inflate the layout through one of the inflate
 * overloads or hand an existing tree to bind. bind looks the IDs up one by one in a fixed order.
 * It either passes every view to the private constructor or throws naming the first absent ID, so
 * a built object never holds a null view. The fields are final, so one instance stays tied to the
 * tree it was bound to.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class CheckappLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView alarmText;

  @NonNull
  public final Button beginButton;

  @NonNull
  public final TextView buildText;

  @NonNull
  public final TextView gpsCoordsText;

  @NonNull
  public final TextView gpsHeaderText;

  @NonNull
  public final LinearLayout gpsLayout;

  @NonNull
  public final TextView gpsPresentText;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final ImageView imageStart;

  @NonNull
  public final TextView jobText;

  @NonNull
  public final TextView modelText;

  @NonNull
  public final TextView networkPresentText;

  @NonNull
  public final TextView procText;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView ramText;

  @NonNull
  public final TextView serviceHeaderText;

  @NonNull
  public final LinearLayout serviceLayout;

  @NonNull
  public final TextView serviceText;

  @NonNull
  public final TextView textStart;

  @NonNull
  public final TextView versionText;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null.
   * Most parameters share the TextView type, so the argument order in bind must match this list
   * exactly; a swap would still compile but would put one view into another view's field.
   */
  private CheckappLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView alarmText,
      @NonNull Button beginButton, @NonNull TextView buildText, @NonNull TextView gpsCoordsText,
      @NonNull TextView gpsHeaderText, @NonNull LinearLayout gpsLayout,
      @NonNull TextView gpsPresentText, @NonNull TextView headerText, @NonNull ImageView imageStart,
      @NonNull TextView jobText, @NonNull TextView modelText, @NonNull TextView networkPresentText,
      @NonNull TextView procText, @NonNull LinearLayout progressLayout,
      @NonNull TextView progressText, @NonNull TextView ramText,
      @NonNull TextView serviceHeaderText, @NonNull LinearLayout serviceLayout,
      @NonNull TextView serviceText, @NonNull TextView textStart, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.alarmText = alarmText;
    this.beginButton = beginButton;
    this.buildText = buildText;
    this.gpsCoordsText = gpsCoordsText;
    this.gpsHeaderText = gpsHeaderText;
    this.gpsLayout = gpsLayout;
    this.gpsPresentText = gpsPresentText;
    this.headerText = headerText;
    this.imageStart = imageStart;
    this.jobText = jobText;
    this.modelText = modelText;
    this.networkPresentText = networkPresentText;
    this.procText = procText;
    this.progressLayout = progressLayout;
    this.progressText = progressText;
    this.ramText = ramText;
    this.serviceHeaderText = serviceHeaderText;
    this.serviceLayout = serviceLayout;
    this.serviceText = serviceText;
    this.textStart = textStart;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckappLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container until someone
    // adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckappLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; parent only supplies layout parameters, and attaching,
    // if asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.checkapp_layout, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; a null parent in that case throws
      // NullPointerException here before any binding happens.
      parent.addView(root);
    }
    // bind runs after any attaching, so a layout that lacks a required view has already been added
    // to parent by the time the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static CheckappLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Each failed check jumps past the constructor call while id still holds the ID just tried.
    // For example, if gps_layout and ram_text are both absent, the checks stop at gps_layout, the
    // sixth one tried, and the message names only gps_layout.
    missingId: {
      id = R.id.alarm_text;
      // findChildViewById looks in the views below rootView. A view that has the right ID but
      // another class gets past the null check and fails at this assignment with
      // ClassCastException, not through the missing-ID path.
      TextView alarmText = ViewBindings.findChildViewById(rootView, id);
      if (alarmText == null) {
        break missingId;
      }

      id = R.id.begin_button;
      Button beginButton = ViewBindings.findChildViewById(rootView, id);
      if (beginButton == null) {
        break missingId;
      }

      id = R.id.build_text;
      TextView buildText = ViewBindings.findChildViewById(rootView, id);
      if (buildText == null) {
        break missingId;
      }

      id = R.id.gps_coords_text;
      TextView gpsCoordsText = ViewBindings.findChildViewById(rootView, id);
      if (gpsCoordsText == null) {
        break missingId;
      }

      id = R.id.gps_header_text;
      TextView gpsHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (gpsHeaderText == null) {
        break missingId;
      }

      id = R.id.gps_layout;
      // The first of three LinearLayout lookups; gps_layout, progress_layout and service_layout
      // must each be a LinearLayout, or the cast in the assignment fails.
      LinearLayout gpsLayout = ViewBindings.findChildViewById(rootView, id);
      if (gpsLayout == null) {
        break missingId;
      }

      id = R.id.gps_present_text;
      TextView gpsPresentText = ViewBindings.findChildViewById(rootView, id);
      if (gpsPresentText == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.image_start;
      ImageView imageStart = ViewBindings.findChildViewById(rootView, id);
      if (imageStart == null) {
        break missingId;
      }

      id = R.id.job_text;
      TextView jobText = ViewBindings.findChildViewById(rootView, id);
      if (jobText == null) {
        break missingId;
      }

      id = R.id.model_text;
      TextView modelText = ViewBindings.findChildViewById(rootView, id);
      if (modelText == null) {
        break missingId;
      }

      id = R.id.network_present_text;
      TextView networkPresentText = ViewBindings.findChildViewById(rootView, id);
      if (networkPresentText == null) {
        break missingId;
      }

      id = R.id.proc_text;
      TextView procText = ViewBindings.findChildViewById(rootView, id);
      if (procText == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.ram_text;
      TextView ramText = ViewBindings.findChildViewById(rootView, id);
      if (ramText == null) {
        break missingId;
      }

      id = R.id.service_header_text;
      TextView serviceHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (serviceHeaderText == null) {
        break missingId;
      }

      id = R.id.service_layout;
      LinearLayout serviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (serviceLayout == null) {
        break missingId;
      }

      id = R.id.service_text;
      TextView serviceText = ViewBindings.findChildViewById(rootView, id);
      if (serviceText == null) {
        break missingId;
      }

      id = R.id.text_start;
      TextView textStart = ViewBindings.findChildViewById(rootView, id);
      if (textStart == null) {
        break missingId;
      }

      id = R.id.version_text;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The root is cast only after all twenty-one lookups succeed, so a root that is not a
      // RelativeLayout fails only here.
      return new CheckappLayoutBinding((RelativeLayout) rootView, alarmText, beginButton, buildText,
          gpsCoordsText, gpsHeaderText, gpsLayout, gpsPresentText, headerText, imageStart, jobText,
          modelText, networkPresentText, procText, progressLayout, progressText, ramText,
          serviceHeaderText, serviceLayout, serviceText, textStart, versionText);
    }
    // getResourceName returns the full package:type/entry name, so the message ends in something
    // like id/gps_layout rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
