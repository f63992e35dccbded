/*
 * Live-broadcast detail bound from JSON through @JsonProperty names; TopLiveModel reads its title,
 * first picList entry, liveStatus, url and readTimes. Unlike the image detail, picList here is an
 * array.
 */
package com.dravilix.topvideo.core.video.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravilix.base.utils.json.BaseJsonData;

import java.util.Arrays;

/**
 * 直播
 */
public class TopLiveDetail implements BaseJsonData{

    
    @JsonProperty("live_id")
    public String liveId;
    
    /**
     * isLiving() in TopLiveModel treats only 1 as live; any other value means not live.
     */
    @JsonProperty("live_status")
    public int liveStatus; //1= 直播中
    
    public String title;
    
    @JsonProperty("site_name")
    public String siteName;

    @JsonProperty("site_url")
    public String siteUrl;
    
    
    // 封面
    @JsonProperty("pic_type")
    public int picType;

    /**
     * TopLiveModel uses element 0 as the cover and returns an empty string for a null or empty
     * array.
     */
    @JsonProperty("pic_list")
    public String[] picList;

    // 播出时间
    @JsonProperty("pt")
    public long postTime;
    
    public String url;
    
    @JsonProperty("read_times")
    public int readTimes;
    
    @Override
    public String toString() {
        // Arrays.toString prints the picture entries themselves rather than the array's identity.
        return "TopLiveDetail{" +
                "liveId='" + liveId + '\'' +
                ", liveStatus=" + liveStatus +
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
