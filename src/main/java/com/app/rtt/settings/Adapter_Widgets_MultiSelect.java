/*
 * Shows a list of `WidgetInfo` items as rows with a caption and a checkbox, each checkbox set from
 * the item's checked flag. As rows are bound, their states are also copied into `selected_devices`
 * by position, and each row is resized so that all items share the parent's height equally.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.realtimetracker.R;
import com.app.realtimetracker.WidgetInfo;

import java.util.ArrayList;

public class Adapter_Widgets_MultiSelect extends ArrayAdapter<WidgetInfo> {
	
	private ArrayList<WidgetInfo> items;
	private Context context; 
	
	/**
	 * Keyed by list position and filled only in `getView`, so it holds only positions that have
	 * been displayed.
	 */
	private SparseBooleanArray selected_devices = new SparseBooleanArray();
	
	public Adapter_Widgets_MultiSelect(Context context, int textViewResourceId, ArrayList<WidgetInfo> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	} 

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View vw = v;
		if (vw == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vw = vi.inflate(R.layout.checked_list_row, parent, false);
		}
		WidgetInfo info = items.get(position);
		if (info != null) {
			TextView tt = (TextView) vw.findViewById(R.id.textview_caption);
			tt.setText(info.getWidgetName());

			CheckBox ch = (CheckBox) vw.findViewById(R.id.chekbox_selected);
			ch.setChecked(info.getChecked());
			selected_devices.append(position, info.getChecked());
		}
		ViewGroup.LayoutParams params = vw.getLayoutParams();
		// Integer division: a 600-pixel parent with 3 items gives rows 200 pixels high. An empty
		// list never reaches this line, because no rows are requested.
		params.height = parent.getHeight() / items.size();
		vw.setLayoutParams(params);
		return vw;
	}
	
}
