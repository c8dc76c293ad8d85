/*
 * Binds the first-run screen, whose root is a CardView, to typed references for its children. Both
 * inflate overloads inflate R.layout.first_run_activity_layout and then call bind. bind finds
 * nineteen children by id and takes the twentieth reference, coordsCard, from the root itself. It
 * throws on the first child it cannot find, so a binding exists only when the whole set is
 * present.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.textfield.TextInputLayout;

public final class FirstRunActivityLayoutBinding implements ViewBinding {
  /**
   * This is the same object as coordsCard, because bind passes the cast root as both constructor
   * arguments.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button agreeButton;

  @NonNull
  public final CheckBox checkPolicy;

  /**
   * Unlike the other fields, this is not a descendant: it is the root CardView, so it is identical
   * to getRoot().
   */
  @NonNull
  public final CardView coordsCard;

  @NonNull
  public final ScrollView countryLangLayout;

  @NonNull
  public final RelativeLayout countryLayout;

  @NonNull
  public final AppCompatSpinner countrySpinner;

  @NonNull
  public final TextInputLayout countryTextLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView header;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final RelativeLayout lang1Layout;

  @NonNull
  public final AppCompatSpinner lang1Spinner;

  @NonNull
  public final TextInputLayout lang1TextLayout;

  @NonNull
  public final RelativeLayout langLayout;

  @NonNull
  public final AppCompatSpinner langSpinner;

  @NonNull
  public final TextInputLayout langTextLayout;

  @NonNull
  public final Button manualButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView title;

  @NonNull
  public final WebView webview;

  /**
   * The constructor is reachable only from bind, which supplies the root twice, once as rootView
   * and once as coordsCard.
   */
  private FirstRunActivityLayoutBinding(@NonNull CardView rootView, @NonNull Button agreeButton,
      @NonNull CheckBox checkPolicy, @NonNull CardView coordsCard,
      @NonNull ScrollView countryLangLayout, @NonNull RelativeLayout countryLayout,
      @NonNull AppCompatSpinner countrySpinner, @NonNull TextInputLayout countryTextLayout,
      @NonNull TextView description, @NonNull TextView header, @NonNull ImageView headerIcon,
      @NonNull RelativeLayout lang1Layout, @NonNull AppCompatSpinner lang1Spinner,
      @NonNull TextInputLayout lang1TextLayout, @NonNull RelativeLayout langLayout,
      @NonNull AppCompatSpinner langSpinner, @NonNull TextInputLayout langTextLayout,
      @NonNull Button manualButton, @NonNull ProgressBar progress, @NonNull TextView title,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.agreeButton = agreeButton;
    this.checkPolicy = checkPolicy;
    this.coordsCard = coordsCard;
    this.countryLangLayout = countryLangLayout;
    this.countryLayout = countryLayout;
    this.countrySpinner = countrySpinner;
    this.countryTextLayout = countryTextLayout;
    this.description = description;
    this.header = header;
    this.headerIcon = headerIcon;
    this.lang1Layout = lang1Layout;
    this.lang1Spinner = lang1Spinner;
    this.lang1TextLayout = lang1TextLayout;
    this.langLayout = langLayout;
    this.langSpinner = langSpinner;
    this.langTextLayout = langTextLayout;
    this.manualButton = manualButton;
    this.progress = progress;
    this.title = title;
    this.webview = webview;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    // The root returned here is also exposed as the public coordsCard field.
    return rootView;
  }

  @NonNull
  public static FirstRunActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirstRunActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so the inflated card, not the parent, is returned and given
    // to bind. The parent is used only to build LayoutParams.
    View root = inflater.inflate(R.layout.first_run_activity_layout, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirstRunActivityLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    // The labelled block returns on success. Each break leaves id set to the lookup that failed.
    missingId: {
      id = R.id.agree_button;
      Button agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = R.id.check_policy;
      CheckBox checkPolicy = ViewBindings.findChildViewById(rootView, id);
      if (checkPolicy == null) {
        break missingId;
      }

      // This is taken by cast rather than by lookup because findChildViewById searches only
      // children, and the card with this id is the root. If the root is not a CardView, this line
      // throws ClassCastException once agree_button and check_policy have been found, before any
      // later id is checked.
      CardView coordsCard = (CardView) rootView;

      id = R.id.country_lang_layout;
      ScrollView countryLangLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryLangLayout == null) {
        break missingId;
      }

      id = R.id.country_layout;
      RelativeLayout countryLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryLayout == null) {
        break missingId;
      }

      id = R.id.country_spinner;
      AppCompatSpinner countrySpinner = ViewBindings.findChildViewById(rootView, id);
      if (countrySpinner == null) {
        break missingId;
      }

      id = R.id.country_text_layout;
      TextInputLayout countryTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryTextLayout == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_icon;
      ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.lang1_layout;
      RelativeLayout lang1Layout = ViewBindings.findChildViewById(rootView, id);
      if (lang1Layout == null) {
        break missingId;
      }

      id = R.id.lang1_spinner;
      AppCompatSpinner lang1Spinner = ViewBindings.findChildViewById(rootView, id);
      if (lang1Spinner == null) {
        break missingId;
      }

      id = R.id.lang1_text_layout;
      TextInputLayout lang1TextLayout = ViewBindings.findChildViewById(rootView, id);
      if (lang1TextLayout == null) {
        break missingId;
      }

      id = R.id.lang_layout;
      RelativeLayout langLayout = ViewBindings.findChildViewById(rootView, id);
      if (langLayout == null) {
        break missingId;
      }

      id = R.id.lang_spinner;
      AppCompatSpinner langSpinner = ViewBindings.findChildViewById(rootView, id);
      if (langSpinner == null) {
        break missingId;
      }

      id = R.id.lang_text_layout;
      TextInputLayout langTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (langTextLayout == null) {
        break missingId;
      }

      id = R.id.manual_button;
      Button manualButton = ViewBindings.findChildViewById(rootView, id);
      if (manualButton == null) {
        break missingId;
      }

      // The search is scoped to this root. The same id name also appears in the map layout, but
      // this lookup only ever returns a view from this tree.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // coordsCard goes in twice, first as rootView and then as its own field, so both references
      // point to one view.
      return new FirstRunActivityLayoutBinding(coordsCard, agreeButton, checkPolicy, coordsCard,
          countryLangLayout, countryLayout, countrySpinner, countryTextLayout, description, header,
          headerIcon, lang1Layout, lang1Spinner, lang1TextLayout, langLayout, langSpinner,
          langTextLayout, manualButton, progress, title, webview);
    }
    // The id of the failed lookup is resolved to a name such as one ending in id/webview when the
    // web view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // This unchecked exception leaves bind and any inflate call that reached it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
