/*
 * Holds a series header with the same fields as TopSeriesData, minus the video list. It has no
 * JsonProperty annotations, so JSON binding would expect camelCase keys such as readTimes and
 * seriesId rather than read_times and series_id.
 */
package com.dravilix.topvideo.core.video.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class TopSeriesInfo implements BaseJsonData {
    private static final String TAG = "TopSeriesInfo";
    public String seriesId;
    public String title;
    public int readTimes;
    public int postTime;
    public String detail;
    public String background;
    public String shareImage;
    public String url;

    @Override
    public String toString() {
        return "TopSeriesInfo{" +
                "seriesId='" + seriesId + '\'' +
                ", title='" + title + '\'' +
                ", readTimes=" + readTimes +
                ", postTime=" + postTime +
                ", detail='" + detail + '\'' +
                ", background='" + background + '\'' +
                ", shareImage='" + shareImage + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
