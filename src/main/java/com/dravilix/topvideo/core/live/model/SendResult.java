/*
 * Reply to a sent live message: the server's _id, stored in meesage_id, plus stream id and user
 * name; unknown keys are ignored.
 */
package com.dravilix.topvideo.core.live.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravilix.base.utils.json.BaseJsonData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SendResult implements BaseJsonData {
    @JsonProperty("_id")
    public String meesage_id;
    public String live_id;
    public String user_name;
}
