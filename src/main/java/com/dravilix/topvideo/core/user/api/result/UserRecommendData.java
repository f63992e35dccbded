package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

/**
 * One page of recommended users; count is the total.
 */
public class UserRecommendData implements BaseJsonData {
    public int count;
    public List<UserRecommendItem> list;
}
