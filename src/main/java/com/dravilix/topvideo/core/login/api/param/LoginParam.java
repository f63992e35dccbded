package com.dravilix.topvideo.core.login.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * JSON body for third-party login; the field names must match the server keys exactly.
 */
public class LoginParam implements BaseJsonData {

    /**
     * Use these values for gender; the server reads the single letters directly.
     */
    public static final String GENDER_MALE = "m"; // 男
    public static final String GENDER_FEMALE = "f"; // 女

    public String hwid;// 当前设备唯一id
    public String nick; // 昵称
    public String gender; // 性别
    public String loc; // 地址
    public String avatar; // 头像
    public String sign; // 签名
    public String tags; // 兴趣字符串标签列表
    public String birthday; // 出生日期
    public String token; // 验证后得到的token
    public long expire; // token到期时间
    public String auth_id; // 验证后得到的用户id
    public String auth_unionid; // 验证后得到的unionid
    public String home_img;
    public String real_name;


}
