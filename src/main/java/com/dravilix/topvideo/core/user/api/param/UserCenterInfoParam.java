/*
 * Pairs a uid with a user_id for a user-center info request.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserCenterInfoParam implements BaseJsonData {
    public String uid;
    public String user_id;
}
