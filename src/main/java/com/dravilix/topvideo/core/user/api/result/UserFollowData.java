/*
 * Total count and one page of followed users; list stays null until set, so check it before
 * iterating.
 */
package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

/**
 * One page of the follow list (also the follow-status list); count is the total.
 */
public class UserFollowData implements BaseJsonData {
    public int count;
    public List<UserFollowItem> list;
}
