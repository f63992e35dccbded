/*
 * Holds one burst video as Jackson reads it. @JsonProperty maps the server's short keys (zan, cq,
 * ly and others) onto readable field names, and the remaining fields match their keys. sourceType
 * is kept out of JSON and is filled in by the client after parsing. destroyTime here is in
 * seconds, while BurstTopicModel.destroyTime is in milliseconds, so copying between them needs a
 * factor of 1000.
 */
package com.dravilix.topvideo.core.burst.model;

import com.dravilix.base.utils.json.BaseJsonData;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A burst (user submitted) video of the feed, with its author, topic, source and award.
 */
public class BurstVideoDetail implements BaseJsonData {
    public String md;
    public String title;
    public String pic;
    public String url;
    public int duration;
    public String vd;
    /**
     * Height over width of the video; values outside (0, 1) show a square box.
     */
    public float ratio;
    public String icon;
    @JsonProperty("tagurl")
    public String tagUrl;
    @JsonProperty("playtimes")
    public int playTimes;
    /**
     * In seconds.
     */
    @JsonProperty("posttime")
    public long postTime;
    @JsonProperty("zan")
    public int praiseCount;
    @JsonProperty("zanbyme")
    public int praised;
    @JsonProperty("cq")
    public int commentCount;
    public String uid;
    @JsonProperty("user_id")
    public String userId;
    public String nick;
    public String photo;
    /**
     * 1 marks a certified (PGC) author.
     */
    public int group;
    public String address;
    @JsonProperty("subject_id")
    public int topicId;
    @JsonProperty("subject_title")
    public String topicTitle;
    /**
     * In seconds, 0 when the video is never destroyed.
     */
    @JsonProperty("destroy_time")
    public long destroyTime;
    /**
     * Kept as the server's int, unlike the boolean field of the same name in BurstTopicModel.
     */
    public int anonymity;
    public int download;
    @JsonProperty("ly")
    public String source;
    @JsonProperty("ly_color")
    public String sourceColor;
    @JsonProperty("ly_url")
    public String sourceUrl;
    /**
     * Null when the JSON has no prize object.
     */
    @JsonProperty("prize")
    public BurstAwardModel award;
    /**
     * The type of the feed the video was listed in; set locally.
     */
    @JsonIgnore
    public String sourceType;

    @Override
    public String toString() {
        return "BurstVideoDetail{md='" + md + "', title='" + title + "', topicId=" + topicId
                + ", userId='" + userId + "', source='" + source + "'}";
    }
}
