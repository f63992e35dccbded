package com.dravilix.topvideo.core.videocache.entity;

/**
 * A cached parse result of one url; updateTime (ms) marks its last use.
 */
public class ParseCacheEntry {
    public String url;
    public String result;
    public long updateTime;
}
