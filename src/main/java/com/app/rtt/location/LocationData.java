/*
 * Mutable holder for one location report: a type string, an Android Location, a satellite count, a
 * time, cell info and a GPS status, filled through setters and read through getters. Until a
 * setter runs, the object fields are null and the numeric fields are 0; DataProtocol's getters
 * catch most of those nulls.
 */
package com.app.rtt.location;

import android.location.Location;

import com.app.realtimetracker.Commons;

public class LocationData {

    private String location_type;
    private Location location;
    private int satellites;
    private long location_time;
    /**
     * Cell details read by DataProtocol's cell and signal-strength getters.
     */
    private Commons.lbs_info info;
    private int gps_status;

    public void setLocationType(String location_type) {
        this.location_type = location_type;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public void setTime(long time){

        this.location_time = time;
    }

    public void setLbsInfo(Commons.lbs_info info){

        this.info = info;
    }

    public void setGPSStatus(int status){

        this.gps_status = status;
    }

    public String getLocationType() {
        return location_type;
    }

    public Location getLocation() {
        return location;
    }

    public int getSatellites() {
        return satellites;
    }

    public long getTime(){

        return this.location_time;
    }

    public Commons.lbs_info getLbsInfo(){

        return this.info;
    }

    public int getGPSStatus(){

        return this.gps_status;
    }
}
