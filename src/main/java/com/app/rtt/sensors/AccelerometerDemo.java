/*
 * Provides a screen for tuning shake sensitivity. It loads the saved threshold from preferences,
 * pushes it into the static AccelerometerManager with test mode on, and shows each reported
 * reading with its change from the previous one. Moving the seek bar changes the threshold at
 * once. Shake callbacks paint the panel red, and calm readings below the threshold paint it black.
 * The close button returns the chosen value and the is_serv_start flag with result code 10010,
 * while back navigation turns test mode off and may restart the tracking service. Listening stops
 * in onPause and is set up again in onResume, except on the resume that directly follows onCreate.
 */
package com.app.rtt.sensors;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.StartJobService;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AccelerometerDemo extends AppCompatActivity implements AccelerometerListener,SeekBar.OnSeekBarChangeListener
{
    private static final String TAG = "RTT_AccelerometerDemo";
    private TextView sense_value;
    private SharedPreferences settings;
    private  Toolbar toolbar;
    /**
     * Set by onCreate so that the first onResume skips the set-up onCreate has just done; that
     * onResume clears it again.
     */
    private boolean is_oncreate = false;
    /**
     * Sensitivity in the same units as the summed-axis difference; the seek bar holds this value
     * times ten.
     */
    private float threshold = 1f;
    /**
     * Previous reading, used by onAccelerationChanged to compute the difference shown on screen.
     */
    private float last_force_x = 0f;
    private float last_force_y = 0f;
    private float last_force_z = 0f;
    private boolean first_time = true;
    /**
     * Read from the launching Intent; when true, endTest restarts the service and the close button
     * passes the flag back.
     */
    private boolean is_serv_start = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the app locale, since a configuration change can reset it.
        Commons.initLocale(this);
    }
    public void onCreate(Bundle aSavedState)
    {
        super.onCreate(aSavedState);
        setContentView(R.layout.acctest);
        Commons.initLocale(this);
        // The toolbar id and the navigation drawable come from the updater library's resources.
        toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // endTest sets result 0 before finish, so leaving through the arrow reports 0
                // rather than 10010.
                endTest();
                finish();
            }
        });
        Logger.i(TAG, "onCreate", false);
        is_oncreate = true;
        Bundle extras = null;
        try {
            extras = getIntent().getExtras();
        } catch (NullPointerException npe) {}
        // With no extras, the NullPointerException is swallowed and is_serv_start stays false.
        try {
            is_serv_start = extras.getBoolean("is_serv_start");
        } catch (NullPointerException npe) {}
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (AccelerometerManager.isSupported(this))
        {
            Logger.i(TAG, "Accelerometer Supported", false);
            try {
                // The preference is stored as a string; Float.valueOf accepts a trailing f, so the
                // default "1.0f" parses to 1.0, and anything unparsable falls back to 1.0.
                threshold = Float.valueOf(settings.getString("pref_acc_sense", "1.0f"));
            } catch (NumberFormatException e) {
                Logger.e(TAG, "", e, false);
                threshold = 1.0f;
            }
            AccelerometerManager.configure_threshold(threshold);
            // The manager evaluates a reading at most once per 100 ms, so a 10 ms interval lets
            // nearly every evaluated shake through the debounce.
            AccelerometerManager.configure_interval(10);
            // Test mode makes the manager call onAccelerationChanged on every evaluated reading,
            // not only after quiet spells.
            AccelerometerManager.configure_test_mode(true);
            // Registration is skipped when the manager already reports listening.
            if (!AccelerometerManager.isListening())  AccelerometerManager.startListening(this);
        }
        sense_value = (TextView) findViewById(R.id.sense_value);
        // Shows the stored string as is; after the first seek bar change the listener replaces it
        // with the formatted threshold.
        sense_value.setText(settings.getString("pref_acc_sense", "1.0f"));
        SeekBar sense_seekbar1 = (SeekBar) findViewById(R.id.sense_seekbar);
        // Progress is threshold times ten, rounded; for example, 1.5 becomes 15.
        sense_seekbar1.setProgress(Math.round(threshold*10));
        sense_seekbar1.setOnSeekBarChangeListener(this);
        TextView close_test = (TextView) findViewById(R.id.acc_close_test);
        close_test.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent resultIntent = new Intent();
                // Returns the label text, which holds the last threshold chosen on the seek bar.
                resultIntent.putExtra("new_sense", sense_value.getText().toString());
                resultIntent.putExtra("is_serv_start", is_serv_start);
                // Result code 10010 separates a confirmed close from the 0 that endTest sets.
                setResult(10010, resultIntent);
                finish();
            }
        });
    }

    @Override
    public void onAccelerationChanged(float x, float y, float z)
    {
        Logger.i(TAG, "onAccelerationChanged", false);
        ((TextView) findViewById(R.id.force_x)).setText("x : "+x);
        ((TextView) findViewById(R.id.force_y)).setText("y : "+y);
        ((TextView) findViewById(R.id.force_z)).setText("z : "+z);
        // The change in the sum of the axes against the previous reading, as the manager computes
        // it; for example, (0,0,9.8) followed by (1,0,9.8) gives 1.0.
        float summ = Math.abs(x + y + z - last_force_x - last_force_y - last_force_z);
        BigDecimal result = new BigDecimal(summ);
        // Rounds away from zero to one decimal for display, so 0.12 shows as 0.2.
        result = result.setScale(1, RoundingMode.UP);
        ((TextView) findViewById(R.id.textview_force_summ)).setText(String.valueOf(result));
        // Only a calm difference resets the panel to black; larger values keep whatever colour
        // onShake set.
        if (Float.compare(summ, threshold) < 0) ((RelativeLayout) findViewById(R.id.xyz_layout)).setBackgroundColor(Color.BLACK);
        // Becomes the baseline for the next difference.
        last_force_x = x;
        last_force_y = y;
        last_force_z = z;
    }

    @Override
    public void onShake(float force)
    {
        // Red marks a shake that passed the manager's threshold and interval checks.
        Logger.i(TAG, "onShake", false);
        ((RelativeLayout) findViewById(R.id.xyz_layout)).setBackgroundColor(Color.RED);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Multiplying by 0.1f leaves float noise, which rounding to one decimal removes; for
        // example, progress 15 gives 1.5.
        BigDecimal result = new BigDecimal(progress*0.1f);
        result = result.setScale(1, RoundingMode.HALF_UP);
        threshold = result.floatValue();
        sense_value.setText(String.valueOf(threshold));
        // The manager's threshold is static, so the running sensor listener uses the new value on
        // its next reading.
        AccelerometerManager.configure_threshold(threshold);
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        Logger.i(TAG, "onResume", false);
        // Later resumes redo the set-up, because onPause stopped listening; the threshold comes
        // from the field, not from preferences.
        if (!is_oncreate) {
            settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (AccelerometerManager.isSupported(this))  {
                Logger.i(TAG, "Accelerometer Supported", false);
                AccelerometerManager.configure_threshold(threshold);
                AccelerometerManager.configure_interval(10);
                AccelerometerManager.configure_test_mode(true);
                if (!AccelerometerManager.isListening()) AccelerometerManager.startListening(this);
            }
        } else is_oncreate = false;
        toolbar.setTitle(getString(R.string.pref_acc_sense_text));
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause", false);
        // Stops the sensor while the screen is hidden, so no callbacks reach a paused activity.
        if (AccelerometerManager.isListening()) AccelerometerManager.stopListening();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.v(TAG, "onKeyDown", false);
        // if the key pressed is the Back button on your device the key code will be 4
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Ends the test before the default handling finishes the activity.
            endTest();
        }
        Logger.v(TAG, "return super.onKeyDown(keyCode, event)", false);
        return super.onKeyDown(keyCode, event);
    }

    // leaving the test: test mode off, the tracking service that was stopped for the test started again
    private void endTest() {
        AccelerometerManager.configure_test_mode(false);
        if (is_serv_start) {
            // pref_job chooses between starting the service directly and starting it through
            // StartJobService.
            if (!settings.getBoolean("pref_job",false)) {
                Intent service = new Intent(this, AccelerometerService.class);
                CustomTools.start_service(this, service, 1);
            }
            else CustomTools.start_service(this, "AccelerometerService", null, StartJobService.class, 1);
        }
        // A result of 0 tells the caller the test was left without confirming a value.
        setResult(0, new Intent());
    }
}
