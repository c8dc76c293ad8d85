/*
 * Room database holding one LocationHistory table at schema version 1, reached through
 * locationDao().
 */
package com.app.rtt.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {LocationHistory.class}, version = 1, exportSchema = false)
public abstract class LocationDatabase extends RoomDatabase {
    public abstract LocationDao locationDao();
}
