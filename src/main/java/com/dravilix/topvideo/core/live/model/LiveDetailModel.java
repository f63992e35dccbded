/*
 * JSON model of a live stream's details, with several fields renamed from short keys through
 * @JsonProperty. The int flags are turned into booleans by isOver and isPraised.
 */
package com.dravilix.topvideo.core.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravilix.base.utils.json.BaseJsonData;

public class LiveDetailModel implements BaseJsonData {
    public String liveId;
    public String title;
    public String description;
    @JsonProperty("playtimes")
    public int playTimes;
    @JsonProperty("zan")
    public int praiseCount;
    @JsonProperty("live_status")
    public int liveStatus;
    @JsonProperty("zanbyme")
    public int praised;
    public String url;
    public String img;

    /**
     * live_status 0 means over; any other value, including unexpected ones, reads as not over.
     */
    public boolean isOver(){
        return liveStatus == 0;
    }

    /**
     * Only the value 1 counts as praised.
     */
    public boolean isPraised(){
        return praised == 1;
    }

    public LiveDetailModel() {
    }

    @Override
    public String toString() {
        return "LiveDetailModel{" +
                "liveId='" + liveId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", playTimes=" + playTimes +
                ", praiseCount=" + praiseCount +
                ", liveStatus=" + liveStatus +
                ", praised=" + praised +
                ", url='" + url + '\'' +
                ", img='" + img + '\'' +
                '}';
    }
}
