/*
 * Request body for fetching one topic by sid, with the device id and the user name.
 */
package com.dravilix.topvideo.core.topic.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class GetTopicParam implements BaseJsonData {
    
    public int sid;
    public String hwid;
    public String uid;
}
