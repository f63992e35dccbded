/*
 * JSON payload of user and app details a web page can ask for, held as the plain strings uid,
 * user_id, ver, channel and sys_ver.
 */
package com.dravilix.topvideo.core.web.model;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * The user and app information a web page may ask for (sent encrypted).
 */
public class UserInfo implements BaseJsonData {
    public String uid;
    public String user_id;
    public String ver;
    public String channel;
    public String sys_ver;
}
