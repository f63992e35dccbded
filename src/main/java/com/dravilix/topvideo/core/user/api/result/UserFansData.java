/*
 * Total count and one page of fans; list stays null until set.
 */
package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

/**
 * One page of the fans list; count is the total.
 */
public class UserFansData implements BaseJsonData {
    public int count;
    public List<UserFansItem> list;
}
