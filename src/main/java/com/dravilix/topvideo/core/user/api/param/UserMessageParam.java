/*
 * Body for loadMessages: the device id in uid, the user id in user_id, plus page.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserMessageParam implements BaseJsonData {
    public String uid;
    public String user_id;
    public int page;
}
