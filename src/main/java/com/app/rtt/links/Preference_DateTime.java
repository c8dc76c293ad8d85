/*
 * A preference row that holds a date and a time in two buttons, plus a clear button that blanks
 * both. The date button opens CalendarView through the hosting Activity_CreateLink with request
 * code 10005, so a chosen date reaches this row only when setDateText is called. The time button
 * opens a local picker dialog that writes the time text directly. date_text and time_text can be
 * set before the view exists, and onBindView pushes them, along with the shared text color, onto
 * the buttons. A lighter grey background marks a button while its picker is open, and the time
 * dialog restores the darker grey on every way it closes.
 */
package com.app.rtt.links;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.calendar.CalendarView;
import app.pickers.TimePicker;

import com.app.realtimetracker.R;

public class Preference_DateTime extends Preference {
    private Button date;
    private Button time;
    private String date_text;
    private String time_text;
    /**
     * Forwarded to CalendarView as date_type; stays -1 unless SetType is called before the date
     * button is pressed.
     */
    private int type = -1;
    /**
     * One color shared by both buttons; either text-color setter overwrites it, and onBindView
     * applies it to both.
     */
    private int color = Color.WHITE;

    public Preference_DateTime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.date_time_row, null);
        date = layout.findViewById(R.id.btn_date);
        time = layout.findViewById(R.id.btn_time);

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lighter grey marks the date button as active while the calendar screen is open.
                SetDateBackground(Color.rgb(180, 180, 180));
                Intent calendar_intent = new Intent(getContext(), CalendarView.class);
                calendar_intent.putExtra("date_type", type);
                calendar_intent.putExtra("back_code", 10005);
                // The format and separator ask the calendar for yyyy-MM-dd text; the current
                // date_text is sent as the starting selection.
                calendar_intent.putExtra("date_format", "yyyy-MM-dd");
                calendar_intent.putExtra("date_separator", "-");
                calendar_intent.putExtra("selected_date", date_text);
                ((Activity_CreateLink) getContext()).startActivityForResult(calendar_intent, 10005);
            }
        });

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetTimeBackground(Color.rgb(180, 180, 180));
                CreateTimePickerDlg();
            }
        });

        ImageButton clear = (ImageButton) layout.findViewById(R.id.btn_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the stored values, not only the labels, so the getters return
                // "" afterward.
                date_text = "";
                time_text = "";
                date.setText("");
                time.setText("");
            }
        });

        return layout;
    }

    /**
     * Stores the text even if the view is not created yet; onBindView shows it once the button
     * exists.
     */
    public void setDateText(String text) {
        date_text = text;
        if (date != null) {
            date.setText(text);
        }
    }

    public String getDateText() {
        return date_text;
    }

    public void setTimeText(String text) {
        time_text = text;
        if (time != null) {
            time.setText(text);
        }
    }

    public String getTimeText() {
        return time_text;
    }

    public void SetType(int value) {
        type = value;
    }

    /**
     * Requires onCreateView to have run; before that the button field is null.
     */
    public void SetDateBackground(int value) {
        date.setBackgroundColor(value);
    }

    public void SetTimeBackground(int value) {
        time.setBackgroundColor(value);
    }

    public void SetDateTextColor(int value) {
        color = value;
    }

    public void SetTimeTextColor(int value) {
        color = value;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // Reapplies the stored values on every bind, so text set while the row was off screen
        // appears when it is rebound.
        date.setText(date_text);
        time.setText(time_text);
        date.setTextColor(color);
        time.setTextColor(color);
    }

    private void CreateTimePickerDlg() {
        final View dialogView = View.inflate(getContext(), R.layout.datetimedlg, null);
        final Dialog time_dlg = new Dialog(getContext(), com.app.datetimelib.R.style.NoTitleDialog);

        Button btn_set = (Button) dialogView.findViewById(R.id.set_time);
        Button btn_cancel = (Button) dialogView.findViewById(R.id.cancel_time_dlg);

        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the normal darker grey; the cancel button and the cancel listener below
                // do the same, so the button never stays highlighted.
                SetTimeBackground(Color.rgb(98, 98, 98));
                TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker);
                // Hour and minute are joined with colons as the picker returns them, with seconds
                // fixed at 00.
                time_text = timePicker.getHour() + ":" + timePicker.getMin() + ":00";
                time.setText(time_text);
                time_dlg.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetTimeBackground(Color.rgb(98, 98, 98));
                time_dlg.dismiss();
            }
        });

        time_dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SetTimeBackground(Color.rgb(98, 98, 98));
            }
        });

        time_dlg.setContentView(dialogView);
        // Touching outside does not close the dialog, so it ends only through set, cancel or the
        // back key, each of which resets the background.
        time_dlg.setCanceledOnTouchOutside(false);
        time_dlg.show();
    }
}
