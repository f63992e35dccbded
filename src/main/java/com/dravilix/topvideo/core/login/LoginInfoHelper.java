/*
 * Keeps UserInfo's genderMale flag in step with its gender field. Null input is ignored, and any
 * gender that does not convert to Male gives false.
 */
package com.dravilix.topvideo.core.login;

import com.dravilix.topvideo.core.login.constants.Gender;
import com.dravilix.topvideo.core.login.model.UserInfo;

/**
 * 登录信息辅助：从数据库读出的平台用户信息只存了gender，genderMale由它同步得出。
 */
public class LoginInfoHelper {

    public static void syncUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            userInfo.setGenderMale(Gender.convertData2Gender(userInfo.gender) == Gender.Male);
        }
    }
}
