/*
 * Request body for adding topics: the device id, a numeric user id and a list of subject ids.
 */
package com.dravilix.topvideo.core.topic.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class AddTopicParam implements BaseJsonData {
    
    public String hwid;
    public int uid;
    public List<Integer> subject_id;
    
}
