/*
 * Carries a uid, a user_id and the list of strings in data for deleting comments.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class UserDeleteCommentsParam implements BaseJsonData {
    public String uid;
    public String user_id;
    public List<String> data;
}
