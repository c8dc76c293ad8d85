/*
 * Preference with a seek bar that picks a screen brightness in steps of 0.1 and persists it as a
 * float on every change. A text label shows the chosen value. A test label applies the value to
 * the host activity's window for one second before restoring the previous brightness. setText and
 * setBrightness set what the next bind shows, and set_activity must be called before the test
 * label is tapped.
 */
package com.app.rtt.settings.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.app.realtimetracker.R;
import com.lib.logger.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SeekbarPreference extends Preference {
    private String text = "0.1";
    private TextView brightness_val;
    private SeekBar seekBar;
    /**
     * progress_val is the value restored at bind time. new_value is the last value picked on the
     * bar.
     */
    private float progress_val = 0.1F, new_value = 0.1F;
    private Activity base_activity;

    public SeekbarPreference( Context context, AttributeSet attrs ) {
        this( context, attrs, 0 );
    }

    public SeekbarPreference( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        setWidgetLayoutResource(R.layout.seekbar);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder( holder );

        seekBar = (SeekBar) holder.findViewById( com.app.lgtregistration.R.id.seekbar );
        // Reset before the listener is attached, and set to the stored value only at the end,
        // after brightness_val has been found.
        seekBar.setProgress( 0 );
        seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Logger.i("", "progress " + String.valueOf(i), false);
                // Progress steps are tenths, rounded to one decimal, so progress 7 gives 0.7.
                new_value = new BigDecimal((float)i*0.1F).setScale(1, RoundingMode.HALF_UP).floatValue();
                // zero brightness would turn the screen off
                if (new_value == 0.0F) {
                    // Progress 0 is stored and shown as 0.01 instead of 0.
                    new_value = 0.01F;
                }
                brightness_val.setText( String.valueOf(new_value) );
                Logger.i("", "seekbar " + String.valueOf(new_value), false);
                persistFloat(new_value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        brightness_val = (TextView) holder.findViewById( R.id.brightness_val );

        ((TextView) holder.findViewById( R.id.brightness_test )).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // preview the chosen brightness for a second, then restore it
                        final WindowManager.LayoutParams params = base_activity.getWindow().getAttributes();
                        // The current brightness is saved so the delayed runnable can put it back
                        // on the same attributes object.
                        final float base_screenBrightness = params.screenBrightness;
                        params.screenBrightness = (float) new_value;
                        base_activity.getWindow().setAttributes(params);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                params.screenBrightness = base_screenBrightness;
                                base_activity.getWindow().setAttributes(params);
                            }
                        }, 1000);
                    }
                });

        brightness_val.setText( text );
        // Converts the stored fraction back to a step, so 0.5 becomes progress 5. When that
        // differs from 0, the listener runs and persists the value again.
        seekBar.setProgress((int) (progress_val * 10));
    }

    public void setText( String text ) {
        this.text = text;
    }

    public void setBrightness( float br ) {
        this.progress_val = br;
    }

    public void set_activity ( Activity act ) {
        base_activity = act;
    }
}
