package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.user.model.UserJoinSubjectData;

import java.util.List;

/**
 * One page of the subjects I joined.
 */
public class UserJoinSubjectResult implements BaseJsonData {
    public int page_count;
    public int total_rows;
    public List<UserJoinSubjectData> list;
}
