/*
 * Detail object of a TopWebModel entry, bound from snake_case and short keys such as web_id,
 * pic_list and pt.
 */
package com.dravilix.topvideo.core.video.model;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonProperty;

public class TopWebDetail implements BaseJsonData {
    private static final String TAG = "TopWebDetail";
    @JsonProperty("web_id")
    public int webId;
    /**
     * Returned by TopWebModel.getTitle.
     */
    public String title;
    @JsonProperty("pic_type")
    public int picType;
    @JsonProperty("pic_list")
    public String[] picList;
    /**
     * A long, so TopWebModel's multiply by 1000 stays in long arithmetic.
     */
    @JsonProperty("pt")
    public long postTime;
    public String url;
    /**
     * Shown in TopWebModel's info line, formatted with the pattern 0.#.
     */
    @JsonProperty("read_times")
    public int readTimes;

    @Override
    public String toString() {
        return "TopWebDetail{" +
                "webId=" + webId +
                ", title='" + title + '\'' +
                ", picType=" + picType +
                ", picList=" + Arrays.toString(picList) +
                ", postTime=" + postTime +
                ", url='" + url + '\'' +
                ", readTimes=" + readTimes +
                '}';
    }
}
