/*
 * JSON body for UserLoginApi.loginByMobile, which sets all three fields before encrypting.
 */
package com.dravilix.topvideo.core.login.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class MobileLoginParam implements BaseJsonData {
    public String hwid; // 当前设备唯一id
    public String mobile; // mobile
    public String verify; // 验证码
}
