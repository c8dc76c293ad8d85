/*
 * Binds the views of the params_fragment_layout resource to typed final fields so callers reach
 * each one without their own id lookups. Either inflate overload builds the view tree and hands
 * its root to bind. bind looks up 50 child views by id in a fixed order and passes them all to the
 * private constructor, and getRoot then gives back the top RelativeLayout. A binding exists only
 * when every listed view was found; the first absent one makes bind throw a NullPointerException
 * naming its resource. Fields are assigned once in the constructor, so one binding stays tied to
 * one inflated tree.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

/**
 * Implementing ViewBinding lets code that only knows that interface reach the layout's top view
 * through getRoot.
 */
public final class ParamsFragmentLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose return type is narrowed to RelativeLayout
   * to match the cast made in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The accel, battery, event and wifi groups each have an icon, a layout, a title and a turn
   * text, plus a go button further down. The schedule group has the same five views and also a
   * hint.
   */
  @NonNull
  public final ImageView accelIcon;

  @NonNull
  public final RelativeLayout accelLayout;

  @NonNull
  public final TextView accelTitile;

  @NonNull
  public final TextView accelTurnText;

  @NonNull
  public final ImageView batteryIcon;

  @NonNull
  public final RelativeLayout batteryLayout;

  @NonNull
  public final TextView batteryTitile;

  @NonNull
  public final TextView batteryTurnText;

  @NonNull
  public final ImageView eventIcon;

  @NonNull
  public final RelativeLayout eventLayout;

  @NonNull
  public final TextView eventTitile;

  @NonNull
  public final TextView eventTurnText;

  /**
   * The ext group holds an icon, a label, a title and a card, with extendLabel listed apart from
   * it by name order.
   */
  @NonNull
  public final ImageView extIcon;

  @NonNull
  public final TextView extLabel;

  /**
   * Held as a CardView, so only CardView and View methods are reachable through this field without
   * a cast.
   */
  @NonNull
  public final CardView extRecycle;

  @NonNull
  public final RelativeLayout extTitle;

  @NonNull
  public final TextView extendLabel;

  /**
   * The go buttons are ImageViews, not Buttons, so any click handling is set on them as plain
   * views.
   */
  @NonNull
  public final ImageView goAccelButton;

  @NonNull
  public final ImageView goBatteryButton;

  @NonNull
  public final ImageView goEventButton;

  @NonNull
  public final ImageView goScheduleButton;

  @NonNull
  public final ImageView goWifiButton;

  /**
   * The mode group has an icon, a label, a text, a title and three cards. The queue group below
   * has the same shape without the text.
   */
  @NonNull
  public final ImageView modeIcon;

  @NonNull
  public final TextView modeLabel;

  @NonNull
  public final CardView modeRecycle;

  @NonNull
  public final TextView modeText;

  @NonNull
  public final RelativeLayout modeTitle;

  @NonNull
  public final CardView modeTypeRecycle;

  @NonNull
  public final CardView modeTypeRecycle1;

  @NonNull
  public final ImageView queueIcon;

  @NonNull
  public final TextView queueLabel;

  @NonNull
  public final CardView queueRecycle;

  @NonNull
  public final RelativeLayout queueTitle;

  @NonNull
  public final CardView queueTypeRecycle;

  @NonNull
  public final CardView queueTypeRecycle1;

  /**
   * The save, send and srv text views belong to no group with a layout or icon in this class; each
   * is looked up on its own id.
   */
  @NonNull
  public final TextView saveValueText;

  @NonNull
  public final TextView saveVltText;

  @NonNull
  public final TextView scheduleHint;

  @NonNull
  public final ImageView scheduleIcon;

  @NonNull
  public final RelativeLayout scheduleLayout;

  @NonNull
  public final TextView scheduleTitile;

  @NonNull
  public final TextView scheduleTurnText;

  @NonNull
  public final TextView sendValueText;

  @NonNull
  public final TextView sendVltText;

  @NonNull
  public final TextView srv1Text;

  @NonNull
  public final TextView srv2Text;

  @NonNull
  public final ImageView wifiIcon;

  @NonNull
  public final RelativeLayout wifiLayout;

  @NonNull
  public final TextView wifiTitile;

  @NonNull
  public final TextView wifiTurnText;

  /**
   * Private, so bind is the only way to get an instance, and every field points into the tree bind
   * was given. Arguments are positional and many share a type: swapping two TextView arguments in
   * the call in bind would still compile but attach views to the wrong fields.
   */
  private ParamsFragmentLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView accelIcon,
      @NonNull RelativeLayout accelLayout, @NonNull TextView accelTitile,
      @NonNull TextView accelTurnText, @NonNull ImageView batteryIcon,
      @NonNull RelativeLayout batteryLayout, @NonNull TextView batteryTitile,
      @NonNull TextView batteryTurnText, @NonNull ImageView eventIcon,
      @NonNull RelativeLayout eventLayout, @NonNull TextView eventTitile,
      @NonNull TextView eventTurnText, @NonNull ImageView extIcon, @NonNull TextView extLabel,
      @NonNull CardView extRecycle, @NonNull RelativeLayout extTitle, @NonNull TextView extendLabel,
      @NonNull ImageView goAccelButton, @NonNull ImageView goBatteryButton,
      @NonNull ImageView goEventButton, @NonNull ImageView goScheduleButton,
      @NonNull ImageView goWifiButton, @NonNull ImageView modeIcon, @NonNull TextView modeLabel,
      @NonNull CardView modeRecycle, @NonNull TextView modeText,
      @NonNull RelativeLayout modeTitle, @NonNull CardView modeTypeRecycle,
      @NonNull CardView modeTypeRecycle1, @NonNull ImageView queueIcon,
      @NonNull TextView queueLabel, @NonNull CardView queueRecycle,
      @NonNull RelativeLayout queueTitle, @NonNull CardView queueTypeRecycle,
      @NonNull CardView queueTypeRecycle1, @NonNull TextView saveValueText,
      @NonNull TextView saveVltText, @NonNull TextView scheduleHint,
      @NonNull ImageView scheduleIcon, @NonNull RelativeLayout scheduleLayout,
      @NonNull TextView scheduleTitile, @NonNull TextView scheduleTurnText,
      @NonNull TextView sendValueText, @NonNull TextView sendVltText, @NonNull TextView srv1Text,
      @NonNull TextView srv2Text, @NonNull ImageView wifiIcon, @NonNull RelativeLayout wifiLayout,
      @NonNull TextView wifiTitile, @NonNull TextView wifiTurnText) {
    // No null checks here, because bind returns only after each lookup came back non-null, which
    // backs the NonNull annotations.
    this.rootView = rootView;
    this.accelIcon = accelIcon;
    this.accelLayout = accelLayout;
    this.accelTitile = accelTitile;
    this.accelTurnText = accelTurnText;
    this.batteryIcon = batteryIcon;
    this.batteryLayout = batteryLayout;
    this.batteryTitile = batteryTitile;
    this.batteryTurnText = batteryTurnText;
    this.eventIcon = eventIcon;
    this.eventLayout = eventLayout;
    this.eventTitile = eventTitile;
    this.eventTurnText = eventTurnText;
    this.extIcon = extIcon;
    this.extLabel = extLabel;
    this.extRecycle = extRecycle;
    this.extTitle = extTitle;
    this.extendLabel = extendLabel;
    this.goAccelButton = goAccelButton;
    this.goBatteryButton = goBatteryButton;
    this.goEventButton = goEventButton;
    this.goScheduleButton = goScheduleButton;
    this.goWifiButton = goWifiButton;
    this.modeIcon = modeIcon;
    this.modeLabel = modeLabel;
    this.modeRecycle = modeRecycle;
    this.modeText = modeText;
    this.modeTitle = modeTitle;
    this.modeTypeRecycle = modeTypeRecycle;
    this.modeTypeRecycle1 = modeTypeRecycle1;
    this.queueIcon = queueIcon;
    this.queueLabel = queueLabel;
    this.queueRecycle = queueRecycle;
    this.queueTitle = queueTitle;
    this.queueTypeRecycle = queueTypeRecycle;
    this.queueTypeRecycle1 = queueTypeRecycle1;
    this.saveValueText = saveValueText;
    this.saveVltText = saveVltText;
    this.scheduleHint = scheduleHint;
    this.scheduleIcon = scheduleIcon;
    this.scheduleLayout = scheduleLayout;
    this.scheduleTitile = scheduleTitile;
    this.scheduleTurnText = scheduleTurnText;
    this.sendValueText = sendValueText;
    this.sendVltText = sendVltText;
    this.srv1Text = srv1Text;
    this.srv2Text = srv2Text;
    this.wifiIcon = wifiIcon;
    this.wifiLayout = wifiLayout;
    this.wifiTitile = wifiTitile;
    this.wifiTurnText = wifiTurnText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same object that was passed to bind, so every field's view sits somewhere
    // beneath it.
    return rootView;
  }

  @NonNull
  public static ParamsFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes from the XML get no LayoutParams from a
    // container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParamsFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // from the parent while still returning the layout's own root. Inflating with attach set to
    // true would return the parent instead, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.params_fragment_layout, parent, false);
    // Attaching is done by hand after inflating, so a true flag needs a non-null parent, as
    // addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so an absent view throws only after the root was already added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static ParamsFragmentLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.accel_icon;
      // findChildViewById searches the descendants of rootView and returns null when none has the
      // id. The result is cast to the assigned type, so a view with this id but another class
      // throws ClassCastException instead of reaching the null check.
      ImageView accelIcon = ViewBindings.findChildViewById(rootView, id);
      if (accelIcon == null) {
        break missingId;
      }

      id = R.id.accel_layout;
      RelativeLayout accelLayout = ViewBindings.findChildViewById(rootView, id);
      if (accelLayout == null) {
        break missingId;
      }

      // Worked case: if accel_icon and accel_layout are found but this lookup fails, id still
      // holds R.id.accel_titile at the break. The message then names that resource, and the 47
      // views after it are never searched.
      id = R.id.accel_titile;
      TextView accelTitile = ViewBindings.findChildViewById(rootView, id);
      if (accelTitile == null) {
        break missingId;
      }

      id = R.id.accel_turn_text;
      TextView accelTurnText = ViewBindings.findChildViewById(rootView, id);
      if (accelTurnText == null) {
        break missingId;
      }

      // Lookups follow the fields' name order. Reordering them changes only which view is reported
      // when more than one is absent, never the binding that results.
      id = R.id.battery_icon;
      ImageView batteryIcon = ViewBindings.findChildViewById(rootView, id);
      if (batteryIcon == null) {
        break missingId;
      }

      id = R.id.battery_layout;
      RelativeLayout batteryLayout = ViewBindings.findChildViewById(rootView, id);
      if (batteryLayout == null) {
        break missingId;
      }

      id = R.id.battery_titile;
      TextView batteryTitile = ViewBindings.findChildViewById(rootView, id);
      if (batteryTitile == null) {
        break missingId;
      }

      id = R.id.battery_turn_text;
      TextView batteryTurnText = ViewBindings.findChildViewById(rootView, id);
      if (batteryTurnText == null) {
        break missingId;
      }

      id = R.id.event_icon;
      ImageView eventIcon = ViewBindings.findChildViewById(rootView, id);
      if (eventIcon == null) {
        break missingId;
      }

      id = R.id.event_layout;
      RelativeLayout eventLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventLayout == null) {
        break missingId;
      }

      id = R.id.event_titile;
      TextView eventTitile = ViewBindings.findChildViewById(rootView, id);
      if (eventTitile == null) {
        break missingId;
      }

      id = R.id.event_turn_text;
      TextView eventTurnText = ViewBindings.findChildViewById(rootView, id);
      if (eventTurnText == null) {
        break missingId;
      }

      id = R.id.ext_icon;
      ImageView extIcon = ViewBindings.findChildViewById(rootView, id);
      if (extIcon == null) {
        break missingId;
      }

      id = R.id.ext_label;
      TextView extLabel = ViewBindings.findChildViewById(rootView, id);
      if (extLabel == null) {
        break missingId;
      }

      id = R.id.ext_recycle;
      CardView extRecycle = ViewBindings.findChildViewById(rootView, id);
      if (extRecycle == null) {
        break missingId;
      }

      id = R.id.ext_title;
      RelativeLayout extTitle = ViewBindings.findChildViewById(rootView, id);
      if (extTitle == null) {
        break missingId;
      }

      id = R.id.extend_label;
      TextView extendLabel = ViewBindings.findChildViewById(rootView, id);
      if (extendLabel == null) {
        break missingId;
      }

      id = R.id.go_accel_button;
      ImageView goAccelButton = ViewBindings.findChildViewById(rootView, id);
      if (goAccelButton == null) {
        break missingId;
      }

      id = R.id.go_battery_button;
      ImageView goBatteryButton = ViewBindings.findChildViewById(rootView, id);
      if (goBatteryButton == null) {
        break missingId;
      }

      id = R.id.go_event_button;
      ImageView goEventButton = ViewBindings.findChildViewById(rootView, id);
      if (goEventButton == null) {
        break missingId;
      }

      id = R.id.go_schedule_button;
      ImageView goScheduleButton = ViewBindings.findChildViewById(rootView, id);
      if (goScheduleButton == null) {
        break missingId;
      }

      id = R.id.go_wifi_button;
      ImageView goWifiButton = ViewBindings.findChildViewById(rootView, id);
      if (goWifiButton == null) {
        break missingId;
      }

      id = R.id.mode_icon;
      ImageView modeIcon = ViewBindings.findChildViewById(rootView, id);
      if (modeIcon == null) {
        break missingId;
      }

      id = R.id.mode_label;
      TextView modeLabel = ViewBindings.findChildViewById(rootView, id);
      if (modeLabel == null) {
        break missingId;
      }

      id = R.id.mode_recycle;
      CardView modeRecycle = ViewBindings.findChildViewById(rootView, id);
      if (modeRecycle == null) {
        break missingId;
      }

      id = R.id.mode_text;
      TextView modeText = ViewBindings.findChildViewById(rootView, id);
      if (modeText == null) {
        break missingId;
      }

      id = R.id.mode_title;
      RelativeLayout modeTitle = ViewBindings.findChildViewById(rootView, id);
      if (modeTitle == null) {
        break missingId;
      }

      // The mode_type_recycle and mode_type_recycle1 ids are distinct and each must be found; one
      // does not stand in for the other.
      id = R.id.mode_type_recycle;
      CardView modeTypeRecycle = ViewBindings.findChildViewById(rootView, id);
      if (modeTypeRecycle == null) {
        break missingId;
      }

      id = R.id.mode_type_recycle1;
      CardView modeTypeRecycle1 = ViewBindings.findChildViewById(rootView, id);
      if (modeTypeRecycle1 == null) {
        break missingId;
      }

      id = R.id.queue_icon;
      ImageView queueIcon = ViewBindings.findChildViewById(rootView, id);
      if (queueIcon == null) {
        break missingId;
      }

      id = R.id.queue_label;
      TextView queueLabel = ViewBindings.findChildViewById(rootView, id);
      if (queueLabel == null) {
        break missingId;
      }

      id = R.id.queue_recycle;
      CardView queueRecycle = ViewBindings.findChildViewById(rootView, id);
      if (queueRecycle == null) {
        break missingId;
      }

      id = R.id.queue_title;
      RelativeLayout queueTitle = ViewBindings.findChildViewById(rootView, id);
      if (queueTitle == null) {
        break missingId;
      }

      id = R.id.queue_type_recycle;
      CardView queueTypeRecycle = ViewBindings.findChildViewById(rootView, id);
      if (queueTypeRecycle == null) {
        break missingId;
      }

      id = R.id.queue_type_recycle1;
      CardView queueTypeRecycle1 = ViewBindings.findChildViewById(rootView, id);
      if (queueTypeRecycle1 == null) {
        break missingId;
      }

      id = R.id.save_value_text;
      TextView saveValueText = ViewBindings.findChildViewById(rootView, id);
      if (saveValueText == null) {
        break missingId;
      }

      id = R.id.save_vlt_text;
      TextView saveVltText = ViewBindings.findChildViewById(rootView, id);
      if (saveVltText == null) {
        break missingId;
      }

      id = R.id.schedule_hint;
      TextView scheduleHint = ViewBindings.findChildViewById(rootView, id);
      if (scheduleHint == null) {
        break missingId;
      }

      id = R.id.schedule_icon;
      ImageView scheduleIcon = ViewBindings.findChildViewById(rootView, id);
      if (scheduleIcon == null) {
        break missingId;
      }

      id = R.id.schedule_layout;
      RelativeLayout scheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduleLayout == null) {
        break missingId;
      }

      id = R.id.schedule_titile;
      TextView scheduleTitile = ViewBindings.findChildViewById(rootView, id);
      if (scheduleTitile == null) {
        break missingId;
      }

      id = R.id.schedule_turn_text;
      TextView scheduleTurnText = ViewBindings.findChildViewById(rootView, id);
      if (scheduleTurnText == null) {
        break missingId;
      }

      id = R.id.send_value_text;
      TextView sendValueText = ViewBindings.findChildViewById(rootView, id);
      if (sendValueText == null) {
        break missingId;
      }

      id = R.id.send_vlt_text;
      TextView sendVltText = ViewBindings.findChildViewById(rootView, id);
      if (sendVltText == null) {
        break missingId;
      }

      id = R.id.srv1_text;
      TextView srv1Text = ViewBindings.findChildViewById(rootView, id);
      if (srv1Text == null) {
        break missingId;
      }

      id = R.id.srv2_text;
      TextView srv2Text = ViewBindings.findChildViewById(rootView, id);
      if (srv2Text == null) {
        break missingId;
      }

      id = R.id.wifi_icon;
      ImageView wifiIcon = ViewBindings.findChildViewById(rootView, id);
      if (wifiIcon == null) {
        break missingId;
      }

      id = R.id.wifi_layout;
      RelativeLayout wifiLayout = ViewBindings.findChildViewById(rootView, id);
      if (wifiLayout == null) {
        break missingId;
      }

      id = R.id.wifi_titile;
      TextView wifiTitile = ViewBindings.findChildViewById(rootView, id);
      if (wifiTitile == null) {
        break missingId;
      }

      // Last lookup: reaching the return below means all 50 ids resolved.
      id = R.id.wifi_turn_text;
      TextView wifiTurnText = ViewBindings.findChildViewById(rootView, id);
      if (wifiTurnText == null) {
        break missingId;
      }

      // The cast needs the passed root to be a RelativeLayout. Any other view throws
      // ClassCastException here, after all 50 lookups have already succeeded.
      return new ParamsFragmentLayoutBinding((RelativeLayout) rootView, accelIcon, accelLayout,
          accelTitile, accelTurnText, batteryIcon, batteryLayout, batteryTitile, batteryTurnText,
          eventIcon, eventLayout, eventTitile, eventTurnText, extIcon, extLabel, extRecycle,
          extTitle, extendLabel, goAccelButton, goBatteryButton, goEventButton, goScheduleButton,
          goWifiButton, modeIcon, modeLabel, modeRecycle, modeText, modeTitle, modeTypeRecycle,
          modeTypeRecycle1, queueIcon, queueLabel, queueRecycle, queueTitle, queueTypeRecycle,
          queueTypeRecycle1, saveValueText, saveVltText, scheduleHint, scheduleIcon, scheduleLayout,
          scheduleTitile, scheduleTurnText, sendValueText, sendVltText, srv1Text, srv2Text,
          wifiIcon, wifiLayout, wifiTitile, wifiTurnText);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is unchecked, so callers of inflate or bind get no compile-time
    // prompt to handle a layout that lacks a view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
