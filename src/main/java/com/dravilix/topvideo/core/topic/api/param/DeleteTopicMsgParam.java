/*
 * Request body for deleting topic messages. uid holds the device id and user_id holds the
 * logged-in user name.
 */
package com.dravilix.topvideo.core.topic.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class DeleteTopicMsgParam implements BaseJsonData {
    public String uid;
    public String user_id;
    public List<String> data;
}
