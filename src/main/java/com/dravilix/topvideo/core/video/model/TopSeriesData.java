/*
 * Reply parsed from TopApi.requestTopSeries: a series header plus the videos in that series.
 * JsonProperty maps the reply's snake_case and short keys onto camelCase fields.
 */
package com.dravilix.topvideo.core.video.model;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class TopSeriesData implements BaseJsonData {
    private static final String TAG = "TopSeriesData";
    @JsonProperty("series_id")
    public String seriesId;
    public String title;
    @JsonProperty("read_times")
    public int readTimes;
    /**
     * The pt key is read into an int here, while TopSeriesDetail and TopWebDetail read pt as a
     * long.
     */
    @JsonProperty("pt")
    public int postTime;
    /**
     * The reply key abstract is a Java keyword, so it is bound to the field detail.
     */
    @JsonProperty("abstract")
    public String detail;
    @JsonProperty("bg_pic")
    public String background;
    @JsonProperty("share_img")
    public String shareImage;
    public String url;
    /**
     * Each element is a TopVideoDetail, the same type TopVideoModel wraps, so series videos and
     * list videos share one shape.
     */
    public List<TopVideoDetail> list;

    @Override
    public String toString() {
        return "TopSeriesData{" +
                "seriesId='" + seriesId + '\'' +
                ", title='" + title + '\'' +
                ", readTimes=" + readTimes +
                ", postTime=" + postTime +
                ", detail='" + detail + '\'' +
                ", background='" + background + '\'' +
                ", url='" + url + '\'' +
                ", share_img='" + shareImage + '\'' +
                ", list=" + list +
                '}';
    }
}
