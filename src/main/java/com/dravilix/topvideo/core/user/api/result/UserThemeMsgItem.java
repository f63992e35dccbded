package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * One message group of the message center; unreadNum is filled locally from the push counters.
 */
public class UserThemeMsgItem implements BaseJsonData {
    public int type; // push type of the group
    public String title;
    public String icon;
    public String url;
    public int showtype; // 0 = count, 1 = dot
    public int unreadNum;
}
