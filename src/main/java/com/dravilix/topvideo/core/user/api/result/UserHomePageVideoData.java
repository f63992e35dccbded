package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.user.model.UserHomePageVideo;

import java.util.List;

/**
 * One page of a user's home page videos; count is the total on the server.
 */
public class UserHomePageVideoData implements BaseJsonData {
    public int count;
    public List<UserHomePageVideo> list;
}
