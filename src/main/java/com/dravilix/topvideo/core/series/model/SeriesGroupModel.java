/*
 * One group inside SeriesModel.groups, filled by Jackson from JSON; annotated fields read the
 * named keys. hasMore is true only when has_more is exactly 1, so 2 gives false.
 */
package com.dravilix.topvideo.core.series.model;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SeriesGroupModel implements BaseJsonData {

    public String id;
    public String sid;
    @JsonProperty("html_content")
    public String htmlContent;
    public int num;
    public int style;
    @JsonProperty("show_title")
    public String showTitle;
    public int has_more;
    public String more_url;
    @JsonProperty("list")
    public List<SeriesItemModel> items;

    public boolean hasMore() {
        return this.has_more == 1;
    }

}
