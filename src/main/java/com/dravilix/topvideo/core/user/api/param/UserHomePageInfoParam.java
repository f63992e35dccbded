/*
 * Holds the viewed user_id plus the caller's my_uid and my_user_id.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserHomePageInfoParam implements BaseJsonData {
    public String user_id;
    public String my_uid;
    public String my_user_id;
}
