/*
 * Lists saved share links from link_table and, when one is tapped, asks the server about that link
 * and opens a share chooser for its public page. onCreate queries the table; an empty result
 * offers a dialog to jump to Activity_Link, and otherwise SetAdapter binds the rows to
 * SQL_LinkCursorAdapter. onListItemClick looks the tapped row up again by its address to get the
 * password and date/time bounds. It passes them, in a fixed argument order, to
 * CheckMonitoringLink, which calls Connection.ConnetToLGT off the UI thread. On an "ok" JSON reply
 * it builds the share text from those same bounds. Each openDatabase call on SQL_DataBaseManager
 * is followed by closeDatabase in the same method once the cursor is read.
 */
package com.app.rtt.links;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Connection;
import com.app.realtimetracker.R;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ShareLink extends ListActivity {
    private Cursor mCursor;
    /**
     * Serves both as the query projection and as the adapter's "from" list; _id must be present
     * for the cursor adapter to work.
     */
    private String displayFields[] = {"_id", "link_address", "link_name", "link_password", "link_date_from", "link_date_to", "link_time_from", "link_time_to"};
    /**
     * Left empty because SQL_LinkCursorAdapter.getView fills every row view itself, so no column
     * is auto-bound.
     */
    private int[] displayViews = new int[]{};
    private static final String Tag = "RTT_ShareLink";
    private SQL_LinkCursorAdapter adapter;
    private boolean is_oncreate = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored app locale after rotation or other config changes, so strings
        // loaded later keep the chosen language.
        Commons.initLocale(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // The locale is applied to the base context before the activity uses it; SplitCompat then
        // lets this activity load resources from installed split modules.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_form);
        Commons.initLocale(this);
        Logger.i(Tag, "onCreate", false);
        is_oncreate = true;

        SQLiteDatabase dbLink = SQL_DataBaseManager.getInstance().openDatabase();
        try {
            // The where text "1 order by _id" matches every row and orders them by insertion id,
            // so the dialog check below sees the full table.
            mCursor = SQL_DataBaseWrapper.GetValues(dbLink, displayFields, "1 order by _id", "link_table");
        } catch (SQLiteException ex) {
            mCursor = null;
        }

        // A failed query leaves mCursor null and falls through to SetAdapter, which queries again;
        // only a successful query with zero rows shows the dialog.
        if (mCursor != null && mCursor.getCount() <= 0) {
            // The dialog cannot be dismissed with back, so the user must pick: yes opens link
            // management, no closes this screen.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("")
                    .setMessage(getString(R.string.link_share_nolinks))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent it = new Intent(Activity_ShareLink.this, Activity_Link.class);
                            startActivity(it);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
        } else {
            // SetAdapter runs its own query and replaces mCursor, so the cursor loaded above is
            // used only for the count check.
            SetAdapter();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String linkname = "";
        String linkpass = "";
        String link_date_from_text = "";
        String link_date_to_text = "";
        String link_time_from_text = "";
        String link_time_to_text = "";
        String csLINK_PASSWORD = "";
        String csLINK_DATE_FROM = "";
        String csLINK_DATE_TO = "";
        String csLINK_TIME_FROM = "";
        String csLINK_TIME_TO = "";

        // With a cursor adapter the list item is the shared cursor already moved to this position,
        // so the address is read from the tapped row.
        SQLiteCursor sqLiteCursor = (SQLiteCursor) l.getItemAtPosition(position);
        int colIndex = sqLiteCursor.getColumnIndexOrThrow("link_address");
        String linkId = sqLiteCursor.getString(colIndex);

        String[] FROM = {"link_password", "link_date_from", "link_date_to", "link_time_from", "link_time_to"};
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        // quotes are doubled so the address can't break out of the SQL literal
        String WHERE = "link_address like '" + String.valueOf(linkId).replace("'", "''") + "'";
        Cursor curLink = null;
        try {
            curLink = SQL_DataBaseWrapper.GetValues(db, FROM, WHERE, "link_table");
        } catch (SQLiteException ex) {
        }

        if (curLink != null) {
            if (curLink.getCount() > 0) {
                // Only the first matching row is read; if the address matches nothing, the
                // password and bounds stay empty strings.
                curLink.moveToFirst();
                int csLINK_PASSWORDIndex = curLink.getColumnIndex("link_password");
                csLINK_PASSWORD = curLink.getString(csLINK_PASSWORDIndex);

                int csLINK_DATE_FROMIndex = curLink.getColumnIndex("link_date_from");
                csLINK_DATE_FROM = curLink.getString(csLINK_DATE_FROMIndex);

                int csLINK_DATE_TOIndex = curLink.getColumnIndex("link_date_to");
                csLINK_DATE_TO = curLink.getString(csLINK_DATE_TOIndex);

                int csLINK_TIME_FROMIndex = curLink.getColumnIndex("link_time_from");
                csLINK_TIME_FROM = curLink.getString(csLINK_TIME_FROMIndex);

                int csLINK_TIME_TOIndex = curLink.getColumnIndex("link_time_to");
                csLINK_TIME_TO = curLink.getString(csLINK_TIME_TOIndex);

                linkpass = csLINK_PASSWORD;
                link_date_from_text = csLINK_DATE_FROM;
                link_date_to_text = csLINK_DATE_TO;
                link_time_from_text = csLINK_TIME_FROM;
                link_time_to_text = csLINK_TIME_TO;
            }
            // The task still runs when the lookup found no row, sending empty bounds; it is
            // skipped only when the query itself threw.
            CheckMonitoringLink checkMonitoringLink = new CheckMonitoringLink(this);
            // The order must match doInBackground's indexes: 0 action, 1 address, 2 name, 3
            // password, 4 and 5 date from/to, 6 and 7 time from/to.
            checkMonitoringLink.execute("3", linkId, linkname, linkpass, link_date_from_text, link_date_to_text, link_time_from_text, link_time_to_text);
        }
        // Closing here pairs with openDatabase above; the background task does not use this
        // database, so it can close before the task finishes.
        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (is_oncreate) {
            is_oncreate = false;
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.link_share_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.link_management) {
            // Management replaces this screen rather than stacking on it, so back from there does
            // not return to a stale list.
            startActivity(new Intent(this, Activity_Link.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list from a fresh query of every row in _id order; if the query fails, no
     * adapter is set and the list stays empty.
     */
    private void SetAdapter() {
        SQLiteDatabase dbLink = SQL_DataBaseManager.getInstance().openDatabase();
        try {
            mCursor = SQL_DataBaseWrapper.GetValues(dbLink, displayFields, "1 order by _id", "link_table");
        } catch (SQLiteException ex) {
            mCursor = null;
        }

        if (mCursor != null) {
            // Ties the cursor to the activity lifecycle so the framework deactivates and closes it
            // with the activity.
            startManagingCursor(mCursor);
            SparseBooleanArray selected = new SparseBooleanArray();
            // One false entry per row gives the adapter a selection map whose keys match list
            // positions 0 to count-1.
            for (int i = 0; i < mCursor.getCount(); i++) {
                selected.append(i, false);
            }
            adapter = new SQL_LinkCursorAdapter(this, R.layout.link_list_row, mCursor, displayFields, displayViews, selected);
            this.setListAdapter(adapter);
        }
        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    /**
     * The fields keep the parsed arguments from doInBackground so onPostExecute, on the UI thread,
     * can read the action, address, password and bounds afterward.
     */
    class CheckMonitoringLink extends AsyncTask<String, Void, String> {
        private WeakReference<Activity_ShareLink> mainActivityWeakRef = null;
        String action = "";
        String link_id = "";
        String link_name = "";
        String link_pass = "";
        String date_start = "";
        String date_stop = "";
        String time_start = "";
        String time_stop = "";

        public CheckMonitoringLink(Activity_ShareLink mainActivity) {
            mainActivityWeakRef = new WeakReference<>(mainActivity);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Each index is read on its own so a short argument array only blanks the missing
            // ones; for example, arguments "3" and an address leave the name, password and bounds
            // as "". With no arguments, every field keeps its initial "".
            if (arg0.length > 0) {
                try {
                    action = arg0[0];
                } catch (IndexOutOfBoundsException ex) {
                    action = "";
                }
                try {
                    link_id = arg0[1];
                } catch (IndexOutOfBoundsException ex) {
                    link_id = "";
                }
                try {
                    link_name = arg0[2];
                } catch (IndexOutOfBoundsException ex) {
                    link_name = "";
                }
                try {
                    link_pass = arg0[3];
                } catch (IndexOutOfBoundsException ex) {
                    link_pass = "";
                }
                try {
                    date_start = arg0[4];
                } catch (IndexOutOfBoundsException ex) {
                    date_start = "";
                }
                try {
                    date_stop = arg0[5];
                } catch (IndexOutOfBoundsException ex) {
                    date_stop = "";
                }
                try {
                    time_start = arg0[6];
                } catch (IndexOutOfBoundsException ex) {
                    time_start = "";
                }
                try {
                    time_stop = arg0[7];
                } catch (IndexOutOfBoundsException ex) {
                    time_stop = "";
                }
            }
            // A null reply is treated as a connection failure in onPostExecute; any other string
            // is parsed as JSON there.
            return Connection.ConnetToLGT(Activity_ShareLink.this, link_id, action, link_name, link_pass, date_start, date_stop, time_start, time_stop);
        }  //doInBackground

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Nothing is shown once the activity is gone or finishing, so no toast or chooser runs
            // against a closed screen.
            if (mainActivityWeakRef.get() != null && !mainActivityWeakRef.get().isFinishing()) {
                if (result != null) {
                    // Only action "3" has handling here; for any other action, a non-null reply is
                    // ignored.
                    if (action.equals("3")) {
                        String link_result = "";

                        JSONObject jObject = null;
                        try {
                            jObject = new JSONObject(result);
                        } catch (JSONException ex) {
                            jObject = null;
                        }

                        if (jObject != null) {
                            try {
                                link_result = jObject.getString("result");
                            } catch (JSONException ex) {
                                link_result = "";
                            }

                            // A reply that is not JSON, has no "result", or has any value other
                            // than ok (case-insensitive) ends silently.
                            if (link_result.equalsIgnoreCase("ok")) {
                                String date_from = "";
                                String date_to = "";
                                // "0000-00-00" on both ends shows the all-time text with no end.
                                // Otherwise each end is handled on its own: for example, a zero
                                // start with a set stop gives all-time text as the start and
                                // "stop-date stop-time" as the end.
                                if (date_start.equals("0000-00-00") && date_stop.equals("0000-00-00")) {
                                    date_from = getString(R.string.pref_link_alltime);
                                    date_to = "";
                                } else {
                                    if (date_start.equals("0000-00-00")) {
                                        date_from = getString(R.string.pref_link_alltime);
                                    } else {
                                        date_from = date_start + " " + time_start;
                                    }

                                    if (date_stop.equals("0000-00-00")) {
                                        date_to = getString(R.string.pref_link_alltime);
                                    } else {
                                        date_to = date_stop + " " + time_stop;
                                    }
                                }
                                PreferenceManager.getDefaultSharedPreferences(Activity_ShareLink.this);
                                String platform = WebApi.getMonitoringPlatform(getApplicationContext(), "");

                                // An empty platform from WebApi means there is no host to build
                                // the page address, so a toast replaces the share.
                                if (!platform.equals("")) {
                                    // The shared address is the link's page dv_<address>.html on
                                    // the platform host, sent with the password and the formatted
                                    // range.
                                    Commons.ShareChooser(Activity_ShareLink.this, "http://" + platform + "/dv_" + link_id + ".html", link_pass, date_from, date_to);
                                } else {
                                    CustomTools.ShowToast(Activity_ShareLink.this, getString(R.string.pref_link_empty_platform));
                                }
                            }
                        }
                    }
                } else {
                    CustomTools.ShowToast(Activity_ShareLink.this, getString(R.string.pref_link_lgt_connection_error));
                }
            }
        } // onPostExecute
    }
}
