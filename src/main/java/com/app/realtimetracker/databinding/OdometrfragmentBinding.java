/*
 * Gives typed access to the views of R.layout.odometrfragment: a ScrollView root plus 51 required
 * child views, including cards, text views, icons, two LineChart views and plain View elements.
 * The inflate overloads build the tree and pass its root to bind, which can also be called on a
 * tree inflated elsewhere. bind looks up every child by ID in the same alphabetical order as the
 * fields. It stops at the first absent ID with a NullPointerException naming it. Only when all 51
 * are found does it call the private constructor, so every exposed field is non-null on any
 * instance.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.github.mikephil.charting.charts.LineChart;

public final class OdometrfragmentBinding implements ViewBinding {
    /**
     * This is the root of the layout, returned by getRoot as the view to attach or display. It is
     * stored only after the cast in bind confirmed it is a ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Every public field is final and set once in the constructor from a lookup that bind has
     * checked for null. A caller can therefore use any of them without a null check, for the
     * lifetime of the binding.
     */
    @NonNull
    public final CardView altCard;

    /**
     * altLineChart and speedLineChart are LineChart views from the MPAndroidChart library. bind
     * assigns whatever view carries the ID to this type, so a view of another class there throws
     * ClassCastException instead of the missing-ID message.
     */
    @NonNull
    public final LineChart altLineChart;

    @NonNull
    public final TextView altText;

    @NonNull
    public final TextView altVltText;

    @NonNull
    public final CardView azimuthCard;

    @NonNull
    public final TextView azimuthText;

    @NonNull
    public final TextView azimuthVltText;

    @NonNull
    public final CardView distAllCard;

    @NonNull
    public final TextView distAllText;

    @NonNull
    public final CardView distCard;

    @NonNull
    public final TextView distText;

    @NonNull
    public final ImageView fullscreen1;

    @NonNull
    public final ImageView fullscreen2;

    @NonNull
    public final CardView internetCard;

    @NonNull
    public final TextView internetText;

    /**
     * legend1, legend2, viewDevider and viewDevider1 are typed only as View. Any view class under
     * those IDs is accepted, and a caller needing a subtype must cast it.
     */
    @NonNull
    public final View legend1;

    @NonNull
    public final TextView legend1Text;

    @NonNull
    public final View legend2;

    @NonNull
    public final TextView legend2Text;

    @NonNull
    public final CardView locCard;

    @NonNull
    public final TextView locText;

    /**
     * locationCard and locCard are separate fields bound to the different IDs location_card and
     * loc_card, and both must exist in the layout.
     */
    @NonNull
    public final CardView locationCard;

    @NonNull
    public final ImageView mapIcon;

    @NonNull
    public final CardView maxAltCard;

    @NonNull
    public final CardView maxAltStartCard;

    @NonNull
    public final TextView maxAltStartText;

    @NonNull
    public final TextView maxAltText;

    @NonNull
    public final CardView maxCard;

    @NonNull
    public final CardView maxSpeedCard;

    @NonNull
    public final CardView maxSpeedStartCard;

    @NonNull
    public final TextView maxSpeedStartText;

    @NonNull
    public final TextView maxSpeedText;

    @NonNull
    public final CardView networkCard;

    @NonNull
    public final ImageView posIcon;

    @NonNull
    public final TextView posLabel;

    @NonNull
    public final ImageView posShareIcon;

    @NonNull
    public final TextView posText;

    /**
     * posTitle is a RelativeLayout, so the view under R.id.pos_title must be one, or the
     * assignment in bind throws ClassCastException.
     */
    @NonNull
    public final RelativeLayout posTitle;

    @NonNull
    public final CardView satCard;

    @NonNull
    public final TextView satText;

    /**
     * speed is a LinearLayout bound to R.id.speed. It is separate from speedCard, speedText,
     * speedVltText and speedLineChart, which each have their own IDs.
     */
    @NonNull
    public final LinearLayout speed;

    @NonNull
    public final CardView speedCard;

    @NonNull
    public final LineChart speedLineChart;

    @NonNull
    public final TextView speedText;

    @NonNull
    public final TextView speedVltText;

    @NonNull
    public final CardView timeAllCard;

    @NonNull
    public final TextView timeAllText;

    @NonNull
    public final CardView timeCard;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final View viewDevider;

    @NonNull
    public final View viewDevider1;

    /**
     * This constructor takes the root and then the 51 child views in the same order as the fields
     * are declared. It is private, so only bind can call it, after every lookup has succeeded.
     */
    private OdometrfragmentBinding(@NonNull ScrollView rootView, @NonNull CardView altCard,
                                   @NonNull LineChart altLineChart, @NonNull TextView altText,
                                   @NonNull TextView altVltText, @NonNull CardView azimuthCard,
                                   @NonNull TextView azimuthText, @NonNull TextView azimuthVltText,
                                   @NonNull CardView distAllCard, @NonNull TextView distAllText,
                                   @NonNull CardView distCard, @NonNull TextView distText,
                                   @NonNull ImageView fullscreen1, @NonNull ImageView fullscreen2,
                                   @NonNull CardView internetCard, @NonNull TextView internetText,
                                   @NonNull View legend1, @NonNull TextView legend1Text,
                                   @NonNull View legend2, @NonNull TextView legend2Text,
                                   @NonNull CardView locCard, @NonNull TextView locText,
                                   @NonNull CardView locationCard, @NonNull ImageView mapIcon,
                                   @NonNull CardView maxAltCard, @NonNull CardView maxAltStartCard,
                                   @NonNull TextView maxAltStartText, @NonNull TextView maxAltText,
                                   @NonNull CardView maxCard, @NonNull CardView maxSpeedCard,
                                   @NonNull CardView maxSpeedStartCard,
                                   @NonNull TextView maxSpeedStartText,
                                   @NonNull TextView maxSpeedText, @NonNull CardView networkCard,
                                   @NonNull ImageView posIcon, @NonNull TextView posLabel,
                                   @NonNull ImageView posShareIcon, @NonNull TextView posText,
                                   @NonNull RelativeLayout posTitle, @NonNull CardView satCard,
                                   @NonNull TextView satText, @NonNull LinearLayout speed,
                                   @NonNull CardView speedCard, @NonNull LineChart speedLineChart,
                                   @NonNull TextView speedText, @NonNull TextView speedVltText,
                                   @NonNull CardView timeAllCard, @NonNull TextView timeAllText,
                                   @NonNull CardView timeCard, @NonNull TextView timeText,
                                   @NonNull View viewDevider, @NonNull View viewDevider1) {
        // These are plain assignments with no checks. The constructor relies on bind having
        // already rejected every null, which is what makes the @NonNull annotations hold.
        this.rootView = rootView;
        this.altCard = altCard;
        this.altLineChart = altLineChart;
        this.altText = altText;
        this.altVltText = altVltText;
        this.azimuthCard = azimuthCard;
        this.azimuthText = azimuthText;
        this.azimuthVltText = azimuthVltText;
        this.distAllCard = distAllCard;
        this.distAllText = distAllText;
        this.distCard = distCard;
        this.distText = distText;
        this.fullscreen1 = fullscreen1;
        this.fullscreen2 = fullscreen2;
        this.internetCard = internetCard;
        this.internetText = internetText;
        this.legend1 = legend1;
        this.legend1Text = legend1Text;
        this.legend2 = legend2;
        this.legend2Text = legend2Text;
        this.locCard = locCard;
        this.locText = locText;
        this.locationCard = locationCard;
        this.mapIcon = mapIcon;
        this.maxAltCard = maxAltCard;
        this.maxAltStartCard = maxAltStartCard;
        this.maxAltStartText = maxAltStartText;
        this.maxAltText = maxAltText;
        this.maxCard = maxCard;
        this.maxSpeedCard = maxSpeedCard;
        this.maxSpeedStartCard = maxSpeedStartCard;
        this.maxSpeedStartText = maxSpeedStartText;
        this.maxSpeedText = maxSpeedText;
        this.networkCard = networkCard;
        this.posIcon = posIcon;
        this.posLabel = posLabel;
        this.posShareIcon = posShareIcon;
        this.posText = posText;
        this.posTitle = posTitle;
        this.satCard = satCard;
        this.satText = satText;
        this.speed = speed;
        this.speedCard = speedCard;
        this.speedLineChart = speedLineChart;
        this.speedText = speedText;
        this.speedVltText = speedVltText;
        this.timeAllCard = timeAllCard;
        this.timeAllText = timeAllText;
        this.timeCard = timeCard;
        this.timeText = timeText;
        this.viewDevider = viewDevider;
        this.viewDevider1 = viewDevider1;
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        // This returns the same ScrollView passed to bind. It is the root of the layout, not the
        // parent given to inflate.
        return rootView;
    }

    @NonNull
    public static OdometrfragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no parent LayoutParams and stays detached until the caller
        // adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OdometrfragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only to build LayoutParams for the root. attachToRoot is false so the
        // inflater returns the layout root itself, which bind requires to be a ScrollView;
        // attaching to parent happens by hand below.
        View root = inflater.inflate(R.layout.odometrfragment, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, otherwise addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OdometrfragmentBinding bind(@NonNull View rootView) {
        // id is rewritten before each lookup, so a break from the labeled block leaves it holding
        // the ID of the view that was not found.
        int id;
        // Each failed lookup breaks out of this block to the shared error path after it. Only the
        // complete success path returns from inside the block, so the code after it always runs
        // with a missing ID.
        missingId:
        {
            // alt_card is checked first. Lookups follow field order and stop at the first miss, so
            // when several IDs are absent only the earliest is reported. For example, with both
            // alt_card and speed missing, the message names alt_card and speed is never looked up.
            id = R.id.alt_card;
            // findChildViewById yields null when no view under the root has this ID. The returned
            // view is cast to the variable's type on assignment.
            CardView altCard = ViewBindings.findChildViewById(rootView, id);
            if (altCard == null) {
                break missingId;
            }

            id = R.id.alt_line_chart;
            // A view under alt_line_chart that is not a LineChart throws ClassCastException here,
            // before the null check, so it is not reported as missing.
            LineChart altLineChart = ViewBindings.findChildViewById(rootView, id);
            if (altLineChart == null) {
                break missingId;
            }

            id = R.id.alt_text;
            TextView altText = ViewBindings.findChildViewById(rootView, id);
            if (altText == null) {
                break missingId;
            }

            id = R.id.alt_vlt_text;
            TextView altVltText = ViewBindings.findChildViewById(rootView, id);
            if (altVltText == null) {
                break missingId;
            }

            id = R.id.azimuth_card;
            CardView azimuthCard = ViewBindings.findChildViewById(rootView, id);
            if (azimuthCard == null) {
                break missingId;
            }

            id = R.id.azimuth_text;
            TextView azimuthText = ViewBindings.findChildViewById(rootView, id);
            if (azimuthText == null) {
                break missingId;
            }

            id = R.id.azimuth_vlt_text;
            TextView azimuthVltText = ViewBindings.findChildViewById(rootView, id);
            if (azimuthVltText == null) {
                break missingId;
            }

            id = R.id.dist_all_card;
            CardView distAllCard = ViewBindings.findChildViewById(rootView, id);
            if (distAllCard == null) {
                break missingId;
            }

            id = R.id.dist_all_text;
            TextView distAllText = ViewBindings.findChildViewById(rootView, id);
            if (distAllText == null) {
                break missingId;
            }

            id = R.id.dist_card;
            CardView distCard = ViewBindings.findChildViewById(rootView, id);
            if (distCard == null) {
                break missingId;
            }

            id = R.id.dist_text;
            TextView distText = ViewBindings.findChildViewById(rootView, id);
            if (distText == null) {
                break missingId;
            }

            id = R.id.fullscreen1;
            ImageView fullscreen1 = ViewBindings.findChildViewById(rootView, id);
            if (fullscreen1 == null) {
                break missingId;
            }

            id = R.id.fullscreen2;
            ImageView fullscreen2 = ViewBindings.findChildViewById(rootView, id);
            if (fullscreen2 == null) {
                break missingId;
            }

            id = R.id.internet_card;
            CardView internetCard = ViewBindings.findChildViewById(rootView, id);
            if (internetCard == null) {
                break missingId;
            }

            id = R.id.internet_text;
            TextView internetText = ViewBindings.findChildViewById(rootView, id);
            if (internetText == null) {
                break missingId;
            }

            id = R.id.legend1;
            // legend1 is declared as View, so no cast can fail here. Only absence triggers the
            // break.
            View legend1 = ViewBindings.findChildViewById(rootView, id);
            if (legend1 == null) {
                break missingId;
            }

            id = R.id.legend1_text;
            TextView legend1Text = ViewBindings.findChildViewById(rootView, id);
            if (legend1Text == null) {
                break missingId;
            }

            id = R.id.legend2;
            View legend2 = ViewBindings.findChildViewById(rootView, id);
            if (legend2 == null) {
                break missingId;
            }

            id = R.id.legend2_text;
            TextView legend2Text = ViewBindings.findChildViewById(rootView, id);
            if (legend2Text == null) {
                break missingId;
            }

            id = R.id.loc_card;
            CardView locCard = ViewBindings.findChildViewById(rootView, id);
            if (locCard == null) {
                break missingId;
            }

            id = R.id.loc_text;
            TextView locText = ViewBindings.findChildViewById(rootView, id);
            if (locText == null) {
                break missingId;
            }

            id = R.id.location_card;
            // location_card is looked up independently of loc_card above. Having one of them does
            // not satisfy the other.
            CardView locationCard = ViewBindings.findChildViewById(rootView, id);
            if (locationCard == null) {
                break missingId;
            }

            id = R.id.map_icon;
            ImageView mapIcon = ViewBindings.findChildViewById(rootView, id);
            if (mapIcon == null) {
                break missingId;
            }

            id = R.id.max_alt_card;
            CardView maxAltCard = ViewBindings.findChildViewById(rootView, id);
            if (maxAltCard == null) {
                break missingId;
            }

            id = R.id.max_alt_start_card;
            CardView maxAltStartCard = ViewBindings.findChildViewById(rootView, id);
            if (maxAltStartCard == null) {
                break missingId;
            }

            id = R.id.max_alt_start_text;
            TextView maxAltStartText = ViewBindings.findChildViewById(rootView, id);
            if (maxAltStartText == null) {
                break missingId;
            }

            id = R.id.max_alt_text;
            TextView maxAltText = ViewBindings.findChildViewById(rootView, id);
            if (maxAltText == null) {
                break missingId;
            }

            id = R.id.max_card;
            CardView maxCard = ViewBindings.findChildViewById(rootView, id);
            if (maxCard == null) {
                break missingId;
            }

            id = R.id.max_speed_card;
            CardView maxSpeedCard = ViewBindings.findChildViewById(rootView, id);
            if (maxSpeedCard == null) {
                break missingId;
            }

            id = R.id.max_speed_start_card;
            CardView maxSpeedStartCard = ViewBindings.findChildViewById(rootView, id);
            if (maxSpeedStartCard == null) {
                break missingId;
            }

            id = R.id.max_speed_start_text;
            TextView maxSpeedStartText = ViewBindings.findChildViewById(rootView, id);
            if (maxSpeedStartText == null) {
                break missingId;
            }

            id = R.id.max_speed_text;
            TextView maxSpeedText = ViewBindings.findChildViewById(rootView, id);
            if (maxSpeedText == null) {
                break missingId;
            }

            id = R.id.network_card;
            CardView networkCard = ViewBindings.findChildViewById(rootView, id);
            if (networkCard == null) {
                break missingId;
            }

            id = R.id.pos_icon;
            ImageView posIcon = ViewBindings.findChildViewById(rootView, id);
            if (posIcon == null) {
                break missingId;
            }

            id = R.id.pos_label;
            TextView posLabel = ViewBindings.findChildViewById(rootView, id);
            if (posLabel == null) {
                break missingId;
            }

            id = R.id.pos_share_icon;
            ImageView posShareIcon = ViewBindings.findChildViewById(rootView, id);
            if (posShareIcon == null) {
                break missingId;
            }

            id = R.id.pos_text;
            TextView posText = ViewBindings.findChildViewById(rootView, id);
            if (posText == null) {
                break missingId;
            }

            id = R.id.pos_title;
            // pos_title must resolve to a RelativeLayout, otherwise the assignment throws
            // ClassCastException.
            RelativeLayout posTitle = ViewBindings.findChildViewById(rootView, id);
            if (posTitle == null) {
                break missingId;
            }

            id = R.id.sat_card;
            CardView satCard = ViewBindings.findChildViewById(rootView, id);
            if (satCard == null) {
                break missingId;
            }

            id = R.id.sat_text;
            TextView satText = ViewBindings.findChildViewById(rootView, id);
            if (satText == null) {
                break missingId;
            }

            id = R.id.speed;
            // The speed ID must resolve to a LinearLayout for this assignment to succeed.
            LinearLayout speed = ViewBindings.findChildViewById(rootView, id);
            if (speed == null) {
                break missingId;
            }

            id = R.id.speed_card;
            CardView speedCard = ViewBindings.findChildViewById(rootView, id);
            if (speedCard == null) {
                break missingId;
            }

            id = R.id.speed_line_chart;
            LineChart speedLineChart = ViewBindings.findChildViewById(rootView, id);
            if (speedLineChart == null) {
                break missingId;
            }

            id = R.id.speed_text;
            TextView speedText = ViewBindings.findChildViewById(rootView, id);
            if (speedText == null) {
                break missingId;
            }

            id = R.id.speed_vlt_text;
            TextView speedVltText = ViewBindings.findChildViewById(rootView, id);
            if (speedVltText == null) {
                break missingId;
            }

            id = R.id.time_all_card;
            CardView timeAllCard = ViewBindings.findChildViewById(rootView, id);
            if (timeAllCard == null) {
                break missingId;
            }

            id = R.id.time_all_text;
            TextView timeAllText = ViewBindings.findChildViewById(rootView, id);
            if (timeAllText == null) {
                break missingId;
            }

            id = R.id.time_card;
            CardView timeCard = ViewBindings.findChildViewById(rootView, id);
            if (timeCard == null) {
                break missingId;
            }

            id = R.id.time_text;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = R.id.view_devider;
            // view_devider and view_devider1 are accepted as any View class. Only their absence
            // can stop bind.
            View viewDevider = ViewBindings.findChildViewById(rootView, id);
            if (viewDevider == null) {
                break missingId;
            }

            id = R.id.view_devider1;
            // This is the last of the 51 lookups. Passing its check means every required child was
            // found.
            View viewDevider1 = ViewBindings.findChildViewById(rootView, id);
            if (viewDevider1 == null) {
                break missingId;
            }

            // The root is cast to ScrollView only after all children are found, so a missing child
            // is reported even when the root is also of the wrong class. The arguments follow the
            // constructor's parameter order exactly; swapping two of the same type would compile
            // and bind the wrong views.
            return new OdometrfragmentBinding((ScrollView) rootView, altCard, altLineChart, altText,
                    altVltText, azimuthCard, azimuthText, azimuthVltText, distAllCard, distAllText,
                    distCard, distText, fullscreen1, fullscreen2, internetCard, internetText, legend1,
                    legend1Text, legend2, legend2Text, locCard, locText, locationCard, mapIcon,
                    maxAltCard, maxAltStartCard, maxAltStartText, maxAltText, maxCard, maxSpeedCard,
                    maxSpeedStartCard, maxSpeedStartText, maxSpeedText, networkCard, posIcon, posLabel,
                    posShareIcon, posText, posTitle, satCard, satText, speed, speedCard, speedLineChart,
                    speedText, speedVltText, timeAllCard, timeAllText, timeCard, timeText, viewDevider,
                    viewDevider1);
        }
        // getResourceName turns the integer ID left in id into its package:type/entry name. When
        // alt_card is the first missing view, the name ends in id/alt_card.
        String missingId = rootView.getResources().getResourceName(id);
        // The message joins the fixed prefix with that resource name, giving "Missing required
        // view with ID: " followed by the full name of the first absent view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
