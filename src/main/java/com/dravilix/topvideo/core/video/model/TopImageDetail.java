/*
 * Jackson-mapped detail of an image-group item. @JsonProperty maps the server's short keys (ly,
 * zan, cq, pt and others) onto descriptive field names, and unknown keys are ignored rather than
 * failing the parse. TopImageModel builds its picture URL, title and info line from picList,
 * postTime, siteUrl, sourceName and readTimes.
 */
package com.dravilix.topvideo.core.video.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopImageDetail implements BaseJsonData{
	public String md;
    // 组图类型
    @JsonProperty("pic_type")
    public int picType;
    // 组图长度
    @JsonProperty("pic_num")
    public String picNum;
    // 阅读数
    @JsonProperty("read_times")
    public int readTimes;
    // 主题
    public String title;
    public String url;
    // 来源
    @JsonProperty("ly")
    public String sourceName;
    public int lyid;
    
    // 赞数
    @JsonProperty("zan")
    public int praiseCount;
    
    // 是否点赞过
    @JsonProperty("zanbyme")
    public int isPraised;
    
    // 评论数
	@JsonProperty("cq")
    public int commentCount;
	
    // 时间戳
	@JsonProperty("pt")
    public long postTime;
    
    // 组图url
    @JsonProperty("pic_list")
    public List<String> picList;
    
    // 分享url
    @JsonProperty("web_url")
    public String shareUrl;

	/**
	 * Only the value 1 marks a GIF, which isGif() tests; the field and the method can share a name
	 * because Java keeps fields and methods apart.
	 */
	@JsonProperty("is_gif")
	public int isGif; //1:GIF图
	@JsonProperty("gif_img")
	public String gifImg;

	@JsonProperty("site_url")
	public String siteUrl;
    
    public boolean isGif(){
        return isGif == 1;
    }
    @Override
    public String toString(){
        // sourceName is labelled "ly" here, matching its JSON key rather than its field name.
        return "TopImageDetail{" +
                "md='" + md + '\'' +
                ", picType=" + picType +
                ", picNum='" + picNum + '\'' +
                ", readTimes=" + readTimes +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", ly='" + sourceName + '\'' +
                ", lyid=" + lyid +
                ", praiseCount=" + praiseCount +
                ", isPraised=" + isPraised +
                ", commentCount=" + commentCount +
                ", postTime=" + postTime +
                ", picList=" + picList +
                ", shareUrl=" + shareUrl +
                ", isGif=" + isGif +
                ", gifImg=" + gifImg +
                '}';
    }
    
}
