/*
 * One live chat message from JSON, with _id mapped to message_id and a client-only isMyMsg flag
 * excluded from JSON. Natural ordering is by pub_time, oldest first.
 */
package com.dravilix.topvideo.core.live.model;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravilix.base.utils.json.BaseJsonData;

public class LiveMessage implements BaseJsonData, Comparable<LiveMessage> {

    @JsonProperty("_id")
    public String message_id;
    public String uid;
    public String user_id;
    public String user_name;
    public String user_photo;
    public long pub_time;
    public String content;
    public int group;
    @JsonIgnore
    public boolean isMyMsg = false;

    @Override
    public int compareTo(@NonNull LiveMessage message) {
        // Long.compare avoids the overflow that subtracting two longs could give; equal pub_time
        // compares as 0, so ties keep their order under a stable sort.
        return Long.compare(pub_time, message.pub_time);
    }

    @Override
    public String toString() {
        return "LiveMessage{" +
                "message_id='" + message_id + '\'' +
                ", uid='" + uid + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_name='" + user_name + '\'' +
                ", pub_time=" + pub_time +
                ", content='" + content + '\'' +
                '}';
    }
}
