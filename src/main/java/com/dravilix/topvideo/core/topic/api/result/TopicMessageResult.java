/*
 * Decoded reply of TopicApi.getTopicMessages: a total row count plus the page of message items.
 */
package com.dravilix.topvideo.core.topic.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class TopicMessageResult implements BaseJsonData {

    public int total_rows;
    public List<TopicMessageItem> list;

}
