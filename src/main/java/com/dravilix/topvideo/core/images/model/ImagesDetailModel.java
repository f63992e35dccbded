/*
 * JSON model of an image post: metadata, counters, cover image, a list of ImageBean pages and the
 * md of the next post. Several fields take short JSON keys through @JsonProperty, and unknown keys
 * are ignored on both the outer and the nested type.
 */
package com.dravilix.topvideo.core.images.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImagesDetailModel implements BaseJsonData {
    public String md;
    public int lyid;   //来源id
    public String ly;    //来源
    public String title;
    public int playtimes;
    @JsonProperty("zanbyme")
    public int isPraised;
    @JsonProperty("is_gif")
    public int isGif;
    @JsonProperty("pt")
    public int postTime;
    public int zan;
    @JsonProperty("cq")
    public int commentCount;
    public String img;
    public List<ImageBean> list;
    public String site_url;
    public String url;
    @JsonProperty("next_md")
    public String nextMd;

    /**
     * is_gif arrives as an int; only the value 1 counts as true.
     */
    public boolean isGif() {
        return isGif == 1;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ImageBean implements BaseJsonData {
        public String img;
        @JsonProperty("gif_img")
        public String gifImg;
        public String desc;
    }
}
