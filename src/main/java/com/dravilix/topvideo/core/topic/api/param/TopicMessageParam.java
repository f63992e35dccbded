/*
 * Request body for one page of topic messages. TopicApi.getTopicMessages fills it field by field
 * from its arguments.
 */
package com.dravilix.topvideo.core.topic.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class TopicMessageParam implements BaseJsonData {
    public int index;
    public int newest;
    public int limit;
    public String hwid;
    public int uid;
    public int id;
    public String filter;
}
