/*
 * Provider-neutral parameters for a nearby search, filled by PoiController and translated by
 * PoiUtils.toBaiduOption.
 */
package com.dravilix.topvideo.core.location.poi;

import com.dravilix.topvideo.core.location.model.GeoPoint;

public class PoiSearchOption {
	public GeoPoint location;
	public String keyword;
	public int radius;
	public int pageNum;
	public int pageCapacity;
}
