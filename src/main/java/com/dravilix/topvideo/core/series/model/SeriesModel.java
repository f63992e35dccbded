/*
 * Root object of a series response, as parsed by SeriesApi's EncryptJsonParser. It holds header
 * fields plus the data array, which becomes groups of SeriesGroupModel, each with its own item
 * list. isDescriptionEnable is true only when description_enable is 1.
 */
package com.dravilix.topvideo.core.series.model;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SeriesModel implements BaseJsonData {

    public String title;
    public String description;
    @JsonProperty("description_enable")
    public int descriptionEnable;
    public String pic;
    @JsonProperty("share_img")
    public String shareImage;
    @JsonProperty("addtime")
    public long addTime;
    @JsonProperty("read_count")
    public long viewCount;
    @JsonProperty("share_url")
    public String shareUrl;
    @JsonProperty("data")
    public List<SeriesGroupModel> groups;

    public boolean isDescriptionEnable() {
        return this.descriptionEnable == 1;
    }

}
