/*
 * List adapter for the shedulers table. Each row shows the schedule name, seven weekday labels
 * highlighted from sc_days, and a check box for sc_state. Tapping the box flips sc_state in the
 * database, then goes through the schedule's enabled times (tm_state '0'). It calls
 * Commons.SetAlarmUpdate for each when the schedule becomes active, or Commons.RemoveAlarm when it
 * becomes inactive. The selected map comes from the caller and is changed through UpdateSelected.
 * The adapter reads rows through its own reference c, which changeCursor and setCursor keep up to
 * date.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;

public class Adapter_Shedulers extends SimpleCursorAdapter {
	
    private Context context;	// Context.
    private int default_color = Color.GRAY;
    private int default_typeface = Typeface.NORMAL;
    private int active_color = Color.GREEN;
    private int active_typeface = Typeface.BOLD;
    private Cursor c;
    /**
     * Replaced in the constructor by the caller's map, so marks made by either side are seen by
     * both.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();
    /**
     * Two alternating backgrounds for unselected rows, picked by position % 2.
     */
    private int colors[] = new int[] {Color.parseColor("#000000"),Color.parseColor("#0B0B0B") };

    public Adapter_Shedulers(Context context,
		    int layout, Cursor c,
		    String[] from, int[] to, int flags,SparseBooleanArray selected) {
	    // The layout argument is not passed on; getView inflates shedulers_row itself.
	    super(context, 0, c, from, to, flags);
        this.context = context;
        this.c = c;
        this.selected = selected;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){  //if it's not recycled, initialize some attributes
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.shedulers_row, null);
        }
        // Moves the adapter's own cursor to this row before any column is read.
        c.moveToPosition(position);
        // Rows whose sc_empty is 0 are not bound, so a reused view keeps the previous row's text,
        // listener and colour.
        if(c.getInt(c.getColumnIndex("sc_empty"))!=0) {
            final int _id = c.getInt(c.getColumnIndex("_id"));
            String name = c.getString(c.getColumnIndex("sc_name"));
            TextView textView = (TextView) convertView.findViewById(R.id.textview_name);
            textView.setText(name);

            TextView mo = (TextView) convertView.findViewById(R.id.textview_monday);
            TextView tu = (TextView) convertView.findViewById(R.id.textview_tuesday);
            TextView we = (TextView) convertView.findViewById(R.id.textview_wednesday);
            TextView th = (TextView) convertView.findViewById(R.id.textview_thursday);
            TextView fr = (TextView) convertView.findViewById(R.id.textview_friday);
            TextView sa = (TextView) convertView.findViewById(R.id.textview_saturday);
            TextView su = (TextView) convertView.findViewById(R.id.textview_sunday);


            // sc_days must hold at least seven characters, one per weekday from Monday, each '0'
            // or '1'. For example, "1100000" highlights Monday and Tuesday only.
            String ch_ar = c.getString(c.getColumnIndex("sc_days"));

            setDays(mo, ch_ar.charAt(0));
            setDays(tu, ch_ar.charAt(1));
            setDays(we, ch_ar.charAt(2));
            setDays(th, ch_ar.charAt(3));
            setDays(fr, ch_ar.charAt(4));
            setDays(sa, ch_ar.charAt(5));
            setDays(su, ch_ar.charAt(6));
            CheckBox ch_status = (CheckBox) convertView.findViewById(R.id.checkbox_status);
            int active;
            active = c.getInt(c.getColumnIndex("sc_state"));
            // State 0 means active and checks the box, 1 unchecks it. Any other value leaves the
            // box as the reused view had it.
            if (active == 0) {
                ch_status.setChecked(true);
            } else if (active == 1) {
                ch_status.setChecked(false);
            }
            // A new listener is set on every bind so it holds this row's _id, not that of an
            // earlier row shown in the same view.
            ch_status.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {  // Состояние расписания.
                    /**
                     *
                     * Если был изменён статус.
                     */

                    // если расписание активно, то деактивируем будильники всех времён расписания, иначе перезаписываем будильники всех времён.

                    int state = Commons.getStateCode("shedulers",String.valueOf(_id),"sc_state");

                    // Swaps 0 and 1. Any other value is saved unchanged, and then neither branch
                    // in the loop runs.
                    if(state == 0){ state = 1;} else if(state == 1){state = 0;}

                    /** Изменяем статус расписания.*/
                    SQL_DataBaseWrapper.ExecuteQuery("UPDATE shedulers SET sc_state = '" + state + "' WHERE _id='" + _id + "'" );


                    /**----- Изменяем состояние будильников(выключаем или включаем) согласно статусу(состоянию) времён. -----*/

                    SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();

                    // Only times switched on themselves are touched, because disabled times should
                    // not have an alarm whatever the schedule does.
                    Cursor cur = db.rawQuery("SELECT _id FROM times WHERE tm_sc_id= '" + _id + "' AND tm_state = '0'", null);

                    while (cur.moveToNext()) {
                        int id = cur.getInt(0);
                        if (state == 0) {
                            Commons.SetAlarmUpdate(context, String.valueOf(id), String.valueOf(_id));

                        } else if (state == 1) {
                            Commons.RemoveAlarm(context, id);
                        }

                    }

                    cur.close();
                    SQL_DataBaseManager.getInstance().closeDatabase();

                }
            });

            // get returns false for positions never marked.
            if(selected.get(position)) {
                convertView.setBackgroundColor(Color.parseColor("#474646"));
            }
            else{
                convertView.setBackgroundColor(colors[position%colors.length]);
            }
        }
        return convertView;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        this.c = cursor;
    }
    public void UpdateSelected(int position,boolean value){
        // The new colour appears the next time getView binds this position.
        selected.put(position,value);
    }
    public void setCursor(Cursor cursor){
        // Changes only the reference getView reads; getCount still follows the cursor held by the
        // base class.
        c = cursor;
    }

    /**
     * '0' gives grey normal text and '1' green bold text; any other character leaves the label
     * unchanged.
     */
    private void setDays(TextView view,char day){
        try {

            if (day == '0') {
                view.setTypeface(null, default_typeface);
                view.setTextColor(default_color);
            } else if (day == '1') {
                view.setTypeface(null, active_typeface);
                view.setTextColor(active_color);
            }
        }catch (StringIndexOutOfBoundsException e){

        }catch (NullPointerException e){

        }
    }
}
