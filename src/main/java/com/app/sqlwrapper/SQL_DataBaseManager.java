/*
 * Holds one SQLiteOpenHelper per application object and hands out a shared writable connection
 * with reference counting. initialize must run before getInstance, which otherwise throws. Each
 * openDatabase must be matched by one closeDatabase, and the connection is closed only when the
 * count returns to zero. The same tables map serves creation and upgrade, so a version bump only
 * adds tables that are missing.
 */
package com.app.sqlwrapper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lib.logger.Logger;

import java.util.Map;

/** One database for the whole app; openDatabase/closeDatabase pairs are counted and share one connection */
public class SQL_DataBaseManager {

	private static final String Tag = "SQL_DataBaseManager";
	private static SQL_DataBaseManager instance;
	/**
	 * Application context the current instance was built for; initialize compares against it to
	 * decide whether to build a new helper.
	 */
	private static Context owner;

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase database;
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase; every method touching it is
	 * synchronized on this instance.
	 */
	private int openCounter = 0;

	private SQL_DataBaseManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/** tables: table name -> column definition "( ... );" */
	public static synchronized void initialize(Context context, String name, final Map<String, String> tables, int version) {
		// one database per application object: a new one (each Robolectric test makes one) opens its own file
		if (instance != null && owner == context.getApplicationContext()) return;
		owner = context.getApplicationContext();
		instance = new SQL_DataBaseManager(new SQLiteOpenHelper(context.getApplicationContext(), name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				createTables(db, tables);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				Logger.i(Tag, "Upgrade database " + oldVersion + " -> " + newVersion, true);
				// Upgrades only run CREATE TABLE IF NOT EXISTS, so existing tables keep their
				// columns and data.
				createTables(db, tables);
			}
		});
	}

	private static void createTables(SQLiteDatabase db, Map<String, String> tables) {
		for (Map.Entry<String, String> table : tables.entrySet()) {
			// The map value is appended directly after the name, so it must start with the column
			// list, e.g. "(id INTEGER, text TEXT);".
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getKey() + table.getValue());
		}
	}

	public static synchronized SQL_DataBaseManager getInstance() {
		if (instance == null)
			throw new IllegalStateException(Tag + " is not initialized, call initialize(..) first.");
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		openCounter++;
		// Besides the first open, this reopens when no connection was made yet or the stored one
		// was closed elsewhere.
		if (openCounter == 1 || database == null || !database.isOpen()) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		// A close with no open pending is ignored, which keeps the count from going negative.
		if (openCounter == 0) return;
		openCounter--;
		if (openCounter == 0) {
			database.close();
		}
	}
}
