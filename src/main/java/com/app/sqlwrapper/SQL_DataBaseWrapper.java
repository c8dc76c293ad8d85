/*
 * Static helpers that run SQL through the shared connection of SQL_DataBaseManager. Methods that
 * take no database argument open it themselves and close it in finally, so the open count stays
 * balanced even when the statement throws. The cursor methods take an already opened database and
 * leave closing it to the caller, after the cursor has been read.
 */
package com.app.sqlwrapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lib.logger.Logger;

public class SQL_DataBaseWrapper {

	private static final String Tag = "SQL_DataBaseWrapper";

	/** Runs a statement that returns no rows */
	public static void ExecuteQuery(String query) {
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		try {
			db.execSQL(query);
		}
		catch (SQLException e) {
			// SQL errors are logged and swallowed, so callers can't tell a failed statement from a
			// successful one.
			Logger.e(Tag, "Query failed: " + query, e, true);
		}
		finally {
			SQL_DataBaseManager.getInstance().closeDatabase();
		}
	}

	public static long GetCount(String table) {
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		try {
			// Any exception here still reaches the caller, but finally closes the database first.
			return DatabaseUtils.queryNumEntries(db, table);
		}
		finally {
			SQL_DataBaseManager.getInstance().closeDatabase();
		}
	}

	/** SELECT columns FROM table WHERE where (where may carry order by / limit); the caller closes the database */
	public static Cursor GetValues(SQLiteDatabase db, String[] columns, String where, String table) {
		// where may not be empty, since " WHERE " is always appended; columns are joined with
		// commas, e.g. {"id","text"} gives SELECT id,text.
		return db.rawQuery("SELECT " + TextUtils.join(",", columns) + " FROM " + table + " WHERE " + where, null);
	}

	public static Cursor GetRawValues(SQLiteDatabase db, String query) {
		return db.rawQuery(query, null);
	}

	public static long AddNewValue(String value, String column, String table) {
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(column, value);
			// insert returns the new row id, or -1 when the row could not be inserted.
			return db.insert(table, null, values);
		}
		finally {
			SQL_DataBaseManager.getInstance().closeDatabase();
		}
	}
}
