/*
 * Builds a horizontal hour:minute picker from two NumberPickers and a ":" label. It starts at the
 * current time. Values go in and out as strings: the getters pad to two digits, and the setters
 * parse and clamp the text before moving the wheels.
 */
package app.pickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

// 24-hour time picker: two wheels, values as two-digit strings ("07", "05")
public class TimePicker extends LinearLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minPicker;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Shared by both wheels, so 7 is displayed as "07".
        NumberPicker.Formatter twoDigits = value -> String.format(Locale.US, "%02d", value);

        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(twoDigits);
        minPicker = new NumberPicker(context);
        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        minPicker.setFormatter(twoDigits);

        TextView divider = new TextView(context);
        divider.setText(":");
        divider.setPadding(12, 0, 12, 0);
        addView(hourPicker);
        addView(divider);
        addView(minPicker);

        // HOUR_OF_DAY is 0–23, matching the hour wheel's range.
        Calendar now = Calendar.getInstance();
        hourPicker.setValue(now.get(Calendar.HOUR_OF_DAY));
        minPicker.setValue(now.get(Calendar.MINUTE));
    }

    public String getHour() {
        return String.format(Locale.US, "%02d", hourPicker.getValue());
    }

    public String getMin() {
        return String.format(Locale.US, "%02d", minPicker.getValue());
    }

    public void setHour(String hour) {
        hourPicker.setValue(parse(hour, 23));
    }

    public void setMin(String min) {
        minPicker.setValue(parse(min, 59));
    }

    /**
     * Clamps into 0..max, so "75" for minutes gives 59 and "-3" gives 0. Surrounding spaces are
     * trimmed. Null or non-numeric text (such as "ab") gives 0.
     */
    private static int parse(String value, int max) {
        try {
            return Math.max(0, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
