package com.app.rtt.dao;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/*
 
 Tracker locations table

 */
@Entity(tableName = "lochistory")
public class LocationHistory {

    @PrimaryKey(autoGenerate = true)
    public long id; //Location ID

    @ColumnInfo(name = "lat")
    public double latitude; //latitude
    @ColumnInfo(name = "lon")
    public double longitude; //longitude
    @ColumnInfo(name = "alt")
    public double altitude; //altitude
    @ColumnInfo(name = "azimuth")
    public double azimtuh; //azimtuh
    public double speed; //speed
    public long date; //date of location
    /**
     * Booleans are stored as INTEGER 0 or 1 in the start and valid columns.
     */
    @ColumnInfo(name = "start")
    public boolean isStart; //is start track point
    @ColumnInfo(name = "valid")
    public boolean isValid; //is valid point

}
