/*
 * Describes a media source split into several segments, each with its own URL and duration. It
 * also carries a title, source, file type, seek flag and total duration, all kept as strings, plus
 * a header map. toString joins every field into one line.
 */
package com.dravilix.topvideo.core.videocache.segment;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;
import java.util.Map;

public class MultiSegmentData implements BaseJsonData {
    public String title;
    public String source;
    public String fileType;
    public String canseek;
    public String total_duration;
    public List<Segment> segments;
    public Map<String, String> header;

    @Override
    public String toString() {
        return "title: " + title
                + " source: " + source
                + " fileType: " + fileType
                + " canseek: " + canseek
                + " total_duration: " + total_duration
                + " segments: " + segments
                + " header: " + header;
    }

}
