package com.dravilix.topvideo.core.videocache.model;

/**
 * A cached parse result of one url; updateTime (ms) marks its last use.
 */
public class ParseRecord {
    public String url;
    public String result;
    public long updateTime;
}
