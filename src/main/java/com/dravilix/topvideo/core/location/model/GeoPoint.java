/*
 * Longitude and latitude pair, where the constructor takes longitude first.
 */
package com.dravilix.topvideo.core.location.model;

public class GeoPoint{
    public double longitude;
    public double latitude;
    
    public GeoPoint(double longitude,double latitude){
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
