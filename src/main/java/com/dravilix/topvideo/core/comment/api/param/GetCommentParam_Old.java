/*
 * Holds md and an int p; they stay null and 0 unless assigned.
 */
package com.dravilix.topvideo.core.comment.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * 评论列表参数
 *
 */
public class GetCommentParam_Old implements BaseJsonData{

	public String md;
	public int p;
}
