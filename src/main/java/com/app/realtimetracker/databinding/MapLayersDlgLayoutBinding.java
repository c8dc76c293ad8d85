/*
 * Gives typed references to the views of the map_layers_dlg_layout layout, whose root is a
 * PanelDlgsLn. Both inflate overloads end in bind, which looks up an apply button, a title
 * TextView, a divider view, a RadioGroup and eleven RadioButtons under the root before building
 * the object. Every one of these is required: the first absent view, in lookup order, stops
 * binding with a NullPointerException that names its ID.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.lib.panels.PanelDlgsLn;

@SuppressWarnings("ALL")
public final class MapLayersDlgLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind also casts this same root object into dialogLayout, so the two
   * fields always hold one view.
   */
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final Button applyBtnDlg;

  @NonNull
  public final RadioButton bingButton;

  @NonNull
  public final RadioButton cartoButton;

  @NonNull
  public final RadioButton cyclButton;

  @NonNull
  public final RadioButton deButton;

  /**
   * Set by casting the root rather than by an ID lookup, so it is the same object as rootView.
   */
  @NonNull
  public final PanelDlgsLn dialogLayout;

  @NonNull
  public final RadioButton frButton;

  @NonNull
  public final RadioButton hotButton;

  @NonNull
  public final RadioButton hyddaButton;

  @NonNull
  public final RadioButton mapsforgeButton;

  @NonNull
  public final RadioButton osmButton;

  @NonNull
  public final RadioButton otmButton;

  @NonNull
  public final RadioGroup radiogroup;

  @NonNull
  public final RadioButton stamenButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View viewDevider;

  /**
   * Called only from bind, after every lookup has succeeded. Several parameters share the
   * RadioButton type, so a swapped argument would compile and wire the wrong button.
   */
  private MapLayersDlgLayoutBinding(@NonNull PanelDlgsLn rootView, @NonNull Button applyBtnDlg,
      @NonNull RadioButton bingButton, @NonNull RadioButton cartoButton,
      @NonNull RadioButton cyclButton, @NonNull RadioButton deButton,
      @NonNull PanelDlgsLn dialogLayout, @NonNull RadioButton frButton,
      @NonNull RadioButton hotButton, @NonNull RadioButton hyddaButton,
      @NonNull RadioButton mapsforgeButton, @NonNull RadioButton osmButton,
      @NonNull RadioButton otmButton, @NonNull RadioGroup radiogroup,
      @NonNull RadioButton stamenButton, @NonNull TextView titleText, @NonNull View viewDevider) {
    this.rootView = rootView;
    this.applyBtnDlg = applyBtnDlg;
    this.bingButton = bingButton;
    this.cartoButton = cartoButton;
    this.cyclButton = cyclButton;
    this.deButton = deButton;
    this.dialogLayout = dialogLayout;
    this.frButton = frButton;
    this.hotButton = hotButton;
    this.hyddaButton = hyddaButton;
    this.mapsforgeButton = mapsforgeButton;
    this.osmButton = osmButton;
    this.otmButton = otmButton;
    this.radiogroup = radiogroup;
    this.stamenButton = stamenButton;
    this.titleText = titleText;
    this.viewDevider = viewDevider;
  }

  /**
   * Narrows ViewBinding's View return type to PanelDlgsLn.
   */
  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static MapLayersDlgLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches, so the returned view is the layout root that bind needs. When
   * attachToParent is true, parent must be non-null for the addView call to succeed.
   */
  @NonNull
  public static MapLayersDlgLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_layers_dlg_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a PanelDlgsLn, or the cast throws ClassCastException. That cast comes after
   * the de_button lookup, so a missing view among the first five is reported before a wrong root
   * type is.
   */
  @NonNull
  public static MapLayersDlgLayoutBinding bind(@NonNull View rootView) {
    // Each required lookup records its ID so a missing view can be reported below.
    int id;
    // A break here jumps past the return to the throw, with id left at the failed lookup's ID.
    missingId: {
      id = R.id.apply_btn_dlg;
      Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (applyBtnDlg == null) {
        break missingId;
      }

      id = R.id.bing_button;
      RadioButton bingButton = ViewBindings.findChildViewById(rootView, id);
      if (bingButton == null) {
        break missingId;
      }

      id = R.id.carto_button;
      RadioButton cartoButton = ViewBindings.findChildViewById(rootView, id);
      if (cartoButton == null) {
        break missingId;
      }

      id = R.id.cycl_button;
      RadioButton cyclButton = ViewBindings.findChildViewById(rootView, id);
      if (cyclButton == null) {
        break missingId;
      }

      id = R.id.de_button;
      RadioButton deButton = ViewBindings.findChildViewById(rootView, id);
      if (deButton == null) {
        break missingId;
      }

      // Cast rather than looked up, because the lookup searches only below the root.
      PanelDlgsLn dialogLayout = (PanelDlgsLn) rootView;

      id = R.id.fr_button;
      RadioButton frButton = ViewBindings.findChildViewById(rootView, id);
      if (frButton == null) {
        break missingId;
      }

      id = R.id.hot_button;
      RadioButton hotButton = ViewBindings.findChildViewById(rootView, id);
      if (hotButton == null) {
        break missingId;
      }

      id = R.id.hydda_button;
      RadioButton hyddaButton = ViewBindings.findChildViewById(rootView, id);
      if (hyddaButton == null) {
        break missingId;
      }

      id = R.id.mapsforge_button;
      RadioButton mapsforgeButton = ViewBindings.findChildViewById(rootView, id);
      if (mapsforgeButton == null) {
        break missingId;
      }

      id = R.id.osm_button;
      RadioButton osmButton = ViewBindings.findChildViewById(rootView, id);
      if (osmButton == null) {
        break missingId;
      }

      id = R.id.otm_button;
      RadioButton otmButton = ViewBindings.findChildViewById(rootView, id);
      if (otmButton == null) {
        break missingId;
      }

      id = R.id.radiogroup;
      RadioGroup radiogroup = ViewBindings.findChildViewById(rootView, id);
      if (radiogroup == null) {
        break missingId;
      }

      id = R.id.stamen_button;
      RadioButton stamenButton = ViewBindings.findChildViewById(rootView, id);
      if (stamenButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // Example: if both osm_button and title_text are absent, the osm_button check breaks first,
      // and only that ID appears in the message.
      return new MapLayersDlgLayoutBinding((PanelDlgsLn) rootView, applyBtnDlg, bingButton,
          cartoButton, cyclButton, deButton, dialogLayout, frButton, hotButton, hyddaButton,
          mapsforgeButton, osmButton, otmButton, radiogroup, stamenButton, titleText, viewDevider);
    }
    // Converts the numeric ID to its package:type/entry resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
