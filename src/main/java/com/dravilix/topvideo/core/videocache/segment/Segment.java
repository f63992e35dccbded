/*
 * One piece of a segmented source: its URL and its duration, both kept as strings, printed by
 * toString.
 */
package com.dravilix.topvideo.core.videocache.segment;

import com.dravilix.base.utils.json.BaseJsonData;

public class Segment implements BaseJsonData {
    public String url;
    public String duration;

    @Override
    public String toString() {
        return "url"+url+" duration: "+duration;
    }
}
