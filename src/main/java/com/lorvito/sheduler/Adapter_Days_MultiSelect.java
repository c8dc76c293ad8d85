/*
 * Shows each Commons.DayInfo as a row with its day text and a check box set from getChecked. Rows
 * are inflated once and then reused through convertView. Each bind also records the row's checked
 * flag in selected_devices under its position.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_Days_MultiSelect extends ArrayAdapter<Commons.DayInfo> {
    private ArrayList<Commons.DayInfo> items;
    private Context context;
    private SparseBooleanArray selected_devices = new SparseBooleanArray();


    public Adapter_Days_MultiSelect(Context context,int textViewResourceId, ArrayList<Commons.DayInfo> items) {
	    super(context, textViewResourceId, items);
	    this.items = items;
	    this.context = context;
   }
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	    View v = convertView;
	    // Inflates only when there is no recycled row to reuse.
	    if (v == null) {

            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.days_list_row, null);
        }

        Commons.DayInfo dayInfo = items.get(position);
	    // A null item leaves a recycled row showing whatever it displayed before.
	    if (dayInfo != null) {
            TextView day = (TextView) v.findViewById(R.id.textview_day);
		    day.setText(dayInfo.getDay());
		    CheckBox checkBox = (CheckBox) v.findViewById(R.id.chekbox_selected);
		    checkBox.setChecked(dayInfo.getChecked());
            // append is meant for rising keys; for an existing or smaller key SparseBooleanArray
            // falls back to put.
            selected_devices.append(position,dayInfo.getChecked());
	    }

	    return v;

    }
}
