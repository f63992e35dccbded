/*
 * Holds the fields sent when adding a comment; each starts as an empty string rather than null, so
 * fields left unset still hold an empty value.
 */
package com.dravilix.topvideo.core.comment.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class AddCommentParam implements BaseJsonData{
	public String md = "";
	public String uid = "";
	public String user_id = "";
	public String user_name = "";
	public String user_photo = "";
	public String content = "";
	public String reply_pid = "";
	public String reply_uid = "";
	public String reply_userid = "";
}
