/*
 * Keeps queues of outgoing protocol messages in SQLite tables named server_<serverId>_<tableName>.
 * Each table has an autoincrement _id and a text data column. createCacheTable and dropCacheTable
 * run plain SQL through SQL_DataBaseWrapper. The read, count, insert and delete methods open the
 * shared database through SQL_DataBaseManager and call closeDatabase when done. getAllCacheItems
 * returns rows as Cache objects, and their ids can be handed to deleteCacheItems to remove just
 * those rows.
 */
package com.app.rtt.protocols;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class ProtocolCache {

    private static final String Tag = "ProtocolCache";
    /**
     * Column holding the message text. insertCaheItem writes the literal "data", which must stay
     * equal to this value.
     */
    private static final String DATA_FIELD = "data";

    public static final String WIALON_TABLE = "wialon";
    public static final String TK102_TABLE = "tk_102";
    public static final String GL200_TABLE = "gl_200";
    public static final String MT60_TABLE = "mt_60";

    public static void createCacheTable(int serverId, String tableName) {
        // For example, server 2 with WIALON_TABLE gives the table server_2_wialon. Every method
        // here builds the name the same way.
        String QUERY = "CREATE TABLE IF NOT EXISTS server_" + serverId + "_" + tableName + "( " +
                "_id integer primary key autoincrement, " +
                DATA_FIELD + " text not null);";
        SQL_DataBaseWrapper.ExecuteQuery(QUERY);

        Logger.i(Tag, "Table was created: " + "server_" + serverId + "_" + tableName, false);
    }

    public static void dropCacheTable(int serverId, String tableName) {
        String QUERY = "DROP TABLE IF EXISTS server_" + serverId + "_" + tableName;

        SQL_DataBaseWrapper.ExecuteQuery(QUERY);

        Logger.i(Tag, "Table was dropped: " + "server_" + serverId + "_" + tableName, false);
    }

    public static ArrayList<Cache> getAllCacheItems(int serverId, String tableName) {
        SQLiteDatabase dataBase = SQL_DataBaseManager.getInstance().openDatabase();
        ArrayList<Cache> data = new ArrayList<Cache>();
        if (dataBase != null) {
            // Reads every column of every row with no filter or ordering. Column 0 is _id and
            // column 1 is data, following the CREATE statement above.
            Cursor cursor = dataBase.query("server_" + serverId + "_" + tableName, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(0);
                        String cacheData = cursor.getString(1);
                        data.add(new Cache(id, cacheData));
                    } while (cursor.moveToNext());
                }
            }
        }

        // Runs whether or not openDatabase returned a database.
        SQL_DataBaseManager.getInstance().closeDatabase();
        return data;
    }

    public static boolean isTableExists(String tableName)
    {
        // This public overload always checks server 2's tables.
        return isTableExists(2, tableName);
    }

    private static boolean isTableExists(int serverId, String tableName)
    {
        SQLiteDatabase dataBase = SQL_DataBaseManager.getInstance().openDatabase();
        // sqlite_master lists the schema's objects, so at least one returned row means a table
        // with exactly this name exists.
        Cursor cursor = dataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = " + "'server_" +
                serverId + "_" + tableName + "'", null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } finally {
            // Runs on every path, including the early return true.
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    public static int getCacheCount(int serverId, String tableName) {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        int count = 0;
        // Existence is checked first so that a missing table gives a count of 0 instead of a
        // failed query.
        if (db != null && isTableExists(serverId, tableName)) {
            Cursor cursor = db.query("server_" + serverId + "_" + tableName, null, null, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        }

        SQL_DataBaseManager.getInstance().closeDatabase();

        Logger.i(Tag, "Get data count: " + count, false);
        return count;
    }

    public static void insertCaheItem(int serverId, String tableName, String message) {
        SQLiteDatabase dataBase = SQL_DataBaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put("data", message);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed; that value is
        // only logged.
        long id = dataBase.insert("server_" + serverId + "_" + tableName, null, values);

        Logger.i(Tag, "Data was added to cache. id = " + id, true);
        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    public static void deleteAllCacheItems(int serverId, String tableName) {
        SQLiteDatabase dataBase = SQL_DataBaseManager.getInstance().openDatabase();
        // A null where clause removes all rows but keeps the table.
        dataBase.delete("server_" + serverId + "_" + tableName, null, null);

        Logger.i(Tag, "Data was deleted from cache.", true);
        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    public static void deleteCacheItems(int serverId, String tableName, List<Cache> cacheItems) {
        SQLiteDatabase dataBase = SQL_DataBaseManager.getInstance().openDatabase();

        String ids = "";
        // Builds a comma-separated id list. For example, ids 3, 4 and 7 give "3,4,7" and the
        // statement "... WHERE _id IN (3,4,7);".
        for (int i = 0; i < cacheItems.size(); i++) {
            if (i > 0) {
                ids += ",";
            }
            ids += String.valueOf(cacheItems.get(i).getId());
        }
        // BaseColumns._ID is "_id", the primary key column created in createCacheTable.
        dataBase.execSQL("DELETE FROM server_" + serverId + "_" + tableName + " WHERE " + BaseColumns._ID + " IN" +
                " (" + ids + ");");

        Logger.i(Tag, "Data was deleted from cache.", true);
        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    /**
     * One cached row: id is its _id and data is the stored message. The no-argument constructor
     * gives id 0 and empty data.
     */
    public static class Cache {
        public int id;
        public String data;

        public Cache(int id, String data) {
            this.id = id;
            this.data = data;
        }

        public Cache() {
            this.id = 0;
            this.data = "";
        }

        public int getId() {
            return id;
        }

        public String getData() {
            return data;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
