package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

/**
 * One page of my messages; total_rows is the total on the server.
 */
public class UserMessageResult implements BaseJsonData {
    public int total_rows;
    public List<UserMessageData> list;
}
