/*
 * Holds one page of a comment list: the counts total_page and total_rows, plus the Comment objects
 * in list, which stays null unless assigned.
 */
package com.dravilix.topvideo.core.comment.api.result;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.comment.model.Comment;

import java.util.List;

public class VideoCommentListResult implements BaseJsonData {
	public int total_page;
	public int total_rows;
	public List<Comment> list;
}
