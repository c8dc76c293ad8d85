/*
 * Wraps the views of the chaanels_activity_layout resource in one object whose final fields give
 * typed access to each named child. The inflate overloads build the view tree from the layout and
 * pass its root to bind. bind looks up every required id beneath that root and calls the private
 * constructor only once all of them are found. If any lookup comes back empty, bind throws a
 * NullPointerException naming that id, so no binding object exists with a missing view. The fields
 * form five parallel groups for Mail, Sms, Tg, Vb and Vk, each with a button, card, check box,
 * icon and two text views, plus three help icons and one progress bar, all under a RelativeLayout
 * root returned by getRoot.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

/**
 * Implements ViewBinding, so code holding it through that interface still reaches the root via
 * getRoot. The class is final and its only constructor is private, which leaves inflate and bind
 * as the only ways to obtain an instance.
 */
public final class ChaanelsActivityLayoutBinding implements ViewBinding
{
    /**
     * Kept private and exposed only through getRoot. bind casts the passed view to RelativeLayout
     * before storing it, so a root of another type fails in bind with ClassCastException and never
     * reaches this field.
     */
    @NonNull
    private final RelativeLayout rootView;
    /**
     * The five buttons, one per group. Like every public field they are final and set once from
     * bind, so they keep referring to the same view objects for the life of this binding.
     */
    @NonNull
    public final Button buttonMail;
    @NonNull
    public final Button buttonSms;
    @NonNull
    public final Button buttonTg;
    @NonNull
    public final Button buttonVb;
    @NonNull
    public final Button buttonVk;
    /**
     * Card containers for the same five groups, typed as CardView. If the view carrying one of
     * these ids is of another class, the lookup in bind fails with ClassCastException rather than
     * with the missing-view error.
     */
    @NonNull
    public final CardView cardMail;
    @NonNull
    public final CardView cardSms;
    @NonNull
    public final CardView cardTg;
    @NonNull
    public final CardView cardVb;
    @NonNull
    public final CardView cardVk;
    /**
     * One check box per group. This class neither reads nor sets their checked state; it only
     * hands out the views.
     */
    @NonNull
    public final CheckBox checkMail;
    @NonNull
    public final CheckBox checkSms;
    @NonNull
    public final CheckBox checkTg;
    @NonNull
    public final CheckBox checkVb;
    @NonNull
    public final CheckBox checkVk;
    /**
     * Main icon of each group, one per group like the buttons and cards.
     */
    @NonNull
    public final ImageView iconMail;
    @NonNull
    public final ImageView iconSms;
    @NonNull
    public final ImageView iconTg;
    /**
     * Only Tg, Vb and Vk have a help icon; Mail and Sms have none. Code that walks all five groups
     * cannot assume a help icon exists for each of them.
     */
    @NonNull
    public final ImageView iconTgHelp;
    @NonNull
    public final ImageView iconVb;
    @NonNull
    public final ImageView iconVbHelp;
    @NonNull
    public final ImageView iconVk;
    @NonNull
    public final ImageView iconVkHelp;
    /**
     * A single progress bar for the whole layout, not one per group.
     */
    @NonNull
    public final ProgressBar progress;
    /**
     * Each group has two text views, a plain title and a Name variant, which gives ten fields from
     * titleMail to titleVkName.
     */
    @NonNull
    public final TextView titleMail;
    @NonNull
    public final TextView titleMailName;
    @NonNull
    public final TextView titleSms;
    @NonNull
    public final TextView titleSmsName;
    @NonNull
    public final TextView titleTg;
    @NonNull
    public final TextView titleTgName;
    @NonNull
    public final TextView titleVb;
    @NonNull
    public final TextView titleVbName;
    @NonNull
    public final TextView titleVk;
    @NonNull
    public final TextView titleVkName;

    /**
     * Stores each looked-up view unchanged and performs no checks, so the non-null guarantee of
     * every field rests on bind having tested each one first. The argument order must match the
     * order in which bind passes them: neighbours of the same type, such as the five buttons,
     * would still compile if swapped but would bind the wrong views.
     */
    private ChaanelsActivityLayoutBinding(@NonNull final RelativeLayout rootView, @NonNull final Button buttonMail,
            @NonNull final Button buttonSms, @NonNull final Button buttonTg, @NonNull final Button buttonVb,
            @NonNull final Button buttonVk, @NonNull final CardView cardMail, @NonNull final CardView cardSms,
            @NonNull final CardView cardTg, @NonNull final CardView cardVb, @NonNull final CardView cardVk,
            @NonNull final CheckBox checkMail, @NonNull final CheckBox checkSms, @NonNull final CheckBox checkTg,
            @NonNull final CheckBox checkVb, @NonNull final CheckBox checkVk, @NonNull final ImageView iconMail,
            @NonNull final ImageView iconSms, @NonNull final ImageView iconTg, @NonNull final ImageView iconTgHelp,
            @NonNull final ImageView iconVb, @NonNull final ImageView iconVbHelp, @NonNull final ImageView iconVk,
            @NonNull final ImageView iconVkHelp, @NonNull final ProgressBar progress,
            @NonNull final TextView titleMail, @NonNull final TextView titleMailName,
            @NonNull final TextView titleSms, @NonNull final TextView titleSmsName,
            @NonNull final TextView titleTg, @NonNull final TextView titleTgName,
            @NonNull final TextView titleVb, @NonNull final TextView titleVbName,
            @NonNull final TextView titleVk, @NonNull final TextView titleVkName) {
        this.rootView = rootView;
        this.buttonMail = buttonMail;
        this.buttonSms = buttonSms;
        this.buttonTg = buttonTg;
        this.buttonVb = buttonVb;
        this.buttonVk = buttonVk;
        this.cardMail = cardMail;
        this.cardSms = cardSms;
        this.cardTg = cardTg;
        this.cardVb = cardVb;
        this.cardVk = cardVk;
        this.checkMail = checkMail;
        this.checkSms = checkSms;
        this.checkTg = checkTg;
        this.checkVb = checkVb;
        this.checkVk = checkVk;
        this.iconMail = iconMail;
        this.iconSms = iconSms;
        this.iconTg = iconTg;
        this.iconTgHelp = iconTgHelp;
        this.iconVb = iconVb;
        this.iconVbHelp = iconVbHelp;
        this.iconVk = iconVk;
        this.iconVkHelp = iconVkHelp;
        this.progress = progress;
        this.titleMail = titleMail;
        this.titleMailName = titleMailName;
        this.titleSms = titleSms;
        this.titleSmsName = titleSmsName;
        this.titleTg = titleTg;
        this.titleTgName = titleTgName;
        this.titleVb = titleVb;
        this.titleVbName = titleVbName;
        this.titleVk = titleVk;
        this.titleVkName = titleVkName;
    }

    /**
     * Returns RelativeLayout instead of View, which narrows the interface's return type so callers
     * can use layout-specific methods without a cast. This is the view to hand to setContentView
     * or to add to a parent.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment. LayoutInflater then has no parent from which to
     * build layout params, so the layout attributes on the root element are not turned into params
     * here.
     */
    @NonNull
    public static ChaanelsActivityLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates against parent so that parent can produce layout params from the root element's
     * layout attributes. attachToRoot is always false, so inflate returns the layout's own root
     * rather than parent. Passing attachToParent as true with a null parent throws
     * NullPointerException at addView.
     */
    @NonNull
    public static ChaanelsActivityLayoutBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.chaanels_activity_layout, parent, false);
        // Attaching happens only after inflation. Passing true to inflate instead would make it
        // return parent, and bind would then receive parent as the root and cast it to
        // RelativeLayout.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView. If it throws for a missing view, the root already added to
        // parent stays attached.
        return bind(root);
    }

    /**
     * Finds each required child of rootView by id in a fixed order: buttons, cards, check boxes,
     * icons with their help icons, the progress bar, then titles. The call succeeds only if every
     * lookup returns a view. The order matters only for the error: when several ids are missing,
     * the first one in this sequence is the one reported.
     */
    @NonNull
    public static ChaanelsActivityLayoutBinding bind(@NonNull final View rootView) {
        // Each required view is looked up in turn; the last id tried names the missing one.
        int id;
        // The labelled block holds the whole nested chain. Returning from the innermost level is
        // the only way to leave it except by falling off the end, which happens exactly when one
        // lookup yields null and leads to the throw below.
        missingId: {
            // id is assigned before each lookup and not changed after a failed test. When control
            // falls out of the block, id still holds the id that was not found.
            id = R.id.button_mail;
            // findChildViewById searches under rootView and returns null when no view has this id.
            // Its generic result is cast to Button at this assignment, so a view of another class
            // with the same id throws ClassCastException instead of falling through to the
            // missing-view error.
            final Button buttonMail = ViewBindings.findChildViewById(rootView, id);
            if (buttonMail != null) {
                id = R.id.button_sms;
                final Button buttonSms = ViewBindings.findChildViewById(rootView, id);
                if (buttonSms != null) {
                    id = R.id.button_tg;
                    final Button buttonTg = ViewBindings.findChildViewById(rootView, id);
                    if (buttonTg != null) {
                        id = R.id.button_vb;
                        final Button buttonVb = ViewBindings.findChildViewById(rootView, id);
                        if (buttonVb != null) {
                            id = R.id.button_vk;
                            final Button buttonVk = ViewBindings.findChildViewById(rootView, id);
                            if (buttonVk != null) {
                                id = R.id.card_mail;
                                final CardView cardMail = ViewBindings.findChildViewById(rootView, id);
                                if (cardMail != null) {
                                    id = R.id.card_sms;
                                    final CardView cardSms = ViewBindings.findChildViewById(rootView, id);
                                    if (cardSms != null) {
                                        id = R.id.card_tg;
                                        final CardView cardTg = ViewBindings.findChildViewById(rootView, id);
                                        if (cardTg != null) {
                                            id = R.id.card_vb;
                                            final CardView cardVb = ViewBindings.findChildViewById(rootView, id);
                                            if (cardVb != null) {
                                                id = R.id.card_vk;
                                                final CardView cardVk = ViewBindings.findChildViewById(rootView, id);
                                                if (cardVk != null) {
                                                    id = R.id.check_mail;
                                                    final CheckBox checkMail = ViewBindings.findChildViewById(rootView, id);
                                                    if (checkMail != null) {
                                                        id = R.id.check_sms;
                                                        final CheckBox checkSms = ViewBindings.findChildViewById(rootView, id);
                                                        if (checkSms != null) {
                                                            id = R.id.check_tg;
                                                            final CheckBox checkTg = ViewBindings.findChildViewById(rootView, id);
                                                            if (checkTg != null) {
                                                                id = R.id.check_vb;
                                                                final CheckBox checkVb = ViewBindings.findChildViewById(rootView, id);
                                                                if (checkVb != null) {
                                                                    id = R.id.check_vk;
                                                                    final CheckBox checkVk = ViewBindings.findChildViewById(rootView, id);
                                                                    if (checkVk != null) {
                                                                        id = R.id.icon_mail;
                                                                        final ImageView iconMail = ViewBindings.findChildViewById(rootView, id);
                                                                        if (iconMail != null) {
                                                                            id = R.id.icon_sms;
                                                                            final ImageView iconSms = ViewBindings.findChildViewById(rootView, id);
                                                                            if (iconSms != null) {
                                                                                id = R.id.icon_tg;
                                                                                final ImageView iconTg = ViewBindings.findChildViewById(rootView, id);
                                                                                if (iconTg != null) {
                                                                                    // Each help icon is checked right after its group's
                                                                                    // main icon, so icon_tg_help sits between icon_tg
                                                                                    // and icon_vb in the lookup order.
                                                                                    id = R.id.icon_tg_help;
                                                                                    final ImageView iconTgHelp = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (iconTgHelp != null) {
                                                                                        id = R.id.icon_vb;
                                                                                        final ImageView iconVb = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (iconVb != null) {
                                                                                            id = R.id.icon_vb_help;
                                                                                            final ImageView iconVbHelp = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (iconVbHelp != null) {
                                                                                                id = R.id.icon_vk;
                                                                                                final ImageView iconVk = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (iconVk != null) {
                                                                                                    id = R.id.icon_vk_help;
                                                                                                    final ImageView iconVkHelp = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (iconVkHelp != null) {
                                                                                                        // The progress bar is the one lookup not tied to a
                                                                                                        // group. A missing progress view is reported only if
                                                                                                        // all icons were found first.
                                                                                                        id = R.id.progress;
                                                                                                        final ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (progress != null) {
                                                                                                            id = R.id.title_mail;
                                                                                                            final TextView titleMail = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (titleMail != null) {
                                                                                                                id = R.id.title_mail_name;
                                                                                                                final TextView titleMailName = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (titleMailName != null) {
                                                                                                                    id = R.id.title_sms;
                                                                                                                    final TextView titleSms = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (titleSms != null) {
                                                                                                                        id = R.id.title_sms_name;
                                                                                                                        final TextView titleSmsName = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (titleSmsName != null) {
                                                                                                                            id = R.id.title_tg;
                                                                                                                            final TextView titleTg = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (titleTg != null) {
                                                                                                                                id = R.id.title_tg_name;
                                                                                                                                final TextView titleTgName = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (titleTgName != null) {
                                                                                                                                    id = R.id.title_vb;
                                                                                                                                    final TextView titleVb = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (titleVb != null) {
                                                                                                                                        id = R.id.title_vb_name;
                                                                                                                                        final TextView titleVbName = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (titleVbName != null) {
                                                                                                                                            id = R.id.title_vk;
                                                                                                                                            final TextView titleVk = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (titleVk != null) {
                                                                                                                                                id = R.id.title_vk_name;
                                                                                                                                                final TextView titleVkName = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (titleVkName != null) {
                                                                                                                                                    // Reached only after all thirty-four child lookups
                                                                                                                                                    // have succeeded. rootView is cast to RelativeLayout
                                                                                                                                                    // here, last, so a layout whose root has another
                                                                                                                                                    // type fails with ClassCastException only after
                                                                                                                                                    // every child id was found.
                                                                                                                                                    return new ChaanelsActivityLayoutBinding((RelativeLayout) rootView, buttonMail, buttonSms,
                                                                                                                                                            buttonTg, buttonVb, buttonVk, cardMail, cardSms, cardTg, cardVb, cardVk, checkMail, checkSms,
                                                                                                                                                            checkTg, checkVb, checkVk, iconMail, iconSms, iconTg, iconTgHelp, iconVb, iconVbHelp, iconVk,
                                                                                                                                                            iconVkHelp, progress, titleMail, titleMailName, titleSms, titleSmsName, titleTg, titleTgName,
                                                                                                                                                            titleVb, titleVbName, titleVk, titleVkName);
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, if check_tg is absent, the twelve
        // lookups from button_mail to check_sms succeed, id becomes R.id.check_tg, its lookup
        // returns null, and getResourceName turns that int into its package:type/entry name, so
        // the message ends in id/check_tg.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
