/*
 * Request body for subscribing to a topic, identified by cid, with two user identifiers and a
 * name.
 */
package com.dravilix.topvideo.core.topic.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class SubscribeParam implements BaseJsonData {

    public String uid;
    public String user_id;
    public int cid;
    public String alise_name;

    /**
     * Prints all four fields in one bracketed line.
     */
    @Override
    public String toString() {
        return "SubscribeParam:[uid:" + uid + ", user_id:" + user_id + ", cid:" + cid + ", alise_name:" + alise_name + "]";
    }
}
