/*
 * Holds a uid, a user_id and an int page for a comment list request.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserCommentParam implements BaseJsonData {
    public String uid;
    public String user_id;
    public int page;
}
