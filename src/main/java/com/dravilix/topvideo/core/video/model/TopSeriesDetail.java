/*
 * Detail object of a series-shaped list entry (TopSeriesModel, TopTopicModel, TopCategoryModel),
 * bound from snake_case and short reply keys.
 */
package com.dravilix.topvideo.core.video.model;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonProperty;

public class TopSeriesDetail implements BaseJsonData {
    private static final String TAG = "TopSeriesDetail";
    @JsonProperty("series_id")
    public int seriesId;
    /**
     * Returned by TopSeriesModel.getTitle.
     */
    public String title;
    /**
     * When empty, TopSeriesModel's info line leaves out the site and uses the shorter format.
     */
    @JsonProperty("site_name")
    public String siteName;
    @JsonProperty("site_url")
    public String siteUrl;
    @JsonProperty("pic_type")
    public int picType;
    @JsonProperty("pic_list")
    public String[] picList;
    /**
     * TopSeriesModel multiplies this by 1000 before formatRelativeTime, and shows a fixed
     * one-minute text when it is 0 or less.
     */
    @JsonProperty("pt")
    public long postTime;
    public String url;
    @JsonProperty("read_times")
    public int readTimes;

    /**
     * Named values for picType.
     */
    public static final int PIC_TYPE_SQUARE = 1;
    public static final int PIC_TYPE_RECT = 2;

    @Override
    public String toString() {
        return "TopSeriesDetail{" +
                "seriesId=" + seriesId +
                ", title='" + title + '\'' +
                ", siteName='" + siteName + '\'' +
                ", siteUrl='" + siteUrl + '\'' +
                ", picType=" + picType +
                ", picList=" + Arrays.toString(picList) +
                ", postTime=" + postTime +
                ", url='" + url + '\'' +
                ", readTimes=" + readTimes +
                '}';
    }
}
