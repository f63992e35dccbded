/*
 * JSON answer a web page receives to its login check, holding a single user_id string.
 */
package com.dravilix.topvideo.core.web.model;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * The answer to a web page's login check: the logged-in user's id (empty when nobody is).
 */
public class CheckLoginResult implements BaseJsonData {
    public String user_id;
}
