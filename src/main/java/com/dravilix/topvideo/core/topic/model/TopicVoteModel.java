/*
 * Vote state with options, the selected option value and timing. The helpers derive countdown and
 * expiry from endTime and serverTime, and they find the selection by comparing selected with each
 * option's value.
 */
package com.dravilix.topvideo.core.topic.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class TopicVoteModel implements BaseJsonData {

    public String title;
    public String selected; //the selected vote
    public List<VoteOptionModel> options;

    @JsonProperty("vote_id")
    public int voteId;

    @JsonProperty("endtime")
    public long endTime;

    @JsonProperty("server_time")
    public long serverTime;

    /**
     * An endTime below 10000 means no deadline, so such a vote never expires. For example, endTime
     * 20000 with serverTime 25000 is expired, but with serverTime 20000 it is not.
     */
    public boolean isExpired() {
        return (endTime >= 10000) && (endTime < serverTime);
    }

    public boolean isCountDown() {
        return (endTime >= 10000);
    }

    /**
     * Returns the index of the first option whose value equals selected. It returns -1 when
     * selected is empty, options is null or nothing matches.
     */
    public int getIndexSelected() {
        for (int i = 0; options != null && i < options.size(); ++i) {
            VoteOptionModel option = options.get(i);
            if (TextUtils.isEmpty(selected)) continue;
            if (selected.equals(option.value)) {
                return i;
            }
        }
        return -1;
    }

    public String getOptionNameSelected() {
        int index = getIndexSelected();
        if (index > -1 && options != null && index < options.size()) {
            VoteOptionModel option = options.get(index);
            return option.name;
        }
        return null;
    }

    public static class VoteOptionModel implements BaseJsonData {
        public String name;
        public String value;
        public int num; //the total number of person vote this option
    }


}
