/*
 * Provider-neutral location settings, where -1 marks an unset interval or distance.
 */
package com.dravilix.topvideo.core.location.locate;

public class LocationOptions {
    public YFLocationMode mode; // 定位模式
    public long intervalMs = -1; // 定位的间隔，默认为-1
    public float minDistance = -1; // 定位的最小距离，默认为-1
    public String productName;
}
