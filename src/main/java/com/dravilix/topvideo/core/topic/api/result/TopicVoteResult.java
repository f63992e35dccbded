/*
 * Vote response with a status string that matches one of the RESULT_ constants, the returned vote
 * model and a url read from the JSON key "tanx".
 */
package com.dravilix.topvideo.core.topic.api.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.topic.model.TopicVoteModel;

public class TopicVoteResult implements BaseJsonData {

    public static final String RESULT_OK = "ok";
    public static final String RESULT_EXPIRED = "expired";
    public static final String RESULT_AGAIN = "again";

    public String result; //[ok, expired, again]
    public TopicVoteModel vote;

    @JsonProperty("tanx")
    public String cardUrl;

}
