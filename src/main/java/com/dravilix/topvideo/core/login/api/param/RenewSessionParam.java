/*
 * Request body for UserLoginApi.renewSession, turned into bytes by ApiRequestHelper.toPostData.
 */
package com.dravilix.topvideo.core.login.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class RenewSessionParam implements BaseJsonData {
    private static final String TAG = "RenewParam";

    public String auth_id;
    public String hwid;
    public String token;// 当前登录的access token

    /**
     * Leaves all three fields null; the other constructor sets them in a single step.
     */
    public RenewSessionParam() {
    }

    public RenewSessionParam(String auth_id, String hwid, String token) {
        this.auth_id = auth_id;
        this.hwid = hwid;
        this.token = token;
    }
}
