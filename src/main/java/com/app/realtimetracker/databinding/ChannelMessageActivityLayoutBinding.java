/*
 * Wraps the views of the channel_message_activity_layout resource in one object with a final,
 * typed field for each required child. inflate builds the tree and passes its root to bind. bind
 * looks up thirty ids beneath that root and calls the private constructor only when all of them
 * are found; otherwise it throws a NullPointerException naming the first missing id. The fields
 * cover four check boxes, a message input, two spinners each with a TextInputLayout field, three
 * phone cards, three sosNumber text views, preview and count text, and a test button, all under a
 * LinearLayout root returned by getRoot.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Final, with a private constructor, so inflate and bind are the only ways to get an instance.
 * Implementing ViewBinding lets interface-typed callers reach the root through getRoot.
 */
public final class ChannelMessageActivityLayoutBinding implements ViewBinding
{
    /**
     * Private and exposed through getRoot. bind casts the given view to LinearLayout before
     * storing it, so a root of another class never reaches this field.
     */
    @NonNull
    private final LinearLayout rootView;
    /**
     * Four check boxes. This class neither reads nor sets their checked state.
     */
    @NonNull
    public final CheckBox checkCoords;
    @NonNull
    public final CheckBox checkInbox;
    @NonNull
    public final CheckBox checkMap;
    @NonNull
    public final CheckBox checkText;
    /**
     * countSmsLayout and footerSmsLayout are LinearLayout containers bound separately from the
     * text views countText and lengthText. Containers and texts alike are required, so removing an
     * id from any of them makes bind throw.
     */
    @NonNull
    public final LinearLayout countSmsLayout;
    @NonNull
    public final TextView countText;
    @NonNull
    public final LinearLayout footerSmsLayout;
    @NonNull
    public final TextView lengthText;
    /**
     * mapLayout and mapSpinner are separate fields: the TextInputLayout and the AppCompatSpinner
     * are each looked up by their own id. Both must therefore carry an id in the layout.
     */
    @NonNull
    public final TextInputLayout mapLayout;
    @NonNull
    public final AppCompatSpinner mapSpinner;
    /**
     * Typed as TextInputEditText, not plain EditText, so a view of another class with the
     * message_edit id fails in bind with ClassCastException. The TextInputLayout field below it is
     * looked up separately.
     */
    @NonNull
    public final TextInputEditText messageEdit;
    @NonNull
    public final TextInputLayout messageLayout;
    /**
     * Three numbered phone cards with no array or list over them, so code that handles them in
     * turn has to name each field.
     */
    @NonNull
    public final CardView phone1;
    @NonNull
    public final CardView phone2;
    @NonNull
    public final CardView phone3;
    @NonNull
    public final LinearLayout phoneHeader;
    @NonNull
    public final CardView phonesCard;
    /**
     * Same pairing as the map fields: a TextInputLayout and an AppCompatSpinner, each required
     * under its own id.
     */
    @NonNull
    public final TextInputLayout posLayout;
    @NonNull
    public final AppCompatSpinner posSpinner;
    @NonNull
    public final TextView previewText;
    @NonNull
    public final TextView previewTitle;
    @NonNull
    public final TextView setTitle;
    @NonNull
    public final CardView settingsCard;
    /**
     * Three numbered text views, matching the three phone cards in count only; this class links no
     * number to any card.
     */
    @NonNull
    public final TextView sosNumber1;
    @NonNull
    public final TextView sosNumber2;
    @NonNull
    public final TextView sosNumber3;
    /**
     * The only button in this layout.
     */
    @NonNull
    public final Button testButton;
    @NonNull
    public final TextView title;
    @NonNull
    public final LinearLayout totalLayout;
    /**
     * Typed as plain View, so any view class carrying the view_devider id passes the lookup with
     * no cast failure.
     */
    @NonNull
    public final View viewDevider;

    /**
     * Stores each view as given with no checks; bind has already rejected null for all thirty.
     * Many neighbouring parameters share a type, such as the four check boxes or the three phone
     * cards, so a swapped argument would still compile and bind the wrong view.
     */
    private ChannelMessageActivityLayoutBinding(@NonNull final LinearLayout rootView,
            @NonNull final CheckBox checkCoords, @NonNull final CheckBox checkInbox,
            @NonNull final CheckBox checkMap, @NonNull final CheckBox checkText,
            @NonNull final LinearLayout countSmsLayout, @NonNull final TextView countText,
            @NonNull final LinearLayout footerSmsLayout, @NonNull final TextView lengthText,
            @NonNull final TextInputLayout mapLayout, @NonNull final AppCompatSpinner mapSpinner,
            @NonNull final TextInputEditText messageEdit, @NonNull final TextInputLayout messageLayout,
            @NonNull final CardView phone1, @NonNull final CardView phone2, @NonNull final CardView phone3,
            @NonNull final LinearLayout phoneHeader, @NonNull final CardView phonesCard,
            @NonNull final TextInputLayout posLayout, @NonNull final AppCompatSpinner posSpinner,
            @NonNull final TextView previewText, @NonNull final TextView previewTitle,
            @NonNull final TextView setTitle, @NonNull final CardView settingsCard, @NonNull final TextView sosNumber1,
            @NonNull final TextView sosNumber2, @NonNull final TextView sosNumber3, @NonNull final Button testButton,
            @NonNull final TextView title, @NonNull final LinearLayout totalLayout,
            @NonNull final View viewDevider) {
        this.rootView = rootView;
        this.checkCoords = checkCoords;
        this.checkInbox = checkInbox;
        this.checkMap = checkMap;
        this.checkText = checkText;
        this.countSmsLayout = countSmsLayout;
        this.countText = countText;
        this.footerSmsLayout = footerSmsLayout;
        this.lengthText = lengthText;
        this.mapLayout = mapLayout;
        this.mapSpinner = mapSpinner;
        this.messageEdit = messageEdit;
        this.messageLayout = messageLayout;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.phone3 = phone3;
        this.phoneHeader = phoneHeader;
        this.phonesCard = phonesCard;
        this.posLayout = posLayout;
        this.posSpinner = posSpinner;
        this.previewText = previewText;
        this.previewTitle = previewTitle;
        this.setTitle = setTitle;
        this.settingsCard = settingsCard;
        this.sosNumber1 = sosNumber1;
        this.sosNumber2 = sosNumber2;
        this.sosNumber3 = sosNumber3;
        this.testButton = testButton;
        this.title = title;
        this.totalLayout = totalLayout;
        this.viewDevider = viewDevider;
    }

    /**
     * Narrows the interface's View return type to LinearLayout, so callers get layout-specific
     * methods without a cast. This is the view to set as content or to add to a parent.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates detached, with no parent. The root's layout attributes are therefore not converted
     * into layout params at this point.
     */
    @NonNull
    public static ChannelMessageActivityLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates against parent, which lets parent supply layout params, but never attaches during
     * inflation, so inflate returns the layout's root. attachToParent as true with a null parent
     * throws NullPointerException at addView.
     */
    @NonNull
    public static ChannelMessageActivityLayoutBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.channel_message_activity_layout, parent, false);
        // Adding afterwards, instead of passing true to inflate, keeps root as the value handed to
        // bind. Otherwise bind would get parent and cast it to LinearLayout.
        if (attachToParent) {
            parent.addView(root);
        }
        // If bind throws here, a root already added to parent remains attached.
        return bind(root);
    }

    /**
     * Looks up the thirty required children of rootView in a fixed order and succeeds only if
     * every lookup returns a view. The order decides which id the error names when several are
     * missing. For example, if sos_number2 is absent, the twenty-four lookups from check_coords to
     * sos_number1 succeed, id becomes R.id.sos_number2, its lookup returns null, and the thrown
     * message names that id.
     */
    @NonNull
    public static ChannelMessageActivityLayoutBinding bind(@NonNull final View rootView) {
        // Each required view is looked up in turn; the last id tried names the missing one.
        int id;
        // The nested chain inside this labelled block returns from its innermost level on success.
        // Falling off the end happens only after a null lookup, which leads straight to the throw
        // below.
        missingId: {
            // id is set before every lookup and not touched after a failed test, so it names the
            // missing view when control leaves the block.
            id = R.id.check_coords;
            // findChildViewById returns null when no view under rootView has this id. Its result
            // is cast to CheckBox on assignment, so a view of another class with this id throws
            // ClassCastException rather than the missing-view error.
            final CheckBox checkCoords = ViewBindings.findChildViewById(rootView, id);
            if (checkCoords != null) {
                id = R.id.check_inbox;
                final CheckBox checkInbox = ViewBindings.findChildViewById(rootView, id);
                if (checkInbox != null) {
                    id = R.id.check_map;
                    final CheckBox checkMap = ViewBindings.findChildViewById(rootView, id);
                    if (checkMap != null) {
                        id = R.id.check_text;
                        final CheckBox checkText = ViewBindings.findChildViewById(rootView, id);
                        if (checkText != null) {
                            id = R.id.count_sms_layout;
                            final LinearLayout countSmsLayout = ViewBindings.findChildViewById(rootView, id);
                            if (countSmsLayout != null) {
                                id = R.id.count_text;
                                final TextView countText = ViewBindings.findChildViewById(rootView, id);
                                if (countText != null) {
                                    id = R.id.footer_sms_layout;
                                    final LinearLayout footerSmsLayout = ViewBindings.findChildViewById(rootView, id);
                                    if (footerSmsLayout != null) {
                                        id = R.id.length_text;
                                        final TextView lengthText = ViewBindings.findChildViewById(rootView, id);
                                        if (lengthText != null) {
                                            id = R.id.map_layout;
                                            final TextInputLayout mapLayout = ViewBindings.findChildViewById(rootView, id);
                                            if (mapLayout != null) {
                                                id = R.id.map_spinner;
                                                final AppCompatSpinner mapSpinner = ViewBindings.findChildViewById(rootView, id);
                                                if (mapSpinner != null) {
                                                    id = R.id.message_edit;
                                                    // The cast to TextInputEditText happens at this
                                                    // assignment, so a plain EditText with the
                                                    // message_edit id fails here with
                                                    // ClassCastException.
                                                    final TextInputEditText messageEdit = ViewBindings.findChildViewById(rootView, id);
                                                    if (messageEdit != null) {
                                                        id = R.id.message_layout;
                                                        final TextInputLayout messageLayout = ViewBindings.findChildViewById(rootView, id);
                                                        if (messageLayout != null) {
                                                            id = R.id.phone1;
                                                            final CardView phone1 = ViewBindings.findChildViewById(rootView, id);
                                                            if (phone1 != null) {
                                                                id = R.id.phone2;
                                                                final CardView phone2 = ViewBindings.findChildViewById(rootView, id);
                                                                if (phone2 != null) {
                                                                    id = R.id.phone3;
                                                                    final CardView phone3 = ViewBindings.findChildViewById(rootView, id);
                                                                    if (phone3 != null) {
                                                                        id = R.id.phone_header;
                                                                        final LinearLayout phoneHeader = ViewBindings.findChildViewById(rootView, id);
                                                                        if (phoneHeader != null) {
                                                                            id = R.id.phones_card;
                                                                            final CardView phonesCard = ViewBindings.findChildViewById(rootView, id);
                                                                            if (phonesCard != null) {
                                                                                id = R.id.pos_layout;
                                                                                final TextInputLayout posLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                if (posLayout != null) {
                                                                                    id = R.id.pos_spinner;
                                                                                    final AppCompatSpinner posSpinner = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (posSpinner != null) {
                                                                                        id = R.id.preview_text;
                                                                                        final TextView previewText = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (previewText != null) {
                                                                                            id = R.id.preview_title;
                                                                                            final TextView previewTitle = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (previewTitle != null) {
                                                                                                id = R.id.set_title;
                                                                                                final TextView setTitle = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (setTitle != null) {
                                                                                                    id = R.id.settings_card;
                                                                                                    final CardView settingsCard = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (settingsCard != null) {
                                                                                                        id = R.id.sos_number1;
                                                                                                        final TextView sosNumber1 = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (sosNumber1 != null) {
                                                                                                            id = R.id.sos_number2;
                                                                                                            final TextView sosNumber2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (sosNumber2 != null) {
                                                                                                                id = R.id.sos_number3;
                                                                                                                final TextView sosNumber3 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (sosNumber3 != null) {
                                                                                                                    id = R.id.test_button;
                                                                                                                    final Button testButton = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (testButton != null) {
                                                                                                                        id = R.id.title;
                                                                                                                        final TextView title = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (title != null) {
                                                                                                                            id = R.id.total_layout;
                                                                                                                            final LinearLayout totalLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (totalLayout != null) {
                                                                                                                                id = R.id.view_devider;
                                                                                                                                // No narrowing cast applies to this field, so this
                                                                                                                                // lookup can fail only by returning null.
                                                                                                                                final View viewDevider = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (viewDevider != null) {
                                                                                                                                    // Reached only when all thirty lookups found a view.
                                                                                                                                    // rootView is cast to LinearLayout only now, so a
                                                                                                                                    // root of another class fails after every child was
                                                                                                                                    // already found.
                                                                                                                                    return new ChannelMessageActivityLayoutBinding((LinearLayout) rootView, checkCoords, checkInbox,
                                                                                                                                            checkMap, checkText, countSmsLayout, countText, footerSmsLayout, lengthText, mapLayout,
                                                                                                                                            mapSpinner, messageEdit, messageLayout, phone1, phone2, phone3, phoneHeader, phonesCard,
                                                                                                                                            posLayout, posSpinner, previewText, previewTitle, setTitle, settingsCard, sosNumber1, sosNumber2,
                                                                                                                                            sosNumber3, testButton, title, totalLayout, viewDevider);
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
        // Reached only after a null lookup. getResourceName converts the int id into its
        // package:type/entry name, so the message shows the id as written in the layout, such as
        // id/sos_number2 in the example above.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
