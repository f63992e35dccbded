/*
 * Request body for posting a topic reply. TopicApi.replyTopic always sets pf to "android", and
 * copies id, _id and to_floor from a parent message when one is given.
 */
package com.dravilix.topvideo.core.topic.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class ReplyTopicParam implements BaseJsonData {
    public String hwid;
    public int uid;
    public String device_name;
    public int subject_id;
    public String content;
    public String lnglat;
    public String provience;
    public String city;
    public String prefecture;
    public String address;
    public int anonymity;
    public String pf;
    public int id;
    public String _id;
    public int to_floor;
}
