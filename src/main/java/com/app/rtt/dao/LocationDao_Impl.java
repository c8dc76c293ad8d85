/*
 * Implements LocationDao on Room for the LocationHistory rows. The constructor builds the insert,
 * delete and update adapters and two shared delete statements once, and every write method wraps
 * its statement in begin, setTransactionSuccessful and end, so a failed write is rolled back. Each
 * read acquires a RoomSQLiteQuery, binds its parameter, runs it through DBUtil.query, maps the
 * cursor rows, and closes the cursor and releases the query in finally. bindEntity and readEntity
 * share the entity's column layout. queryEntity, queryDouble and queryFull serve the single-row,
 * aggregate and LocationFull reads.
 */
package com.app.rtt.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Room 2.4 form; the queries run on the lochistory table of LocationHistory (the entity's table),
// not on the location_table that LocationDao's @Query texts name
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationDao_Impl implements LocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocationHistory> __insertionAdapterOfLocationHistory;

  private final EntityDeletionOrUpdateAdapter<LocationHistory> __deletionAdapterOfLocationHistory;

  private final EntityDeletionOrUpdateAdapter<LocationHistory> __updateAdapterOfLocationHistory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDateBefore;

  public LocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationHistory = new EntityInsertionAdapter<LocationHistory>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a new row id; OR ABORT makes a
        // duplicate id throw, and insert then rolls back.
        return "INSERT OR ABORT INTO `lochistory` (`id`,`lat`,`lon`,`alt`,`azimuth`,`speed`,`date`,`start`,`valid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationHistory value) {
        bindEntity(stmt, value);
      }
    };
    this.__deletionAdapterOfLocationHistory = new EntityDeletionOrUpdateAdapter<LocationHistory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `lochistory` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationHistory value) {
        // Only the id is bound, so a row is deleted whatever its other field values are.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfLocationHistory = new EntityDeletionOrUpdateAdapter<LocationHistory>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice: as the first parameter it sets the column, and as the tenth it
        // picks the row in WHERE.
        return "UPDATE OR ABORT `lochistory` SET `id` = ?,`lat` = ?,`lon` = ?,`alt` = ?,`azimuth` = ?,`speed` = ?,`date` = ?,`start` = ?,`valid` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationHistory value) {
        bindEntity(stmt, value);
        // bindEntity fills parameters 1 to 9, so the WHERE id goes last at position 10.
        stmt.bindLong(10, value.id);
      }
    };
    // A SharedSQLiteStatement keeps one compiled statement for reuse, so each acquire must be
    // paired with a release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM lochistory";
      }
    };
    this.__preparedStmtOfDeleteDateBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM lochistory WHERE date < ?";
      }
    };
  }

  // Parameter positions 1 to 9 follow the column list of the insert and update texts; the booleans
  // are stored as 1 or 0.
  private static void bindEntity(SupportSQLiteStatement stmt, LocationHistory value) {
    stmt.bindLong(1, value.id);
    stmt.bindDouble(2, value.latitude);
    stmt.bindDouble(3, value.longitude);
    stmt.bindDouble(4, value.altitude);
    stmt.bindDouble(5, value.azimtuh);
    stmt.bindDouble(6, value.speed);
    stmt.bindLong(7, value.date);
    stmt.bindLong(8, value.isStart ? 1 : 0);
    stmt.bindLong(9, value.isValid ? 1 : 0);
  }

  @Override
  public void insert(final LocationHistory location) {
    // Throws if the call is made from inside a suspending Room transaction, where blocking work on
    // this thread is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocationHistory.insert(location);
      __db.setTransactionSuccessful();
    } finally {
      // Reaching endTransaction without setTransactionSuccessful, as after an exception, rolls the
      // insert back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LocationHistory location) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If no row has the entity's id, nothing is deleted and no error is raised.
      __deletionAdapterOfLocationHistory.handle(location);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final LocationHistory location) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLocationHistory.handle(location);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after it ends, in finally, so
    // it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteDateBefore(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDateBefore.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDateBefore.release(_stmt);
    }
  }

  @Override
  public List<LocationHistory> getAll() {
    final String _sql = "SELECT * FROM lochistory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized by the row count so that it does not grow while filling.
      final List<LocationHistory> _result = new ArrayList<LocationHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(readEntity(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Column indices are looked up by name for every row, and a missing column throws; start and
  // valid read as true for any nonzero value.
  private static LocationHistory readEntity(Cursor _cursor) {
    final LocationHistory _item = new LocationHistory();
    _item.id = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
    _item.latitude = _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "lat"));
    _item.longitude = _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "lon"));
    _item.altitude = _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "alt"));
    _item.azimtuh = _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "azimuth"));
    _item.speed = _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "speed"));
    _item.date = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "date"));
    _item.isStart = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "start")) != 0;
    _item.isValid = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "valid")) != 0;
    return _item;
  }

  @Override
  public LocationHistory getById(final long id) {
    return queryEntity("SELECT * FROM lochistory WHERE id = ?", id);
  }

  @Override
  public LocationHistory getLastLocation() {
    // On an empty table the subquery gives NULL, nothing matches and null is returned; if several
    // rows share the latest date, the first one the cursor returns is used.
    return queryEntity("SELECT * FROM lochistory WHERE date = (SELECT MAX(lochistory.date) FROM lochistory)", null);
  }

  // A null id means the query has no parameter, so zero bind slots are acquired.
  private LocationHistory queryEntity(final String _sql, final Long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, id == null ? 0 : 1);
    if (id != null) {
      _statement.bindLong(1, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final LocationHistory _result;
      if(_cursor.moveToFirst()) {
        _result = readEntity(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMaxSpeed(final long id) {
    // The parameter is a date bound; only rows strictly later than it count.
    return queryDouble("SELECT MAX(lochistory.speed) FROM lochistory WHERE date > ?", id);
  }

  @Override
  public double getMaxAltitude(final long id) {
    return queryDouble("SELECT MAX(lochistory.alt) FROM lochistory WHERE date > ?", id);
  }

  @Override
  public double getAvgSpeed(final long id) {
    return queryDouble("SELECT AVG(lochistory.speed) FROM lochistory WHERE date > ?", id);
  }

  @Override
  public double getAvgAltitude(final long id) {
    return queryDouble("SELECT AVG(lochistory.alt) FROM lochistory WHERE date > ?", id);
  }

  @Override
  public double getMinAltitude(final long id) {
    return queryDouble("SELECT MIN(lochistory.alt) FROM lochistory WHERE date > ?", id);
  }

  // An aggregate without GROUP BY yields one row, so the 0 branch is reached only if the cursor is
  // empty.
  private double queryDouble(final String _sql, final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LocationDao.MaxMinValues getMaxValues(final long id) {
    // One pass computes all five values; the fixed indices 0 to 4 follow the order of the SELECT
    // list.
    final String _sql = "SELECT MAX(lochistory.speed) as maxSpeed, MAX(lochistory.alt) as maxAltitude, AVG(lochistory.speed) as avgSpeed, AVG(lochistory.alt) as avgAltitude, MIN(lochistory.alt) as minAltitude FROM lochistory WHERE lochistory.date > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMaxSpeed = 0;
      final int _cursorIndexOfMaxAltitude = 1;
      final int _cursorIndexOfAvgSpeed = 2;
      final int _cursorIndexOfAvgAltitude = 3;
      final int _cursorIndexOfMinAltitude = 4;
      final LocationDao.MaxMinValues _result;
      if(_cursor.moveToFirst()) {
        _result = new LocationDao.MaxMinValues();
        _result.maxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
        _result.maxAltitude = _cursor.getDouble(_cursorIndexOfMaxAltitude);
        _result.avgSpeed = _cursor.getDouble(_cursorIndexOfAvgSpeed);
        _result.avgAltitude = _cursor.getDouble(_cursorIndexOfAvgAltitude);
        _result.minAltitude = _cursor.getDouble(_cursorIndexOfMinAltitude);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LocationDao.LocationFull> getValidAfterDate(final long id) {
    // The aliases match the column names to LocationFull's fields; maxSpeed and maxAlt are only
    // copies of each row's speed and alt, and lat and lon are not selected.
    return queryFull("SELECT id, speed, alt AS altitude, azimuth AS azimtuh, date, start AS isStart, valid AS isValid, speed AS maxSpeed, alt AS maxAlt FROM lochistory WHERE valid = 1 AND date > ?", id);
  }

  @Override
  public List<LocationDao.LocationFull> getAllAfterDate(final long id_start) {
    return queryFull("SELECT id, speed, alt AS altitude, azimuth AS azimtuh, date, lat AS latitude, lon AS longitude, start AS isStart, valid AS isValid, speed AS maxSpeed, alt AS maxAlt FROM lochistory WHERE date > ?", id_start);
  }

  private List<LocationDao.LocationFull> queryFull(final String _sql, final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfAzimtuh = CursorUtil.getColumnIndexOrThrow(_cursor, "azimtuh");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // getColumnIndex returns -1 instead of throwing, so the same mapper serves both queries, and
      // latitude and longitude keep their defaults when they are absent.
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(_cursor, "longitude");
      final int _cursorIndexOfIsStart = CursorUtil.getColumnIndexOrThrow(_cursor, "isStart");
      final int _cursorIndexOfIsValid = CursorUtil.getColumnIndexOrThrow(_cursor, "isValid");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
      final int _cursorIndexOfMaxAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAlt");
      final List<LocationDao.LocationFull> _result = new ArrayList<LocationDao.LocationFull>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationDao.LocationFull _item = new LocationDao.LocationFull();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.speed = _cursor.getDouble(_cursorIndexOfSpeed);
        _item.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _item.azimtuh = _cursor.getDouble(_cursorIndexOfAzimtuh);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        if (_cursorIndexOfLatitude != -1) {
          _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        if (_cursorIndexOfLongitude != -1) {
          _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _item.isStart = _cursor.getInt(_cursorIndexOfIsStart) != 0;
        _item.isValid = _cursor.getInt(_cursorIndexOfIsValid) != 0;
        _item.maxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
        _item.maxAlt = _cursor.getDouble(_cursorIndexOfMaxAlt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
