/*
 * Shows seven day labels, Monday to Sunday, inside a preference row and colours each one from a
 * seven-character string of '0' and '1'. setDaysView turns each character into a colour and
 * typeface, keeps them in per-day fields, and applies them at once if the labels already exist.
 * onCreateView inflates the row and looks up the labels, and onBindView then applies the stored
 * styles to them. The stored fields are what carry the state from setDaysView to any view that is
 * created later.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Preference_Days extends Preference {
    /**
     * Day labels, in order Monday to Sunday; they stay null until onCreateView inflates the
     * layout, which is why setDaysView checks each one before styling it.
     */
    private TextView  mon, tue, wed, thu, fri, sat, sun;
    //colors
    private int default_color   = Color.GRAY;
    /**
     * The typeface used for a '0' character; default_color above is the colour that goes with it.
     */
    private int default_typeface= Typeface.NORMAL;
    /**
     * The colour and typeface used for a '1' character.
     */
    private int active_color    = Color.GREEN;
    private int active_typeface = Typeface.BOLD;
    /**
     * Per-day colour, white until setDaysView sees a '0' or '1' at that day's position; onBindView
     * reapplies these values whenever the view is bound again.
     */
    private int mon_color       = Color.WHITE;
    private int tue_color       = Color.WHITE;
    private int wed_color       = Color.WHITE;
    private int thu_color       = Color.WHITE;
    private int fri_color       = Color.WHITE;
    private int sat_color       = Color.WHITE;
    private int sun_color       = Color.WHITE;
    /**
     * Per-day typeface style; it is passed to setTypeface with a null family, so only the style
     * changes.
     */
    private int mon_typeface    = Typeface.NORMAL;
    private int tue_typeface    = Typeface.NORMAL;
    private int wed_typeface    = Typeface.NORMAL;
    private int thu_typeface    = Typeface.NORMAL;
    private int fri_typeface    = Typeface.NORMAL;
    private int sat_typeface    = Typeface.NORMAL;
    private int sun_typeface    = Typeface.NORMAL;

    public Preference_Days(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated without a parent and cast to LinearLayout, so the root of
        // R.layout.days has to be a LinearLayout or the cast throws.
        LinearLayout layout     = (LinearLayout) inflater.inflate(R.layout.days, null);

        // The fields are reassigned every time a new view is created, so they always point at the
        // labels of the current view.
        mon = layout.findViewById(R.id.textview_monday);
        tue = layout.findViewById(R.id.textview_tuesday);
        wed = layout.findViewById(R.id.textview_wednesday);
        thu = layout.findViewById(R.id.textview_thursday);
        fri = layout.findViewById(R.id.textview_friday);
        sat = layout.findViewById(R.id.textview_saturday);
        sun = layout.findViewById(R.id.textview_sunday);

        return layout;
    }

    @Override
    public void onBindView(View view) {
        // The stored styles are applied after the superclass binds, so a recreated row shows the
        // state last set through setDaysView.
        super.onBindView(view);

        mon.setTextColor(mon_color);
        tue.setTextColor(tue_color);
        wed.setTextColor(wed_color);
        thu.setTextColor(thu_color);
        fri.setTextColor(fri_color);
        sat.setTextColor(sat_color);
        sun.setTextColor(sun_color);
        mon.setTypeface(null, mon_typeface);
        tue.setTypeface(null, tue_typeface);
        wed.setTypeface(null, wed_typeface);
        thu.setTypeface(null, thu_typeface);
        fri.setTypeface(null, fri_typeface);
        sat.setTypeface(null, sat_typeface);
        sun.setTypeface(null, sun_typeface);
    }

    /**
     * Index 0 is Monday and index 6 is Sunday. '0' selects gray normal text, '1' selects green
     * bold text, and any other character keeps that day's previous style. For example, "1010000"
     * highlights Monday and Wednesday. If the string is shorter than seven characters, charAt
     * throws at the first missing index and the exception is swallowed: the earlier days keep
     * their new style and the later days are left unchanged. A null value changes nothing.
     */
    public void setDaysView(String value) {
        try {
            if (value.charAt(0) == '0') {
                mon_typeface = default_typeface;
                mon_color = default_color;
            } else if (value.charAt(0) == '1') {
                mon_typeface = active_typeface;
                mon_color = active_color;
            }
            // If the view does not exist yet, only the fields are updated, and onBindView applies
            // them later.
            if (mon != null) {
                mon.setTextColor(mon_color);
                mon.setTypeface(null, mon_typeface);
            }

            if (value.charAt(1) == '0') {
                tue_typeface = default_typeface;
                tue_color = default_color;
            } else if (value.charAt(1) == '1') {
                tue_typeface = active_typeface;
                tue_color = active_color;
            }
            if (tue != null) {
                tue.setTextColor(tue_color);
                tue.setTypeface(null, tue_typeface);
            }

            if (value.charAt(2) == '0') {
                wed_typeface = default_typeface;
                wed_color = default_color;
            } else if (value.charAt(2) == '1') {
                wed_typeface = active_typeface;
                wed_color = active_color;
            }
            if (wed != null) {
                wed.setTextColor(wed_color);
                wed.setTypeface(null, wed_typeface);
            }

            if (value.charAt(3) == '0') {
                thu_typeface = default_typeface;
                thu_color = default_color;
            } else if (value.charAt(3) == '1') {
                thu_typeface = active_typeface;
                thu_color = active_color;
            }
            if (thu != null) {
                thu.setTextColor(thu_color);
                thu.setTypeface(null, thu_typeface);
            }

            if (value.charAt(4) == '0') {
                fri_typeface = default_typeface;
                fri_color = default_color;
            } else if (value.charAt(4) == '1') {
                fri_typeface = active_typeface;
                fri_color = active_color;
            }
            if (fri != null) {
                fri.setTextColor(fri_color);
                fri.setTypeface(null, fri_typeface);
            }

            if (value.charAt(5) == '0') {
                sat_typeface = default_typeface;
                sat_color = default_color;
            } else if (value.charAt(5) == '1') {
                sat_typeface = active_typeface;
                sat_color = active_color;
            }
            if (sat != null) {
                sat.setTextColor(sat_color);
                sat.setTypeface(null, sat_typeface);
            }

            if (value.charAt(6) == '0') {
                sun_typeface = default_typeface;
                sun_color = default_color;
            } else if (value.charAt(6) == '1') {
                sun_typeface = active_typeface;
                sun_color = active_color;
            }
            if (sun != null) {
                sun.setTextColor(sun_color);
                sun.setTypeface(null, sun_typeface);
            }
        } catch (StringIndexOutOfBoundsException | NullPointerException ignored) {
        }
    }


}
