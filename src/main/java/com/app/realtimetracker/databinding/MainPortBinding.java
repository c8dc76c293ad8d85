/*
 * Gives typed, final references to the views of the main_port layout, whose root is a
 * DrawerLayout. A caller either inflates the layout through one of the two inflate overloads, both
 * of which end in bind, or passes an already inflated root straight to bind. bind looks up each
 * view by ID under the root and stops at the first required one that is absent, throwing a
 * NullPointerException that names it. Only the btns container may be null. Once built, the object
 * holds no other state, and getRoot hands back the root.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.app.realtimetracker.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import eightbitlab.com.blurview.BlurView;

@SuppressWarnings("ALL")
public final class MainPortBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the same root object into
   * drawerLayout as well, so both fields always refer to one view.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Filled from the view with ID _event_icon, which the field name does not match directly, so
   * trace it in the layout by that ID rather than by the field name.
   */
  @NonNull
  public final ImageView EventIcon;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final ImageButton btnStart;

  @NonNull
  public final ImageButton btnStop;

  /**
   * The only nullable field: bind stores whatever the lookup returns without a check, so every use
   * needs a null test.
   */
  @Nullable
  public final LinearLayout btns;

  @NonNull
  public final View devider;

  /**
   * The same instance as the private rootView, set by casting the root rather than by an ID
   * lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RelativeLayout en;

  @NonNull
  public final CheckBox enCheck;

  @NonNull
  public final TextView enText;

  @NonNull
  public final CardView eventCard;

  @NonNull
  public final RelativeLayout eventLayout;

  @NonNull
  public final RecyclerView eventRecycler;

  @NonNull
  public final TextSwitcher eventText;

  @NonNull
  public final Button goButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView iconEn;

  @NonNull
  public final ImageView iconRu;

  @NonNull
  public final RelativeLayout indicatorLayout;

  @NonNull
  public final RelativeLayout langLayout;

  @NonNull
  public final TextView lastHint;

  @NonNull
  public final TextView lastTime;

  @NonNull
  public final TextView lastTimeDay;

  @NonNull
  public final TextView laterButton;

  @NonNull
  public final RelativeLayout layoutBtns;

  @NonNull
  public final ImageView mode;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RelativeLayout ru;

  @NonNull
  public final CheckBox ruCheck;

  @NonNull
  public final TextView ruText;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final CardView testCard;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView viewGpsState;

  @NonNull
  public final ViewPager vpPager;

  /**
   * Only bind calls this, so every instance has passed the required-view checks. Arguments are
   * matched by position against the call in bind. Swapping two of the same type, such as iconEn
   * and iconRu, would still compile but would wire the wrong views.
   */
  private MainPortBinding(@NonNull DrawerLayout rootView, @NonNull ImageView EventIcon,
      @NonNull AppBarLayout appbar, @NonNull BlurView blurView, @NonNull ImageButton btnStart,
      @NonNull ImageButton btnStop, @Nullable LinearLayout btns, @NonNull View devider,
      @NonNull DrawerLayout drawerLayout, @NonNull RelativeLayout en, @NonNull CheckBox enCheck,
      @NonNull TextView enText, @NonNull CardView eventCard, @NonNull RelativeLayout eventLayout,
      @NonNull RecyclerView eventRecycler, @NonNull TextSwitcher eventText,
      @NonNull Button goButton, @NonNull ImageView icon, @NonNull ImageView iconEn,
      @NonNull ImageView iconRu, @NonNull RelativeLayout indicatorLayout,
      @NonNull RelativeLayout langLayout, @NonNull TextView lastHint, @NonNull TextView lastTime,
      @NonNull TextView lastTimeDay, @NonNull TextView laterButton,
      @NonNull RelativeLayout layoutBtns, @NonNull ImageView mode, @NonNull NavigationView navView,
      @NonNull ProgressBar progress, @NonNull RelativeLayout ru, @NonNull CheckBox ruCheck,
      @NonNull TextView ruText, @NonNull TabLayout tabLayout, @NonNull CardView testCard,
      @NonNull TextView title, @NonNull Toolbar toolbar, @NonNull ImageView viewGpsState,
      @NonNull ViewPager vpPager) {
    this.rootView = rootView;
    this.EventIcon = EventIcon;
    this.appbar = appbar;
    this.blurView = blurView;
    this.btnStart = btnStart;
    this.btnStop = btnStop;
    this.btns = btns;
    this.devider = devider;
    this.drawerLayout = drawerLayout;
    this.en = en;
    this.enCheck = enCheck;
    this.enText = enText;
    this.eventCard = eventCard;
    this.eventLayout = eventLayout;
    this.eventRecycler = eventRecycler;
    this.eventText = eventText;
    this.goButton = goButton;
    this.icon = icon;
    this.iconEn = iconEn;
    this.iconRu = iconRu;
    this.indicatorLayout = indicatorLayout;
    this.langLayout = langLayout;
    this.lastHint = lastHint;
    this.lastTime = lastTime;
    this.lastTimeDay = lastTimeDay;
    this.laterButton = laterButton;
    this.layoutBtns = layoutBtns;
    this.mode = mode;
    this.navView = navView;
    this.progress = progress;
    this.ru = ru;
    this.ruCheck = ruCheck;
    this.ruText = ruText;
    this.tabLayout = tabLayout;
    this.testCard = testCard;
    this.title = title;
    this.toolbar = toolbar;
    this.viewGpsState = viewGpsState;
    this.vpPager = vpPager;
  }

  /**
   * Overrides ViewBinding's View-typed getter with the narrower DrawerLayout type, so callers can
   * use drawer methods without a cast.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflater has no parent from which to build layout params for the
   * root's layout_ attributes.
   */
  @NonNull
  public static MainPortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so it returns the layout root itself, which bind
   * needs, rather than the parent. The parent still shapes the root's layout params. When
   * attachToParent is true, parent must be non-null, or addView below throws.
   */
  @NonNull
  public static MainPortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_port, parent, false);
    if (attachToParent) {
      // The view is added to the parent before binding; bind searches only from the root it is
      // given, so attachment does not change what it finds.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any View, but the root must be a DrawerLayout, or the cast further down throws
   * ClassCastException. Lookups run in the order shown, and only the first missing view is
   * reported.
   */
  @NonNull
  public static MainPortBinding bind(@NonNull View rootView) {
    // Each required lookup records its ID so a missing view can be reported below.
    int id;
    // A break from inside this labeled block skips the return and lands on the throw below, with
    // id still holding the ID of the failed lookup. The successful path returns from inside the
    // block, so the throw is reached only through a break.
    missingId: {
      id = R.id._event_icon;
      // The result type is inferred from the assignment target, so a view of the wrong class under
      // this ID would fail with ClassCastException rather than a missing-view error.
      ImageView EventIcon = ViewBindings.findChildViewById(rootView, id);
      if (EventIcon == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.blurView;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.btn_start;
      ImageButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      ImageButton btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      // Optional view, not present in every layout variant.
      LinearLayout btns = ViewBindings.findChildViewById(rootView, R.id.btns);

      id = R.id.devider;
      View devider = ViewBindings.findChildViewById(rootView, id);
      if (devider == null) {
        break missingId;
      }

      // Taken by casting rather than by lookup, because findChildViewById searches the root's
      // children and would not match the root itself.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.en;
      RelativeLayout en = ViewBindings.findChildViewById(rootView, id);
      if (en == null) {
        break missingId;
      }

      id = R.id.en_check;
      CheckBox enCheck = ViewBindings.findChildViewById(rootView, id);
      if (enCheck == null) {
        break missingId;
      }

      id = R.id.en_text;
      TextView enText = ViewBindings.findChildViewById(rootView, id);
      if (enText == null) {
        break missingId;
      }

      id = R.id.event_card;
      CardView eventCard = ViewBindings.findChildViewById(rootView, id);
      if (eventCard == null) {
        break missingId;
      }

      id = R.id.event_layout;
      RelativeLayout eventLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventLayout == null) {
        break missingId;
      }

      id = R.id.event_recycler;
      RecyclerView eventRecycler = ViewBindings.findChildViewById(rootView, id);
      if (eventRecycler == null) {
        break missingId;
      }

      id = R.id.event_text;
      TextSwitcher eventText = ViewBindings.findChildViewById(rootView, id);
      if (eventText == null) {
        break missingId;
      }

      id = R.id.go_button;
      Button goButton = ViewBindings.findChildViewById(rootView, id);
      if (goButton == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_en;
      ImageView iconEn = ViewBindings.findChildViewById(rootView, id);
      if (iconEn == null) {
        break missingId;
      }

      id = R.id.icon_ru;
      ImageView iconRu = ViewBindings.findChildViewById(rootView, id);
      if (iconRu == null) {
        break missingId;
      }

      id = R.id.indicator_layout;
      RelativeLayout indicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (indicatorLayout == null) {
        break missingId;
      }

      id = R.id.lang_layout;
      RelativeLayout langLayout = ViewBindings.findChildViewById(rootView, id);
      if (langLayout == null) {
        break missingId;
      }

      id = R.id.last_hint;
      TextView lastHint = ViewBindings.findChildViewById(rootView, id);
      if (lastHint == null) {
        break missingId;
      }

      id = R.id.last_time;
      TextView lastTime = ViewBindings.findChildViewById(rootView, id);
      if (lastTime == null) {
        break missingId;
      }

      id = R.id.last_time_day;
      TextView lastTimeDay = ViewBindings.findChildViewById(rootView, id);
      if (lastTimeDay == null) {
        break missingId;
      }

      id = R.id.later_button;
      TextView laterButton = ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }

      id = R.id.layout_btns;
      RelativeLayout layoutBtns = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtns == null) {
        break missingId;
      }

      id = R.id.mode;
      ImageView mode = ViewBindings.findChildViewById(rootView, id);
      if (mode == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.ru;
      RelativeLayout ru = ViewBindings.findChildViewById(rootView, id);
      if (ru == null) {
        break missingId;
      }

      id = R.id.ru_check;
      CheckBox ruCheck = ViewBindings.findChildViewById(rootView, id);
      if (ruCheck == null) {
        break missingId;
      }

      id = R.id.ru_text;
      TextView ruText = ViewBindings.findChildViewById(rootView, id);
      if (ruText == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.test_card;
      CardView testCard = ViewBindings.findChildViewById(rootView, id);
      if (testCard == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_gps_state;
      ImageView viewGpsState = ViewBindings.findChildViewById(rootView, id);
      if (viewGpsState == null) {
        break missingId;
      }

      id = R.id.vpPager;
      ViewPager vpPager = ViewBindings.findChildViewById(rootView, id);
      if (vpPager == null) {
        break missingId;
      }

      // Example: if both btn_stop and title are missing, the btn_stop check breaks out first, so
      // the error names btn_stop and title is never checked.
      return new MainPortBinding((DrawerLayout) rootView, EventIcon, appbar, blurView, btnStart,
          btnStop, btns, devider, drawerLayout, en, enCheck, enText, eventCard, eventLayout,
          eventRecycler, eventText, goButton, icon, iconEn, iconRu, indicatorLayout, langLayout,
          lastHint, lastTime, lastTimeDay, laterButton, layoutBtns, mode, navView, progress, ru,
          ruCheck, ruText, tabLayout, testCard, title, toolbar, viewGpsState, vpPager);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message shows
    // a readable ID rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it passes through inflate to the caller without any throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
