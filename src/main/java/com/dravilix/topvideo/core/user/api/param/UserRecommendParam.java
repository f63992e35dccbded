/*
 * Holds uid, user_id and the int paging fields ps and p for a recommend request.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserRecommendParam implements BaseJsonData {
    public String uid;
    public String user_id;
    public int ps;
    public int p;
}
