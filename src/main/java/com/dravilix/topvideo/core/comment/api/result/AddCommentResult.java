/*
 * Holds the md, a toast message with its int toast_type, and an _id; there is no logic of its own.
 */
package com.dravilix.topvideo.core.comment.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

public class AddCommentResult implements BaseJsonData{
	public String md;
	public int toast_type;
	public String toast;
	public String _id;
}
