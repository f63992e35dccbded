/*
 * JSON body for a verification-code request, filled in by VerifyCodeApi.getVerifyCode.
 */
package com.dravilix.topvideo.core.login.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class GetVerifyParam implements BaseJsonData {
    public String hwid;
    public String mobile;
    public int type;
}
