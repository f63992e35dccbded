/*
 * POST parameters for a vote, with the topic and vote ids sent under the JSON keys subject_id and
 * activity_id, plus the selected value.
 */
package com.dravilix.topvideo.core.topic.api.param;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.base.http.entity.BasePostParams;

public class TopicVoteParam extends BasePostParams implements BaseJsonData {

    public TopicVoteParam(Context context) {
        super(context);
    }

    @JsonProperty("subject_id")
    public int topicId;

    @JsonProperty("activity_id")
    public int voteId;

    public String selected;

}
