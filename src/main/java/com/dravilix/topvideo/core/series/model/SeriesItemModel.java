/*
 * A single entry in a SeriesGroupModel's list, bound from JSON by Jackson. Annotated fields take
 * the quoted key, such as playtimes into playTimes or cq into commentCount; the rest match their
 * own names. pubTime is an int, whereas newsTime is a long.
 */
package com.dravilix.topvideo.core.series.model;

import com.dravilix.base.utils.json.BaseJsonData;

import org.codehaus.jackson.annotate.JsonProperty;

public class SeriesItemModel implements BaseJsonData {

    public String fl;
    public String url;
    public String title;
    @JsonProperty("news_desc")
    public String newsDesc;
    @JsonProperty("news_pics")
    public String[] newsPics;
    public String pic;
    public String md;
    public int duration;
    @JsonProperty("playtimes")
    public int playTimes;
    @JsonProperty("zan")
    public int praiseCount;
    @JsonProperty("zanbyme")
    public int praised;
    @JsonProperty("pubtime")
    public int pubTime;
    @JsonProperty("news_time")
    public long newsTime;
    @JsonProperty("cq")
    public int commentCount;
    public String ly;
    @JsonProperty("lyid")
    public String lyId;
    @JsonProperty("ly_url")
    public String lyUrl;
    public int download;

}
