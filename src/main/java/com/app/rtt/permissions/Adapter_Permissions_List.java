/*
 * An ArrayAdapter that draws each permission_info as a row with a title, a summary and a checkbox,
 * and reuses recycled row views. It reads the list given to its constructor, which is the
 * activity's data list. UpdateData writes into that list, and notifyDataSetChanged then shows the
 * new state.
 */
package com.app.rtt.permissions;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.realtimetracker.R;

import java.util.ArrayList;

public class Adapter_Permissions_List extends ArrayAdapter<Activity_Permissions_List.permission_info>{

	/**
	 * Kept alongside the list that the base ArrayAdapter holds; both are the same list object.
	 */
	private ArrayList<Activity_Permissions_List.permission_info> items;
	private Context context;

	public Adapter_Permissions_List(Context context, int textViewResourceId,
			ArrayList<Activity_Permissions_List.permission_info> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.checked_list_row_hint, null);
		}
		// A null entry leaves the row view unchanged, so a recycled view would still show its old
		// content.
		Activity_Permissions_List.permission_info o = items.get(position);
		if (o != null) {
			TextView title = (TextView) v.findViewById(R.id.permission_title);
			title.setText(o.get_title());
			TextView summary = (TextView) v.findViewById(R.id.permission_summary);
			summary.setText(o.get_summary());

			// Summary height in pixels depends on screen size: large, normal and xlarge get 140,
			// and small gets 80. An undefined size class leaves the height unset.
			if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
			Configuration.SCREENLAYOUT_SIZE_LARGE) {
				summary.setHeight(140);
				summary.setMinimumHeight(140);
		    } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
			Configuration.SCREENLAYOUT_SIZE_SMALL) {
				summary.setHeight(80);
				summary.setMinimumHeight(80);
			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
			Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				summary.setHeight(140);
				summary.setMinimumHeight(140);
			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
			Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				summary.setHeight(140);
				summary.setMinimumHeight(140);
			}
			CheckBox chk = (CheckBox) v.findViewById(R.id.permission_checkbox);
			// The checked state is set on every bind, because a recycled view keeps its previous
			// state.
			chk.setChecked(o.get_checked());
		}
		return v;
	}
	
	/**
	 * Replaces the entry at position; an index outside 0 to size minus 1 throws
	 * IndexOutOfBoundsException.
	 */
	public void UpdateData(int position, Activity_Permissions_List.permission_info item) {
		this.items.set(position, item);
	}
}
