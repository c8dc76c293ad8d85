/*
 * Shows a single text message in a dialog and closes itself once the dialog's button is pressed.
 * The text arrives as the "message_text" intent extra; when it is null or empty the activity
 * finishes at once without showing anything. The locale from Commons is applied when the base
 * context is attached, again in onCreate and again on every configuration change, so the dialog
 * text follows the app's language setting.
 */
package com.app.realtimetracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.play.core.splitcompat.SplitCompat;

public class Activity_OK_Alert extends Activity {

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Commons.initLocale(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        // Runs after the locale-wrapped context is attached, so this activity can reach code and
        // resources delivered in on-demand split modules.
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Commons.initLocale(this);

        Bundle extras = null;

        // Смотрим полученые данные
        try{extras=getIntent().getExtras();}catch(NullPointerException e){};

        String message_text = "";
        // With no extras bundle this call throws; the caught exception leaves the text empty,
        // which leads to finish() below.
        try{message_text = extras.getString("message_text");}catch (NullPointerException e){};

        // Выводим окно с текстом
        if((message_text != null) && (!message_text.equals("")))
        {
            show_alert(Activity_OK_Alert.this, message_text);
        }
        else
        {
            finish();
        }
    }

    // Показываем диалоговое окно
    private void show_alert(Context context, String message_text) {
        // The cast to Activity holds because onCreate passes this activity itself as the context.
        final Dialog dlg = Commons.init_alert(context, (Activity) context, R.layout.alert_message_ok);

        TextView wr = (TextView) dlg.findViewById(R.id.textview_message);

        wr.setText(message_text);

        Button btn_close = (Button) dlg.findViewById(R.id.btn_alert_close);
                btn_close.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v)
                                    {
                                        dlg.dismiss();
                                        finish();
                                    }
                                }
                );
                dlg.show();
    }
}
