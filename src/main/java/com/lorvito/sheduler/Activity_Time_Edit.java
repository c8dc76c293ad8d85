/*
 * Edits one row of the times table: its time of day, its action code and its on/off state. Each
 * value is chosen in its own dialog and written to the database as soon as it is picked. onCreate
 * takes is_create, _id_schedule and _id from the intent extras. In create mode it reuses the
 * newest row whose tm_empty is '0' or inserts a placeholder row; otherwise it loads the row's
 * stored values into the three labels. Every save sets tm_empty to '1' and calls
 * Commons.SetAlarmUpdate when both this row's tm_state and the schedule's sc_state are 0; only the
 * status dialog calls Commons.RemoveAlarm in the other cases. Choosing action code 3005 may first
 * request SEND_SMS and finish in onRequestPermissionsResult.
 */
package com.lorvito.sheduler;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.pickers.TimePicker;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Time_Edit extends Activity {
    private static final String Tag = "Time_edit";

    /**
     * Set to true in onCreate and cleared by the first onResume.
     */
    private boolean is_oncreate = false;
    /**
     * Defaults to true, so an intent without extras makes onCreate take the create branch.
     */
    private boolean is_create = true;



    /**
     * Primary key of the edited times row, kept as text and placed into every query. Every dialog
     * handler relies on onCreate having set it.
     */
    private String _id;
    /**
     * Schedule id, stored as tm_sc_id on insert and used to look up the schedule's sc_state.
     */
    private String _id_schedule;
    private TextView time_timeset_choise;

    /**
     * Request code sent with the SEND_SMS request and matched in onRequestPermissionsResult.
     */
    private static final int CHOICE_REQUEST = 5000;
    /**
     * Kept so the permission callback can close the action list after the request returns.
     */
    private AlertDialog actionDialog;
    /**
     * List position chosen while the SMS permission is pending; -1 means nothing is waiting to be
     * saved.
     */
    private int selectedItem = -1;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from ContextUtils.setLocale, then lets
        // SplitCompat give this activity access to split-installed code and resources.
        super.attachBaseContext(ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.time_chooser);
        //------- Creating custom title ---------------------
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.text_header);
        //-----------------------------------------------------
        com.lib.logger.Logger.i(Tag,"onCreate",false);
        TextView txtview_title = (TextView) findViewById(R.id.header_text);
        txtview_title.setText(getString(R.string.time_header));
        is_oncreate = true;
        // Fallback label values used when no row is loaded: a blank time, action 1 and state 1.
        String time = "";
        int action = 1;
        int state = 1;

        try{
            // getExtras returns null when no extras were sent; the NullPointerException is caught
            // and the field defaults stay.
            Bundle bundle = getIntent().getExtras();
            is_create = bundle.getBoolean("is_create");
            _id_schedule = bundle.getString("_id_schedule");
            _id = bundle.getString("_id");
        }catch(NullPointerException e){

        }

        if(is_create == true){
            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            // Takes the newest row still marked tm_empty '0', meaning a row that was created but
            // never saved. Reusing it avoids adding another placeholder each time the screen
            // opens.
            Cursor c = db.rawQuery("SELECT _id FROM times WHERE tm_empty = '0' ORDER BY _id DESC",null);
            if(c.moveToFirst()){
                _id = String.valueOf((c.getInt(0)));
            }else{
                // Placeholder row with time '00:00', action 0, state 1 and tm_empty '0'. It only
                // counts as filled after the first save sets tm_empty to '1'.
                SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO times (tm_sc_id,tm_time,tm_action,tm_state,tm_empty) VALUES ('" + _id_schedule +"','00:00','0','1', '0')");
                // Reads back the key of the row just inserted so the dialogs edit that row.
                Cursor c1 = db.rawQuery("SELECT last_insert_rowid();",null);
                if(c1.moveToFirst()){
                    _id = String.valueOf((c1.getInt(0)));
                }
                c1.close();
            }
            c.close();
            // Called after both cursors are closed, pairing the openDatabase call above.
            SQL_DataBaseManager.getInstance().closeDatabase();
        }else{

            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            // Edit mode loads the stored values. If no row matches, the defaults from above are
            // shown.
            Cursor c = db.rawQuery("SELECT * FROM times WHERE _id = '" + _id +"'",null);
            if(c.moveToFirst()){
                time = c.getString(c.getColumnIndexOrThrow("tm_time"));
                action = c.getInt(c.getColumnIndexOrThrow("tm_action"));
                state = c.getInt(c.getColumnIndexOrThrow("tm_state"));
            }
            c.close();
            SQL_DataBaseManager.getInstance().closeDatabase();
        }

        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.time_timeset);
        linearLayout1.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        CreateTimePickerDlg();

                    }
                });
        time_timeset_choise = (TextView) findViewById(R.id.time_timeset_choise);
        // In create mode time is still "", so the label stays blank even though the row stores
        // '00:00'.
        time_timeset_choise.setText(time);

        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.time_action);
        linearLayout2.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Activity_Time_Edit.this);

                        String [] data = null;
                        // The result is the stored action code, not a list position. The loop
                        // below maps it to a position. For example, a stored code of 3005 held by
                        // the second JSON object gives selected_pos 1.
                        int ch_item = getCheckedItemIndex("tm_action");
                        int selected_pos = -1;
                        try {
                            // The "actions" preference holds a JSON array of objects with
                            // action_name and action_code. When it is missing, "" fails to parse,
                            // the exception is logged and data stays null.
                            JSONArray actions = new JSONArray(preferences.getString("actions",""));
                            data = new String[actions.length()];
                            for(int i = 0;i < actions.length();i++){
                                JSONObject ob = actions.getJSONObject(i);
                                data[i] = ob.getString("action_name");
                                int action_code = ob.getInt("action_code");
                                if(action_code == ch_item)
                                    selected_pos = i;
                            }
                        } catch (JSONException e) {
                            Logger.e(Tag,"",e,false);
                        }

                        // The dialog only opens when at least one action name was read.
                        if(data!=null && data.length >0) {
                            //Creating dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Time_Edit.this);
                            builder.setTitle(getString(R.string.timeedit_action_caption));
                            builder.setSingleChoiceItems(data, selected_pos,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // which is a list position; setAction parses the
                                            // preference again to turn it back into a code.
                                            setAction(which);
                                            dialog.dismiss();

                                        }
                                    });
                            // Stored in a field so onRequestPermissionsResult can dismiss it.
                            actionDialog = builder.create();
                            actionDialog.show();
                        }

                    }
                });

        TextView time_action_choise = (TextView) findViewById(R.id.time_action_choise);
                time_action_choise.setText(Commons.getTextAction(Activity_Time_Edit.this, action));

        LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.time_status);
        linearLayout3.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        final String[] status = getResources().getStringArray(R.array.status);

                        //Creating dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Time_Edit.this);
                        builder.setTitle(getString(R.string.timeedit_action_caption));
                        // The stored tm_state is used directly as the checked position, so state
                        // values must match the order of R.array.status. For example, state 0
                        // checks the first entry.
                        builder.setSingleChoiceItems(status, getCheckedItemIndex("tm_state"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {


                                        //1.Установка значения в диалоге.
                                        TextView time_status_choise = (TextView) findViewById(R.id.time_status_choise);
                                        time_status_choise.setText(status[which]);

                                        //2.установка
                                        int state = Commons.getIntState(Activity_Time_Edit.this, status[which]);

                                        SQL_DataBaseWrapper.ExecuteQuery("UPDATE times SET tm_state = '" + state + "',tm_empty='1' WHERE _id='" + _id + "'");

                                        int shedule_state = Commons.getStateCode("shedulers",_id_schedule,"sc_state");

                                        // Only when both this time and its schedule are 0 is the
                                        // alarm set. Any other pair removes the alarm for this
                                        // row's id.
                                        if (state == 0 && shedule_state == 0) {
                                            Commons.SetAlarmUpdate(getApplicationContext(), _id,_id_schedule);

                                        } else {
                                            Commons.RemoveAlarm(getApplicationContext(), Integer.valueOf(_id));
                                        }
                                        dialog.dismiss();
                                    }
                                });
                         AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
        TextView time_status_choise = (TextView) findViewById(R.id.time_status_choise);
        time_status_choise.setText(Commons.getTextState(Activity_Time_Edit.this, state));

    }


    /**
     * Maps a list position to an action via the same JSON preference and saves it. It may stop to
     * ask for SEND_SMS and be called again from the permission callback.
     */
    private void setAction(int which){
        String action_name = "";
        int action_code = 0;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Activity_Time_Edit.this);
        TextView time_action_choise = (TextView) findViewById(R.id.time_action_choise);

        try{
            // If parsing fails, action_name "" and action_code 0 remain and are the values saved
            // below.
            JSONArray actions = new JSONArray(preferences.getString("actions",""));
            JSONObject ob = actions.getJSONObject(which);
            action_name = ob.getString("action_name");
            action_code = ob.getInt("action_code");
        }catch (JSONException e){

        }
        boolean needPermission = false;
        // The runtime check only applies from API 23 on, for package names ending in "ext" or
        // "host", and only for action code 3005.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (getPackageName().endsWith("ext")|| getPackageName().endsWith("host"))) {
            if (action_code == 3005) {

                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    needPermission = true;
                }
            }

        }

        if (needPermission) {
            // Keeps the position so that a granted result can replay setAction with it.
            selectedItem = which;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, CHOICE_REQUEST);
        }else {
            time_action_choise.setText(action_name);
            // Saved only when no permission is needed. This update also marks the row as filled.
            SQL_DataBaseWrapper.ExecuteQuery("UPDATE times SET tm_action = '" + action_code + "',tm_empty='1' WHERE _id='" + _id + "'");

            // Both states are read from the database. The alarm is refreshed only when both are 0,
            // and nothing is removed here.
            int time_state = Commons.getStateCode("times", _id, "tm_state");
            int shedule_state = Commons.getStateCode("shedulers", String.valueOf(_id_schedule), "sc_state");
            if (time_state == 0 && shedule_state == 0) {
                Commons.SetAlarmUpdate(getApplicationContext(), _id, _id_schedule);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CHOICE_REQUEST) {

                // The permission is checked again directly instead of reading grantResults.
                if ((ActivityCompat.checkSelfPermission(
                        getApplicationContext(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)) {

                    // On denial the list closes and the stored action is left as it was.
                    if(actionDialog!=null && actionDialog.isShowing()) {
                        actionDialog.dismiss();
                    }
                }else {
                    if(selectedItem!=-1){
                        // The second call passes the permission check and saves the action.
                        // Resetting to -1 stops a later callback from saving it again.
                        setAction(selectedItem);
                        selectedItem = -1;
                    }
                    if(actionDialog!=null && actionDialog.isShowing()) {
                        actionDialog.dismiss();
                    }
                }
        }
    }
    /**
     *
     * Shows the time picker dialog and saves the chosen time to DB
     *
     */
    private void CreateTimePickerDlg() {

        // The inflated layout is captured by the OK listener, which reads the picker from it.
        View layout = View.inflate(this, R.layout.timepickerdlg, null);
        final Dialog time_dlg = new Dialog(this, R.style.NoTitleDialog);
        Cursor c = null;
        SQLiteDatabase db =  SQL_DataBaseManager.getInstance().openDatabase();
        try {

            // Loads the saved time so the picker opens on it.
            c = db.rawQuery("SELECT tm_time FROM times WHERE _id = '" + _id +"'",null);
        }
        catch (android.database.sqlite.SQLiteException e){
            Logger.e(Tag,"",e,false);
        }

        if(c!=null && c.moveToFirst()){
            String time = c.getString(c.getColumnIndexOrThrow("tm_time"));
            // A stored value such as "07:30" splits into "07" and "30" for the hour and minute
            // setters.
            String [] times = time.split(":");


            TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timePicker);
            try {
                // Without a ':' only times[0] exists. setHour has already run when times[1]
                // throws, and that exception is ignored.
                timePicker.setHour(times[0]);
                timePicker.setMin(times[1]);
            }catch(IndexOutOfBoundsException e){

            }
        }
        Button btn_ok = (Button) layout.findViewById(R.id.set_time);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timePicker);
                // Built as hour ':' minute, the same form split when the dialog reopens.
                String time = timePicker.getHour() + ":" + timePicker.getMin();
                time_timeset_choise.setText(time);
                // Saving happens only on OK, so Cancel, back or dismissal leave the database
                // unchanged.
                SQL_DataBaseWrapper.ExecuteQuery("UPDATE times SET tm_time = '" + time + "',tm_empty='1' WHERE _id='" + _id + "'");

                // Both states are read back from the database to decide whether the alarm needs
                // refreshing.
                int time_state = Commons.getStateCode("times", _id,"tm_state");
                int shedule_state = Commons.getStateCode("shedulers", _id_schedule, "sc_state");
                if(time_state == 0 && shedule_state == 0 ){
                    Commons.SetAlarmUpdate(getApplicationContext(), _id,_id_schedule);
                }
                time_dlg.dismiss();
            }
        });

        Button btn_cancel = (Button) layout.findViewById(R.id.cancel_time_dlg);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_dlg.dismiss();
            }
        });

        time_dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        time_dlg.setContentView(layout);
        // Touches outside do not close the dialog. Only OK, Cancel or the back key do.
        time_dlg.setCanceledOnTouchOutside(false);
        time_dlg.show();
    }

    /**
     * Reads one column of the current row, tm_action or tm_state, and returns its number. It
     * returns -1 when the query fails or no row is found. For example, a stored tm_state of '1'
     * returns 1.
     */
    private int getCheckedItemIndex(String field) {
        int index = -1;

        Cursor c = null;

        SQLiteDatabase db =SQL_DataBaseManager.getInstance().openDatabase();
        try {
            // The column name is joined into the SQL, so callers pass only real column names of
            // times.
            c = db.rawQuery("SELECT " + field + " FROM times WHERE _id = '" + _id +"'",null);
        }
        catch (android.database.sqlite.SQLiteException e){
            Logger.e(Tag,"",e,false);
        }

        String action;
        if(c!=null && c.moveToFirst()){
            action = c.getString(c.getColumnIndexOrThrow(field));
        }else{
            action = "";
        }

        if (action.equals("") || action == null) {
            index = -1;
        } else {
            int ac = Integer.valueOf(action);
            index = ac;
        }

        return index;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.v(Tag, "onKeyDown", false);
        // The back key sets result code 1001 with an empty intent before super closes the
        // activity, so the caller receives 1001.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent();
            setResult(1001,intent);
        }
        Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the flag set in onCreate on the first resume.
        if(is_oncreate){
            is_oncreate = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }
}
