/*
 * List adapter for the times rows of a schedule. Each row shows tm_time, the action label from
 * Commons.getTextAction and a check box for tm_state. Tapping the box flips tm_state in the
 * database. It then calls Commons.SetAlarmUpdate when both this time and its schedule (found by
 * tm_sc_id) are active (state 0), and Commons.RemoveAlarm otherwise. Row colour comes from the
 * selected map passed in by the caller, with unselected rows alternating between two near-black
 * backgrounds.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.app.sqlwrapper.SQL_DataBaseWrapper;

public class Adapter_Times extends SimpleCursorAdapter {
    private Context context; // Context.
    private Cursor c;
    private SparseBooleanArray selected = new SparseBooleanArray();
    private int colors[] = new int[] {Color.parseColor("#000000"),Color.parseColor("#0B0B0B") };
    public Adapter_Times(Context context,
                         int layout, Cursor c,
                         String[] from, int[] to, int flags,SparseBooleanArray selected) {
        // The layout argument is not passed on; getView inflates schedule_time_row itself.
        super(context, 0, c, from, to, flags);

        this.context = context;
        this.c = c;
        this.selected = selected;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){  //if it's not recycled, initialize some attributes
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.schedule_time_row, null);
        }
        TextView textView_time = (TextView) convertView.findViewById(R.id.textview_time);
        TextView textView_action = (TextView) convertView.findViewById(R.id.textview_action);
        CheckBox ch_status = (CheckBox) convertView.findViewById(R.id.checkbox_status);
        // Moves the cursor to this row before any column is read.
        c.moveToPosition(position);
        // Rows with tm_empty 0 are left unbound, so a reused view keeps its previous contents.
        if(c.getInt(c.getColumnIndex("tm_empty"))!=0) {
            final int _id = c.getInt(c.getColumnIndex("_id"));
            final int _id_schedule = c.getInt(c.getColumnIndex("tm_sc_id"));
            String time = c.getString(c.getColumnIndex("tm_time"));
            textView_time.setText(time);

            int id_action =  c.getInt(c.getColumnIndex("tm_action"));
            textView_action.setText(Commons.getTextAction(context, id_action));


            int active;
            active = c.getInt(c.getColumnIndex("tm_state"));
            // 0 means active and checks the box, 1 unchecks it, and other values leave it as it
            // was.
            if (active == 0) {
                ch_status.setChecked(true);
            } else if (active == 1) {
                ch_status.setChecked(false);
            }
            // Replaced on every bind so the listener holds this row's _id and schedule id.
            ch_status.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {  // Состояние времени.
                    /**
                     *
                     * Если был изменён статус.
                     */

                    //Статус расписания.
                    int state_schedule = Commons.getStateCode("shedulers",String.valueOf(_id_schedule),"sc_state");

                    // Состояние времени.
                    int state = Commons.getStateCode("times",String.valueOf(_id),"tm_state");
                    // Toggles the stored value rather than the check box state; values other than
                    // 0 and 1 are saved unchanged.
                    if(state == 0){
                        state = 1;
                    } else if(state == 1){
                        state = 0;
                    }

                    /** Изменяем статус времени.*/
                    SQL_DataBaseWrapper.ExecuteQuery("UPDATE times SET tm_state = '" + state + "' WHERE _id='" +_id + "'");

                    // если и время и раписание активны, то активируем, соответственно, будильник, иначе деактивируем будильник.
                    if (state == 0 && state_schedule == 0 ) {
                        Commons.SetAlarmUpdate(context, String.valueOf(_id), String.valueOf(_id_schedule));

                    } else {
                        Commons.RemoveAlarm(context, _id);
                    }

                }
            }) ;
            // Selected rows get a fixed highlight; the others alternate by position % 2.
            if(selected.get(position)) {
                convertView.setBackgroundColor(Color.parseColor("#474646"));
            }
            else{
                convertView.setBackgroundColor(colors[position%colors.length]);
            }
        }
        return convertView;


    }
}
