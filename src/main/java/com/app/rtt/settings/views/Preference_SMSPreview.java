/*
 * Preference whose widget shows an SMS preview: the message text, a count string and a length
 * string. The three strings are held in fields and copied into their TextViews each time the row
 * is bound.
 */
package com.app.rtt.settings.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.app.realtimetracker.R;

public class Preference_SMSPreview extends Preference {

    private TextView sms_count, sms_text, sms_length;
    private String mText, sms_message_text, sms_length_text, sms_count_text;

    public Preference_SMSPreview( Context context, AttributeSet attrs ) {
        super( context, attrs );
        setWidgetLayoutResource(R.layout.smspreview);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder( holder );

        sms_length = (TextView) holder.findViewById( R.id.sms_length );
        sms_count  = (TextView) holder.findViewById( R.id.sms_count );
        sms_text   = (TextView) holder.findViewById( R.id.sms_message );

        sms_text.setText( sms_message_text );
        sms_count.setText( sms_count_text );
        sms_length.setText( sms_length_text );
    }

    /**
     * Stores the length text only. It reaches the screen at the next bind.
     */
    public void setLengthText( String text ) {
        sms_length_text = text;
    }

    public String getLengthText() {
        return sms_length_text;
    }

    public void setCountText( String text ) {
        sms_count_text = text;
    }

    public String getCountText() {
        return sms_count_text;
    }

    /**
     * Unlike the other setters, it also updates the bound TextView at once, so it needs
     * onBindViewHolder to have run first.
     */
    public void setMessageText( String text ) {
        sms_message_text = text;
        sms_text.setText( text );
    }

    public String getMessageText() {
        return sms_message_text;
    }

}
