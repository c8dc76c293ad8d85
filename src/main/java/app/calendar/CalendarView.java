/*
 * Shows a full-screen date calendar and returns the first date the user taps, formatted as a
 * string. The extras are read once in onCreate. The formatter built from them both parses the
 * preset date and formats the result. The listener sets the result and closes the screen on the
 * first change.
 */
package app.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lib.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

// Date picking screen. Extras: date_type (returned as is), back_code (the result code),
// date_format / date_separator (how the date is returned), selected_date (shown first).
// Returns extras date and date_type.
public class CalendarView extends Activity {
    private static final String Tag = "CalendarView";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final int dateType = intent.getIntExtra("date_type", -1);
        // With no back_code extra the result code is RESULT_OK.
        final int backCode = intent.getIntExtra("back_code", RESULT_OK);
        String separator = intent.getStringExtra("date_separator");
        if (separator == null) separator = "-";
        String format = intent.getStringExtra("date_format");
        // A missing separator becomes "-", but an empty one is kept. With "/" the default format
        // is "yyyy/MM/dd", and with "" it is "yyyyMMdd".
        if (format == null || format.equals("")) format = "yyyy" + separator + "MM" + separator + "dd";
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);

        android.widget.CalendarView calendar = new android.widget.CalendarView(this);
        String selected = intent.getStringExtra("selected_date");
        if (selected != null && !selected.equals("")) {
            try {
                // If the preset date does not match the format, the error is only logged and the
                // calendar keeps showing today.
                calendar.setDate(dateFormat.parse(selected).getTime());
            } catch (ParseException e) {
                Logger.e(Tag, "", e, false);
            }
        }
        // Fires on any date change, so the first tap finishes the screen.
        calendar.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            Calendar date = Calendar.getInstance();
            // month is zero-based, as Calendar.set expects. The time of day stays that of the
            // current moment, which matters only if the format includes time fields.
            date.set(year, month, dayOfMonth);
            Intent result = new Intent();
            result.putExtra("date", dateFormat.format(date.getTime()));
            result.putExtra("date_type", dateType);
            setResult(backCode, result);
            finish();
        });
        setContentView(calendar);
    }
}
