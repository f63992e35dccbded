/*
 * Body for joinSubject: the device id in hwid, the user id in uid, and page with page_size.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserJoinSubjectPostParam implements BaseJsonData {
    public String hwid;
    public String uid;
    public int page;
    public int page_size;
}
