/*
 * Profile fields sent by UserLoginApi.updateUserInfo. The object is serialized to JSON as it
 * stands and then encrypted, so the caller sets whatever values should go to the server.
 */
package com.dravilix.topvideo.core.login.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class ModifyUserParam implements BaseJsonData {

    public String user_id; // 用户id
    public String hwid;// 当前设备唯一id
    public String nick;
    public String gender; // 性别
    public String loc; // 地址
    public String avatar; // 头像网址
    public String sign; // 签名
    public String tags; // 兴趣字符串标签列表
    public String birthday; // 出生日期
    public String home_img; // 主页背景图网址
    public String real_name;

}
