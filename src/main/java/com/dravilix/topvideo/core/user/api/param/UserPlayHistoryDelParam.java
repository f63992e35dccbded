/*
 * Body for deletePlayHistory: hwid, uid and the md strings, which are never empty when that method
 * sends them.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class UserPlayHistoryDelParam implements BaseJsonData {
    public String hwid;
    public String uid;
    public List<String> md;

}
