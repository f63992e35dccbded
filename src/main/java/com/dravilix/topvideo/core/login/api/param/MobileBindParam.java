/*
 * Fields serialized to JSON by MobileBindApi.bindMobile, which sets all four of them before
 * encrypting.
 */
package com.dravilix.topvideo.core.login.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class MobileBindParam implements BaseJsonData {
    public String uid; // 当前登录用户id
    public String hwid;// 当前设备唯一id
    public String mobile; // mobile
    public String verify; // 验证码
}
