package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

/**
 * One page of the play history.
 */
public class UserPlayHistoryResult implements BaseJsonData {
    public int page_count;
    public int total_rows;
    public List<UserPlayHistoryData> list;
}
