/*
 * Request fields for fetching comments; unlike AddCommentParam, none has an initial value, so
 * fields left unset stay null.
 */
package com.dravilix.topvideo.core.comment.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class GetCommentParam implements BaseJsonData {

	public String md;
	public String uid;
	public String user_id;
	public String _id;
}
