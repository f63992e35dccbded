/*
 * Plain data holder with public fields, filled in by the search; the two flags default to false
 * and location may stay null.
 */
package com.dravilix.topvideo.core.location.model;

/**
 * A place found by a POI search.
 */
public class PoiItem {
    public String uid;
    public String name;
    public String address;
    public String city;
    public String phoneNum;
    public String postCode;
    public boolean hasCaterDetails;
    public boolean isPano;
    public GeoPoint location;
}
