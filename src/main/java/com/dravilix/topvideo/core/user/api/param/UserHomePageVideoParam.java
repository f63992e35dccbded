/*
 * Uses the same identity fields as the home-page info body, plus int paging fields ps and p that
 * default to 0.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserHomePageVideoParam implements BaseJsonData {
    public String user_id;
    public String my_uid;
    public String my_user_id;
    public int ps;
    public int p;
}
