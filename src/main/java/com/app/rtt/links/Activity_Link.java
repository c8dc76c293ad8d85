/*
 * Lists the user's tracking share links from a local SQLite table, link_table, and keeps that
 * table in step with the server. A cursor adapter over mCursor draws the rows. Each change to the
 * table is followed, at once or when a task finishes, by UpdateAdapter, which requeries that
 * cursor. LinkTask replaces the table with the server's list. Links are created or edited in
 * Activity_CreateLink; onActivityResult normalises the returned dates, writes the row locally and
 * then sends it with AddLinkTask, which stores the server code or rolls the row back.
 * LinkDeleteTask removes links on the server first and from the table only when the server
 * accepts.
 */
package com.app.rtt.links;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.QrActivity;
import com.app.realtimetracker.R;
import com.app.rtt.permissions.PermissionActivity;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A row tap goes through onItemClick: in selection mode it toggles the row, otherwise it opens the
 * editor for that row.
 */
public class Activity_Link extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String Tag = "RTT_Link";
    /**
     * Request code for PermissionActivity; when that screen returns and the storage permission is
     * granted, onActivityResult resumes sharing for linkAddress.
     */
    private static final int SHARE_REQUEST = 5000;
    /**
     * Passed to AddLinkTask and on to Commons.addTrackerLink; in ADD_MODE a success stores the
     * returned code and a failure deletes the local row, while in EDIT_MODE a success shows a
     * toast.
     */
    private static final int ADD_MODE = 0;
    private static final int EDIT_MODE = 1;
    /**
     * SINGLE_DELETE makes LinkDeleteTask match one link_address with like; MULTI_DELETE makes it
     * split a comma list into an IN clause.
     */
    private static final int SINGLE_DELETE = 1;
    private static final int MULTI_DELETE = 2;

    private boolean is_oncreate = false;
    private SharedPreferences settings;

    private SQL_LinkCursorAdapter adapter = null;
    private ProgressBar progress;
    /**
     * Opened once in SetAdapter and handed to startManagingCursor; UpdateAdapter requeries this
     * same cursor, so a dropped and recreated link_table is picked up without building a new
     * adapter.
     */
    private Cursor mCursor;
    private ListView lv;
    /**
     * Maps list position to a checked flag and is passed to the adapter; SetAdapter seeds one
     * false entry per row, select_item toggles entries and DeleteLinks reads the keys back as list
     * positions.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();

    /**
     * Order matters: index 0 is _id and the INSERT and UPDATE statements below take column names
     * by index 1 to 9, so index 1 must stay link_address; reordering would write values into the
     * wrong columns.
     */
    private String[] displayFields = {"_id",
            "link_address",
            "link_name",
            "link_password",
            "link_date_from",
            "link_date_to",
            "link_time_from",
            "link_time_to",
            "track_deny",
            "chat"
    };

    private int[] displayViews = {
    };

    /**
     * Comma-joined link_address values of the checked rows, built by DeleteLinks and read later by
     * the confirmation dialog's Yes handler.
     */
    private String sel_numbers_for_delete = "";
    /**
     * When true, a row tap toggles its selection instead of opening the editor; a long press sets
     * it and select_item clears it once no row is checked.
     */
    private boolean mass_select = false;
    /**
     * Read once in onCreate; SynchronizeLinks refuses to run when it is empty, and every server
     * task gets it.
     */
    private String imei = "";
    /**
     * MediaStore URI of the QR image inserted by share; onActivityResult deletes that image when
     * the chooser with request 1111 returns.
     */
    private String pathBitmap = "";
    /**
     * Parsed from the JSON saved under "last_req_" plus the login; it can be null when nothing was
     * saved, which the create button checks before using it.
     */
    private Connection.Account accountInfo;
    /**
     * Link code kept while the permission screen is shown, so onActivityResult can call
     * createShares again with it.
     */
    private String linkAddress = null;

    // Экранирование одинарных кавычек для подстановки строки в SQL
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. a name
        // with one apostrophe ends up with two in the query; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The base context is wrapped with the chosen locale before super so resources resolve in that
     * language, and SplitCompat.installActivity makes resources of installed split modules
     * reachable from this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    /**
     * A configuration change can restore the system locale, so the app locale is applied again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Commons.initLocale(this);
    }

    /**
     * Builds the screen, drops the cached table when the login changed, wires the header buttons
     * and starts a server sync; CreateTable runs before SetAdapter because the adapter's query
     * needs the table to exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Commons.initLocale(this);
        setContentView(R.layout.link_form);

        // общие настройки
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // The saved account JSON is stored per login, so the key includes the current login; an
        // unknown login gives an empty string.
        String LastReq = settings.getString("last_req_" + settings.getString("pref_lgt_login", ""), "");
        Gson gson = new Gson();
        accountInfo = gson.fromJson(LastReq, Connection.Account.class);

        Logger.i(Tag, "onCreate", false);

        is_oncreate = true;
        lv = findViewById(android.R.id.list);
        progress = findViewById(R.id.link_progress);

        imei = settings.getString("pref_imei", "");

        // The cached table belongs to one account: when login and password are both empty, or the
        // login differs from old_login (for example old_login "a" and login "b"), the table is
        // dropped and old_login becomes the current login.
        if ((settings.getString("pref_lgt_login", "").equals("") && settings.getString("pref_lgt_passwd", "").equals(""))
                || !settings.getString("old_login", "").equals(settings.getString("pref_lgt_login", ""))) {
            SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS link_table");

            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
            e.putString("old_login", settings.getString("pref_lgt_login", ""));
            // commit writes synchronously, so old_login is stored before the table is rebuilt
            // below.
            e.commit();
        }

        // Recreates the table dropped just above; otherwise it leaves an existing one untouched.
        CreateTable();
        SetAdapter();

        ImageButton menu = findViewById(R.id.header_link_create);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the account's tarfree value is 4 and the list already shows one row, a
                // dialog with link_limit_error appears instead of the editor.
                if (accountInfo != null && accountInfo.getTarfree() == 4 && lv.getAdapter().getCount() == 1){
                    new AlertDialog.Builder(Activity_Link.this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.link_limit_error)
                            .setPositiveButton(com.lorvito.updater.R.string.i_agree_button, null)
                            .show();
                }else {
                    CreateNewLink();
                }
            }
        });

        menu = findViewById(R.id.header_link_synchronize);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SynchronizeLinks();
            }
        });

        menu = findViewById(R.id.header_link_delete_all);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteLinks();
            }
        });

        // Returning true consumes the long press so the normal click listener does not toggle the
        // same row a second time.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position, long id) {
                mass_select = true;
                select_item(position);
                return true;
            }
        });

        // Runs on every creation, so the server list replaces whatever the table held.
        SynchronizeLinks();
    }

    private void select_item(int position) {
        // Positions never seeded default to false, so a row added after SetAdapter is still
        // toggled correctly.
        Boolean state = selected.get(position, false);

        selected.put(position, !state);

        // считаем невыбранные элементы; если выбранных нет, выходим из режима выделения
        int i = 0;
        // Counts the unchecked entries; if every entry is unchecked, selection mode ends, e.g.
        // {0:false, 1:true} with row 1 toggled gives 2 unchecked out of 2.
        for (int j = 0; j < selected.size(); j++) {
            if (!selected.valueAt(j)) {
                i++;
            }
        }

        if (i == selected.size())
            mass_select = false;

        // Requeries the cursor so the adapter redraws the check marks from selected.
        UpdateAdapter();
    }

    private void CreateNewLink() {
        Commons.PincodeParams pincodeParams = new Commons.PincodeParams(getApplicationContext());

        // A link-deny value of 2 from the pincode settings blocks creating, editing and deleting
        // links, and only an alert is shown.
        if (pincodeParams.getLinkDeny() == 2){
            Commons.showAlertDialog(Activity_Link.this, getString(com.app.lgtregistration.R.string.pincode_error));
            return;
        }
        Intent actIntent = new Intent(this, Activity_CreateLink.class);
        actIntent.putExtra("is_create", true);
        // The editor's answer is recognised in onActivityResult by resultCode 10006, not by this
        // request code.
        startActivityForResult(actIntent, 10006);
    }

    private void SynchronizeLinks() {
        // The spinner is shown first; LinkTask hides it when the server answers.
        progress.setVisibility(View.VISIBLE);

        if (imei.length() != 0) {
            if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                LinkTask gldt = new LinkTask(getApplicationContext(), imei);
                gldt.execute();
            } else
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet_link_sync));
        } else CustomTools.ShowToast(getApplicationContext(), getString(R.string.imei_empty_error));
    }

    private void DeleteLinks() {
        Commons.PincodeParams pincodeParams = new Commons.PincodeParams(getApplicationContext());

        if (pincodeParams.getLinkDeny() == 2){
            Commons.showAlertDialog(Activity_Link.this, getString(com.app.lgtregistration.R.string.pincode_error));
            return;
        }

        sel_numbers_for_delete = "";
        for (int i = 0; i < selected.size(); i++) {
            if (selected.valueAt(i)) {
                // getItemAtPosition returns the adapter's shared cursor moved to that row, so the
                // address must be read before the next position is asked for.
                SQLiteCursor cursor = (SQLiteCursor) lv.getItemAtPosition(selected.keyAt(i));

                String number = cursor.getString(cursor.getColumnIndexOrThrow("link_address"));

                if (sel_numbers_for_delete.equals(""))
                    sel_numbers_for_delete = number;
                else sel_numbers_for_delete += "," + number;
            }
        }

        Logger.i(Tag, "numbers_for_delete = " + sel_numbers_for_delete, false);

        // With no checked rows the string stays empty and only a toast appears.
        if (!sel_numbers_for_delete.equals("")) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.pref_link_delete_all_selected))
                    .setTitle(getString(R.string.pref_link_delete_all_selected_title))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progress.setVisibility(View.VISIBLE);

                            if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                                LinkDeleteTask gudt = new LinkDeleteTask(getApplicationContext(), imei, sel_numbers_for_delete, MULTI_DELETE);
                                gudt.execute();
                            } else
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet));

                            // The selection is cleared once the user confirms, whether or not a
                            // delete task was started.
                            selected.clear();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else CustomTools.ShowToast(getApplicationContext(), getString(R.string.pref_link_not_for_delete));
    }

    /**
     * Queries every row of link_table into mCursor and builds the list adapter with a per-row
     * popup menu for send, copy, QR, delete and cancel.
     */
    private void SetAdapter() {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();

        // The where argument "1 order by _id" matches every row and sorts by insertion id, so new
        // rows appear last.
        mCursor = SQL_DataBaseWrapper.GetValues(db, displayFields, "1 order by _id", "link_table");
// db закрывать нельзя
        startManagingCursor(mCursor);

        // One false entry per current row, so DeleteLinks and select_item start with nothing
        // checked.
        for (int i = 0; i < mCursor.getCount(); i++) {
            selected.append(i, false);
        }

        adapter = new SQL_LinkCursorAdapter(this, R.layout.link_list_row, mCursor, displayFields, displayViews, selected);

        adapter.setPopupClick(new SQL_LinkCursorAdapter.OnPopupClick() {
            @Override
            public void onPopup(int position, int rid) {

                // The adapter's cursor is moved to the tapped row; its link_address is copied into
                // a final local because the dialog callbacks run later.
                SQLiteCursor cursor = (SQLiteCursor) adapter.getItem(position);

                final String link_addr = cursor.getString(cursor.getColumnIndexOrThrow("link_address"));

                final CharSequence[] items = {getString(R.string.menu_link_send),
                        getString(R.string.menu_link_copy),
                        getString(R.string.add_link_qr),
                        getString(R.string.menu_link_delete),
                        getString(com.lorvito.updater.R.string.cancel)};

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Link.this);

                builder.setTitle(getString(R.string.menu_link_title));

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // The chosen item is found by comparing its label with each string
                        // resource, so the labels must differ from each other.
                        if (items[item].equals(getString(R.string.menu_link_send))) {
                            createShares(link_addr);
                        } else if (items[item].equals(getString(R.string.menu_link_copy))) {
                            String monitoringPlatform = WebApi.getMonitoringPlatform(getApplicationContext(), "");
                            if (!monitoringPlatform.equals("")) {
                                // The public page URL is platform + "/dv_" + code + ".html", with
                                // https when WebApi.equalMainDomain accepts the platform and http
                                // otherwise.
                                if (WebApi.equalMainDomain(monitoringPlatform))
                                    CustomTools.CopyToClipboard(Activity_Link.this, "https://" + monitoringPlatform + "/dv_" + link_addr + ".html");
                                else
                                    CustomTools.CopyToClipboard(Activity_Link.this, "http://" + monitoringPlatform + "/dv_" + link_addr + ".html");
                                CustomTools.ShowToast(Activity_Link.this, getString(R.string.pref_link_copy));
                            } else CustomTools.ShowToast(Activity_Link.this, getString(R.string.pref_link_empty_platform));
                        } else if (items[item].equals(getString(R.string.add_link_qr))) {
                            Intent intent = new Intent(Activity_Link.this, QrActivity.class);
                            String monitoringPlatform = WebApi.getMonitoringPlatform(getApplicationContext(), "");
                            if (!monitoringPlatform.equals("")) {
                                if (WebApi.equalMainDomain(monitoringPlatform)) {
                                    intent.putExtra("link", "https://" + monitoringPlatform + "/dv_" + link_addr + ".html");
                                } else {
                                    intent.putExtra("link", "http://" + monitoringPlatform + "/dv_" + link_addr + ".html");
                                }
                                startActivity(intent);
                            } else CustomTools.ShowToast(Activity_Link.this, getString(R.string.pref_link_empty_platform));
                        } else if (items[item].equals(getString(R.string.menu_link_delete))) {
                            Commons.PincodeParams pincodeParams = new Commons.PincodeParams(getApplicationContext());

                            if (pincodeParams.getLinkDeny() == 2){
                                Commons.showAlertDialog(Activity_Link.this, getString(com.app.lgtregistration.R.string.pincode_error));
                                return;
                            }
                            // A row inserted locally keeps an empty link_address until AddLinkTask
                            // stores the server code, so such a row cannot be deleted yet.
                            if ((link_addr == null) || link_addr.equals("")) {
                                Toast.makeText(getApplicationContext(), getString(R.string.pref_link_lgt_nothing_to_delete), Toast.LENGTH_LONG).show();
                            } else {
                                new AlertDialog.Builder(Activity_Link.this)
                                        .setMessage(getString(R.string.pref_link_delete_link))
                                        .setTitle(getString(R.string.pref_link_delete_all_selected_title))
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                progress.setVisibility(View.VISIBLE);

                                                if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                                                    new LinkDeleteTask(getApplicationContext(), imei, link_addr, SINGLE_DELETE).execute();
                                                } else
                                                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet));
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                }).show();
            }
        });

        // The activity itself handles plain taps through onItemClick.
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);
    }

    /**
     * Loads the password and date range of one link by its code, turns them into display text and
     * starts the share flow for its public URL.
     */
    private void createShares(final String link) {
        String range_from = "";
        String range_to = "";
        String password = "";
        String time_from = "";
        String time_to = "";

        String[] displayFields = {"link_password",
                "link_date_from",
                "link_date_to",
                "link_time_from",
                "link_time_to"
        };

        // The code is quoted with escapeSql; with no wildcard characters like behaves as an
        // equality match here.
        String sentName = "link_address like '" + escapeSql(link) + "'";
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        Cursor listCursor = SQL_DataBaseWrapper.GetValues(db, displayFields, sentName, "link_table");

        // With no matching row all fields stay empty strings, so the formatting below still works
        // on them.
        if (listCursor.getCount() > 0) {
            listCursor.moveToFirst();

            password = listCursor.getString(0);

            range_from = listCursor.getString(1);
            range_to = listCursor.getString(2);

            time_from = listCursor.getString(3);
            time_to = listCursor.getString(4);
        }
        SQL_DataBaseManager.getInstance().closeDatabase();

        // "0000-00-00" marks an open end: both open gives the all-time text and an empty end; one
        // open end becomes the all-time text, and a set date gets its time appended, e.g. date D
        // with time T gives "D T".
        if (range_from.equals("0000-00-00") && range_to.equals("0000-00-00")) {
            range_from = getString(R.string.pref_link_alltime);
            range_to = "";
        } else {
            if (range_from.equals("0000-00-00"))
                range_from = getString(R.string.pref_link_alltime);
            else
                range_from += " " + time_from;

            if (range_to.equals("0000-00-00"))
                range_to = getString(R.string.pref_link_alltime);
            else
                range_to += " " + time_to;
        }

        // Sharing needs a monitoring platform; without one only a toast is shown.
        String monitoringPlatform = WebApi.getMonitoringPlatform(getApplicationContext(), "");
        if (!monitoringPlatform.equals("")) {
            if (WebApi.equalMainDomain(monitoringPlatform))
                startWithPermissionCheck("https://" + monitoringPlatform + "/dv_" + link + ".html", password, range_from, range_to, link);
            else
                startWithPermissionCheck("http://" + monitoringPlatform + "/dv_" + link + ".html", password, range_from, range_to, link);
        } else CustomTools.ShowToast(getApplicationContext(), getString(R.string.pref_link_empty_platform));
    }

    private void startWithPermissionCheck(String full_link, final String password, final String range_from, final String range_to, String link) {
        // Storage permission is checked before share, since share inserts the QR image into
        // MediaStore.
        if(CustomTools.check_permission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            share(full_link, password, range_from, range_to);
        }else {
            // The code is kept so onActivityResult can call createShares again after
            // PermissionActivity returns.
            linkAddress = link;
            PermissionActivity.startForResult(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},SHARE_REQUEST);
        }
    }

    /**
     * Reruns the cursor's original query against the current table; the adapter is told to redraw
     * only when the requery succeeds.
     */
    private void UpdateAdapter() {
        if (mCursor.requery()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * link_address is NOT NULL, so a new local row stores an empty string there until the server
     * code arrives; track_deny and chat default to 0.
     */
    private void CreateTable() {
        // если таблицы с данными еще нет, добавляем ее

        String str = "CREATE TABLE IF NOT EXISTS link_table( _id integer primary key autoincrement, "
                + "link_address text not null, "
                + "link_name text not null, "
                + "link_password text not null, "
                + "link_date_from text not null, "
                + "link_date_to text not null, "
                + "link_time_from text not null, "
                + "link_time_to text not null, "
                + "track_deny INTEGER DEFAULT 0, "
                + "chat INTEGER DEFAULT 0);";

        SQL_DataBaseWrapper.ExecuteQuery(str);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.v(Tag, "onKeyDown", false);

        // The back key releases the database that SetAdapter opened and left open for the managed
        // cursor.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SQL_DataBaseManager.getInstance().closeDatabase();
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

        if (is_oncreate) {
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

    /**
     * Handles three independent results: the share chooser (1111), the permission screen
     * (SHARE_REQUEST) and the link editor (resultCode 10006).
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        Logger.i(Tag, "onActivityResult", false);

        // The QR image was only needed by the chooser, so it is removed from MediaStore
        // afterwards.
        if (requestCode == 1111) {
            if (pathBitmap.length() != 0)
                getContentResolver().delete(Uri.parse(pathBitmap), null, null);
        }

        if (requestCode == SHARE_REQUEST && CustomTools.check_permission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            if (linkAddress != null)
                createShares(linkAddress);
        }

        // The editor reply is matched by resultCode and data is read without a null check, so the
        // editor must return an Intent with this code.
        if (resultCode == 10006) {

            if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                boolean is_create = data.getBooleanExtra("is_create", true);

                String link_name = data.getStringExtra("link_name");
                String pass = data.getStringExtra("link_password");
                String date_from = data.getStringExtra("link_date_from");
                String date_to = data.getStringExtra("link_date_to");
                String time_from = data.getStringExtra("link_time_from");
                String time_to = data.getStringExtra("link_time_to");

                int link_deny = data.getIntExtra("link_deny", 0);
                int link_chat = data.getIntExtra("link_chat", 0);


                // Empty dates become "0000-00-00" with "00:00:00". The steps run in order: empty
                // start with end D and no end time gives start "0000-00-00", start time "00:00:00"
                // and end time "23:59:00".
                if (date_from.equals("") && date_to.equals("")) {
                    date_from = "0000-00-00";
                    time_from = "00:00:00";
                    date_to = "0000-00-00";
                    time_to = "00:00:00";
                } else {
                    if (date_from.equals("") && !date_to.equals(""))
                        date_from = "0000-00-00";

                    if (!date_from.equals("") && date_to.equals("")) {
                        date_to = "0000-00-00";
                        time_to = "00:00:00";
                    }

                    if (date_from.equals("0000-00-00"))
                        time_from = "00:00:00";

                    if (date_from.equals("") && time_from.equals(""))
                        time_from = "00:00:00";

                    // An end date with an empty or midnight time is widened to "23:59:00"; the
                    // next step resets it for an open end, e.g. start D and no end gives end
                    // "0000-00-00", time "23:59:00", then back to "00:00:00".
                    if (!date_to.equals("") && (time_to.equals("") || time_to.equals("00:00:00")))
                        time_to = "23:59:00";

                    if (date_to.equals("0000-00-00"))
                        time_to = "00:00:00";
                }

                // A new link gets the default name when left blank.
                if (is_create) {

                    if (link_name.equals(""))
                        link_name = getText(R.string.pref_link_autoname).toString();

                    // The row is inserted with an empty link_address before the server call;
                    // AddLinkTask later finds it as the row with the highest _id to store the code
                    // or delete it.
                    SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO link_table (" + displayFields[1] + "," +
                            "" + displayFields[2] + "," +
                            "" + displayFields[3] + "," +
                            "" + displayFields[4] + "," +
                            "" + displayFields[5] + "," +
                            "" + displayFields[6] + "," +
                            "" + displayFields[7] + "," +
                            "" + displayFields[8] + "," +
                            "" + displayFields[9] +
                            ")" +
                            "VALUES ('','" + escapeSql(link_name) + "','" + escapeSql(pass) + "','" + escapeSql(date_from) + "','" + escapeSql(date_to) + "','" + escapeSql(time_from) + "','" + escapeSql(time_to) + "','" + link_deny + "','" + link_chat + "')");

                    progress.setVisibility(View.VISIBLE);

                    // network is always 0 here, and the code is empty because the server has not
                    // assigned one yet.
                    AddLinkTask alt = new AddLinkTask(getApplicationContext(), imei, link_name, pass, date_from, time_from, date_to, time_to, 0, link_deny, link_chat, "", ADD_MODE);
                    alt.execute();
                } else {

                    // In edit mode the editor sends back the code it was given as link_id, which
                    // selects the row to update.
                    final String link = data.getStringExtra("link_id");

                    SQL_DataBaseWrapper.ExecuteQuery("UPDATE link_table SET " +
                            " link_name= '" + escapeSql(link_name) + "', " +
                            "link_password='" + escapeSql(pass) + "', " +
                            "link_date_from='" + escapeSql(date_from) + "', " +
                            "link_date_to='" + escapeSql(date_to) + "', " +
                            "link_time_from='" + escapeSql(time_from) + "', " +
                            "link_time_to='" + escapeSql(time_to) + "', " +
                            "track_deny='" + link_deny + "', " +
                            "chat='" + link_chat + "' " +
                            "WHERE link_address like '" + escapeSql(link) + "'");
                    // The local row is updated and shown at once; the server change follows in
                    // AddLinkTask.
                    UpdateAdapter();

                    progress.setVisibility(View.VISIBLE);

                    AddLinkTask alt = new AddLinkTask(getApplicationContext(), imei, link_name, pass, date_from, time_from, date_to, time_to, 0, link_deny, link_chat, link, EDIT_MODE);
                    alt.execute();
                }
            } else CustomTools.ShowToast(getApplicationContext(), getString(com.app.lgtregistration.R.string.no_internet_link));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * In selection mode a tap toggles the row; otherwise, after the pincode check, the row is
     * reloaded by its code and its fields are sent as extras to the editor.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mass_select) {
            select_item(position);
        } else {
            Commons.PincodeParams pincodeParams = new Commons.PincodeParams(getApplicationContext());

            if (pincodeParams.getLinkDeny() == 2){
                Commons.showAlertDialog(Activity_Link.this, getString(com.app.lgtregistration.R.string.pincode_error));
                return;
            }
            SQLiteCursor cursor = (SQLiteCursor) adapter.getItem(position);
            String number = cursor.getString(cursor.getColumnIndexOrThrow("link_address"));

            Intent actIntent = new Intent(this, Activity_CreateLink.class);

            actIntent.putExtra("is_create", false);

            // A separate column list in editor order; the indices read below (0 to 7) depend on
            // this order.
            String[] displayFields = {"link_name",
                    "link_password",
                    "link_date_from",
                    "link_date_to",
                    "link_time_from",
                    "link_time_to",
                    "track_deny",
                    "chat"
            };

            String sentName = "link_address like '" + escapeSql(number) + "'";
            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            Cursor listCursor = SQL_DataBaseWrapper.GetValues(db, displayFields, sentName, "link_table");

            // If no row matches, the editor gets only is_create=false and no link fields.
            if (listCursor.getCount() > 0) {
                listCursor.moveToFirst();

                String link_name = listCursor.getString(0);
                String pass = listCursor.getString(1);
                String date_from = listCursor.getString(2);
                String date_to = listCursor.getString(3);
                String time_from = listCursor.getString(4);
                String time_to = listCursor.getString(5);

                int deny = listCursor.getInt(6);
                int chat = listCursor.getInt(7);

                actIntent.putExtra("link_id", number);
                actIntent.putExtra("link_name", link_name);
                actIntent.putExtra("link_password", pass);
                actIntent.putExtra("link_date_from", date_from);
                actIntent.putExtra("link_date_to", date_to);
                actIntent.putExtra("link_time_from", time_from);
                actIntent.putExtra("link_time_to", time_to);

                actIntent.putExtra("link_deny", deny);
                actIntent.putExtra("link_chat", chat);
            }
            // Closes the database through the manager before the editor starts.
            SQL_DataBaseManager.getInstance().closeDatabase();
            startActivityForResult(actIntent, 10006);
        }
    }

    /**
     * Builds an ACTION_SEND message with the link, range, password and tracking settings,
     * attaching a QR code image when one can be made.
     */
    private void share(final String full_link, final String password, final String date_from, final String date_to) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Bitmap bitmap = null;

        try {
            // QR code 512 pixels square; on WriterException bitmap stays null and the message goes
            // without an image.
            bitmap = QrActivity.generateQrCode(full_link, 512);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("image/png");

        // The settings reported in the message depend on the economy mode flag.
        boolean econom = settings.getBoolean("econom_mode", false);

        String mode = econom ? getString(R.string.mainscreen_share_mode_eco) : getString(R.string.mainscreen_share_mode_always);
        // Commons.GetSendTime is given "10" as its default, and the result is followed by the
        // localised seconds word.
        String send = String.valueOf(Commons.GetSendTime(getApplicationContext(), settings, "10")) + " " + getString(R.string.seconds);
        String send_all = getString(R.string.no);

        // The send-all interval appears only when custom_send_all is on; otherwise the message
        // says no.
        if (settings.getBoolean("custom_send_all", false))
            send_all = settings.getString("custom_send_time_all", "0") + " " + getString(R.string.seconds);

        String sbor = getString(R.string.no);

        // Reads the economy or custom collection type, both defaulting to "2"; only types 1 and 10
        // are reported as yes.
        int sbr = econom ? Integer.valueOf(settings.getString("econom_sbor_type", "2")) : Integer.valueOf(settings.getString("custom_sbor_type", "2"));

        if (sbr == 1 || sbr == 10)
            sbor = getString(R.string.yes);

        // createShares gives an all-time start with an empty end for a fully open range, so that
        // case prints only the all-time text; any other case prints "from X to Y".
        String range = date_from.equals(getString(R.string.pref_link_alltime)) && date_to.equals("") ? getString(R.string.pref_link_alltime) : getString(R.string.pref_link_from_small) + " " + date_from + " " + getString(R.string.pref_link_to_small) + " " + date_to;

        // The app's versionName is placed in the closing line; it is empty if the package lookup
        // fails.
        String currentversion;
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentversion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            currentversion = "";
            e.printStackTrace();
        }

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mainscreen_share_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mainscreen_share_body_p1) + "\r\n"
                + full_link + "\r\n\r\n"
                + getString(R.string.mainscreen_share_body_p8) + " " + range + "\r\n\r\n"
                + getString(R.string.mainscreen_share_body_p9) + " " + password + "\r\n\r\n"
                + getString(R.string.mainscreen_share_body_p3) + "\r\n"
                + getString(R.string.mainscreen_share_body_p4) + " " + mode + "\r\n"
                + getString(R.string.mainscreen_share_body_p5) + " " + send + "\r\n"
                + getString(R.string.mainscreen_share_body_p6) + " " + send_all + "\r\n"
                + getString(R.string.mainscreen_share_body_p7) + " " + sbor + "\r\n\r\n"
                + getString(R.string.mainscreen_share_body_p2, currentversion));

        if (bitmap != null) {
            // The image is stored in MediaStore so other apps can read it by URI; request 1111
            // lets onActivityResult delete it afterwards.
            pathBitmap = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "QR code", null);
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathBitmap));
        }
        // One empty recipient, so the mail app opens with no addressee filled in.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});


        startActivityForResult(Intent.createChooser(emailIntent, getString(

                R.string.share_content_description)), 1111);
    }

    /**
     * Downloads the device's links in the background and, on the UI thread, replaces link_table
     * with them.
     */
    private class LinkTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private String imei;


        public LinkTask(Context context, String imei) {
            Logger.i(Tag, "Link task started", true);
            this.context = context;
            this.imei = imei;
        }

        protected String doInBackground(Void... values) {

            Logger.i(Tag, "Get links from server", true);

            // Runs off the UI thread; its result string is handed to onPostExecute.
            return Commons.getTrackerLinks(context, imei);

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Logger.i(Tag, "Get links result: " + result, true);

            // An empty or null answer counts as a timeout: a toast is shown and the table is left
            // as it is.
            if (result == null || result.length() == 0) {
                CustomTools.ShowToast(context, getString(R.string.device_load_timeout_error));
                if (progress != null)
                    progress.setVisibility(View.GONE);
                return;
            }

            try {

                JSONArray json = new JSONArray(result);


                // The response is a JSON array: element 0 holds the status "result", element 1 the
                // count "n", element 2 the array of links; only status 1000 takes the path that
                // changes the table.
                int status = json.getJSONObject(0).getInt("result");

                if (status == 1000) {


                    // A count of 0 still clears the table in the else branch, so links deleted on
                    // the server disappear here too.
                    if (new JSONArray(result).getJSONObject(1).getInt("n") != 0) {
                        JSONArray array2 = new JSONArray(result).getJSONArray(2);
                        List<Commons.Link> links = new ArrayList<>();

                        for (int i = 0; i < array2.length(); i++) {
                            // Each element is read as JSON text and mapped by Gson; elements that
                            // map to null are skipped.
                            String gpsSingle = array2.getString(i);

                            Gson gson = new Gson();
                            Commons.Link link = gson.fromJson(gpsSingle, Commons.Link.class);
                            if (link != null) {

                                links.add(link);
                            }
                        }
                        // The table is dropped and rebuilt only after all links are parsed, so a
                        // parse error above keeps the old rows; local rows not on the server are
                        // discarded.
                        SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS link_table");

                        CreateTable();


                        // Start and stop are split on a space into date and time, so "D T" stores
                        // date D and time T.
                        for (Commons.Link link : links) {
                            SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO link_table (" + displayFields[1] + "," +
                                    "" + displayFields[2] + "," +
                                    "" + displayFields[3] + "," +
                                    "" + displayFields[4] + "," +
                                    "" + displayFields[5] + "," +
                                    "" + displayFields[6] + "," +
                                    "" + displayFields[7] + "," +
                                    "" + displayFields[8] + "," +
                                    "" + displayFields[9] + ")" +
                                    "VALUES ('" + escapeSql(link.getCode()) + "','" + escapeSql(link.getComment()) + "','" + escapeSql(link.getPass()) + "','"
                                    + escapeSql(link.getStart().split(" ")[0]) + "','"
                                    + escapeSql(link.getStop().split(" ")[0]) + "','"
                                    + escapeSql(link.getStart().split(" ")[1]) + "','"
                                    + escapeSql(link.getStop().split(" ")[1]) + "','"
                                    + link.getNotrack() + "','"
                                    + link.getChat() + "')");
                        }
                        // Requery so the list shows the rebuilt table.
                        UpdateAdapter();
                    } else {
                        SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS link_table");
                        CreateTable();
                        UpdateAdapter();
                    }


                } else {
                    // Any other status is turned into a message by Commons.getTparamError.
                    CustomTools.ShowToast(context, Commons.getTparamError(context, status));
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sends a new or edited link to the server, then finishes the matching local row: stores the
     * returned code on success, or removes the newly inserted row on failure.
     */
    private class AddLinkTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private String imei;
        private String name;
        private String pass;
        private String dstart;
        private String tstart;
        private String dstop;
        private String tstop;
        private int network;
        private int notrack;
        private int chat;
        private String code;
        private int mode;

        public AddLinkTask(Context context, String imei, String name, String pass, String dstart, String tstart, String dstop, String tstop, int network, int notrack, int chat, String code, int mode) {
            this.context = context;
            this.imei = imei;
            this.name = name;
            this.pass = pass;
            this.dstart = dstart;
            this.tstart = tstart;
            this.dstop = dstop;
            this.tstop = tstop;
            this.network = network;
            this.notrack = notrack;
            this.chat = chat;
            this.code = code;
            this.mode = mode;
        }

        protected String doInBackground(Void... values) {
            Logger.i(Tag, "Add link task started", true);

            // The argument order differs from the constructor: mode comes before code.
            return Commons.addTrackerLink(context, imei, name, pass, dstart, tstart, dstop, tstop, network, notrack, chat, mode, code);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Logger.i(Tag, "Add link task result: " + result, true);

            // On an empty answer the local row is left as it is and only a timeout toast is shown.
            if (result == null || result.length() == 0) {
                CustomTools.ShowToast(context, getString(R.string.device_load_timeout_error));
            } else {

                try {

                    JSONArray json = new JSONArray(result);

                    int status = json.getJSONObject(0).getInt("result");

                    if (status == 1000) {

                        // On success in ADD_MODE the code from element 1, entry 0, field "code" is
                        // stored; in EDIT_MODE the local row was already updated, so only a toast
                        // is shown.
                        if (mode == ADD_MODE) {

                            String link = new JSONArray(result).getJSONArray(1).getJSONObject(0).getString("code");

                            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
                            // Takes the row with the highest _id, which is the row
                            // onActivityResult inserted just before starting this task.
                            Cursor cursor = SQL_DataBaseWrapper.GetRawValues(db, "SELECT _id FROM link_table WHERE 1 order by _id desc limit 1");

                            cursor.moveToFirst();

                            int _id = cursor.getInt(0);

                            SQL_DataBaseManager.getInstance().closeDatabase();

                            // Fills the empty link_address with the server code so the row can be
                            // shared, copied and deleted.
                            SQL_DataBaseWrapper.ExecuteQuery("UPDATE link_table SET " +
                                    displayFields[1] + "= '" + escapeSql(link) + "'" +
                                    " WHERE _id = '" + String.valueOf(_id) + "'");
                        } else {

                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.pref_link_lgt_chanded));
                        }

                        UpdateAdapter();
                    } else {
                        // A refused create undoes the local insert by deleting the newest row; a
                        // refused edit keeps the local change.
                        if (mode == ADD_MODE) {

                            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();

                            Cursor cursor = SQL_DataBaseWrapper.GetRawValues(db, "SELECT _id FROM link_table WHERE 1 order by _id desc limit 1");

                            cursor.moveToFirst();

                            int _id = cursor.getInt(0);

                            SQL_DataBaseManager.getInstance().closeDatabase();

                            SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM link_table WHERE _id = '" + String.valueOf(_id) + "'");

                            UpdateAdapter();
                        }

                        // The server status is turned into a readable error message.
                        CustomTools.ShowToast(context, Commons.getTparamError(context, status));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e(Tag, "Add link task error: " + e.getMessage(), true);
                }
            }

            if (progress != null)
                progress.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server to delete one code or a comma list of codes, then removes the same rows
     * locally only when the server reports success.
     */
    private class LinkDeleteTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private String imei;
        private String code;
        private int mode;

        public LinkDeleteTask(Context context, String imei, String code, int mode) {
            this.context = context;
            this.imei = imei;
            this.code = code;
            this.mode = mode;
        }

        protected String doInBackground(Void... values) {

            Logger.i(Tag, "Link delete task started", true);

            // For MULTI_DELETE the code is the comma list from DeleteLinks, sent as one value.
            return Commons.deleteTrackerLink(context, imei, code);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Logger.i(Tag, "Link delete task result: " + result, true);

            // Without an answer nothing is deleted locally, so the list still matches the server.
            if (result == null || result.length() == 0) {
                CustomTools.ShowToast(context, getString(R.string.device_load_timeout_error));
            } else {

                try {

                    JSONArray json = new JSONArray(result);

                    int status = json.getJSONObject(0).getInt("result");

                    if (status == 1000) {
                        // Status 1000 is the only path that touches the table; other statuses only
                        // show a message.
                        if (mode == SINGLE_DELETE) {
                            SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM link_table WHERE " + displayFields[1] + " like '" + escapeSql(code) + "'");
                            UpdateAdapter();

                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.pref_link_lgt_deleted));
                        } else {
                            // Splits the list and quotes each code, e.g. "ab,cd" becomes 'ab','cd'
                            // for the IN clause.
                            String[] delete = code.split(",");
                            String delete_str = "";

                            for (int i = 0; i < delete.length; i++) {
                                if (delete_str.equals(""))
                                    delete_str = "'" + escapeSql(delete[i]) + "'";
                                else
                                    delete_str += ",'" + escapeSql(delete[i]) + "'";
                            }

                            // Deletes every listed code in one statement, then requeries so the
                            // rows vanish.
                            SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM link_table WHERE " + displayFields[1] + " in (" + delete_str + ")");
                            UpdateAdapter();

                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.pref_link_lgt_all_deleted));
                        }

                    } else {
                        CustomTools.ShowToast(context, Commons.getTparamError(context, status));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e(Tag, "Link delete task error: " + e.getMessage(), true);
                }
            }

            if (progress != null)
                progress.setVisibility(View.GONE);
        }

    }



}
