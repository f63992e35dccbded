/*
 * Request body for a series fetch; SeriesPresenter overwrites uid and userId, and module_id and
 * user_id are the JSON key names.
 */
package com.dravilix.topvideo.core.series.model;

import com.dravilix.base.utils.json.BaseJsonData;

import org.codehaus.jackson.annotate.JsonProperty;

public class SeriesParam implements BaseJsonData {

    public String sid;
    public String id;
    @JsonProperty("module_id")
    public String moduleId;
    @JsonProperty("user_id")
    public String userId;
    public String uid;

}
