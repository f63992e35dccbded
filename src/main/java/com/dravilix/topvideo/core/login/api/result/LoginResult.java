/*
 * Decoded reply of the login calls in UserLoginApi, filled in by an EncryptJsonParser. It holds
 * token and session lifetimes, the user id, the first-login flag, toast text, the user's Profile
 * and a list of Oauth bindings. ModifyUserResult reuses the nested Profile type.
 */
package com.dravilix.topvideo.core.login.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class LoginResult implements BaseJsonData {
    public int expires; // token到期时间
    public String session_id; // 用户当前session id
    public int session_expire; // session到期时间
    public Profile profile; // 最新的用户信息
    public String user_id; // 用户id
    public int login_first; // 是否为首次登陆
    public String mobile; // 手机号
    public String auth_type; // 第三方验证类型
    public String toast; // 服务端给予展示的提示文案
    public int toast_type; // toast类型
    public List<Oauth> oauth; // 第三方授权信息列表


    /**
     * Joins the fields as name=value pairs separated by commas and wraps the profile in brackets,
     * so a null profile prints as "[null],". The oauth list and toast_type are left out, and the
     * output ends with a trailing comma after toast.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("expires=").append(expires).append(",");
        builder.append("session_id=").append(session_id).append(",");
        builder.append("session_expire=").append(session_expire).append(",");
        builder.append("[").append(profile == null ? null : profile.toString()).append("],");
        builder.append("user_id=").append(user_id).append(",");
        builder.append("login_first=").append(login_first).append(",");
        builder.append("mobile=").append(mobile).append(",");
        builder.append("auth_type=").append(auth_type).append(",");
        builder.append("toast=").append(toast).append(",");
        return builder.toString();
    }

    /**
     * Profile shape shared by LoginResult and ModifyUserResult.
     */
    public static class Profile implements BaseJsonData {
        public String avatar; // 头像网址
        public String birthday; // 用户生日
        public String gender; // 用户性别
        public String loc; // 用户地址
        public String nick; // 用户昵称
        public String tags; // 用户tags
        public String uid; // User id
        public String sign; // 签名
        public int group;
        public String home_img;
        public String hwid; // 设备ID
        public String real_name;

        /**
         * Uses semicolons as separators and prints only avatar through sign; group, home_img, hwid
         * and real_name are not printed.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("avatar=").append(avatar).append(";");
            builder.append("birthday=").append(birthday).append(";");
            builder.append("gender=").append(gender).append(";");
            builder.append("loc=").append(loc).append(";");
            builder.append("nick=").append(nick).append(";");
            builder.append("tags=").append(tags).append(";");
            builder.append("uid=").append(uid).append(";");
            builder.append("sign=").append(sign).append(";");
            return builder.toString();
        }
    }

    /**
     * One entry of LoginResult.oauth; unlike the int expires on LoginResult, expires here is a
     * String.
     */
    public static class Oauth implements BaseJsonData {
        public int id;
        public String auth_id; // 第三方授权得到的openid
        public String auth_unionid; // 第三方授权得到的unionid
        public String auth_type; // 授权来源
        public String auth_nick;
        public String auth_avatar;
        public String uid;
        public String token;
        public String expires;
        public String create_time; // 更新时间
    }

}
