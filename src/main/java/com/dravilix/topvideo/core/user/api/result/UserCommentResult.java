/*
 * A page of comments; the page count here is total_page, not page_count as in UserCollectResult.
 */
package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

/**
 * One page of my comments.
 */
public class UserCommentResult implements BaseJsonData {
    public int total_page;
    public int total_rows;
    public List<UserCommentData> list;
}
