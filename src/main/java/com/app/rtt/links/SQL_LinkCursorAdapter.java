/*
 * Draws each saved link row by overriding getView instead of relying on SimpleCursorAdapter's
 * column binding. For each position it moves the cursor, reads the address, name and date/time
 * bounds, and turns the address into a page URL on the monitoring platform. Zero dates are shown
 * as all-time text, and a missing value blanks just that field. The row background comes from the
 * selection map shared with the activity, or from alternating colors. Taps on the menu icon are
 * forwarded with the row position to an optional OnPopupClick listener.
 */
package com.app.rtt.links;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.lib.customtools.WebApi;

public class SQL_LinkCursorAdapter extends SimpleCursorAdapter {
    private Context context;
    /**
     * getView reads rows from this field; UpdateCursor swaps it without going through the
     * superclass's cursor handling.
     */
    private Cursor c;
    private SparseBooleanArray selected = new SparseBooleanArray();
    private OnPopupClick popupClick;
    /**
     * Near-black shades alternate by position: row 0 gets the first and row 3 gets the second,
     * since 3 % 2 = 1.
     */
    private int[] colors = new int[]{Color.parseColor("#000000"), Color.parseColor("#0B0B0B")};

    public SQL_LinkCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, SparseBooleanArray selected) {
        super(context, layout, c, from, to);
        this.c = c;
        this.context = context;
        this.selected = selected;
    }

    @Override
    public View getView(final int pos, View inView, ViewGroup parent) {
        View v = inView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.link_list_row, null);
        }
        // Moving the one cursor means its position after each call is the last row drawn; anything
        // reading it later must reposition first.
        this.c.moveToPosition(pos);
        @SuppressLint("Range") String link_addr = c.getString(c.getColumnIndex("link_address"));
        @SuppressLint("Range") String link_name = c.getString(c.getColumnIndex("link_name"));
        @SuppressLint("Range") String from_date = c.getString(c.getColumnIndex("link_date_from"));
        @SuppressLint("Range") String to_date = c.getString(c.getColumnIndex("link_date_to"));
        @SuppressLint("Range") String from_time = c.getString(c.getColumnIndex("link_time_from"));
        @SuppressLint("Range") String to_time = c.getString(c.getColumnIndex("link_time_to"));

        // display link address
        TextView t1 = (TextView) v.findViewById(R.id.textview_link_addr);
        try {
            PreferenceManager.getDefaultSharedPreferences(context);
            String platform = WebApi.getMonitoringPlatform(context, "");

            // The main domain uses WebApi's https path; any other platform gets a plain http URL
            // built on that host.
            if (WebApi.equalMainDomain(platform)) {
                t1.setText(WebApi.getHttpsDomainPath(context) + "/dv_" + link_addr + ".html");
            } else {
                t1.setText("http://" + platform + "/dv_" + link_addr + ".html");
            }
        } catch (NullPointerException ex) {
            t1.setText("");
        }

        // display link name
        TextView t = (TextView) v.findViewById(R.id.textview_link_name);
        try {
            t.setText(link_name);
        } catch (NullPointerException ex) {
            t.setText("");
        }

        // display link date from
        TextView t2 = (TextView) v.findViewById(R.id.textview_link_date_from);
        try {
            String date_str = "";
            // Only a zero date with midnight counts as no start; a zero date with another time
            // prints as "0000-00-00   time". A null date or time throws here and blanks the field.
            if (from_date.equals("0000-00-00") && from_time.equals("00:00:00")) {
                date_str = context.getString(R.string.pref_link_alltime).toString();
            } else {
                date_str = from_date + "   " + from_time;
            }
            t2.setText(context.getText(R.string.pref_link_from).toString() + " " + date_str);
        } catch (NullPointerException ex) {
            t2.setText("");
        }

        // display link date to
        TextView t3 = (TextView) v.findViewById(R.id.textview_link_date_to);
        try {
            String date_str = "";
            // The end also counts as unbounded when a zero date comes with 23:59:00, which covers
            // a day-end time saved with no date.
            if (to_date.equals("0000-00-00") && (to_time.equals("00:00:00") || to_time.equals("23:59:00"))) {
                date_str = context.getString(R.string.pref_link_alltime).toString();
            } else {
                date_str = to_date + "   " + to_time;
            }
            t3.setText(context.getText(R.string.pref_link_to).toString() + " " + date_str);
        } catch (NullPointerException ex) {
            t3.setText("");
        }

        // SparseBooleanArray returns false for a position it has no key for, so rows added after
        // the map was built draw as unselected.
        if (selected.get(pos)) {
            v.setBackgroundColor(Color.parseColor("#474646"));
        } else {
            v.setBackgroundColor(colors[pos % colors.length]);
        }

        ImageView menu_icon = (ImageView) v.findViewById(R.id.menu_icon);
        // The listener is set again on each bind so a reused view reports its current position;
        // the choice argument is always 0.
        menu_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupClick != null) {
                    popupClick.onPopup(pos, 0);
                }
            }
        });

        return v;
    }

    /**
     * Changes the shared selection map; the new background appears only when the row is next
     * drawn.
     */
    public void UpdateSelected(int pos, boolean val) {
        selected.put(pos, val);
    }

    public void UpdateCursor(Cursor new_value) {
        c = new_value;
    }

    public void setPopupClick(OnPopupClick listener) {
        this.popupClick = listener;
    }

    interface OnPopupClick {
        void onPopup(int position, int choice);
    }
}
