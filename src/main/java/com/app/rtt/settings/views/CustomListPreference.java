/*
 * Shows a ListPreference's choices in a custom panel dialog with one radio row per entry instead
 * of the framework AlertDialog. showDialog inflates the dialog, sizes it to the screen, fills the
 * CustomListAdapter from getEntries() and marks the current value. A tap on a row maps the row
 * index to getEntryValues() at the same index, stores it if the change listener accepts it, then
 * closes. The button only closes the dialog, leaving the value as it was.
 */
package com.app.rtt.settings.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.realtimetracker.R;
import com.lib.logger.Logger;

import java.util.ArrayList;

public class CustomListPreference extends ListPreference {

    private Context context;

    /**
     * Clears the builder's buttons, title, view and adapter, since showDialog builds a separate
     * Dialog.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        builder.setTitle(null);
        builder.setView(null);
        builder.setAdapter(null, null);
    }

    public CustomListPreference(
            Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomListPreference(
            Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void showDialog(Bundle state) {
        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inf.inflate(R.layout.dlg_list_with_apply, null, false);
        final Dialog dlg = new Dialog(context, android.R.style.Theme_Panel);
        Rect wr = new Rect();
        // Reads the visible display frame used to size the dialog.
        dlg.getWindow().getDecorView().getWindowVisibleDisplayFrame(wr);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dlg.setContentView(contentView);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        int currentOrientation = context.getResources().getConfiguration().orientation;
        // Landscape uses 70% of the width and 80% of the height. Portrait uses 90% by 50%, so a
        // 1080x1920 frame gives 972x960. Any other orientation keeps the dialog's default size.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) ((float) wr.width() * 0.7F), (int) ((float) wr.height() * 0.8F));
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) ((float) wr.width() * 0.9F), (int) ((float) wr.height() * 0.5F));
        }
        CustomListAdapter adapter;
        ArrayList<String> buffer = new ArrayList<>();
        for (int i = 0; i < getEntries().length; i++) {
            buffer.add(getEntries()[i].toString());
        }
        adapter = new CustomListAdapter(context, R.layout.radio_list_row, buffer);
        ListView lv = dlg.findViewById(R.id.list_dlg);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // findIndexOfValue returns -1 when the stored value matches no entry value, so no row is
        // shown checked.
        adapter.setSelectedIndex(findIndexOfValue(getValue()));
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String value = getEntryValues()[i].toString();
                // callChangeListener lets a listener reject the value. The dialog closes either
                // way.
                if (callChangeListener(value)) {
                    setValue(value);
                }
                dlg.dismiss();
            }
        });
        Button apply = dlg.findViewById(R.id.apply_btn_dlg);
        apply.setText(context.getString(com.lorvito.updater.R.string.close));
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    private class CustomListAdapter extends ArrayAdapter<String> {

        private ArrayList<String> items;
        /**
         * Stays at -1 until setSelectedIndex is called, so no row is checked by default.
         */
        private int           selectedIndex = -1;

        public CustomListAdapter(Context context, int layoutId, ArrayList<String> items) {
            super(context, layoutId, items);
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewGroup.LayoutParams param;
            LayoutInflater vi = null;
            int size;

            if (row == null) {
                vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = vi.inflate(R.layout.radio_list_row, parent, false);
            }
            // stretch rows to fill the list when there is enough room
            param = row.getLayoutParams();
            // Splits the list's height evenly among the entries and applies it only when the share
            // exceeds 60 pixels. With 600 and 5 entries, rows become 120 high. With 600 and 12,
            // the share of 50 is ignored and rows keep their layout height.
            size = parent.getHeight() / getEntries().length;
            if (60 < size) {
                param.height = size;
            }
            row.setLayoutParams(param);

            TextView view = row.findViewById(R.id.textview_caption);
            view.setText(items.get(position));
            RadioButton btn = row.findViewById(R.id.radio_selected);
            // Both branches are set because a recycled row keeps the checked state of the position
            // it showed before.
            if (selectedIndex == position) {
                btn.setChecked(true);
            }
            else {
                btn.setChecked(false);
            }

            return row;
        }

        public void setSelectedIndex(int position) {
            selectedIndex = position;
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        Logger.i("", "onDialogClosed", false);
    }

}
