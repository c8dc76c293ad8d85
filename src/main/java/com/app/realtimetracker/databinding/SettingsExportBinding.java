/*
 * Binds the settings export layout: two Buttons, two ImageViews, two TextViews, a ListView and two
 * nested layouts, under a RelativeLayout root. The inflate overloads inflate the layout and pass
 * its root to bind. bind checks all nine required children in order and builds the instance only
 * when every one exists. A missing child raises an exception naming its resource id.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class SettingsExportBinding implements ViewBinding {
  /**
   * Root of the hierarchy, kept private and exposed through getRoot with its concrete
   * RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final Button closeButton;

  /**
   * fileButton and folderButton are ImageView, not Button, despite their names. Callers get only
   * ImageView methods through these fields.
   */
  @NonNull
  public final ImageView fileButton;

  @NonNull
  public final TextView filePath;

  @NonNull
  public final ImageView folderButton;

  @NonNull
  public final TextView noData;

  @NonNull
  public final ListView settExportCategoriesList;

  /**
   * A nested RelativeLayout found by id, separate from the root even though both share that type.
   */
  @NonNull
  public final RelativeLayout settingFile;

  /**
   * Nine view parameters follow the root, in bind's lookup order. Every instance comes from bind,
   * so none of them is null.
   */
  private SettingsExportBinding(@NonNull RelativeLayout rootView, @NonNull Button applyButton,
      @NonNull LinearLayout buttonsLayout, @NonNull Button closeButton,
      @NonNull ImageView fileButton, @NonNull TextView filePath, @NonNull ImageView folderButton,
      @NonNull TextView noData, @NonNull ListView settExportCategoriesList,
      @NonNull RelativeLayout settingFile) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.buttonsLayout = buttonsLayout;
    this.closeButton = closeButton;
    this.fileButton = fileButton;
    this.filePath = filePath;
    this.folderButton = folderButton;
    this.noData = noData;
    this.settExportCategoriesList = settExportCategoriesList;
    this.settingFile = settingFile;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsExportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent, when given, only shapes layout params during inflation. It is attached only when
   * attachToParent is true, which then requires parent to be non-null.
   */
  @NonNull
  public static SettingsExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_export, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsExportBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so the error path reports the first missing view. For
    // example, if close_button is absent, apply_button and buttons_layout have already been found,
    // and the message names close_button.
    missingId: {
      id = R.id.apply_button;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.buttons_layout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.file_button;
      ImageView fileButton = ViewBindings.findChildViewById(rootView, id);
      if (fileButton == null) {
        break missingId;
      }

      id = R.id.file_path;
      TextView filePath = ViewBindings.findChildViewById(rootView, id);
      if (filePath == null) {
        break missingId;
      }

      id = R.id.folder_button;
      ImageView folderButton = ViewBindings.findChildViewById(rootView, id);
      if (folderButton == null) {
        break missingId;
      }

      id = R.id.no_data;
      TextView noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      // The list is only bound here. Filling it with data is left to the caller.
      id = R.id.sett_export_categories_list;
      ListView settExportCategoriesList = ViewBindings.findChildViewById(rootView, id);
      if (settExportCategoriesList == null) {
        break missingId;
      }

      id = R.id.setting_file;
      RelativeLayout settingFile = ViewBindings.findChildViewById(rootView, id);
      if (settingFile == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. The root is then cast to RelativeLayout, and
      // a wrong root type fails with ClassCastException.
      return new SettingsExportBinding((RelativeLayout) rootView, applyButton, buttonsLayout,
          closeButton, fileButton, filePath, folderButton, noData, settExportCategoriesList,
          settingFile);
    }
    // The readable resource name goes into the message so a broken layout is easy to trace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
