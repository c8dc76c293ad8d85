/*
 * Builds a plain untitled Dialog owned by the given activity, puts the version name in its caption
 * and the changes in its text, and shows it.
 */
package com.lorvito.updater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lib.logger.Logger;

// Shows the list of changes of a version (layout with dlg_caption, dlg_text and close_dlg)
public class ChangesDlg {
    private static final String Tag = "ChangesDlg";

    public static void create_changes_dlg(Context context, Activity activity, int layout_res_id, int color_theme,
                                          String version_name, String changes) {
        // When there are no changes, no dialog is shown and only a log line is written.
        if (changes == null || changes.length() == 0) {
            Logger.i(Tag, "No changes for version " + version_name, false);
            return;
        }
        // A finishing activity can no longer host the window, so nothing is shown.
        if (activity.isFinishing()) return;

        final Dialog dlg = new Dialog(activity);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(View.inflate(context, layout_res_id, null));

        TextView caption = dlg.findViewById(R.id.dlg_caption);
        // The caption view may be missing from the layout, but dlg_text and close_dlg are used
        // without a check and must exist.
        if (caption != null)
            caption.setText(context.getString(R.string.changes_caption, version_name));
        TextView text = dlg.findViewById(R.id.dlg_text);
        text.setText(changes);
        Button close = dlg.findViewById(R.id.close_dlg);
        close.setOnClickListener(v -> dlg.dismiss());

        // Theme 1 sets black text on the caption, the text and the button. Other values keep the
        // layout's colors.
        if (color_theme == 1) {
            if (caption != null) caption.setTextColor(Color.BLACK);
            text.setTextColor(Color.BLACK);
            close.setTextColor(Color.BLACK);
        }
        dlg.setCancelable(true);
        dlg.show();
    }
}
