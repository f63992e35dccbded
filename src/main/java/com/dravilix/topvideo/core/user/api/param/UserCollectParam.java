/*
 * Body for the collect request; UserCollectApi2 sets only uid and user_id, which leaves page at 0
 * and md null.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.ArrayList;

public class UserCollectParam implements BaseJsonData {
    public String uid;
    public String user_id;
    public int page;
    public ArrayList<String> md;
}
