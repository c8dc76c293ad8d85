/*
 * Room data access interface for location_table. It provides plain insert, update and delete, full
 * and date-cutoff deletion, and aggregate speed and altitude statistics over rows with date_in
 * after a given value. It also has projections into two nested result classes. Every date filter
 * compares against the single long parameter, and the filters are strict, so a row whose date_in
 * equals the cutoff is never included.
 */
package com.app.rtt.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface LocationDao {

    @Query("SELECT * FROM location_table")
    List<LocationHistory> getAll();


    @Insert
    void insert(LocationHistory location);

    @Update
    void update(LocationHistory location);

    @Delete
    void delete(LocationHistory location);

    @Query("SELECT * FROM location_table WHERE id = :id")
    LocationHistory getById(long id);

    @Query("DELETE FROM location_table")
    void deleteAll();

    /**
     * Returns the number of deleted rows, and rows exactly at the cutoff are kept.
     */
    @Query("DELETE FROM location_table WHERE date_in < :id")
    int deleteDateBefore(long id);

    @Query("SELECT MAX(location_table.max_speed) FROM location_table WHERE date_in > :id")
    double getMaxSpeed(long id);

    @Query("SELECT MAX(location_table.altitude) FROM location_table WHERE date_in > :id")
    double getMaxAltitude(long id);

    @Query("SELECT AVG(location_table.speed) FROM location_table WHERE date_in > :id")
    double getAvgSpeed(long id);

    @Query("SELECT AVG(location_table.altitude) FROM location_table WHERE date_in > :id")
    double getAvgAltitude(long id);

    @Query("SELECT MIN(location_table.altitude) FROM location_table WHERE date_in > :id")
    double getMinAltitude(long id);

    /**
     * Returns all five aggregates in one query. Room fills MaxMinValues by matching the aliases to
     * its field names. Unlike getMaxAltitude, the maximum altitude here comes from the max_alt
     * column.
     */
    @Query("SELECT " +
        "MAX(location_table.max_speed) as maxSpeed, " +
        "MAX(location_table.max_alt) as maxAltitude, " +
        "AVG(location_table.speed) as avgSpeed, " +
        "AVG(location_table.altitude) as avgAltitude, " +
        "MIN(location_table.altitude) as minAltitude " +
        "FROM location_table WHERE location_table.date_in > :id")
    MaxMinValues getMaxValues(long id);


    /**
     * Only rows with valid = 1 are returned, and latitude and longitude are not selected, so those
     * fields keep their default 0 in the results.
     */
    @Query("SELECT id, speed, altitude, azimuth, date_in, last_point, start_point, valid, max_speed, max_alt FROM location_table WHERE valid = 1 AND date_in > :id")
    List<LocationFull> getValidAfterDate(long id);

    /**
     * Picks the row or rows holding the largest date_in, and when several share it, only one is
     * returned.
     */
    @Query("SELECT * FROM location_table WHERE date_in = (SELECT MAX(location_table.date_in) FROM location_table)")
    LocationHistory getLastLocation();

    /**
     * Same as getValidAfterDate but without the valid filter and with coordinates included.
     */
    @Query("SELECT id, speed, altitude, azimuth, date_in, latitude, longitude, last_point, start_point, valid, max_speed, max_alt FROM location_table WHERE date_in > :id_start ")
    List<LocationFull> getAllAfterDate(long id_start);

    /**
     * Holder for getMaxValues, and its field names must stay equal to the query aliases for Room
     * to fill them.
     */
    class MaxMinValues {
        public double maxSpeed;
        public double maxAltitude;
        public double avgSpeed;
        public double avgAltitude;
        public double minAltitude;

        @Override
        public String toString() {
            return "MaxMinValues{" +
                    "maxSpeed=" + maxSpeed +
                    ", maxAltitude=" + maxAltitude +
                    ", avgSpeed=" + avgSpeed +
                    ", avgAltitude=" + avgAltitude +
                    ", minAltitude=" + minAltitude +
                    '}';
        }
    }

    class LocationFull {
        public long id ;
        public double speed;
        public double altitude;
        public double azimtuh;
        public long date;
        public double latitude;
        public double longitude;
        public boolean isStart;
        public boolean isValid;
        public double maxSpeed;
        public double maxAlt;

    }
}
