/*
 * Converts between login server results, third-party platform user maps and the app's Profile and
 * UserInfo2 types, maps platform names to LoginType and back, checks stored users for expiry and
 * age, and looks up the current user for the running process. convertToUserInfo builds the user
 * together with its social accounts, keyed through parseAuthType. getCurrentUserName and
 * getCurrentUserInfo read from LoginManager in the process named com.dravilix.topvideo and from
 * LoginDupeManager in every other process. The nested Fields classes hold each platform's map keys
 * and its gender parsing.
 */
package com.dravilix.topvideo.core.login;

import android.content.Context;

import com.dravilix.base.utils.CommonUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.login.api.result.LoginResult;
import com.dravilix.topvideo.core.login.constants.Gender;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.model.Profile;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.social.OauthInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class for login
 */
public class LoginUtil {

    public static final String TAG = "LoginUtil";

    private static final String PLATFORM_QQ = "qq";
    private static final String PLATFORM_WEIBO = "weibo";
    private static final String PLATFORM_WEIXIN = "weixin";
    private static final String PLATFORM_MOBILE = "mobile";

    /**
     * Male gives "m", Female gives "f" and Unknown gives an empty string; a null g throws
     * NullPointerException in the switch.
     */
    public static String genderToString(Gender g) {
        String gender = "";
        switch (g) {
            case Male:
                gender = "m";
                break;
            case Female:
                gender = "f";
                break;
            case Unknown:
                break;
        }
        return gender;
    }

    private static String getStringExtra(String key, HashMap<String, Object> data, String defVal) {
        // The default is returned when the key or map is null, the key is missing, or the value is
        // not a String.
        String ret = defVal;
        if (key != null && data != null) {
            Object val = data.get(key);
            if (val != null) {
                if (val instanceof String) {
                    ret = (String) val;
                }
            }
        }
        return ret;
    }

    private static long getLongExtra(String key, HashMap<String, Object> data, long defVal) {
        // Only a boxed Long counts; for example, an Integer 5 stored under the key still returns
        // defVal.
        long ret = defVal;
        if (key != null && data != null) {
            Object val = data.get(key);
            if (val != null) {
                if (val instanceof Long) {
                    ret = (Long) val;
                }
            }
        }
        return ret;
    }

    /**
     * 根据第三方平台Api中用户数据构建Profile
     */
    public static Profile buildUserProfile(LoginType type,Map<String, Object> map) {
        // The casts assume the platform's value types, and parts missing from the location are
        // joined as the text "null"; for example, country "China", no province and city "Beijing"
        // give "China,null,Beijing".
        Profile profile = new Profile();

        switch (type) {
            case WeChat:
                profile.setAvatar((String)map.get(WeChatFields.KEY_AVATAR));
                profile.setNickName((String)map.get(WeChatFields.KEY_NICKNAME));
                profile.setLocation(map.get(WeChatFields.KEY_COUNTRY) + "," + map.get(WeChatFields.KEY_PROVINCE)
                    + "," + map.get(WeChatFields.KEY_CITY));
                // The Object is unboxed to an int, so a missing sex key throws
                // NullPointerException.
                profile.setGender(WeChatFields.parseGender((int) map.get(WeChatFields.KEY_SEX)));
                break;
            case QQ:
                profile.setAvatar(
                    (String)map.get(QqFields.KEY_AVATAR));
                profile.setNickName(
                    (String)map.get(QqFields.KEY_NICKNAME));
                profile.setLocation(
                    map.get(QqFields.KEY_PROVINCE)+ "," +map.get(QqFields.KEY_CITY));
                profile.setGender(QqFields.parseGender((String)map.get(QqFields.KEY_GENDER)));
                break;

            case Weibo:
                profile.setAvatar((String)map.get(WeiboFields.KEY_PROFILE_IMAGE));
                profile.setNickName((String) map.get(WeiboFields.KEY_NAME));
                profile.setLocation((String) map.get(WeiboFields.KEY_LOCATION));
                profile.setGender(WeiboFields.parseGender((String) map.get(WeiboFields.KEY_GENDER)));
                profile.setSign((String)map.get(WeiboFields.KEY_DESCRIPTION));
                break;

            default:
                // Types other than WeChat, QQ and Weibo return null, so callers must check for
                // null.
                profile = null; // TODO:需要补齐
                break;
        }
        return profile;
    }


    public static LoginType parseAuthType(String authType) {
        // An unknown or null auth type falls back to TouTiao and is logged as an error.
        LoginType loginType = LoginType.TouTiao;
        if (LoginUtil.PLATFORM_QQ.equals(authType)) {
            loginType = LoginType.QQ;
        } else if (LoginUtil.PLATFORM_WEIXIN.equals(authType)) {
            loginType = LoginType.WeChat;
        } else if (LoginUtil.PLATFORM_WEIBO.equals(authType)) {
            loginType = LoginType.Weibo;
        } else if (PLATFORM_MOBILE.equals(authType)) {
            loginType = LoginType.Mobile;
        } else {
            Log.e(TAG, "covertAuthType2LoginType illegal authtype=" + authType);
        }
        return loginType;
    }

    /**
     * This is the reverse of parseAuthType for QQ, WeChat, Weibo and Mobile, so those four
     * round-trip; every other type gives null.
     */
    public static String toPlatformName(LoginType type) {
        if (type == LoginType.QQ) {
            return PLATFORM_QQ;
        } else if (type == LoginType.WeChat) {
            return PLATFORM_WEIXIN;
        } else if (type == LoginType.Weibo) {
            return PLATFORM_WEIBO;
        } else if (type == LoginType.Mobile) {
            return PLATFORM_MOBILE;
        } else {
            return null;
        }
    }

    public static UserInfo2 convertToUserInfo(LoginType type, LoginResult result) {
        UserInfo2 ui = new UserInfo2();
        ui.setUserId(result.user_id);
        ui.setExpires(result.expires);
        ui.setMobile(result.mobile);
        // The stored login type comes from the server's auth_type; the type parameter is used only
        // in the log.
        ui.setLoginType(parseAuthType(result.auth_type));

        if (result.profile != null) {
            ui.setAvatar(result.profile.avatar);
            ui.setNickName(result.profile.nick);
            ui.setLocation(result.profile.loc);
            ui.setSign(result.profile.sign);
            ui.setBirthday(result.profile.birthday);
            ui.setTags(result.profile.tags);
            ui.setRealName(result.profile.real_name);
            ui.setHomeImg(result.profile.home_img);
            ui.setRemark(result.profile.hwid);
            ui.setGender(Gender.convertData2Gender(result.profile.gender));
            ui.setGroup(result.profile.group);
        }

        Log.d(TAG, "convertResult2UserInfo userInfo=" + ui.toString() + "  type=" + type);

        // The map is always set, and is left empty when the result has no oauth list; if a
        // platform appears twice, the later entry replaces the earlier one.
        Map<LoginType, OauthInfo> oauthMap = new HashMap<LoginType, OauthInfo>();
        if (result.oauth != null) {
            for (LoginResult.Oauth oauth : result.oauth) {
                LoginType lt = parseAuthType(oauth.auth_type);
                OauthInfo info = new OauthInfo();
                info.setAvatar(oauth.auth_avatar);
                info.setNickName(oauth.auth_nick);
                info.setToken(oauth.token);

                // The expiry text is read in the device's default time zone; empty or unreadable
                // text is stored as 0.
                info.setExpireTime(parseDate(oauth.expires, "yyyy-MM-dd HH:mm:ss"));
                info.setUnionId(oauth.auth_unionid);
                info.setOauthId(oauth.auth_id);

                oauthMap.put(lt, info);

                Log.d(TAG, "convertResult2UserInfo oauthInfo=" + info.toString());
            }
        }
        ui.setSocialAccounts(oauthMap);
        return ui;
    }

    /**
     * Reads a time given as text in the pattern, in milliseconds; empty or unreadable text gives 0.
     */
    private static long parseDate(String text, String pattern) {
        if (StringUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // A new SimpleDateFormat is created on each call, so no formatter is shared between
            // threads.
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "parseDate " + text, e);
            return 0;
        }
    }

    public static Profile convertProfile(LoginResult.Profile profile) {
        Profile info = new Profile();
        info.setAvatar(profile.avatar);
        info.setBirthday(profile.birthday);
        info.setGender(Gender.convertData2Gender(profile.gender));
        info.setLocation(profile.loc);
        info.setNickName(profile.nick);
        info.setRealName(profile.real_name);
        info.setSign(profile.sign);
        info.setTags(profile.tags);
        info.setStatus(profile.group);
        return info;
    }

    /**
     * Only "ERR.NICK" maps to 3; every other reason, including null, maps to 1.
     */
    public static int errorCodeFromReason(String reason) {
        if ("ERR.NICK".equals(reason)) {
            return 3;
        }
        return 1;
    }
    
    public static boolean isExpired(UserInfo2 userInfo){
    	Log.d(TAG, "isNotExpired =" + (userInfo.getExpires()*1000L < System.currentTimeMillis()) + " userInfo.getExpires()=" + userInfo.getExpires());
    	// expires is in seconds and is multiplied by 1000 to compare with the millisecond clock;
    	// for example, an expires of 100 is compared as 100,000 ms.
    	return (userInfo.getExpires()*1000L < System.currentTimeMillis()); // expires返回的单位是秒
    }

    public static boolean isLastLoginOlderThan(UserInfo2 userInfo, int days){
    	Log.d(TAG, "isXDaysAgo getLastLoginTime=" +userInfo.getLastLoginTime());
    	// There are 86,400,000 ms in a day, and the cast to long comes before the multiply,
    	// because 90 days is 7,776,000,000 ms, which is more than an int can hold.
    	return (System.currentTimeMillis() - userInfo.getLastLoginTime() > (long)86400000*days); 
    }
    
    /**
     * 获取当前进程的UserName
     */
    public static String getCurrentUserName(Context context){
    	// Only the process named exactly com.dravilix.topvideo uses LoginManager; every other
    	// process reads the copy kept by LoginDupeManager.
    	boolean inMainprocess = "com.dravilix.topvideo".equals(CommonUtils.getCurrentProcessName(context));

    	return inMainprocess ? LoginManager.getInstance(context).getUserName() : LoginDupeManager.getInstance(context).getUserName();	
    }
    
    public static UserInfo2 getCurrentUserInfo(Context context){
        // The process choice is the same as in getCurrentUserName.
        boolean inMainprocess = "com.dravilix.topvideo".equals(CommonUtils.getCurrentProcessName(context));
        return inMainprocess ? LoginManager.getInstance(context).getUserInfo() : LoginDupeManager.getInstance(context).getUserInfo();    
    }
    
    public static class QqFields {
        public static final String KEY_NICKNAME = "nickname";
        public static final String KEY_AVATAR = "figureurl_qq_2";
		public static final String KEY_MSG = "msg";
		public static final String KEY_CITY = "city";
		public static final String KEY_PROVINCE = "province";
        public static final String KEY_GENDER="gender";

        public static Gender parseGender(String gender) {
            Gender g = Gender.Unknown;
            // Only these two exact values map to a gender; any other text, and null, give Unknown.
            if ("男".equals(gender)) {
                g = Gender.Male;
            } else if ("女".equals(gender)) {
                g = Gender.Female;
            }
            return g;
        }
    }

    public static class WeiboFields {
        public static final String KEY_UID = "uid";
        public static final String KEY_ACCESS_TOKEN = "access_token";
        public static final String KEY_NAME = "name";
        public static final String KEY_PROFILE_IMAGE = "profile_image_url";
        public static final String KEY_GENDER = "gender";
        public static final String KEY_LOCATION = "location";
        public static final String KEY_DESCRIPTION = "description";

        public static Gender parseGender(String gender) {
            Gender g = Gender.Unknown;
            // Only "m" gives Male; every other value, including null or an unknown marker, gives
            // Female.
            if ("m".equals(gender)) {
                g = Gender.Male;
            } else {
                g = Gender.Female;
            }
            return g;
        }
    }

    public static class WeChatFields {
        public static final String KEY_OPENID = "openid";
        public static final String KEY_AVATAR = "headimgurl";
        public static final String KEY_NICKNAME = "nickname";
        public static final String KEY_SEX = "sex";
        public static final String KEY_COUNTRY = "country";
        public static final String KEY_PROVINCE = "province";
        public static final String KEY_CITY = "city";
        public static final String KEY_LANGUAGE = "language";
        public static final String KEY_UNIONID = "unionid";
        
        public static Gender parseGender(int sex) {
            Gender g = Gender.Unknown;
            // Only 1 gives Male; every other value, including 0, gives Female.
            if (sex == 1) {
                g = Gender.Male;
            } else {
                g = Gender.Female;
            }
            return g;
        }
    }
}
