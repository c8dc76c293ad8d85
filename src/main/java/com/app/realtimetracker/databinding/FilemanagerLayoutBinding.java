/*
 * Holds typed references to the children of the file manager layout, whose root is a
 * RelativeLayout. Both inflate overloads inflate R.layout.filemanager_layout and pass the root to
 * bind, and a caller can also call bind on a view it inflated itself. bind looks up twenty-five
 * children by id and builds the object only when every one is found; otherwise it throws. After
 * that the binding only stores references and never searches the tree again.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FilemanagerLayoutBinding implements ViewBinding {
  /**
   * Only getRoot exposes this. It is the view handed to bind, cast to RelativeLayout, so the cast
   * type must match the layout's actual root.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout applyButton;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final RelativeLayout createButton;

  @NonNull
  public final RelativeLayout deleteButton;

  @NonNull
  public final View devider;

  @NonNull
  public final RecyclerView fileList;

  @NonNull
  public final CardView folderCard;

  @NonNull
  public final TextInputEditText folderEdit;

  @NonNull
  public final TextInputLayout folderLayout;

  @NonNull
  public final TextView folderText;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final ImageView icon4;

  @NonNull
  public final ImageView icon5;

  @NonNull
  public final LinearLayout navigation;

  @NonNull
  public final TextView pathText;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final RelativeLayout sdcardButton;

  @NonNull
  public final ImageView selectButton;

  @NonNull
  public final RelativeLayout shareButton;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  /**
   * The constructor is private, so the only way to get an instance is through bind, either
   * directly or through inflate, and bind passes only views it has found. The constructor itself
   * just stores the references and runs no checks.
   */
  private FilemanagerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout applyButton, @NonNull ImageView backButton,
      @NonNull TextView cancelButton, @NonNull RelativeLayout createButton,
      @NonNull RelativeLayout deleteButton, @NonNull View devider,
      @NonNull RecyclerView fileList, @NonNull CardView folderCard,
      @NonNull TextInputEditText folderEdit, @NonNull TextInputLayout folderLayout,
      @NonNull TextView folderText, @NonNull RelativeLayout headerLayout, @NonNull ImageView icon1,
      @NonNull ImageView icon2, @NonNull ImageView icon3, @NonNull ImageView icon4,
      @NonNull ImageView icon5, @NonNull LinearLayout navigation, @NonNull TextView pathText,
      @NonNull TextView saveButton, @NonNull RelativeLayout sdcardButton,
      @NonNull ImageView selectButton, @NonNull RelativeLayout shareButton,
      @NonNull TextView text1, @NonNull TextView text2) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.backButton = backButton;
    this.cancelButton = cancelButton;
    this.createButton = createButton;
    this.deleteButton = deleteButton;
    this.devider = devider;
    this.fileList = fileList;
    this.folderCard = folderCard;
    this.folderEdit = folderEdit;
    this.folderLayout = folderLayout;
    this.folderText = folderText;
    this.headerLayout = headerLayout;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.icon4 = icon4;
    this.icon5 = icon5;
    this.navigation = navigation;
    this.pathText = pathText;
    this.saveButton = saveButton;
    this.sdcardButton = sdcardButton;
    this.selectButton = selectButton;
    this.shareButton = shareButton;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // When attachToParent was false, the caller must add this root to the screen itself.
    return rootView;
  }

  @NonNull
  public static FilemanagerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_* attributes get no container to be resolved
    // against and the caller must size and attach the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilemanagerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true LayoutInflater returns the parent and
    // bind would then search the wrong view. Passing the parent still lets the root's layout
    // attributes become LayoutParams for that container.
    View root = inflater.inflate(R.layout.filemanager_layout, parent, false);
    // Attaching is done by hand. parent must be non-null whenever attachToParent is true, since
    // addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView. If a child is missing, the exception comes after the root has
    // already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static FilemanagerLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    // Only the success path returns from inside this block. Every break lands after it, with id
    // still set to the lookup that failed.
    missingId: {
      id = R.id.apply_button;
      // ViewBindings.findChildViewById searches only the descendants of a ViewGroup and returns
      // null for any other view. So a root that is not a group fails here, and the error names
      // apply_button.
      RelativeLayout applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.create_button;
      RelativeLayout createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      RelativeLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.devider;
      View devider = ViewBindings.findChildViewById(rootView, id);
      if (devider == null) {
        break missingId;
      }

      id = R.id.file_list;
      RecyclerView fileList = ViewBindings.findChildViewById(rootView, id);
      if (fileList == null) {
        break missingId;
      }

      id = R.id.folder_card;
      CardView folderCard = ViewBindings.findChildViewById(rootView, id);
      if (folderCard == null) {
        break missingId;
      }

      id = R.id.folder_edit;
      TextInputEditText folderEdit = ViewBindings.findChildViewById(rootView, id);
      if (folderEdit == null) {
        break missingId;
      }

      id = R.id.folder_layout;
      TextInputLayout folderLayout = ViewBindings.findChildViewById(rootView, id);
      if (folderLayout == null) {
        break missingId;
      }

      id = R.id.folder_text;
      TextView folderText = ViewBindings.findChildViewById(rootView, id);
      if (folderText == null) {
        break missingId;
      }

      id = R.id.header_layout;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // Lookups run in a fixed order. If icon2 and path_text are both missing, the break happens
      // at icon2, only that name is reported, and path_text is never checked.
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

      id = R.id.icon4;
      ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
      if (icon4 == null) {
        break missingId;
      }

      id = R.id.icon5;
      ImageView icon5 = ViewBindings.findChildViewById(rootView, id);
      if (icon5 == null) {
        break missingId;
      }

      id = R.id.navigation;
      LinearLayout navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null) {
        break missingId;
      }

      id = R.id.path_text;
      TextView pathText = ViewBindings.findChildViewById(rootView, id);
      if (pathText == null) {
        break missingId;
      }

      id = R.id.save_button;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.sdcard_button;
      RelativeLayout sdcardButton = ViewBindings.findChildViewById(rootView, id);
      if (sdcardButton == null) {
        break missingId;
      }

      id = R.id.select_button;
      ImageView selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      RelativeLayout shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed. A non-RelativeLayout root that has every
      // child therefore fails here with ClassCastException, not with the missing-view message.
      return new FilemanagerLayoutBinding((RelativeLayout) rootView, applyButton, backButton,
          cancelButton, createButton, deleteButton, devider, fileList, folderCard, folderEdit,
          folderLayout, folderText, headerLayout, icon1, icon2, icon3, icon4, icon5, navigation,
          pathText, saveButton, sdcardButton, selectButton, shareButton, text1, text2);
    }
    // getResourceName turns the int into a package:type/entry name. For example, a missing back
    // button yields a name ending in id/back_button.
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked exception propagates out of bind and both inflate overloads. Its message is
    // this prefix followed by the resolved name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
