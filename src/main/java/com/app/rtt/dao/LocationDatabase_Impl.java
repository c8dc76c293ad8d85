/*
 * Builds and manages the SQLite store for the single lochistory table of tracked location points.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops, validates and opens the
 * schema at version 1. createInvalidationTracker tells Room which table to watch for changes. The
 * DAO from locationDao is built lazily once and then shared, and clearAllTables empties the table
 * and compacts the file, while the base class's mCallbacks list is notified on create, open and
 * destructive migration.
 */
package com.app.rtt.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocationDatabase_Impl extends LocationDatabase {
  /**
   * Set once inside locationDao; volatile so a thread that reads a non-null value also sees the
   * fully constructed DAO.
   */
  private volatile LocationDao _locationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version; RoomOpenHelper compares the hash strings passed after the
    // delegate with the one stored in room_master_table to detect that the on-disk schema differs
    // from this one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must agree with the TableInfo built in
        // onValidateSchema, or opening this file later fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lochistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `alt` REAL NOT NULL, `azimuth` REAL NOT NULL, `speed` REAL NOT NULL, `date` INTEGER NOT NULL, `start` INTEGER NOT NULL, `valid` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash checked on later opens; the fixed id with INSERT OR REPLACE
        // keeps a single row however often this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '07d1ab9563890bc4dcac65a3c350b958')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room falls back to destructive migration; only lochistory holds app data, so
        // it is the only table dropped.
        _db.execSQL("DROP TABLE IF EXISTS `lochistory`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker started before user callbacks run, so a
        // callback that touches the database already has change tracking in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears FTS sync triggers before migrating so a migration does not run with stale
        // triggers in place.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsLochistory = new HashMap<String, TableInfo.Column>(9);
        // The fourth argument is the primary-key position: 1 for id and 0 for every other column,
        // matching the single-column key in the CREATE statement.
        _columnsLochistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLochistory.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLochistory.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLochistory.put("alt", new TableInfo.Column("alt", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLochistory.put("azimuth", new TableInfo.Column("azimuth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLochistory.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLochistory.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLochistory.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLochistory.put("valid", new TableInfo.Column("valid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are declared for the entity, so both expected sets are empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLochistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLochistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLochistory = new TableInfo("lochistory", _columnsLochistory, _foreignKeysLochistory, _indicesLochistory);
        final TableInfo _existingLochistory = TableInfo.read(_db, "lochistory");
        // Any difference in columns, types, nullability or key position fails the open, and the
        // expected and found descriptions are both passed back so the mismatch can be read from
        // the message.
        if (! _infoLochistory.equals(_existingLochistory)) {
          return new RoomOpenHelper.ValidationResult(false, "lochistory(com.app.rtt.dao.LocationHistory).\n"
                  + " Expected:\n" + _infoLochistory + "\n"
                  + " Found:\n" + _existingLochistory);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "07d1ab9563890bc4dcac65a3c350b958", "3e35696bb820302cc6a9876992f331a5");
    // The database file name comes from the configuration; the factory chosen there decides which
    // concrete SQLite helper is created.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // lochistory is the only observed table, and no FTS shadow tables or views map onto it, so
    // both maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "lochistory");
  }

  @Override
  public void clearAllTables() {
    // This is blocking work, so calling it from the main thread fails here before any database
    // access.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `lochistory`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction in finally means a failing DELETE is rolled back instead of leaving
      // the transaction open.
      super.endTransaction();
      // After the delete commits, a FULL WAL checkpoint copies pending pages into the main file.
      // VACUUM, which SQLite refuses inside a transaction, runs only when no outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converter classes the DAO needs so Room can match them with converters supplied
    // when the database is built.
    _typeConvertersMap.put(LocationDao.class, LocationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * No auto-migrations exist: both the spec set here and the migration list below are empty.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public LocationDao locationDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null test inside the lock keeps two racing threads from each building one.
    if (_locationDao != null) {
      return _locationDao;
    } else {
      synchronized(this) {
        if(_locationDao == null) {
          _locationDao = new LocationDao_Impl(this);
        }
        return _locationDao;
      }
    }
  }
}
