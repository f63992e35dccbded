/*
 * Jackson-mapped response for a series page, holding title, text, image and share fields, a view
 * count, an add time, a nested block of extra entries and the list of groups. Unknown JSON keys
 * are skipped at both levels instead of failing the mapping.
 */
package com.dravilix.topvideo.core.series.api.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.series.model.SeriesGroupModel;
import com.dravilix.topvideo.core.series.model.SeriesMoreModel;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SeriesResult implements BaseJsonData {
    public String title;
    public String description;
    public String pic;

    @JsonProperty("share_img")
    public String shareImage;

    @JsonProperty("share_url")
    public String shareUrl;

    @JsonProperty("read_count")
    public long viewCount;
    public More more;

    @JsonProperty("addtime")
    public long addTime;

    @JsonProperty("description_enable")
    public int descriptionEnable;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class More implements BaseJsonData {
        public String title;
        public List<SeriesMoreModel> list;
    }

    /**
     * Filled from the JSON key "data".
     */
    @JsonProperty("data")
    public List<SeriesGroupModel> groups;
}
