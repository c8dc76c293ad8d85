package com.app.rtt.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface LocationDao {

    @Query("SELECT * FROM lochistory")
    List<LocationHistory> getAll();


    @Insert
    void insert(LocationHistory location);

    @Update
    void update(LocationHistory location);

    @Delete
    void delete(LocationHistory location);

    @Query("SELECT * FROM lochistory WHERE id = :id")
    LocationHistory getById(long id);

    @Query("DELETE FROM lochistory")
    void deleteAll();

    @Query("DELETE FROM lochistory WHERE date < :id")
    int deleteDateBefore(long id);

    @Query("SELECT MAX(lochistory.speed) FROM lochistory WHERE date > :id")
    double getMaxSpeed(long id);

    @Query("SELECT MAX(lochistory.alt) FROM lochistory WHERE date > :id")
    double getMaxAltitude(long id);

    @Query("SELECT AVG(lochistory.speed) FROM lochistory WHERE date > :id")
    double getAvgSpeed(long id);

    @Query("SELECT AVG(lochistory.alt) FROM lochistory WHERE date > :id")
    double getAvgAltitude(long id);

    @Query("SELECT MIN(lochistory.alt) FROM lochistory WHERE date > :id")
    double getMinAltitude(long id);

    @Query("SELECT " +
        "MAX(lochistory.speed) as maxSpeed, " +
        "MAX(lochistory.alt) as maxAltitude, " +
        "AVG(lochistory.speed) as avgSpeed, " +
        "AVG(lochistory.alt) as avgAltitude, " +
        "MIN(lochistory.alt) as minAltitude " +
        "FROM lochistory WHERE lochistory.date > :id")
    MaxMinValues getMaxValues(long id);


    @Query("SELECT id, speed, alt AS altitude, azimuth AS azimtuh, date, start AS isStart, valid AS isValid, speed AS maxSpeed, alt AS maxAlt FROM lochistory WHERE valid = 1 AND date > :id")
    List<LocationFull> getValidAfterDate(long id);

    @Query("SELECT * FROM lochistory WHERE date = (SELECT MAX(lochistory.date) FROM lochistory)")
    LocationHistory getLastLocation();

    @Query("SELECT id, speed, alt AS altitude, azimuth AS azimtuh, date, lat AS latitude, lon AS longitude, start AS isStart, valid AS isValid, speed AS maxSpeed, alt AS maxAlt FROM lochistory WHERE date > :id_start ")
    List<LocationFull> getAllAfterDate(long id_start);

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
