/*
 * Detail object of a TopVideoModel entry and the element type of TopSeriesData's list.
 * JsonProperty renames the reply's terse keys to readable fields, and JsonIgnore keeps the locally
 * set fields out of binding.
 */
package com.dravilix.topvideo.core.video.model;

import com.dravilix.base.utils.json.BaseJsonData;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class TopVideoDetail implements BaseJsonData {
    private static final String TAG = "TopVideoDetail";
    public String md;
    public String title;
    public int duration;
    @JsonProperty("url")
    public String refUrl;
    @JsonProperty("pic")
    public String picUrl;
    @JsonProperty("ly")
    public String sourceName;
    @JsonProperty("ly_url")
    public String sourceUrl;
    /**
     * An int; TopVideoModel widens it to long before multiplying by 1000, because the int product
     * passes the int range for any value above 2,147,483.
     */
    @JsonProperty("posttime")
    public int postTime;
    @JsonProperty("zan")
    public int praiseCount;
    @JsonProperty("zanbyme")
    public int isPraised;
    /**
     * Never read from or written to JSON, so it stays 0 after parsing until code sets it.
     */
    @JsonIgnore
    public int categoryId;
    @JsonProperty("cq")
    public int commentCount;
    @JsonProperty("op")
    public int playMode;
    @JsonProperty("ch")
    public int suggestType;
    @JsonProperty("playtimes")
    public int playTimes;
    @JsonProperty("hid")
    public int suggestSeriesId;
    /**
     * No JsonProperty and no -1 default, unlike TopVideoItem.download, so a missing key leaves 0.
     */
    public int download;

    /**
     * Bound by field name; it is null when the reply has no uinfo object.
     */
    public TopVideoUserInfo uinfo;

    /**
     * statPage and statPageId are not bound from JSON and start null.
     */
    @JsonIgnore
    public String statPage;
    @JsonIgnore
    public String statPageId;

    /**
     * Picture size is not bound from JSON; both start at 0 until code assigns them.
     */
    @JsonIgnore
    public int picHeight = 0;
    @JsonIgnore
    public int picWidth = 0;

    @Override
    public String toString() {
        return "TopVideoDetail{" +
                "md='" + md + '\'' +
                ", title='" + title + '\'' +
                ", duration=" + duration +
                ", refUrl='" + refUrl + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", sourceName='" + sourceName + '\'' +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", postTime=" + postTime +
                ", praiseCount=" + praiseCount +
                ", isPraised=" + isPraised +
                ", categoryId=" + categoryId +
                ", commentCount=" + commentCount +
                ", playMode=" + playMode +
                ", suggestType=" + suggestType +
                ", playTimes=" + playTimes +
                ", suggestSeriesId=" + suggestSeriesId +
                ", download=" + download +
                ", uinfo=" + uinfo +
                ", statPage='" + statPage + '\'' +
                ", statPageId='" + statPageId + '\'' +
                ", picHeight=" + picHeight +
                ", picWidth=" + picWidth +
                '}';
    }
}
